/*
 * Checks that every screen of the com.miviza and com.miledor packages opens with the extras its
 * callers pass, and that their list adapters inflate rows. everyScreenOpens first gives the phone
 * one scanned Wi-Fi network and one local recording file, then hands openAll long runs of screen
 * classes with their extras, once with no device and once for PANEL, and finally passes a set of
 * fragment names to shown. everyAdapterRowInflates builds each adapter over a small data set,
 * inflates one row, and records every failure in a single message, so one run reports all broken
 * adapters instead of stopping at the first.
 */
package com.miviza;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belmemex.MaApplication;
import com.belmemex.R;
import com.belmemex.ScreensTest;
import com.miledor.*;
import com.miledor.adapter.*;
import com.miledor.struct.StructEditItem;
import com.miledor.struct.StructWirelessDevice;
import com.miledor.struct.StructXmlParam;
import com.miviza.adapter.AdapterP2pDevice;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** every screen of com.miviza and com.miledor opens with its callers' extras. */
public class MivizaMiledorScreensTest extends ScreensTest {

	/**
	 * Both setup steps come before the first openAll call, so screens that read the Wi-Fi scan or
	 * the recording folder when they are created already find them.
	 */
	@Test
	public void everyScreenOpens() throws Exception {
		// the phone sees one Wi-Fi network (the Wi-Fi screens list the scan)
		ScanResult wifi = new ScanResult();
		wifi.SSID = "HomeNet";
		// The SSID "HomeNet" is the same value passed below as WIFI_SSID and inside the PARA
		// extras of the Wi-Fi screens, so they open on a network the scan actually contains.
		shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(wifi));
		// a recording downloaded from the DVR
		try (FileOutputStream os = new FileOutputStream(new File(MaApplication.getLocalVideoPath(), "ch0_080000.264"))) {
			// The content is 64 zero bytes; the file name matters more, since "ch0_080000.264" is
			// the PATH extra given to both local players below, so each opens on a file that
			// exists.
			os.write(new byte[64]);
		}
		// After the first two arguments, the list alternates a screen class and its extras; a pair
		// may be followed by Consumer<Activity> steps such as tap() or check(n), which receive
		// that screen's activity.
		openAll(1, null,
				MaMultiSplashActivity.class, extras(),
				MaMultilLoginActivity.class, extras(),
				MaMultiRegisterAccount.class, extras(),
				MaMultiRegisterPhoneActivity.class, extras(),
				MaMultiFindPwdActivity.class, extras(),
				MaMultiFindPwdPhoneActivity.class, extras(),
				MaMainTabActivity.class, extras(),
				MaDeviceActivity.class, extras("admin", null),
				MaShopInfosActivity.class, extras(),
				MaShopWebActivity.class, extras("URL", "http://127.0.0.1:1/shop.html"),
				MaHelpActivity.class, extras(),
				MaSearchDeviceActivity.class, extras(),
				MaSaveDeviceActivity.class, extras("DID_XMLVAL", "STR,64|FOUS-000005-IPCAB"),
				WifiConnectActivity.class, extras("IT_DID", IPC, "USERNAME", "admin", "PSW", "123456", "WIFI_SSID", "HomeNet", "WIFI_PSW", "wifi1234"),
				// a double tap on the video switches to the multi-channel view
				MaVideoManageMultiDevActivity.class, extras("IT_DID", DVR), tap(), tap(),
				MaAlarmVideoManageMultiDevActivity.class, extras("IT_DID", DVR, "IT_DESTROY", true),
				MaFishEyeExActivity.class, extras("IT_DID", FISH), check(1), check(2), check(3),
				MaIvsActivity.class, extras("IT_DID", FISH),
				MaAlarmIvsActivity.class, extras("IT_DID", FISH, "IT_DESTROY", true),
				MaReplayTimeSeekActivity.class, extras("IT_DID", DVR),
				SingleVideoDownloadActivity.class, extras("IT_DID", DVR),
				MaLocalReplayActivity.class, extras("PATH", "ch0_080000.264"),
				MaLocalFishEyeActivity.class, extras("PATH", "ch0_080000.264"),
				MaSingleSettingActivity.class, extras("IT_DID", DVR),
				SettingDeviceInfoActivity.class, extras("IT_DID", DVR),
				SettingDevNameActivity.class, extras("IT_DID", DVR),
				SettingAdminPwdActivity.class, extras("IT_DID", DVR),
				SettingHddActivity.class, extras("IT_DID", DVR),
				MaDeviceInfoActivity.class, extras("IT_DID", DVR),
				SettingVideoActivity.class, extras("IT_DID", DVR),
				SettingVideoChannelActivity.class, extras("IT_DID", DVR),
				SettingVideoChannelIpcActivity.class, extras("CH", "S32,0,16|0", "IP", "IPA,16|192.168.1.64", "IT_DID", DVR),
				SettingChOnvifSearchActivity.class, extras("IT_DID", DVR),
				SettingChModeActivity.class, extras("IT_DID", DVR),
				SettingNetworkActivity.class, extras("IT_DID", IPC),
				SettingDeviceWifiActivity.class, extras("IT_DID", IPC),
				MaGetWifiListActivity.class, extras("PARA", "STR,32|HomeNet"),
				SettingGprsActivity.class, extras("IT_DID", PANEL),
				SettingGsmActivity.class, extras("IT_DID", FISH),
				SettingPanelActivity.class, extras("IT_DID", FISH),
				SettingSysActivity.class, extras("IT_DID", PANEL),
				SettingTimeDefenseEnActivity.class, extras("IT_DID", PANEL),
				SettingAlarmPhoneActivity.class, extras("IT_DID", PANEL),
				SettingSpecialIoPswActivity.class, extras("IT_DID", FISH),
				// editors, as the settings screens start them for a row
				MaEditParaActivity.class, extras("TITLE", "Name", "PARA", "STR,32|Device"),
				SettingSimpleListActivity.class, extras("TITLE", "Line loss", "STRING_LIST", new String[] { "Off", "On" }, "SEL_ITEM_POS", 0),
				SimpleBitSettingActivity.class, extras("TITLE", "Remote", "BIT_LENGTH", 8, "PRE_NAME", "Remote ", "PARA", "S32,0,255|5"),
				SimpleEnuActivity.class, extras("POSITION", 2, "TITLE", "Auth", "PARA", "ENU,OPEN,SHARED,WPAPSK,WPA2PSK|WPA2PSK"),
				SimpleListActivity.class, extras("TITLE", "Type", "POSITION", 1, "SEL_ITEM_POS", 1, "STRING_LIST", new String[] { "A", "B" }, "PARA", "TYP,ZONE|1"),
				SimpleEditActivity.class, extras("TITLE", "Name", "POSITION", 0, "TXTCONTENT", "Front door", "HINT", "Name", "INPUT_MAX_LEN", 16),
				SimpleTimeWheelActivity.class, extras("TITLE", "Time", "POSITION", 0, "TXTCONTENT", "08:00"),
				MaSearchWifiSsidActivity.class, extras("PARA", "STR,32|HomeNet"));
		// the panel menus of the single-device versions (MaIndex, gesture password, settings grid)
		openAll(0, PANEL,
				SettingGesturePasswordActivity.class, extras(),
				MainGridViewSettingActivity.class, extras(),
				SettingCenterNetActivity.class, extras(),
				SettingSystemActivity.class, extras(),
				SettingPhoneActivity.class, extras(),
				SettingWirelessDeviceStatusActivity.class, extras(),
				SettingWirelessDeviceStatusSingleActivity.class, extras("TITLE", "Zone 1", "POSITION", 0),
				SettingZoneActivity.class, extras(),
				SettingZoneAreaActivity.class, extras(),
				SettingZoneAreaSingleActivity.class, extras("TITLE", "Zone 1", "POSITION", 0,
						"HM_DATA", map("Name", "STR,16|Front door", "Type", "TYP,ZONE|1", "SirenEn", "BOL|T")),
				SettingZoneGroupActivity.class, extras(),
				SettingSingleZoneGroupActivity.class, extras("TITLE", "Group 1", "POSITION", 0,
						"HM_DATA", map("Zone1", "S32,0,99|1", "Zone2", "S32,0,99|2", "Time", "S32,0,255|30")),
				SettingAlarmInfoActivity.class, extras(),
				SettingSingleAlarmInfoActivity.class, extras("TITLE", "Intrusion", "POSITION", 0),
				SettingTimeDefenseActivity.class, extras(),
				SettingSubFunctionActivity.class, extras(),
				SettingTimeActivity.class, extras(),
				SettingPasswordActivity.class, extras(),
				SettingDefaultFactoryActivity.class, extras(),
				SettingTestFunctionActivity.class, extras(),
				SettingAboutVersionActivity.class, extras(),
				SettingWirelessDeviceConfigActivity.class, extras(),
				SettingDeviceNetworkActivity.class, extras(),
				SettingCenterActivity.class, extras(),
				SettingWirelessActivity.class, extras());
		// The fragments are named as strings, by simple class name, and checked only after both
		// openAll calls, so any screen opened above may be the one that showed them.
		shown("MaDevSingleRealFragMent", "MaDevMultiRealFragMent", "FragmentTalk", "FragmentMore", "FragmentSlide",
				"FragmentSpeak", "FragmentTalkback", "FragmentLocalVideo", "FragmentScreenMode");
	}

	/**
	 * Each call returns a new Consumer; it casts its activity, so it may only follow
	 * MaVideoManageMultiDevActivity's extras, and after any other screen the cast throws
	 * ClassCastException.
	 */
	static Consumer<Activity> tap() {
		return a -> ((MaVideoManageMultiDevActivity) a).onOnePressed(0);
	}

	/** Checks the n-th button of the fisheye screen's control bar. */
	static Consumer<Activity> check(int n) {
		// n is a child index, so check(1) to check(3) pick the second to fourth children of
		// rg_fragmentCtrl; checking one unchecks the rest of the RadioGroup, and an n at or past
		// the child count makes getChildAt return null so setChecked throws.
		return a -> ((RadioButton) ((RadioGroup) a.findViewById(R.id.rg_fragmentCtrl)).getChildAt(n)).setChecked(true);
	}

	/** The list adapters of com.miviza.adapter and com.miledor.adapter inflate rows of their data. */
	@Test
	public void everyAdapterRowInflates() {
		// The started screen serves as the Context for every adapter and as the source of
		// R.array.ZoneType below.
		Activity a = start(MaMainTabActivity.class);
		// No list is passed in, yet the table below still expects this adapter's row to contain
		// "DVR".
		AdapterP2pDevice devices = new AdapterP2pDevice(a);
		devices.notifyDataSetChanged();
		// one settings row per kind of value the devices send
		String[][] values = { { "Name", "STR,32|Device" }, { "DHCP", "BOL|T" }, { "Zone type", "TYP,ZONE|1" },
				{ "Entry delay", "S32,0,255|30" }, { "IP", "IPA,16|192.168.1.100" }, { "Start", "TIM,8|08:00:00" },
				{ "Password", "PWD,16|1234" }, { "Auth", "ENU,OPEN,SHARED,WPAPSK,WPA2PSK|WPA2PSK" }, { "Clock", "DTA,19|2024.01.01.00.00.00" } };
		// params is filled in the same order as values, which the later loop relies on when it
		// pairs xml.getView(i) with values[i].
		List<StructXmlParam> params = new ArrayList<>();
		for (String[] v : values) {
			StructXmlParam p = new StructXmlParam();
			p.setXmlOptionName(v[0]);
			p.setXmlVal(v[1]);
			// Only the "Zone type" row gets selector names; every other kind of value is built
			// with its name and raw value alone.
			if (v[0].equals("Zone type")) p.setSelectorNames(a.getResources().getStringArray(R.array.ZoneType));
			params.add(p);
		}
		AdapterXmlParam xml = new AdapterXmlParam(a, params);
		// One wireless device of type DEV_ZONE whose name, "Front door", is the text the
		// MaDeviceConfigAdapter row must show.
		StructWirelessDevice zone = new StructWirelessDevice();
		zone.setDevType(StructWirelessDevice.DEV_ZONE);
		zone.setZoneName("Front door");
		zone.setZoneID("Z001");
		MaSettingZoneBypassAdapter bypass = new MaSettingZoneBypassAdapter(a);
		bypass.updateData(new ArrayList<>(Arrays.asList(0, 4)));
		// Entries alternate an adapter and the text its row must contain, so the length must stay
		// even; null means only inflation is checked. Walking it: i=0 is devices with "DVR", i=2
		// the config adapter with "Front door", i=4 and i=6 check nothing, i=8 the edit adapter
		// with "Network".
		Object[] table = {
				devices, "DVR",
				new MaDeviceConfigAdapter(a, new ArrayList<>(Arrays.asList(zone))), "Front door",
				new MaSettingGridViewAdapter(a), null,
				bypass, null,
				new MaSimpleEditAdapter(a, Arrays.asList(new StructEditItem("Network", null, 7))), "Network" };
		// Each problem adds one line here, and the single assertion at the end prints them all.
		StringBuilder fails = new StringBuilder();
		for (int i = 0; i < table.length; i += 2) {
			BaseAdapter adapter = (BaseAdapter) table[i];
			try {
				View v = row(adapter);
				// Both the adapter's class name and the texts actually found go into the line, so
				// the message shows what the row held instead of the expected text.
				if (table[i + 1] != null && !texts(v).toString().contains((String) table[i + 1]))
					fails.append(adapter.getClass().getSimpleName() + ": row lacks " + table[i + 1] + " in " + texts(v) + "\n");
			} catch (Throwable e) {
				// Catching Throwable, not just Exception, keeps errors such as a failed inflation
				// from ending the loop; the exception and its first stack frame are recorded and
				// the next adapter is tried.
				fails.append(adapter.getClass().getSimpleName() + ": " + e + " @ " + e.getStackTrace()[0] + "\n");
			}
		}
		for (int i = 0; i < values.length; i++) {
			try {
				// convertView is null and each call gets a new FrameLayout parent, so every row is
				// inflated fresh; row i belongs to values[i] because params were added in that
				// order.
				View v = xml.getView(i, null, new FrameLayout(a));
				// The check looks for the option name, values[i][0], but the message names the raw
				// value, values[i][1], which tells which kind of value failed.
				if (!texts(v).contains(values[i][0])) fails.append("AdapterXmlParam " + values[i][1] + ": " + texts(v) + "\n");
			} catch (Throwable e) {
				fails.append("AdapterXmlParam " + values[i][1] + ": " + e + " @ " + e.getStackTrace()[0] + "\n");
			}
		}
		// Passes only when no line was recorded; otherwise the collected lines become the failure
		// message.
		assertTrue(fails.toString(), fails.length() == 0);
	}
}
