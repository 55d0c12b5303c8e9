/*
 * Shows a talkback button and an audio toggle for a MaFishEyeExActivity host, and keeps the
 * toggle's label and icon in step with the host's m_bIsOpenAudio flag. The host is captured in
 * onAttach and the views are bound in onCreateView. onActivityCreated then draws the starting
 * audio state. Speaker and TalkBack come in through the setters, and the destroy methods only drop
 * those references.
 */
package com.belmemex;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.miviza.MaFishEyeExActivity;
import com.tech.util.ButtonUtil;
import com.view.Speaker;
import com.view.TalkBack;

public class FragmentTalkback extends Fragment
{
	private Button m_btnCtrlOpenAudio;
	private TextView m_tvCtrlOpenAudio;
	
	private MaFishEyeExActivity m_fishEyeExActivity = null;

	private Speaker m_speaker = null;
	private TalkBack m_talkBack = null;
	
	@Override
	public void onAttach(Activity activity)
	{
		// Any other host leaves m_fishEyeExActivity null, so the audio state is never synced and
		// the audio button does nothing.
		if (activity instanceof MaFishEyeExActivity)
		{
			m_fishEyeExActivity = (MaFishEyeExActivity) activity;
		}

		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View layout = inflater.inflate(R.layout.fragment_ma_talkback, container, false);
		ButtonUtil.setButtonListenerEx(layout, R.id.btn_talkback, m_onClickListener);
		
		m_tvCtrlOpenAudio = (TextView)layout.findViewById(R.id.tv_ctrl_open_audio);
		m_btnCtrlOpenAudio = ButtonUtil.setButtonListenerEx(layout, R.id.btn_ctrl_audio, m_onClickListener);
		
		return layout;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		// Runs after onCreateView, so the label and button exist when videoCtrlAudio writes to
		// them.
		if (m_fishEyeExActivity != null)
		{
			videoCtrlAudio(m_fishEyeExActivity.m_bIsOpenAudio);
		}

		super.onActivityCreated(savedInstanceState);
	}

	public void setTalkBack(TalkBack talkBack)
	{
		m_talkBack = talkBack;
	}

	public void setSpeaker(Speaker speaker)
	{
		m_speaker = speaker;
	}

	public void destroyTalkBack()
	{
		if (m_talkBack != null)
		{
			m_talkBack = null;
		}
	}

	public void destroySpeaker()
	{
		if (m_speaker != null)
		{
			m_speaker = null;
		}
	}
	
	public void videoCtrlAudio(boolean bCtrlAudio)
	{
		// Skips calls made while detached, when getResources() cannot be used and the views may
		// not exist.
		if (!this.isAdded())
			return;
		// true means audio is on, so the label offers to close it and the button shows the
		// open-audio drawable.
		if (bCtrlAudio)
		{
			m_tvCtrlOpenAudio.setText(R.string.video_close_audio_success);
			m_btnCtrlOpenAudio.setBackground(getResources().getDrawable(R.drawable.replay_open_audio));
		}
		else
		{
			m_tvCtrlOpenAudio.setText(R.string.video_open_audio_success);
			m_btnCtrlOpenAudio.setBackground(getResources().getDrawable(R.drawable.replay_close_audio));
		}
	}

	View.OnClickListener m_onClickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.btn_talkback:
				{
					// setSpeaker must have been called before this tap, because m_speaker is used
					// without a null check.
					m_fishEyeExActivity.findViewById(R.id.fl_talkback).setVisibility(View.VISIBLE);

					m_speaker.play();
					break;
				}
				
				case R.id.btn_ctrl_audio:
				{
					if(m_fishEyeExActivity != null)
					{
						// The host acts on its flag first and the fragment then reads it again, so
						// the button shows the state the host left.
						m_fishEyeExActivity.videoCtrlAudio(m_fishEyeExActivity.m_bIsOpenAudio);
						videoCtrlAudio(m_fishEyeExActivity.m_bIsOpenAudio);
					}
					
					break;
				}
			}
		}
	};
}
