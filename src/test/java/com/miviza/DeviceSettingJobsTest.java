package com.miviza;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.ListView;

import com.belmemex.R;
import com.database.MaDataBase;
import com.seldeto.manage.NetManageAll;

import java.util.HashMap;

import org.junit.Test;

/** Jobs 14-17: a device's admin password, name, information and firmware, from its settings. */
public class DeviceSettingJobsTest extends JobTest {

	/** Signed in as demo: the DVR's settings, device information page. */
	static Activity dvrInfoSettings() throws Exception {
		MaDeviceActivity dev = devices(signIn("demo", "demo123"), 5);
		row(dev.findViewById(R.id.lv_device), 1).findViewById(R.id.layout_setting).performClick();
		Activity set = open(next(dev));
		click(set, R.id.layout_info);
		return open(next(set));
	}

	static Activity item(Activity a, int i) throws Exception {
		a.<ListView>findViewById(R.id.lv_setting_system).performItemClick(null, i, i);
		return open(next(a));
	}

	/** Job 14: the admin password changes on the device, then in the account at the server and on the phone. */
	@Test
	public void adminPassword() throws Exception {
		Activity pwd = item(dvrInfoSettings(), 1);
		ListView lv = pwd.findViewById(R.id.lv_setting_system);
		edit(pwd, lv, 0, "123456");
		edit(pwd, lv, 1, "dvr-9876");
		edit(pwd, lv, 2, "dvr-9876");
		click(pwd, R.id.btn_menu);
		waitUntil("changed", () -> "Operation succeeded".equals(toast()));
		assertEquals("dvr-9876", NetManageAll.getSingleton().getP2pDevInfo(DVR).getPsw());
		HashMap<String, Object> row = new MaDataBase(pwd).fetchAllDeviceData().get(0);
		assertEquals(DVR, row.get(MaDataBase.KEY_SAVE_DID));
		assertEquals("dvr-9876", row.get(MaDataBase.KEY_SAVE_PSW));
		waitUntil("DVR signed in again", () -> NetManageAll.getSingleton().isConnected(DVR));
	}

	/** Job 15: the device's name is read, edited, and shown in the device list. */
	@Test
	public void renameDevice() throws Exception {
		Activity name = item(dvrInfoSettings(), 0);
		ListView lv = name.findViewById(R.id.lv_setting_system);
		waitUntil("name read", () -> lv.getAdapter().getCount() == 1);
		edit(name, lv, 0, "Garage DVR");
		waitUntil("renamed", () -> "Operation succeeded".equals(toast()));
		assertEquals("Garage DVR", NetManageAll.getSingleton().getP2pDevInfo(DVR).getName());
	}

	/** Job 16: the device's information is listed. */
	@Test
	public void deviceInfo() throws Exception {
		Activity info = item(dvrInfoSettings(), 3);
		ListView lv = info.findViewById(R.id.lv_setting_system);
		waitUntil("information", () -> lv.getAdapter().getCount() == 6);
		String s = texts(lv);
		assertTrue(s, s.contains(DVR) && s.contains("V1.0.0") && s.contains("192.168.1.100"));
	}

	/** Job 17: a newer firmware is offered and installed; the next check finds none. */
	@Test
	public void firmwareUpgrade() throws Exception {
		Activity info = dvrInfoSettings();
		ListView lv = info.findViewById(R.id.lv_setting_system);
		lv.performItemClick(null, 4, 4);
		waitUntil("offer", () -> find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(),
				"A new version is available. Update now?") != null);
		press("OK");
		waitUntil("installed", () -> "Operation succeeded".equals(toast()));
		settle(2100);
		lv.performItemClick(null, 4, 4);
		waitUntil("no offer", () -> find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(),
				"You already have the latest version") != null);
	}
}
