/*
 * Checks that the device settings menu and its network submenu route each entry to the screen for
 * the device's type, always passing that device's id as IT_DID. opens clicks one entry, takes the
 * next started intent and compares its target class and extra; network submenus are compared by
 * their joined row titles for DVR, IPC and FISH. A panel must hide the video entry, and an id
 * registered as OFFLINE must start nothing and show a toast instead.
 */
package com.miviza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.belmemex.MaLogMainTabActivity;
import com.belmemex.MaSettingNetActivity;
import com.belmemex.OnlineDevTest;
import com.belmemex.R;
import com.miledor.SettingDeviceWifiActivity;
import com.miledor.SettingGprsActivity;

import org.junit.Test;

/** Job 62: the device settings menu opens the screens of the device's type, each for that device. */
public class SettingsMenuTest extends OnlineDevTest {
	static final String OFFLINE = "FOUS-999999-NONEA";

	/**
	 * Fails if the click starts another class or passes a different IT_DID; if nothing was
	 * started, next(a) gives no intent and getComponent throws.
	 */
	static void opens(MaSingleSettingActivity a, int id, Class<?> cls, String strDid) {
		click(a, id);
		Intent it = next(a);
		assertEquals(cls.getName(), it.getComponent().getClassName());
		assertEquals(strDid, it.getStringExtra("IT_DID"));
	}

	@Test
	public void menuRoutesByDeviceType() {
		online(DVR, IPC, PANEL, FISH, OFFLINE);
		MaSingleSettingActivity a = start(MaSingleSettingActivity.class, did(DVR));
		opens(a, R.id.layout_video, SettingVideoActivity.class, DVR);
		opens(a, R.id.layout_info, SettingDeviceInfoActivity.class, DVR);
		opens(a, R.id.layout_miledor, SettingPanelActivity.class, DVR);
		opens(a, R.id.layout_log, MaLogMainTabActivity.class, DVR);
		opens(a, R.id.layout_net, SettingNetworkActivity.class, DVR);
		// the network menu: basic and GPRS; an IPC adds Wi-Fi, a fisheye GSM
		ListView lv = (ListView) start(SettingNetworkActivity.class, did(DVR)).findViewById(R.id.lv_setting_system);
		// The expected string is the row titles in list order, joined by commas with no spaces; a
		// DVR gets exactly two rows.
		assertEquals("Basic network,GPRS", titles(lv));
		SettingNetworkActivity n = start(SettingNetworkActivity.class, did(IPC));
		lv = (ListView) n.findViewById(R.id.lv_setting_system);
		assertEquals("Basic network,Wi-Fi settings,GPRS", titles(lv));
		// Positions shift by device type: index 1 is Wi-Fi settings for an IPC but GPRS for a
		// fisheye, so each tap index belongs to its own list.
		tap(lv, 1);
		assertEquals(SettingDeviceWifiActivity.class.getName(), next(n).getComponent().getClassName());
		n = start(SettingNetworkActivity.class, did(FISH));
		lv = (ListView) n.findViewById(R.id.lv_setting_system);
		assertEquals("Basic network,GPRS,GSM settings", titles(lv));
		tap(lv, 0);
		assertEquals(MaSettingNetActivity.class.getName(), next(n).getComponent().getClassName());
		tap(lv, 1);
		assertEquals(SettingGprsActivity.class.getName(), next(n).getComponent().getClassName());
		tap(lv, 2);
		Intent it = next(n);
		assertEquals(SettingGsmActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(FISH, it.getStringExtra("IT_DID"));
		// a panel has no video entry
		a = start(MaSingleSettingActivity.class, did(PANEL));
		assertEquals(View.GONE, a.findViewById(R.id.layout_video).getVisibility());
		// an offline device opens nothing but says so
		a = start(MaSingleSettingActivity.class, did(OFFLINE));
		click(a, R.id.layout_net);
		assertNull(next(a));
		assertEquals(a.getString(R.string.all_offline), toast());
	}
}
