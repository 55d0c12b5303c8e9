package com.miviza;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.belmemex.MaApplication;
import com.belmemex.MaLoginActivity;
import com.belmemex.R;
import com.brarevo.activity.MaSettingRsdActivity;
import com.database.MaDataBase;
import com.seldeto.manage.NetManageAll;
import com.tech.struct.StructAccountInfo;
import com.tech.struct.StructP2pDevInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Refusals and branches of the device list, the add screen and the device settings. */
public class DeviceRulesTest extends JobTest {

	static void localDevice(String strDid, String strPsw) {
		StructP2pDevInfo d = new StructP2pDevInfo();
		d.setDid(strDid);
		d.setUserId("admin");
		d.setPsw(strPsw);
		new MaDataBase(RuntimeEnvironment.getApplication()).insertLocalDeviceOneData(d, false);
	}

	/** A device already in the account is not added again: for demo the server refuses it, for admin the local table. */
	@Test
	public void addExistingDevice() throws Exception {
		MaDeviceActivity dev = devices(signIn("demo", "demo123"), 5);
		click(dev, R.id.btn_menu);
		Activity search = open(next(dev));
		ListView lv = search.findViewById(R.id.lv_list);
		waitUntil("LAN devices", () -> lv.getAdapter().getCount() == 2);
		lv.performItemClick(null, 0, 0);
		Activity save = open(next(search));
		click(save, R.id.btn_menu);
		View busy = save.findViewById(R.id.ll_frame_anim);
		waitUntil("refused", () -> busy.getVisibility() == View.GONE);
		assertFalse(save.isFinishing());
		assertEquals(5, NetManageAll.getSingleton().getVideoListSize());

		MaApplication.saveIsAppLogin(false);
		freshProcess();
		localDevice(IPC, "123456");
		dev = devices(signIn("admin", ""), 1);
		click(dev, R.id.btn_menu);
		search = open(next(dev));
		ListView lv2 = search.findViewById(R.id.lv_list);
		waitUntil("LAN devices", () -> lv2.getAdapter().getCount() == 2);
		lv2.performItemClick(null, 0, 0);
		Activity save2 = open(next(search));
		click(save2, R.id.btn_menu);
		assertEquals("This device has already been added", toast());
		assertEquals(1, NetManageAll.getSingleton().getVideoListSize());
	}

	/** An offline device opens its settings page but none of its pages, nor its video; it can still be deleted. */
	@Test
	public void offlineDevice() throws Exception {
		localDevice("FOUS-000009-NONEX", "123456");
		MaDeviceActivity dev = devices(signIn("admin", ""), 0);
		ListView lv = dev.findViewById(R.id.lv_device);
		waitUntil("listed", () -> lv.getAdapter().getCount() == 2);
		row(lv, 1).findViewById(R.id.layout_shotScreen).performClick();
		assertEquals("Device is offline", toast());
		row(lv, 1).findViewById(R.id.layout_setting).performClick();
		Activity set = open(next(dev));
		click(set, R.id.layout_info);
		assertEquals("Device is offline", toast());
		assertNull(next(set));
		click(set, R.id.layout_del);
		press("OK");
		assertEquals(0, NetManageAll.getSingleton().getVideoListSize());
	}

	/** The admin password: unequal new passwords and a wrong old one are refused; the device keeps its password. */
	@Test
	public void adminPasswordRefusals() throws Exception {
		Activity pwd = DeviceSettingJobsTest.item(DeviceSettingJobsTest.dvrInfoSettings(), 1);
		ListView lv = pwd.findViewById(R.id.lv_setting_system);
		edit(pwd, lv, 1, "new-1");
		edit(pwd, lv, 2, "new-2");
		click(pwd, R.id.btn_menu);
		assertEquals("The two passwords do not match", toast());
		edit(pwd, lv, 0, "not-it");
		edit(pwd, lv, 2, "new-1");
		click(pwd, R.id.btn_menu);
		waitUntil("refused", () -> "Operation failed".equals(toast()));
		assertEquals("123456", NetManageAll.getSingleton().getP2pDevInfo(DVR).getPsw());
	}

	/** Version type 3: the RSD settings check the signed-in device's firmware and install the newer one. */
	@Test
	public void rsdFirmware() throws Exception {
		MaApplication.m_s32VersionType = MaApplication.VERSION_RSD;
		StructAccountInfo acc = new StructAccountInfo();
		acc.setAccount("Home");
		acc.setId("admin");
		acc.setPsw("123456");
		acc.setUid(PANEL);
		acc.setIp("");
		acc.setType(4);
		new MaDataBase(RuntimeEnvironment.getApplication()).insertAccountData(acc);
		Activity login = open(new Intent(RuntimeEnvironment.getApplication(), MaLoginActivity.class));
		click(login, R.id.btn_login);
		follow(login);
		Activity rsd = open(new Intent(RuntimeEnvironment.getApplication(), MaSettingRsdActivity.class));
		click(rsd, R.id.layout_hw_update);
		waitUntil("offer", () -> find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
				"A new version is available. Update now?") != null);
		press("OK");
		waitUntil("installed", () -> "Operation succeeded".equals(toast()));
	}
}
