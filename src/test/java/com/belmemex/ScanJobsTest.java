package com.belmemex;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.database.Cursor;
import android.widget.ListView;

import com.database.MaDataBase;
import com.miviza.JobTest;
import com.miviza.MaDeviceActivity;
import com.miviza.MaMainTabActivity;
import com.tech.custom.PopupListView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;

/** Jobs that read a QR picture with the camera stand-in (real bitmaps: native graphics). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanJobsTest extends JobTest {

	/** Job 7: a device account is added from a QR code, edited with a device found on the LAN, and deleted (the row long-pressed, whatever rows are drawn meanwhile). */
	@Test
	public void deviceAccounts() throws Exception {
		MaApplication.m_s32VersionType = MaApplication.VERSION_NORMAL;
		Activity accounts = open(new Intent(RuntimeEnvironment.getApplication(), MaAccountActivity.class));
		click(accounts, R.id.btn_create);
		Activity create = open(next(accounts));
		click(create, R.id.layout_code_scan);
		Activity capture = open(next(create));
		qrPicture("{\"P2PID\":\"" + IPC + "\",\"DefPwd\":\"123456\",\"DefUser\":\"admin\"}");
		camera(capture);
		press("OK");
		create = open(next(capture));
		assertEquals(IPC, text(create, R.id.edt_uid));
		assertEquals("123456", text(create, R.id.edt_psw));
		type(create, R.id.edt_account, "Porch camera");
		type(create, R.id.edt_id, "admin");
		click(create, R.id.btn_save);
		resume(accounts);
		ListView lv = accounts.findViewById(R.id.lv_account);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("Porch camera", text(row(lv, 0), R.id.tv_name));

		lv.performItemClick(null, 0, 0);
		Activity edit = open(next(accounts));
		assertEquals("Porch camera", text(edit, R.id.edt_account));
		click(edit, R.id.layout_search_dev);
		ListView found = edit.findViewById(R.id.lv_list);
		waitUntil("LAN devices", () -> found.getAdapter().getCount() == 2);
		found.performItemClick(null, 1, 1);
		assertEquals("FOUS-000005-IPCAB", text(edit, R.id.edt_uid));
		type(edit, R.id.edt_psw, "");
		click(edit, R.id.btn_save);
		Cursor c = new MaDataBase(accounts).fetchAllAccountData();
		assertTrue(c.moveToFirst());
		assertEquals("FOUS-000005-IPCAB", c.getString(c.getColumnIndex(MaDataBase.KEY_USER_UID)));

		resume(accounts);
		// a second account typed by hand; the first is deleted while the list draws the second row
		click(accounts, R.id.btn_create);
		create = open(next(accounts));
		type(create, R.id.edt_account, "Garage camera");
		type(create, R.id.edt_uid, DVR);
		click(create, R.id.btn_save);
		resume(accounts);
		assertEquals(2, lv.getAdapter().getCount());
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		row(lv, 1);
		press("OK");
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("Garage camera", text(row(lv, 0), R.id.tv_name));
	}

	/** A QR code that is not a device's (plain text): the wrong-code dialog, and OK scans again. */
	@Test
	public void wrongQrCode() throws Exception {
		MaApplication.m_s32VersionType = MaApplication.VERSION_NORMAL;
		Activity accounts = open(new Intent(RuntimeEnvironment.getApplication(), MaAccountActivity.class));
		click(accounts, R.id.btn_create);
		Activity create = open(next(accounts));
		click(create, R.id.layout_code_scan);
		Activity capture = open(next(create));
		qrPicture("hello");
		camera(capture);
		Dialog wrong = ShadowDialog.getLatestDialog();
		assertNotNull(find(wrong.getWindow().getDecorView(), str(R.string.capture_scan_wrong)));
		press("OK");
		waitUntil("scanned again", () -> ShadowDialog.getLatestDialog() != wrong && ShadowDialog.getLatestDialog().isShowing());
		assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), str(R.string.capture_scan_wrong)));
	}

	/** Job 11: admin adds a camera by hand (id and password typed) and one from its QR code; both go to the local table. */
	@Test
	public void addDevice() throws Exception {
		MaDeviceActivity dev = devices(signIn("admin", ""), 0);
		Activity save = manualAdd(dev);
		ListView lv = save.findViewById(R.id.lv_setting_system);
		edit(save, lv, 0, IPC);
		edit(save, lv, 2, "123456");
		click(save, R.id.btn_menu);
		assertTrue(save.isFinishing());
		waitUntil("camera online", () -> online() == 1);

		Activity save2 = manualAdd(dev);
		row(save2.findViewById(R.id.lv_setting_system), 3).findViewById(R.id.layout_button).performClick();
		Activity capture = open(next(save2));
		qrPicture("{\"S\":\"FOUS-000005-IPCAB\",\"P\":\"\",\"U\":\"admin\"}");
		camera(capture);
		press("OK");
		back(save2, capture);
		click(save2, R.id.btn_menu);
		waitUntil("both online", () -> online() == 2);
		assertEquals(2, new MaDataBase(dev).fetchAllLocalDeviceData(false).size());
	}

	/** Job 12: a new camera's QR code, then the home Wi-Fi sent by smart-config; once seen on the LAN it joins the account. */
	@Test
	public void wifiProvisioning() throws Exception {
		// The phone sees its home network (Robolectric's Wi-Fi has no scan results until told).
		WifiManager wm = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		Shadows.shadowOf(wm).setScanResults(Arrays.asList(ShadowScanResult.newInstance("HomeNet", "00:11:22:33:44:66", "[WPA2-PSK-CCMP][ESS]", -50, 2437)));
		MaDeviceActivity dev = devices(signIn("demo", "demo123"), 5);
		click(dev, R.id.btn_menu);
		Activity search = open(next(dev));
		click(search, R.id.btn_menu);
		((PopupListView) search.findViewById(R.id.layout_popup)).getListView().performItemClick(null, 1, 1);
		Activity capture = open(next(search));
		qrPicture("{\"P2PID\":\"FOUS-000005-IPCAB\",\"DefPwd\":\"\",\"DefUser\":\"admin\"}");
		camera(capture);
		press("OK");
		Activity wifi = open(next(capture));
		assertTrue(wifi instanceof MaInputWifiActivity);
		type(wifi, R.id.et_ssid, "HomeNet");
		type(wifi, R.id.et_psw, "wifi1234");
		click(wifi, R.id.btn_sure);
		Activity connect = open(next(wifi));
		click(connect, R.id.btn_sure);
		assertTrue(follow(connect) instanceof MaMainTabActivity);
		waitUntil("6 devices online", () -> online() == 6);
		assertEquals(6, new MaDataBase(dev).fetchAllDeviceData().size());
	}

	/** The device list's search screen, its menu's "Add manually": the add screen. */
	static Activity manualAdd(MaDeviceActivity dev) throws Exception {
		click(dev, R.id.btn_menu);
		Activity search = open(next(dev));
		click(search, R.id.btn_menu);
		((PopupListView) search.findViewById(R.id.layout_popup)).getListView().performItemClick(null, 0, 0);
		return open(next(search));
	}

}
