/*
 * Shows playback/record and screenshot buttons and turns each tap into CMD_RECORD or CMD_SHOT for
 * an OnClickListener set by the host. For record, the boolean the host returns is treated as the
 * new recording state and passed to setPlayback, which updates the button image and caption. The
 * views are looked up in onActivityCreated, so setPlayback must not run before then.
 */
package com.miviza;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belmemex.R;
import com.tech.util.ButtonUtil;

public class FragmentMore extends Fragment {
	private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();
	public static final int CMD_RECORD = 0;
	public static final int CMD_SHOT = 1;
	private View m_view;
	private OnClickListener m_onClickListener;
	private Button m_btnPlayback;
	private TextView m_tvPlayback;
	
    public void setOnClickListener(OnClickListener onClickListener){
    	this.m_onClickListener = onClickListener;
    }
    /**
     * The return value is used only for CMD_RECORD, as "now recording". For CMD_SHOT it is
     * ignored.
     */
    public interface OnClickListener{
    	boolean onClickCmd(int nCmd);
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated with a null parent, so layout parameters from the container are
		// not applied to its root.
		m_view = inflater.inflate(R.layout.fragment_more, null);
		return m_view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		ButtonUtil.setButtonListener(m_view, R.id.btn_pic_screen, m_listener);
		m_btnPlayback = ButtonUtil.setButtonListener(m_view, R.id.btn_playback, m_listener);
		m_tvPlayback = (TextView) m_view.findViewById(R.id.tv_playback);
		super.onActivityCreated(savedInstanceState);
	}
	android.view.View.OnClickListener m_listener = new View.OnClickListener(){  
        public void onClick(View v) { 
        	switch(v.getId())
        	{
        		case R.id.btn_playback:
        			// When the fragment is detached or no listener is set, the tap does nothing
        			// and the button keeps its current look.
        			if (getActivity()!=null && m_onClickListener!=null) {
        				boolean bOn = m_onClickListener.onClickCmd(CMD_RECORD);
        				setPlayback(bOn);
        			}
        			break;
        		case R.id.btn_pic_screen:
        			if (getActivity()!=null && m_onClickListener!=null) {
        				m_onClickListener.onClickCmd(CMD_SHOT);
        			}
        			break;
        	}
        }  
    }; 
    
    /**
     * true shows the close drawable with the "being recorded" text; false shows the selectable
     * drawable with the "click to record" text. It calls getResources, so the fragment must be
     * attached.
     */
    public void setPlayback(boolean isRecording){
    	if(isRecording)
    	{
    		m_btnPlayback.setBackground(getResources().getDrawable(R.drawable.video_replay_close));
    		m_tvPlayback.setText(getResources().getString(R.string.video_being_recording_video));
    	}
    	else {
    		m_btnPlayback.setBackground(getResources().getDrawable(R.drawable.video_replay_close_sel));
    		m_tvPlayback.setText(getResources().getString(R.string.video_click_recording_video));
		}
    }
}
