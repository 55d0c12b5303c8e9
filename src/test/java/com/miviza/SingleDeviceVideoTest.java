package com.miviza;

import static org.junit.Assert.*;

import android.content.Intent;
import android.widget.ListView;

import com.belmemex.MaApplication;
import com.belmemex.MaIndexActivity;
import com.belmemex.MaIndexVideoActivity;
import com.belmemex.MaRealVideoManageFragment;
import com.belmemex.MaRealActivity;
import com.belmemex.R;
import com.seldeto.manage.NetManageAll;
import com.tech.struct.StructP2pDevInfo;
import com.view.RealView;

import org.junit.After;
import org.junit.Test;

/** Jobs 22 and 23: live video on the single-device homes (version types 0 and 2). */
public class SingleDeviceVideoTest extends MediaTest {

	@After
	public void multiAgain() {
		MaApplication.m_s32VersionType = 1;
	}

	/** The device login of a single-device version (MaLoginActivity.loginTask and its Login reply), as version type s32Type. */
	static void loginSingle(int s32Type, String did) {
		MaApplication.m_s32VersionType = s32Type;
		login(did);
		StructP2pDevInfo info = NetManageAll.getSingleton().getP2pDevInfo(did);
		NetManageAll.getSingleton().setLoginInfo(info.getDevStatus(), info.getDevType(), info.getVersion(), info.getVideoCh(), info.getVideoStatus());
		MaApplication.saveLoginDid(did);
	}

	/** Job 22: MaIndex row 0 opens MaReal; a tap plays a channel; the mode button shows all four; stop. */
	@Test
	public void singleDeviceLive() {
		loginSingle(0, DVR);
		MaIndexActivity index = start(MaIndexActivity.class);
		ListView lv = index.findViewById(R.id.lv_module);
		lv.performItemClick(null, 0, 0);
		Intent it = next(index);
		assertEquals(MaRealActivity.class.getName(), it.getComponent().getClassName());
		MaRealActivity a = start(MaRealActivity.class, it);
		settle(200);
		RealView[] rv = field(a, "m_realView");
		assertEquals(4, rv.length);
		rv[0].findViewById(R.id.btn_play).performClick();
		waitUntil("channel 1 plays", () -> rv[0].isPlay());
		// the mode button shows the four channels; a tap on channel 2 plays it beside channel 1
		click(a, R.id.btn_mode);
		settle(100);
		assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.layout_fragment) instanceof com.belmemex.MaRealsMultiFragment);
		rv[1].findViewById(R.id.btn_play).performClick();
		waitUntil("channel 2 plays", () -> rv[1].isPlay());
		// stop the selected channel
		click(a, R.id.btn_ctrl);
		assertFalse(rv[1].isPlay());
		assertTrue(rv[0].isPlay());
	}

	/** Job 23: Korea home with video: doorbell channel, live view, PTZ, emergency call, shot, record, talk, mute. */
	@Test
	public void koreaHomeWithVideo() {
		loginSingle(2, BELL);
		MaApplication.setDoorBellCh(-1);
		MaApplication.setIsAlarming(false);
		MaIndexVideoActivity a = start(MaIndexVideoActivity.class);
		waitUntil("doorbell channel", () -> MaApplication.getDoorBellCh() == 0);
		RealView[] rv = field(a, "m_realView");
		waitUntil("home video plays", () -> rv[0].isPlay());
		// the live-view module opens the video screen
		click(a, R.id.layout_module_real);
		settle(100);
		MaRealVideoManageFragment f = (MaRealVideoManageFragment) a.getSupportFragmentManager().findFragmentById(R.id.layout_index_video_main_fragment);
		waitUntil("video screen plays", () -> rv[0].isPlay());
		click(a, R.id.layout_siren);
		assertTrue(rv[0] != null && (Boolean) field(rv[0], "m_bIsCanPtz"));
		click(a, R.id.layout_siren);
		assertFalse((Boolean) field(rv[0], "m_bIsCanPtz"));
		// shot and record into the local folders
		clean(MaApplication.getPicPath());
		clean(MaApplication.getLocalVideoPath());
		click(a, R.id.layout_shot);
		assertEquals(str(R.string.video_shot_screen_success), toast());
		assertEquals(1, files(MaApplication.getPicPath()).length);
		click(a, R.id.layout_record);
		assertTrue(rv[0].isRecord());
		click(a, R.id.layout_record);
		assertFalse(rv[0].isRecord());
		assertEquals(1, files(MaApplication.getLocalVideoPath()).length);
		// mute button opens the sound; talk is refused while it is open, then opens once it is closed
		click(a, R.id.layout_mute);
		assertTrue(rv[0].isAudio());
		click(a, R.id.layout_talkback);
		assertEquals(str(R.string.all_no_permiss), toast());
		click(a, R.id.layout_mute);
		assertFalse(rv[0].isAudio());
		click(a, R.id.layout_talkback);
		waitUntil("talkback open", () -> str(R.string.talkback_open_success).equals(toast()));
		// emergency call list: the first entry dials 112
		click(a, R.id.layout_call);
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		ListView calls = d.findViewById(R.id.lv_list);
		calls.getAdapter().getView(0, null, calls).findViewById(R.id.layout_tel).performClick();
		Intent call = next(a);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:112", call.getDataString());
	}
}
