/*
 * Shows audio and talk buttons. An audio tap sends CMD_AUDIO to the host's listener, and the
 * boolean returned is taken as "audio now on". That value sets the button drawable and caption,
 * and makes the talk button unclickable while audio is on. A talk tap makes the activity's
 * ll_talkback view visible. The host can also set the audio look directly with setAudioOn or
 * videoCtrlAudio; only videoCtrlAudio checks that the fragment is attached.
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
import com.view.Speaker;

public class FragmentSpeak extends Fragment {
	private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();
	public static final int CMD_AUDIO = 0;
	public static final int CMD_SPEAK_ON = 1;
	public static final int CMD_SPEAK_OFF = 2;
	
	private View m_view;
	private TextView m_tvCtrlOpenAudio;
	private OnClickListener m_onClickListener;
	
	private Button m_viewAudio;
	private Button m_viewTalk;
	private Speaker m_speaker;
	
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
		// The buttons and caption are bound here, so the setters before this point would touch
		// null fields.
		m_viewAudio = ButtonUtil.setButtonListener(m_view, R.id.btn_audio, m_listener);
		m_viewTalk = ButtonUtil.setButtonListener(m_view, R.id.btn_talk, m_listener);
		m_tvCtrlOpenAudio = (TextView) m_view.findViewById(R.id.tv_ctrl_open_audio);
	}
	android.view.View.OnClickListener m_listener = new View.OnClickListener(){  
        public void onClick(View v) { 
        	switch(v.getId())
        	{
        		case R.id.btn_audio:
        			if (getActivity()!=null && m_onClickListener!=null) {
        				boolean bAudioOn = m_onClickListener.onClickCmd(CMD_AUDIO);
        				// Example: if the listener returns true, the button shows close-audio and
        				// the close caption, and the talk button is disabled; false reverses all
        				// three.
        				if(bAudioOn){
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
        			// Needs a view with id ll_talkback in the host activity's layout.
        			getActivity().findViewById(R.id.ll_talkback).setVisibility(View.VISIBLE);
        			break;
        	}
        }  
    }; 
    
    /**
     * Unlike the click handler, this does not change whether the talk button can be clicked.
     */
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
    
    public void setSpeaker(Speaker speaker){
    	this.m_speaker = speaker;
    }
    
	public void videoCtrlAudio(boolean bOpenAudio)
	{
		// Returns early when detached, because the code below calls getResources, which needs an
		// attached fragment.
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
