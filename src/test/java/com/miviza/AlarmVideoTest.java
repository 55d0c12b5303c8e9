/*
 * Checks the screens an alarm opens for each kind of device. alarmVideo starts MaPopVideoActivity
 * with an intrusion alarm and waits until all five devices of the account report run flag 0. It
 * then checks that exactly one screen was launched for the alarm's device, and each test starts
 * that screen. The tests then check live video, silencing, talk, recording, channel switching and
 * the slide-and-PIN unlock. The vibrator shadow stands for ringing. The doorbell test sets static
 * MaApplication state of its own and restores it in a finally block.
 */
package com.miviza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.belmemex.MaApplication;
import com.belmemex.MaPopVideoActivity;
import com.belmemex.R;
import com.belmemex.SignedInTest;
import com.seldeto.manage.NetManageAll;
import com.tech.struct.StructP2pDevInfo;
import com.tech.util.SystemResourceUtil;
import com.view.FishView;
import com.view.RealView;
import com.view.SlideView;
import com.view.TalkBack;


import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Job 73: the alarm video screens, opened once by the alarm screen when it is signed in to the alarm's camera. */
public class AlarmVideoTest extends SignedInTest {
	@Before
	public void quiet() {
		// Stops any alarm sound before each test, so each test starts with no sound playing.
		SystemResourceUtil.stopPlaySound();
	}

	static boolean ringing() {
		// Ringing is judged by whether the vibrator is running.
		return Shadows.shadowOf((android.os.Vibrator) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.VIBRATOR_SERVICE)).isVibrating();
	}

	/**
	 * The alarm screen as the push receivers start it for an intrusion alarm of did; returns the one screen it
	 * opens once all five devices of the account have logged in.
	 */
	static Intent alarmVideo(String strDid) {
		// IT_DESTROY must reach the launched screen unchanged, and IT_ALARM_INFO carries the alarm
		// as JSON with the device id under "d".
		Intent intent = new Intent().putExtra("IT_DID", strDid).putExtra("IT_DESTROY", true).putExtra("IT_ACTION", "ACTION_ALARM_JSON")
				.putExtra("IT_ALARM_INFO", "{\"aid\":\"a1\",\"d\":\"" + strDid + "\",\"c\":\"1131\"}");
		MaPopVideoActivity pop = start(MaPopVideoActivity.class, intent);
		// The pop screen picks its next screen only once every device's session has run flag 0, so
		// all five are awaited.
		for (String strDev : new String[] { DVR, IPC, PANEL, BELL, FISH })
			waitUntil(strDev + " logged in", () -> {
				StructP2pDevInfo info = NetManageAll.getSingleton().getP2pDevInfo(strDev);
				return info != null && info.getRunFlag() == 0;
			});
		// Gives the pop screen time to launch its screen after the last login.
		settle(300);
		Intent found = next(pop);
		assertTrue("no screen started", found != null);
		// Exactly one screen may be launched; a second one fails here.
		assertNull("a second screen started", next(pop));
		assertEquals(strDid, found.getStringExtra("IT_DID"));
		assertTrue(found.getBooleanExtra("IT_DESTROY", false));
		return found;
	}

	@Test
	public void cameraAlarmShowsLiveVideoWithSoundSilenceTalkAndRecord() throws Exception {
		Intent intent = alarmVideo(IPC);
		assertEquals(MaAlarmVideoManageMultiDevActivity.class.getName(), intent.getComponent().getClassName());
		MaAlarmVideoManageMultiDevActivity a = start(MaAlarmVideoManageMultiDevActivity.class, intent);
		// The alarm screen rings as soon as it starts, and btn_menu below must stop it.
		assertTrue(ringing());
		RealView rv = find(a.findViewById(R.id.layout_video), RealView.class).get(0);
		waitUntil("live video", rv::isPlay);
		click(a, R.id.btn_menu);
		assertFalse(ringing());
		((FragmentTalk) field(a, "m_fragmentTalk")).getView().findViewById(R.id.btn_talk).performClick();
		// field reads the screen's member by name, here the talk-back object that the talk button
		// starts.
		TalkBack talk = field(a, "m_talkBack");
		waitUntil("talking", talk::isPlay);
		((FragmentMore) field(a, "m_fragmentMore")).getView().findViewById(R.id.btn_playback).performClick();
		// The playback button in the "more" fragment makes the live view record.
		waitUntil("recording", rv::isRecord);
		click(a, R.id.btn_back);
		// Leaving goes to the main tab screen and finishes the alarm screen.
		assertEquals(MaMainTabActivity.class.getName(), next(a).getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	/** A DVR's alarm opens on channel 1; a double tap shows the four channels, a tap on channel 3 plays it. */
	@Test
	public void dvrAlarmPlaysTheTappedChannel() throws Exception {
		Intent intent = alarmVideo(DVR);
		assertEquals(MaAlarmVideoManageMultiDevActivity.class.getName(), intent.getComponent().getClassName());
		MaAlarmVideoManageMultiDevActivity a = start(MaAlarmVideoManageMultiDevActivity.class, intent);
		// One RealView per channel: index 0 is channel 1 and index 2 is channel 3.
		RealView[] rv = field(a, "m_realView");
		waitUntil("channel 1 plays", rv[0]::isPlay);
		watchVideo();
		// Two clicks in a row on the play button act as a double tap and switch to the
		// multi-channel fragment.
		rv[0].findViewById(R.id.btn_play).performClick();
		rv[0].findViewById(R.id.btn_play).performClick();
		settle(200);
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.layout_video) instanceof MaDevMultiRealFragMent);
		settle(800);
		// Tapping channel 3 in the grid must start its video.
		rv[2].findViewById(R.id.btn_play).performClick();
		waitUntil("channel 3 plays", rv[2]::isPlay);
	}

	@Test
	public void fisheyeAlarmSlidesToTheUnlockPin() throws Exception {
		Intent intent = alarmVideo(FISH);
		assertEquals(MaAlarmIvsActivity.class.getName(), intent.getComponent().getClassName());
		MaAlarmIvsActivity a = start(MaAlarmIvsActivity.class, intent);
		assertTrue(ringing());
		settle(1100);
		// Live video is awaited after the screen has had 1.1 s to set itself up.
		waitUntil("live video", () -> ((FishView[]) fieldOrNull(a, "m_ivsView"))[0].isPlay());
		// Sliding the lock hides it and asks for the PIN; a wrong PIN is refused, the right one opens; each
		// entry brings the slide lock back.
		SlideView slide = (SlideView) ((FragmentSlide) field(a, "m_fragmentSlide")).getView().findViewById(R.id.sv_lock);
		View box = a.findViewById(R.id.ll_password_anim);
		EditText pin = (EditText) a.findViewById(R.id.et_password);
		// PINs and expected toasts are paired by index: the first is refused, the second opens.
		String[] pins = { "000000", "123456" };
		int[] results = { R.string.all_ctrl_fail, R.string.all_ctrl_success };
		for (int i = 0; i < 2; i++) {
			((SlideView.OnSlideListener) field(slide, "m_onSlideListener")).unlockFinish();
			assertEquals(View.INVISIBLE, slide.getVisibility());
			waitUntil("the PIN box", () -> box.getVisibility() == View.VISIBLE);
			pin.setText(pins[i]);
			// Typing the six digits submits them at once: the box hides without any button.
			assertEquals(View.GONE, box.getVisibility());
			waitUntil("the slide lock back", () -> slide.getVisibility() == View.VISIBLE);
			String strResult = a.getString(results[i]);
			waitUntil("the unlock answer", () -> strResult.equals(toast()));
		}
		click(a, R.id.btn_menu);
		assertFalse(ringing());
	}

	@Test
	public void doorbellRingOpensTheCallScreen() throws Exception {
		// The Korean version: a doorbell press (1916) of the signed-in doorbell, channel 0.
		int s32Type = MaApplication.m_s32VersionType;
		// The current version type is saved first and restored in the finally block, so later
		// tests see the value they had before.
		MaApplication.m_s32VersionType = MaApplication.VERSION_KOREA;
		MaApplication.saveLoginDid(BELL);
		MaApplication.setDoorBellCh(0);
		android.app.Application app = RuntimeEnvironment.getApplication();
		// Signed in as the index screen leaves it: the device sessions run.
		MaApplication.setIndexActivityContext(org.robolectric.Robolectric.buildActivity(android.app.Activity.class).get());
		// Starts the device sessions, which the wait below needs before the doorbell reports run
		// flag 0.
		com.seldeto.manage.NetProcess.setup(app);
		waitUntil("signed in to the doorbell", () -> com.seldeto.manage.NetManageAll.getSingleton().getP2pDevInfo(BELL).getRunFlag() == 0);
		try {
			new com.tech.custom.PushAlertNotify(app).pushNotify(0, "", "1916", "", BELL, 3, "", "", "");
			// The started intent is resolved through the package manager, so the check holds even
			// if the intent does not name its component.
			Intent ring = Shadows.shadowOf(app).getNextStartedActivity();
			assertEquals(com.belmemex.MaDoorBellActivity.class.getName(),
					app.getPackageManager().resolveActivity(ring, 0).activityInfo.name);
			com.belmemex.MaDoorBellActivity bell = start(com.belmemex.MaDoorBellActivity.class, ring);
			assertTrue(ringing());
			RealView rv = find(bell.findViewById(R.id.layout_video), RealView.class).get(0);
			waitUntil("the doorbell video", rv::isPlay);
			// Talking answers: the ringing stops.
			click(bell, R.id.btn_talkBack);
			assertFalse(ringing());
			TalkBack talk = field(bell, "m_talkBack");
			waitUntil("talking", talk::isPlay);
			click(bell, R.id.btn_close);
			assertTrue(bell.isFinishing());
			// Closing the call screen must also stop talking.
			assertFalse(talk.isPlay());
		} finally {
			MaApplication.m_s32VersionType = s32Type;
			// The index context is cleared so later tests do not see the placeholder activity.
			MaApplication.m_indexActivityContext = null;
		}
	}

	/**
	 * Returns null instead of throwing when field fails for the named member.
	 */
	static Object fieldOrNull(Object o, String strName) {
		try {
			return field(o, strName);
		} catch (Exception e) {
			return null;
		}
	}
}
