/*
 * Shows the door-bell channel's live video in a RealView and drives a TalkBack for two-way audio.
 * Without an index screen it hands off to the login screen and finishes; on an alarm launch it
 * also lifts the lock screen and rings, and stopRing ends that ringing once, whether the call is
 * answered, hung up or destroyed. Video starts in onResume and stops in onStop.
 */
package com.belmemex;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.seldeto.manage.NetManageAll;
import com.tech.struct.StructNetInfo;
import com.tech.util.ButtonUtil;
import com.tech.util.LogUtil;
import com.tech.util.SystemResourceUtil;
import com.util.UiUtil;
import com.view.RealView;
import com.view.TalkBack;

/**
 * Door-bell call screen: live video of the door-bell channel of the logged-in device, talkback,
 * sound on/off and hang-up. Opened from the index (no extras) or by the door-bell alarm URI
 * (action=auto&isAlarm=true), which rings until the call is answered or hung up.
 */
public class MaDoorBellActivity extends MaBaseActivity {
	private RealView m_realView;
	private TalkBack m_talkBack;
	private boolean m_bIsRinging = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Uri uri = getIntent().getData();
		// Only the exact query value true counts as an alarm launch; a missing URI or any other
		// value opens the screen silently.
		boolean bIsAlarm = uri != null && "true".equals(uri.getQueryParameter("isAlarm"));
		LogUtil.d("onCreate() isAlarm = " + bIsAlarm);

		// Without a session there is no video: the login screen logs in automatically from the
		// saved account, as it does for other alarm pushes.
		if (!MaApplication.isIndexActivityCreated()) {
			Intent intent = new Intent("com.belmemex.schemeurl.MaLoginActivity");
			intent.setData(Uri.parse("smartmonitor://com.belmemex.MaLoginActivity?action=auto&isAlarm=" + bIsAlarm));
			startActivity(intent);
			finish();
			return;
		}

		if (bIsAlarm) {
			// Lets the screen appear over the keyguard and dismiss it when the bell rings on a
			// locked phone.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
					| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
			MaApplication.setIsAlarming(true);
			SystemResourceUtil.startPlayAlarmSound();
			SystemResourceUtil.reqScreenUnlock();
			// Recorded so stopRing knows there is sound and an alarm flag to undo.
			m_bIsRinging = true;
		}

		setContentView(R.layout.activity_ma_doorbell);
		ButtonUtil.setButtonListener(this, R.id.btn_back, m_listener);
		ButtonUtil.setButtonListener(this, R.id.btn_talkBack, m_listener);
		ButtonUtil.setButtonListener(this, R.id.btn_volume, m_listener);
		ButtonUtil.setButtonListener(this, R.id.btn_close, m_listener);

		StructNetInfo netInfo = new StructNetInfo();
		netInfo.setDid(MaApplication.getLoginDid());
		// Video uses the door-bell channel of the login device; talkback later sets only the
		// device id.
		netInfo.setCh(MaApplication.getDoorBellCh());
		m_realView = new RealView(this);
		m_realView.setShowBorder(false);
		m_realView.setNetInfo(netInfo);
		((LinearLayout) findViewById(R.id.layout_video)).addView(m_realView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		m_talkBack = new TalkBack(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Skips starting again if the view already plays.
		if (m_realView != null && !m_realView.isPlay()) {
			m_realView.startRealPlay();
		}
	}

	@Override
	protected void onStop() {
		// The null checks matter because onCreate can finish early on the login redirect before
		// these objects exist.
		if (m_realView != null) {
			m_realView.stopPlayReal();
		}
		if (m_talkBack != null) {
			m_talkBack.stop();
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Stops any ringing even when the screen is closed without answering or hanging up.
		stopRing();
		if (m_realView != null) {
			m_realView.destroy();
		}
		if (m_talkBack != null) {
			m_talkBack.destroy();
		}
		super.onDestroy();
	}

	private void stopRing() {
		if (m_bIsRinging) {
			m_bIsRinging = false;
			SystemResourceUtil.stopPlaySound();
			MaApplication.setIsAlarming(false);
		}
	}

	private void hangUp() {
		stopRing();
		m_realView.stopPlayReal();
		m_talkBack.stop();
		// Clears the network manager's registered handler before leaving.
		NetManageAll.getSingleton().registerHandler(null);
		m_bIsActivityFinished = true;
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of zero keeps a held Back key from hanging up more than once.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			hangUp();
		}
		return false;
	}

	private View.OnClickListener m_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
			case R.id.btn_close:
				hangUp();
				break;
			case R.id.btn_talkBack:
				// Talking answers the call. Listening and talking exclude each other, as on the
				// live-video screens.
				stopRing();
				if (m_talkBack.isPlay()) {
					m_talkBack.stop();
				} else if (m_realView.isAudio()) {
					// Talkback is refused while the video's sound is on.
					UiUtil.showToastTips(R.string.all_no_permiss);
				} else {
					StructNetInfo netInfo = new StructNetInfo();
					netInfo.setDid(MaApplication.getLoginDid());
					m_talkBack.setNetInfo(netInfo);
					m_talkBack.play();
				}
				break;
			case R.id.btn_volume:
				// Sound can't be toggled while talking; the user must stop talkback first.
				if (m_talkBack.isPlay()) {
					UiUtil.showToastTips(R.string.real_close_talkback);
				} else if (m_realView.isAudio()) {
					m_realView.closeAudio();
				} else {
					m_realView.openAudio();
				}
				break;
			}
		}
	};
}
