/*
 * Drives the device setting screens against devices put online by the base class, each test
 * following the screens a click or list tap opens. Every test waits for a list to fill or for the
 * success toast before it asserts. The result is then checked a second way: a new screen reads the
 * state again, or `ask` queries the device directly and `val` picks out one value.
 */
package com.miviza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.android.SlipButton;
import com.belmemex.MaApplication;
import com.belmemex.MaInfraredSettingActivity;
import com.belmemex.MaIpcOneKeyConfigActivity;
import com.belmemex.MaSettingKeroaActivity;
import com.belmemex.OnlineDevTest;
import com.belmemex.R;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 66–68: hard disk, NVR channels and channel mode, doorbell night IR and IPC one-key config. */
public class DeviceSettingsTest extends OnlineDevTest {

	/**
	 * The one disk starts at 512 GB free and Unformatted, and after formatting it reads 931 GB
	 * free and Normal.
	 */
	@Test
	public void hardDiskListAndFormat() {
		online(DVR);
		MaSingleSettingActivity s = start(MaSingleSettingActivity.class, did(DVR));
		click(s, R.id.layout_info);
		SettingDeviceInfoActivity i = follow(s, SettingDeviceInfoActivity.class);
		tap((ListView) i.findViewById(R.id.lv_setting_system), 2);
		SettingHddActivity a = follow(i, SettingHddActivity.class);
		ListView lv = (ListView) a.findViewById(R.id.lv_setting_system);
		waitUntil("disks", () -> lv.getAdapter().getCount() == 1);
		assertEquals("931 GB|512 GB|Unformatted|", texts(row(lv, 0)));
		// The long press goes straight to the list's listener, which opens the confirmation dialog
		// answered below.
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, 0), 0, 0);
		press(a.getString(R.string.all_sure));
		waitUntil("formatted", () -> a.getString(R.string.all_ctrl_success).equals(toast()));
		// A new screen is started so that the disk row comes from a fresh read rather than the old
		// adapter.
		SettingHddActivity b = start(SettingHddActivity.class, did(DVR));
		ListView lv2 = (ListView) b.findViewById(R.id.lv_setting_system);
		waitUntil("disks", () -> lv2.getAdapter().getCount() == 1);
		assertEquals("931 GB|931 GB|Normal|", texts(row(lv2, 0)));
	}

	@Test
	public void nvrChannelFromOnvifSearchAndChannelMode() {
		online(DVR);
		SettingVideoActivity v = start(SettingVideoActivity.class, did(DVR));
		ListView lvv = (ListView) v.findViewById(R.id.lv_setting_system);
		tap(lvv, 0);
		SettingVideoChannelActivity c = follow(v, SettingVideoChannelActivity.class);
		ListView lv = (ListView) c.findViewById(R.id.lv_setting_system);
		// Four channels are listed, and channel 0 starts on the camera at 192.168.1.64.
		waitUntil("channels", () -> lv.getAdapter().getCount() == 4);
		assertTrue(texts(row(lv, 0)), texts(row(lv, 0)).contains("192.168.1.64"));
		// channel 0 is an IP camera: its editor, then a camera found by ONVIF search
		tap(lv, 0);
		SettingVideoChannelIpcActivity p = follow(c, SettingVideoChannelIpcActivity.class);
		click(p, R.id.btn_menu);
		SettingChOnvifSearchActivity o = follow(p, SettingChOnvifSearchActivity.class);
		ListView lvo = (ListView) o.findViewById(R.id.lv_setting_system);
		waitUntil("cameras found", () -> lvo.getAdapter().getCount() == 2);
		row(lvo, 1).findViewById(R.id.btn_add).performClick();
		back(p, 2, o);
		ListView lvp = (ListView) p.findViewById(R.id.lv_setting_system);
		// Row 2 of the IPC editor now holds the address of the second search result, not the old
		// 192.168.1.64.
		assertTrue(texts(row(lvp, 2)).contains("192.168.1.65"));
		// The save button sits in the last row, and the editor finishes once the device accepts
		// the change.
		row(lvp, lvp.getAdapter().getCount() - 1).findViewById(R.id.layout_button).performClick();
		waitUntil("saved", () -> p.isFinishing());
		back(c, 0, p);
		// The channel list refreshes on return, so channel 0 now shows the camera that was added.
		waitUntil("channel 0 now", () -> texts(row(lv, 0)).contains("192.168.1.65"));
		// channel mode
		tap(lvv, 1);
		SettingChModeActivity m = follow(v, SettingChModeActivity.class);
		ListView lvm = (ListView) m.findViewById(R.id.lv_setting_system);
		waitUntil("modes", () -> lvm.getAdapter().getCount() == 3);
		// Mode index 2 is "IP", and the device itself reports Mode as IP after the confirmed
		// change.
		assertEquals("Analog,Hybrid,IP", titles(lvm));
		tap(lvm, 2);
		press(m.getString(R.string.all_sure));
		waitUntil("set", () -> m.getString(R.string.all_ctrl_success).equals(toast()));
		assertEquals("IP", val(ask(DVR, "Client", "GetChMode", null, "Mode"), "Mode"));
	}

	@Test
	public void doorbellNightIrAndOneKeyConfig() {
		online(BELL);
		// Version type 2 and the saved login DID point the single-device settings screens at the
		// doorbell.
		MaApplication.m_s32VersionType = 2;
		MaApplication.saveLoginDid(BELL);
		ask(BELL, "Client", "GetDoorBell", null, "ChStatus");
		MaSettingKeroaActivity k = start(MaSettingKeroaActivity.class);
		click(k, R.id.layout_infraredSetting);
		MaInfraredSettingActivity a = follow(k, MaInfraredSettingActivity.class);
		SlipButton sb = (SlipButton) a.findViewById(R.id.sbtn_infraredEnable);
		// The switch is read only once the loading dialog closes, and night IR starts off.
		waitUntil("read", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(sb.isSelect());
		sb.performClick();
		waitUntil("set", () -> a.getString(R.string.all_ctrl_success).equals(toast()));
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Ch", "S32,0,0|0");
		// The device now reports Enable as T for the queried channel.
		assertEquals("T", val(ask(BELL, "Client", "GetInfraredSetting", map, "Ch", "Enable"), "Enable"));
		MaInfraredSettingActivity b = start(MaInfraredSettingActivity.class);
		// A newly started screen reads the setting back from the device and shows the switch on.
		waitUntil("read back", () -> ((SlipButton) b.findViewById(R.id.sbtn_infraredEnable)).isSelect());
		// one-key config, then the doorbell channel is asked again
		click(k, R.id.layout_ipcOneKeyConfig);
		MaIpcOneKeyConfigActivity o = follow(k, MaIpcOneKeyConfigActivity.class);
		// The channel is cleared to -1 first, so the wait below passes only after one-key config
		// asks the doorbell again and stores 0.
		MaApplication.setDoorBellCh(-1);
		click(o, R.id.btn_config);
		waitUntil("configured", () -> o.getString(R.string.all_ctrl_success).equals(toast()));
		waitUntil("doorbell channel", () -> MaApplication.getDoorBellCh() == 0);
	}
}
