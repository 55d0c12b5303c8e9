/*
 * Shows record and screenshot buttons and hands each tap to the host activity, which must be a
 * MaFishEyeExActivity. While recording, a Handler blinks the record button: every 500 ms it swaps
 * between the red and normal images, flips m_bIsRed, and queues itself again. stopRecord ends the
 * blinking and restores the normal image. startActivity also adds a slide transition.
 */
package com.miviza;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.belmemex.R;
import com.tech.util.ViewUtil;

public class FragmentLocalVideo extends Fragment implements View.OnClickListener{

	private ImageButton m_ibtnRecord;
	private ImageButton m_ibtnShotscreen;
	
	private boolean m_bIsRed;
	private MaFishEyeExActivity m_fishEyeActivity;
	
	@Override
	public void onAttach(Activity activity) {
		// The cast throws ClassCastException for any other host activity. onClick relies on this
		// reference being set.
		m_fishEyeActivity = (MaFishEyeExActivity) activity;
		super.onAttach(activity);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_ma_loacl_video, container, false);
		m_ibtnRecord = ((ImageButton) ViewUtil.setViewListener(view, R.id.ibtn_record, this));
		m_ibtnShotscreen = ((ImageButton) ViewUtil.setViewListener(view, R.id.ibtn_shotscreen, this));
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ibtn_record:
			m_fishEyeActivity.videoRecord();
			break;
		case R.id.ibtn_shotscreen:
			m_fishEyeActivity.videoShotScreen();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Only the first message is queued here. handleMessage keeps the loop going by queuing the
	 * next one.
	 */
	public void startRecord(){
		m_handler.sendEmptyMessageDelayed(0, 500);
	}
	/**
	 * Removing message 0 stops the loop, because handleMessage only reschedules itself when it
	 * runs. The button is left on the normal image whatever m_bIsRed holds.
	 */
	public void stopRecord(){
		m_handler.removeMessages(0);
		m_ibtnRecord.setImageResource(R.drawable.video_record_sel);
	}
	private Handler m_handler = new Handler(){
		public void handleMessage(Message msg) {
			// Example: with m_bIsRed false the red image is shown and the flag becomes true. 500
			// ms later the normal image returns and the flag is false again.
			if (m_bIsRed) {
				m_ibtnRecord.setImageResource(R.drawable.video_record_sel);
			}else {
				m_ibtnRecord.setImageResource(R.drawable.video_record_red);
			}
			m_bIsRed = !m_bIsRed;
			
			m_handler.sendEmptyMessageDelayed(0, 500);
			super.handleMessage(msg);
		}
	};
	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}
}
