package com.miviza;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.ListView;

import com.belmemex.MaApplication;
import com.belmemex.R;
import com.database.MaDataBase;
import com.seldeto.manage.NetManageAll;
import com.tech.struct.StructP2pDevInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Jobs 9, 10 and 13: the device list, adding a device found on the LAN, deleting a device. */
public class DeviceListJobsTest extends JobTest {

	/** Job 9: the rows show each device's name and arm state, and are redrawn when the panel's state changes. */
	@Test
	public void deviceList() throws Exception {
		MaDeviceActivity dev = devices(signIn("demo", "demo123"), 5);
		ListView lv = dev.findViewById(R.id.lv_device);
		assertEquals("Alarm panel", text(row(lv, 3), R.id.tv_did));
		assertEquals("Disarmed", text(row(lv, 3), R.id.tv_online));
		row(lv, 3).findViewById(R.id.btn_arm).performClick();
		pick("Armed");
		waitUntil("panel armed", () -> "Armed".equals(text(row(lv, 3), R.id.tv_online)));
		assertEquals(0, NetManageAll.getSingleton().getP2pDevInfo(PANEL).getDevStatus());
	}

	/** Job 10: the LAN search lists the cameras on the network; the new one is saved to the account and listed. */
	@Test
	public void lanSearchAdd() throws Exception {
		MaDeviceActivity dev = devices(signIn("demo", "demo123"), 5);
		click(dev, R.id.btn_menu);
		Activity search = open(next(dev));
		ListView lv = search.findViewById(R.id.lv_list);
		waitUntil("LAN devices", () -> lv.getAdapter().getCount() == 2);
		lv.performItemClick(null, 1, 1);
		Activity save = open(next(search));
		click(save, R.id.btn_menu);
		waitUntil("saved", () -> save.isFinishing());
		waitUntil("6 devices online", () -> online() == 6);
		assertNotNull(NetManageAll.getSingleton().getP2pDevInfo("FOUS-000005-IPCAB"));
		assertEquals(6, new MaDataBase(dev).fetchAllDeviceData().size());
	}

	/** Job 13: a device is deleted from its settings, from the account at the server and, for admin, from the local table. */
	@Test
	public void deleteDevice() throws Exception {
		MaDeviceActivity dev = devices(signIn("demo", "demo123"), 5);
		ListView lv = dev.findViewById(R.id.lv_device);
		row(lv, 1).findViewById(R.id.layout_setting).performClick();
		Activity set = open(next(dev));
		click(set, R.id.layout_del);
		press("OK");
		waitUntil("deleted", () -> set.isFinishing());
		assertNull(NetManageAll.getSingleton().getP2pDevInfo(DVR));
		assertEquals(4, new MaDataBase(dev).fetchAllDeviceData().size());

		MaApplication.saveIsAppLogin(false);
		freshProcess();
		StructP2pDevInfo d = new StructP2pDevInfo();
		d.setDid(IPC);
		d.setUserId("admin");
		d.setPsw("123456");
		MaDataBase db = new MaDataBase(RuntimeEnvironment.getApplication());
		db.insertLocalDeviceOneData(d, false);
		dev = devices(signIn("admin", ""), 1);
		row(dev.<ListView>findViewById(R.id.lv_device), 1).findViewById(R.id.layout_setting).performClick();
		Activity set2 = open(next(dev));
		click(set2, R.id.layout_del);
		press("OK");
		assertTrue(set2.isFinishing());
		assertEquals(0, NetManageAll.getSingleton().getVideoListSize());
		assertEquals(0, db.fetchAllLocalDeviceData(false).size());
	}
}
