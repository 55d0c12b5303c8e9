package com.miviza;

import static org.junit.Assert.*;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belmemex.MaApplication;

import java.io.File;

import com.belmemex.R;
import com.view.RealView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 18-23: live video from the device list and the single-device homes. */
public class LiveVideoTest extends MediaTest {

	/** Job 18: DVR live view: play, switch channel, PTZ, layout, audio, talkback, full screen. */
	@Test
	public void dvrLiveViewFromDeviceList() {
		login(DVR);
		Intent it = openVideo(DVR);
		assertEquals(MaVideoManageMultiDevActivity.class.getName(), it.getComponent().getClassName());
		ActivityController<MaVideoManageMultiDevActivity> ctl = Robolectric.buildActivity(MaVideoManageMultiDevActivity.class, it).setup();
		MaVideoManageMultiDevActivity a = ctl.get();
		settle(200);
		RealView[] rv = field(a, "m_realView");
		assertEquals(4, rv.length);
		// opens on channel 1 alone (its pager settles for 500 ms); a tap plays it
		ViewPager vp = find(a.findViewById(R.id.layout_video), ViewPager.class).get(0);
		waitUntil("channels paged", () -> vp.getAdapter() != null);
		watchVideo();
		rv[0].findViewById(R.id.btn_play).performClick();
		waitUntil("channel 1 plays", () -> rv[0].isPlay());
		// swiping to the next channel stops channel 1 and plays channel 2
		vp.setCurrentItem(vp.getCurrentItem() + 1);
		waitUntil("channel 2 plays", () -> rv[1].isPlay() && !rv[0].isPlay());
		// PTZ panel, then a fling left turns the camera left (the arrow shows)
		click(a, R.id.btn_mode_ptz);
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_ptz_time).getVisibility());
		rv[1].onFling(android.view.MotionEvent.obtain(0, 0, 0, 300, 100, 0), android.view.MotionEvent.obtain(0, 0, 2, 100, 100, 0), -1000, 0);
		settle(50);
		assertEquals(View.VISIBLE, rv[1].findViewById(R.id.iv_left).getVisibility());
		click(a, R.id.btn_mode_ptz);
		assertEquals(View.GONE, a.findViewById(R.id.layout_ptz_time).getVisibility());
		// a double tap shows the four-channel layout; a tap on channel 3 plays it
		settle(850);
		rv[1].findViewById(R.id.btn_play).performClick();
		rv[1].findViewById(R.id.btn_play).performClick();
		settle(200);
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.layout_video) instanceof MaDevMultiRealFragMent);
		settle(800);
		rv[2].findViewById(R.id.btn_play).performClick();
		waitUntil("channel 3 plays", () -> rv[2].isPlay());
		// a pause and resume keeps the four-channel layout
		ctl.pause().resume();
		settle(200);
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.layout_video) instanceof MaDevMultiRealFragMent);
		// audio on and off for the selected channel
		Fragment talk = a.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof FragmentTalk).findFirst().get();
		talk.getView().findViewById(R.id.btn_audio).performClick();
		assertEquals(str(R.string.video_open_audio_success), toast());
		assertTrue(rv[2].isAudio());
		talk.getView().findViewById(R.id.btn_audio).performClick();
		assertEquals(str(R.string.video_close_audio_success), toast());
		assertFalse(rv[2].isAudio());
		// talkback opens and closes
		talk.getView().findViewById(R.id.btn_talk).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_talkback).getVisibility());
		waitUntil("talkback open", () -> str(R.string.talkback_open_success).equals(toast()));
		click(a, R.id.iv_close);
		settle(50);
		assertEquals(str(R.string.talkback_close), toast());
		assertEquals(View.GONE, a.findViewById(R.id.ll_talkback).getVisibility());
		// full screen: landscape asked for, and the landscape layout hides the title and controls
		click(a, R.id.btn_fullscreen);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, a.getRequestedOrientation());
		RuntimeEnvironment.setQualifiers("+land");
		ctl.configurationChange();
		assertEquals(View.GONE, a.findViewById(R.id.title_layout).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_mode_record).getVisibility());
		RuntimeEnvironment.setQualifiers("+port");
	}

	/** Job 20: fisheye live view: screen modes, talkback, audio, record and shot. */
	@Test
	public void fisheyeLiveView() {
		login(FISH);
		Intent it = openVideo(FISH);
		assertEquals(MaFishEyeExActivity.class.getName(), it.getComponent().getClassName());
		MaFishEyeExActivity a = start(MaFishEyeExActivity.class, it);
		com.view.FishViewEx fv = field(a, "m_fishView");
		waitUntil("fisheye plays", () -> fv.isPlay());
		android.widget.RadioGroup rg = a.findViewById(R.id.rg_fragmentCtrl);
		// screen mode 3: four panes
		rg.getChildAt(3).performClick();
		settle(50);
		a.findViewById(R.id.btn_mode3).performClick();
		assertEquals(View.VISIBLE, fv.findViewById(R.id.layout_four).getVisibility());
		a.findViewById(R.id.btn_mode1).performClick();
		assertEquals(View.GONE, fv.findViewById(R.id.layout_four).getVisibility());
		// talkback panel and audio
		rg.getChildAt(1).performClick();
		settle(50);
		a.findViewById(R.id.btn_talkback).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.fl_talkback).getVisibility());
		click(a, R.id.iv_close);
		assertEquals(View.GONE, a.findViewById(R.id.fl_talkback).getVisibility());
		a.findViewById(R.id.btn_ctrl_audio).performClick();
		assertTrue(a.m_bIsOpenAudio);
		assertEquals(str(R.string.video_close_audio_success), ((android.widget.TextView) a.findViewById(R.id.tv_ctrl_open_audio)).getText().toString());
		// record and shot land in the local folders
		clean(com.belmemex.MaApplication.getLocalVideoPath());
		clean(com.belmemex.MaApplication.getPicPath());
		rg.getChildAt(2).performClick();
		settle(50);
		a.findViewById(R.id.ibtn_record).performClick();
		assertTrue(fv.isRecord());
		assertEquals(str(R.string.video_take_video_success), toast());
		a.findViewById(R.id.ibtn_record).performClick();
		assertFalse(fv.isRecord());
		assertEquals(1, files(com.belmemex.MaApplication.getLocalVideoPath()).length);
		a.findViewById(R.id.ibtn_shotscreen).performClick();
		assertEquals(str(R.string.video_shot_screen_success), toast());
		assertTrue(files(com.belmemex.MaApplication.getPicPath())[0].getName().endsWith(".jpg"));
	}

	/** Job 19: recording and snapshot while an IPC plays: files in the local video and picture folders. */
	@Test
	public void recordAndShotWhileLive() {
		login(IPC);
		MaVideoManageMultiDevActivity a = start(MaVideoManageMultiDevActivity.class, openVideo(IPC));
		RealView rv = ((RealView[]) field(a, "m_realView"))[0];
		String strVideo = MaApplication.getLocalVideoPath(), strPic = MaApplication.getPicPath();
		clean(strVideo);
		clean(strPic);
		rv.findViewById(R.id.btn_play).performClick();
		waitUntil("IPC plays", () -> rv.isPlay());
		Fragment more = a.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof FragmentMore).findFirst().get();
		more.getView().findViewById(R.id.btn_playback).performClick();
		assertEquals(str(R.string.video_take_video_success), toast());
		assertEquals(str(R.string.video_being_recording_video), ((TextView) more.getView().findViewById(R.id.tv_playback)).getText().toString());
		assertTrue(rv.isRecord());
		more.getView().findViewById(R.id.btn_playback).performClick();
		assertEquals(str(R.string.video_take_video_finish), toast());
		assertFalse(rv.isRecord());
		File[] rec = files(strVideo);
		assertEquals(1, rec.length);
		assertTrue(rec[0].getName().endsWith(".264"));
		more.getView().findViewById(R.id.btn_pic_screen).performClick();
		assertEquals(str(R.string.video_shot_screen_success), toast());
		assertEquals(1, files(strPic).length);
	}

	/** A device without video channels (the alarm panel): the live screen opens with no video views. */
	@Test
	public void liveViewWithoutChannels() {
		login(PANEL);
		MaVideoManageMultiDevActivity a = start(MaVideoManageMultiDevActivity.class, did(PANEL));
		assertNull(field(a, "m_realView"));
		assertTrue(find(a.findViewById(R.id.layout_video), RealView.class).isEmpty());
	}

	/** Slides the unlock strip of FragmentSlide to its end, as a finger would. */
	static void slide(View sv) {
		sv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		sv.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 300, 5, 0));
		sv.dispatchTouchEvent(MotionEvent.obtain(0, 40, MotionEvent.ACTION_UP, 600, 5, 0));
		watchVideo();
	}

	/** Job 21: open the door from the fisheye video: slide, PIN; a wrong PIN is refused as the device answers. */
	@Test
	public void openDoorFromVideo() {
		login(FISH);
		MaFishEyeExActivity a = start(MaFishEyeExActivity.class, openVideo(FISH));
		View sv = a.findViewById(R.id.sv_lock);
		android.widget.EditText pin = a.findViewById(R.id.et_password);
		slide(sv);
		assertEquals(View.VISIBLE, a.findViewById(R.id.ll_password_anim).getVisibility());
		pin.setText("000000");
		waitUntil("device answers", () -> str(R.string.all_ctrl_fail).equals(toast()));
		assertEquals(View.GONE, a.findViewById(R.id.ll_password_anim).getVisibility());
		assertEquals(View.VISIBLE, sv.getVisibility());
		slide(sv);
		pin.setText("123456");
		waitUntil("door opens", () -> str(R.string.all_ctrl_success).equals(toast()));
	}

	/** Refusals: an offline device opens no video; shot, record and audio on a stopped channel ask to open the video first, and record does not show as recording. */
	@Test
	public void liveRefusals() {
		String strOff = "FOUS-000009-NONEA";
		login(IPC);
		com.tech.struct.StructP2pDevInfo off = new com.tech.struct.StructP2pDevInfo();
		off.setDid(strOff);
		off.setRunFlag(1);
		com.seldeto.manage.NetManageAll.getSingleton().addDevInfo(off);
		MaDeviceActivity list = start(MaDeviceActivity.class);
		android.widget.ListView lv = list.findViewById(R.id.lv_device);
		View row = lv.getAdapter().getView(1 + lv.getHeaderViewsCount(), null, lv);
		settle(100);
		row.findViewById(R.id.layout_shotScreen).performClick();
		assertEquals(str(R.string.all_offline), toast());
		assertNull(next(list));
		MaVideoManageMultiDevActivity a = start(MaVideoManageMultiDevActivity.class, openVideo(IPC));
		RealView rv = ((RealView[]) field(a, "m_realView"))[0];
		rv.findViewById(R.id.btn_play).performClick();
		waitUntil("IPC plays", () -> rv.isPlay());
		click(a, R.id.btn_stopVideo);
		assertFalse(rv.isPlay());
		for (int id : new int[] { R.id.btn_mode_shotscreen, R.id.btn_mode_record, R.id.btn_audio }) {
			ShadowToast.reset();
			click(a, id);
			assertEquals(str(R.string.video_open_please), toast());
		}
		Fragment more = a.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof FragmentMore).findFirst().get();
		ShadowToast.reset();
		more.getView().findViewById(R.id.btn_playback).performClick();
		assertEquals(str(R.string.video_open_please), toast());
		assertEquals(str(R.string.video_click_recording_video), ((TextView) more.getView().findViewById(R.id.tv_playback)).getText().toString());
		assertFalse(rv.isRecord());
	}
}
