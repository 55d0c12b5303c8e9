/*
 * Shows audio and talk buttons on the same layout as the speak fragment, and reports audio taps to
 * the host as CMD_AUDIO. The boolean returned sets the audio drawable and caption and turns off
 * talk clicks while audio is on. A talk tap shows the activity's ll_talkback view and starts the
 * TalkBack given through setTalkBack, unmuted, so setTalkBack must be called before the first talk
 * tap. videoCtrlAudio updates the audio look only while the fragment is attached.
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
import com.tech.util.ViewUtil;
import com.view.TalkBack;

public class FragmentTalk extends Fragment {
	private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();
	public static final int CMD_AUDIO = 0;
	public static final int CMD_TALKBACK = 1;
	
	private View m_view;
	private TextView m_tvCtrlOpenAudio;
	private OnClickListener m_onClickListener;
	
	private Button m_viewAudio;
	private View m_viewTalk;
	private TalkBack m_talkBack;
	
    public void setOnClickListener(OnClickListener onClickListener){
    	this.m_onClickListener = onClickListener;
    }
    public interface OnClickListener{
    	boolean onClickCmd(int nCmd);
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		m_view = inflater.inflate(R.layout.fragment_talk, null);
		return m_view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// ViewUtil returns a plain View, so m_viewTalk is typed as View; setClickable and
		// setBackgroundResource are both View methods.
		m_viewTalk = ViewUtil.setViewListener(m_view, R.id.btn_talk, m_listener);
		m_viewAudio = ButtonUtil.setButtonListener(m_view, R.id.btn_audio, m_listener);
		m_tvCtrlOpenAudio = (TextView) m_view.findViewById(R.id.tv_ctrl_open_audio);
	}
	android.view.View.OnClickListener m_listener = new View.OnClickListener(){  
        public void onClick(View v) { 
        	switch(v.getId())
        	{
        		case R.id.btn_audio:
        			if (getActivity()!=null && m_onClickListener!=null) {
        				boolean isOpenAudio = m_onClickListener.onClickCmd(CMD_AUDIO);
        				// While audio is on, the talk button cannot be clicked, so talkback cannot
        				// be started from here at the same time.
        				if(isOpenAudio){
        					m_viewAudio.setBackgroundResource(R.drawable.replay_close_audio);
        					m_tvCtrlOpenAudio.setText(R.string.video_close_video);
        					m_viewTalk.setClickable(false);
        				}else{
        					m_viewAudio.setBackgroundResource(R.drawable.replay_open_audio);
        					m_tvCtrlOpenAudio.setText(R.string.video_open_video);
        					m_viewTalk.setClickable(true);
        				}
        			}
        			break;
        		case R.id.btn_talk:
        			// The panel is shown first, then playback starts and sound is unmuted.
        			// m_talkBack is used without a null check.
        			getActivity().findViewById(R.id.ll_talkback).setVisibility(View.VISIBLE);
        			m_talkBack.play();
        			m_talkBack.setSilent(false);
        			break;
        	}
        }  
    }; 
    
    public void setAudioOn(boolean bOpenAudio){
    	if(bOpenAudio)
		{
			m_viewAudio.setBackgroundResource(R.drawable.replay_close_audio);
			m_tvCtrlOpenAudio.setText(R.string.video_close_video);
		}
		else {
			m_viewAudio.setBackgroundResource(R.drawable.replay_open_audio);
			m_tvCtrlOpenAudio.setText(R.string.video_open_video);
		}
    }
    /**
     * true shows the talkback-off drawable; false shows talkback-on.
     */
    public void setTalkBackOn(boolean bVisiable){
    	if(bVisiable)
    	{
    		m_viewTalk.setBackgroundResource(R.drawable.index_talkback_off);
    	}
    	else {
    		m_viewTalk.setBackgroundResource(R.drawable.index_talkback_on);
		}
    }
    
    public void setTalkBack(TalkBack speaker){
    	this.m_talkBack = speaker;
    }
    
	public void videoCtrlAudio(boolean bOpenAudio)
	{
		// Returns early when detached, because getResources below needs an attached fragment.
		if (!isAdded())
		{
			return;
		}
		
		if(bOpenAudio)
		{
			m_tvCtrlOpenAudio.setText(R.string.video_close_video);
			m_viewAudio.setBackground(getResources().getDrawable(R.drawable.replay_close_audio));
		}
		else {
			m_tvCtrlOpenAudio.setText(R.string.video_open_video);
			m_viewAudio.setBackground(getResources().getDrawable(R.drawable.replay_open_audio));
		}
	}
}
