/*
 * Changes device network settings through their list screens and then reads each value straight
 * back from the device. A screen fills its list from the device, and the test waits for the
 * expected row count. The test then edits rows through MaEditParaActivity by way of edit and saves
 * with btn_menu. It waits for the success toast and finally calls ask to fetch the stored
 * parameter from the device. The IPC device covers the wired network and device Wi-Fi, and FISH
 * covers GPRS and GSM.
 */
package com.miledor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.belmemex.MaApplication;
import com.belmemex.MaSettingNetActivity;
import com.belmemex.OnlineDevTest;
import com.belmemex.R;
import com.miviza.SettingGsmActivity;
import com.android.SlipButton;

import java.util.HashMap;

import org.junit.Test;

/** Jobs 63–65: wired network, device Wi-Fi, GPRS and GSM, each changed and read back from the device. */
public class NetworkSettingsTest extends OnlineDevTest {

	/** Edits row pos of a settings list in MaEditParaActivity (request code pos) and hands the result back. */
	static MaEditParaActivity edit(Activity a, ListView lv, int pos, String strText) {
		// Tapping row pos makes the settings screen start the editor; follow returns that started
		// editor so the text can be typed into it.
		tap(lv, pos);
		MaEditParaActivity e = follow(a, MaEditParaActivity.class);
		((EditText) e.findViewById(R.id.edt_content)).setText(strText);
		// btn_menu submits the text. The editor finishes only when the value passes its check, and
		// only then is its result handed back to a under request code pos.
		click(e, R.id.btn_menu);
		if (e.isFinishing())
			back(a, pos, e);
		// A refused edit leaves e open, so callers assert on e.isFinishing() and the toast to tell
		// a refusal from an acceptance.
		return e;
	}

	static String pay(HashMap<String, String> map, String strLabel) {
		// Reads one labelled value from a device reply map by way of val.
		return val(map, strLabel);
	}

	@Test
	public void wiredNetworkRefusesMalformedAddress() {
		online(IPC);
		MaSettingNetActivity a = start(MaSettingNetActivity.class, did(IPC));
		ListView lv = (ListView) a.findViewById(R.id.lv_list);
		// The rows arrive with the device's reply, so the list is read only after all 8 are there.
		waitUntil("parameters", () -> lv.getAdapter().getCount() == 8);
		assertEquals("DHCP,IP address,Subnet mask,Gateway,Primary DNS,Secondary DNS,MAC address,Port", titles(lv));
		assertTrue(texts(row(lv, 1)).contains("192.168.1.100"));
		// 300 is outside the 0–255 range of an address part, so the editor refuses it and stays
		// open.
		MaEditParaActivity e = edit(a, lv, 1, "192.168.1.300");
		assertFalse(e.isFinishing());
		assertEquals(a.getString(R.string.all_set_format_err), toast());
		edit(a, lv, 1, "192.168.1.120");
		// The accepted address shows in the list at once, before anything is sent to the device.
		assertTrue(texts(row(lv, 1)).contains("192.168.1.120"));
		// DHCP is on: saving asks first
		click(a, R.id.btn_menu);
		press(a.getString(R.string.all_decided));
		waitUntil("saved", () -> a.getString(R.string.all_ctrl_success).equals(toast()));
		// ask queries the device directly for Ip, so this proves the device stored the address,
		// not just the screen.
		assertEquals("192.168.1.120", pay(ask(IPC, "Client", "GetNetPara", null, "Ip"), "Ip"));
		// the single-device screen reads it back
		MaApplication.m_s32VersionType = 0;
		MaApplication.saveLoginDid(IPC);
		SettingDeviceNetworkActivity d = start(SettingDeviceNetworkActivity.class);
		ListView lv2 = (ListView) d.findViewById(R.id.lv_setting_system);
		// This screen lists 7 rows, one fewer than the 8 of the screen above.
		waitUntil("parameters", () -> lv2.getAdapter().getCount() == 7);
		assertTrue(texts(row(lv2, 1)).contains("192.168.1.120"));
	}

	@Test
	public void deviceWifiFromItsNetworkList() {
		online(IPC);
		// the phone's own Wi-Fi scan (Robolectric's) finds nothing
		org.robolectric.Shadows.shadowOf((android.net.wifi.WifiManager) MaApplication.getContext()
				.getSystemService(android.content.Context.WIFI_SERVICE)).setScanResults(new java.util.ArrayList<>());
		SettingDeviceWifiActivity a = start(SettingDeviceWifiActivity.class, did(IPC));
		ListView lv = (ListView) a.findViewById(R.id.lv_setting_system);
		waitUntil("parameters", () -> lv.getAdapter().getCount() == 4);
		assertTrue(texts(row(lv, 0)).contains("HomeNet"));
		// the arrow of the network row lists the networks the device sees
		row(lv, 0).findViewById(R.id.iv_next).performClick();
		MaGetWifiListActivity w = follow(a, MaGetWifiListActivity.class);
		ListView lvw = (ListView) w.findViewById(R.id.lv_setting_system);
		waitUntil("networks", () -> lvw.getAdapter().getCount() == 3);
		assertEquals("HomeNet,Office,Guest", titles(lvw));
		tap(lvw, 1);
		// The network list's result goes back under request code 99, which the Wi-Fi screen takes
		// as a network pick rather than a row edit.
		back(a, 99, w);
		assertTrue(texts(row(lv, 0)).contains("Office"));
		// Row 1 is the password row.
		edit(a, lv, 1, "office99");
		click(a, R.id.btn_menu);
		waitUntil("saved", () -> a.getString(R.string.all_ctrl_success).equals(toast()));
		HashMap<String, String> r = ask(IPC, "Client", "GetWiFiPara", null, "Ssid", "Pwd", "AuthMode");
		assertEquals("Office", pay(r, "Ssid"));
		assertEquals("office99", pay(r, "Pwd"));
		// AuthMode is checked although the test never edits it.
		assertEquals("WPAPSK", pay(r, "AuthMode"));
	}

	@Test
	public void gprsAndGsm() {
		online(FISH);
		SettingGprsActivity a = start(SettingGprsActivity.class, did(FISH));
		ListView lv = (ListView) a.findViewById(R.id.lv_setting_system);
		waitUntil("parameters", () -> lv.getAdapter().getCount() == 4);
		assertEquals("GPRS,APN,APN user name,APN password", titles(lv));
		((SlipButton) row(lv, 0).findViewById(R.id.sbtn_zone_bypass)).performClick();
		// The GPRS switch in row 0 was flipped on just above, so after saving the device reports
		// GprsEn as "T".
		edit(a, lv, 1, "cmnet");
		click(a, R.id.btn_menu);
		waitUntil("saved", () -> a.getString(R.string.all_ctrl_success).equals(toast()));
		HashMap<String, String> r = ask(FISH, "Client", "GetGprsPara", null, "GprsEn", "Apn");
		assertEquals("T", pay(r, "GprsEn"));
		assertEquals("cmnet", pay(r, "Apn"));
		SettingGsmActivity g = start(SettingGsmActivity.class, did(FISH));
		ListView lvg = (ListView) g.findViewById(R.id.lv_setting_system);
		waitUntil("parameters", () -> lvg.getAdapter().getCount() == 3);
		assertEquals("GSM module,Phone line cut alarm,Rings before answering", titles(lvg));
		// 99 is refused for the number of rings, and the editor stays open.
		MaEditParaActivity e = edit(g, lvg, 2, "99");
		assertFalse(e.isFinishing());
		edit(g, lvg, 2, "8");
		click(g, R.id.btn_menu);
		waitUntil("saved", () -> g.getString(R.string.all_ctrl_success).equals(toast()));
		// GsmStatus is read back to confirm the accepted ring count of 8 reached the device.
		assertEquals("8", pay(ask(FISH, "Client", "GetGsmStatus", null, "RingCnt"), "RingCnt"));
	}
}
