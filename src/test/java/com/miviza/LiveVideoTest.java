package com.miviza;

import static org.junit.Assert.*;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.belmemex.R;
import com.view.RealView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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
		// opens on channel 1 alone; a tap plays it
		rv[0].findViewById(R.id.btn_play).performClick();
		waitUntil("channel 1 plays", () -> rv[0].isPlay());
		// swiping to the next channel stops channel 1 and plays channel 2
		ViewPager vp = find(a.findViewById(R.id.layout_video), ViewPager.class).get(0);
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
		rv[1].findViewById(R.id.btn_play).performClick();
		rv[1].findViewById(R.id.btn_play).performClick();
		settle(200);
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.layout_video) instanceof MaDevMultiRealFragMent);
		settle(800);
		rv[2].findViewById(R.id.btn_play).performClick();
		waitUntil("channel 3 plays", () -> rv[2].isPlay());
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
}
