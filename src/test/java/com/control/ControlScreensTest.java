/*
 * Smoke-tests the com.control screens, the com.adapter list adapters and every layout. openAll
 * opens each screen class with the extras that follow it, and runs any Consumer listed after them
 * on the open screen. The adapter and layout tests collect each failure into one message instead
 * of stopping at the first, so a single run reports every broken adapter or layout. The loaded()
 * step depends on the manager's area and device lists, which are reset at the start.
 */
package com.control;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.support.v4.app.FragmentActivity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.adapter.*;
import com.belmemex.R;
import com.database.MaDataBase;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.tech.struct.*;

import com.belmemex.MaAddRfDeviceActivity;
import com.belmemex.MaDeviceConfigActivity;
import com.belmemex.ScreensTest;
import com.seldeto.manage.SmartDeviceManage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.Robolectric;

/** every screen of com.control opens with its callers' extras; every com.adapter row inflates. */
public class ControlScreensTest extends ScreensTest {

	@Test
	public void everyScreenOpens() {
		// Both lists are cleared so that loaded() waits for lists loaded by the screens opened
		// here, and cannot pass on lists left over from an earlier test.
		SmartDeviceManage.getSingleton().setAreaList(null);
		SmartDeviceManage.getSingleton().setDeviceList(null);
		// the smart-home version (RSD): slide menu, its area fragment, and the screens its menu opens
		openAll(3, PANEL,
				MaMainSlideMenuActivity.class, extras(), loaded(), menu(),
				MaAlarmControlActivity.class, extras(),
				MaLogsActivity.class, extras(),
				MaAccountManageActivity.class, extras(),
				MaWebActivity.class, extras(),
				MaSceneControlActivity.class, extras(),
				MaSceneSetActionActivity.class, extras("IT_DID", PANEL, "ACTIVITY_TYPE", 1, "SCENE_NUM", 1, "SCENE_NAME", "Home", "SCENE_TYPE", 0),
				MaSceneSetTimerActivity.class, extras("IT_DID", PANEL, "ACTIVITY_TYPE", 1, "SCENE_NUM", 1, "SCENE_NAME", "Home", "SCENE_TYPE", 0,
						"SCENE_CONTROL_TYPE", 0),
				MaSceneTriggerListActivity.class, extras("IT_DID", PANEL, "ACTIVITY_TYPE", 1, "SCENE_NUM", 2, "SCENE_NAME", "Away", "SCENE_TYPE", 1),
				MaSceneEditTrigger.class, extras("ACTIVITY_TYPE", 1, "SCENE_NUM", 2),
				MaSceneSelectActionActivity.class, extras("ACTIVITY_TYPE", 0),
				MaSearchZigbeeDevActivity.class, extras("AREA_NUM", 1), searched(),
				MaSearchWifiDevActivity.class, extras("AREA_NUM", 1), searched(),
				MaAddRfDeviceActivity.class, extras("AREA_NUM", 1),
				MaDevIRListActivity.class, extras(),
				MaDevRemoteSecletTypeActivity.class, extras("DEVICE_NUMBER", 11, "AREA_NUMBER", 1),
				MaSearchRfDevActivity.class, extras("AREA_NUM", 1), searched(),
				MaAddOtherDevActivity.class, extras("AREA_NUM", 1),
				MainActivity.class, extras());
		// the device screens as the multi-device smart list (MaDeviceConfig) opens them for a row
		openAll(1, null,
				MaDeviceConfigActivity.class, extras("IT_DID", PANEL), loaded(),
				MaDevThreeSwitchActivity.class, extras("IT_DID", PANEL, "DEVICE_NUMBER", 13, "DEVICE_STATUS_ARRAY", new int[] { 1, 2, 2 }, "TITLE", "Wall switch"),
				MaSceneSetTriggerActivity.class, extras("IT_DID", PANEL, "DEVICE_NUMBER", 12, "TITLE", "Door sensor"),
				MaDevColorTempLedActivity.class, extras("IT_DID", PANEL, "DEVICE_NUMBER", 6, "TITLE", "Warm lamp"),
				MaDevLedActivity.class, extras("IT_DID", PANEL, "DEVICE_NUMBER", 5, "TITLE", "LED lamp"),
				MaDevCurtainActivity.class, extras("IT_DID", PANEL, "DEVICE_NUMBER", 2, "DEVICE_STATUS_ARRAY", new int[] { 0 }, "TITLE", "Curtain"),
				MaDevTempActivity.class, extras("IT_DID", PANEL, "DEVICE_NUMBER", 4, "DEVICE_STATUS_ARRAY", new int[] { 2350 }, "TITLE", "Thermometer"),
				MaDevRemoteTvActivity.class, extras("IT_DID", PANEL, "DEVICE_NUMBER", 9, "IR_NUMBER", 9, "TITLE", "TV"),
				MaDevWirelessAlarmActivity.class, extras("IT_DID", PANEL, "DEVICE_NUMBER", 8, "TITLE", "Siren"),
				MaDevDoorActivity.class, extras("IT_DID", PANEL, "DEVICE_NUMBER", 3, "TITLE", "Door lock"),
				MaDevRmAirConditioningAcitvity.class, extras("IT_DID", PANEL, "DEVICE_NUMBER", 10, "TITLE", "Air conditioner"),
				MaDevGasActivity.class, extras("IT_DID", PANEL, "DEVICE_NUMBER", 7, "TITLE", "Gas"),
				MaDevRemoteActivity.class, extras("DEVICE_NUMBER", 11, "TITLE", "IR blaster"));
		// Names the two fragments the calls above place on screen: the area fragment in the
		// slide-menu screen, and MenuFragment added by menu().
		shown("MaAreaControlFragment", "MenuFragment");
	}

	/** Waits until the screen has loaded the panel's areas and smart devices. */
	static Consumer<Activity> loaded() {
		// All four conditions must hold, so a list that is still null or empty keeps the wait
		// going.
		return a -> waitUntil("areas and devices", () -> SmartDeviceManage.getSingleton().getAreaList() != null
				&& !SmartDeviceManage.getSingleton().getAreaList().isEmpty()
				&& SmartDeviceManage.getSingleton().getDeviceList() != null
				&& !SmartDeviceManage.getSingleton().getDeviceList().isEmpty());
	}

	/** The user waits for the search the screen started (the panel reports what it hears for a second). */
	static Consumer<Activity> searched() {
		// One second of settling matches the time the panel takes to report its search results.
		return a -> settle(1000);
	}

	/** The left menu as a fragment (MenuFragment, which no screen adds) in the slide-menu screen. */
	static Consumer<Activity> menu() {
		// commitNow adds the fragment at once, so its view exists before openAll goes on to the
		// next screen.
		return a -> ((FragmentActivity) a).getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, new MenuFragment()).commitNow();
	}

	/** Each list adapter of com.adapter inflates a row of data shaped as its caller builds it. */
	@Test
	@SuppressWarnings("unchecked")
	public void everyAdapterRowInflates() {
		// Opening the device list and waiting for loaded() fills the manager's lists, which
		// several adapters below take as data.
		Activity a = start(MaDeviceConfigActivity.class, extras("IT_DID", PANEL));
		loaded().accept(a);
		SmartDeviceManage sdm = SmartDeviceManage.getSingleton();
		List<StructDevice> devices = sdm.getDeviceList();
		List<HashMap<String, Object>> devMaps = new ArrayList<>();
		// The device map's values are cast to HashMap without a check, which is why the method
		// suppresses unchecked warnings.
		for (Object dev : sdm.getDevMap().values()) devMaps.add((HashMap<String, Object>) dev);

		StructAccountInfo account = new StructAccountInfo();
		account.setAccount("demo");
		account.setPsw("demo123");
		MaDataBase db = new MaDataBase(a);
		// Inserting the account makes sure the cursor has at least one row. The expected text is
		// read from the first row rather than fixed, because earlier rows may already be stored.
		db.insertOrUpdateAccountData(account);
		Cursor cursor = db.fetchAllAccountData();
		cursor.moveToFirst();
		String strFirstAccount = cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_ACCOUNT));
		AdapterAccount accounts = new AdapterAccount(a, R.layout.item_common_h, cursor,
				new String[] { MaDataBase.KEY_USER_TYPE, MaDataBase.KEY_USER_ACCOUNT, MaDataBase.KEY_ID },
				new int[] { R.id.iv_icon, R.id.tv_name, R.id.iv_delete });
		StructSmartDevice found = new StructSmartDevice();
		found.setDevType(19);
		found.setMacAddr("00124B0001A2B3C4");
		StructAddDevice rf = new StructAddDevice();
		rf.setMapData(map("WlType", "S32,0,255|0", "WlId", "STR,16|Z020", "DevType", "S32,0,255|10", "Name", "STR,16|Back door"));
		StructContact contact = new StructContact();
		contact.setName("Police");
		contact.setTel("112");
		contact.setType(1);
		StructDevAction act = new StructDevAction();
		act.setDevNo(5);
		act.setActionFun("on");
		act.setActCmd(1);
		StructLogEvent logs = new StructLogEvent();
		StructPlaybackFile rec = new StructPlaybackFile();
		rec.setFileName("Video_CH01_240101_0800to_0830.264");
		rec.setSize("2 MB");
		rec.setTimeS("2024.01.01.08.00.00");
		rec.setTimeE("2024.01.01.08.00.30");
		StructFile file = new StructFile();
		file.setFileName("ch0_080000.264");
		file.setFilePath("/sdcard/SmartMonitor/Local/ch0_080000.264");
		StructScene scene = new StructScene();
		scene.setScenceNo(1);
		scene.setScenceName("Home");
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(a));

		// Pairs of entries: an adapter, then either the text its row must show or null when only
		// inflation is checked. For example, the contact built above, with name Police and number
		// 112, must render as "Police(112)".
		Object[] table = {
				accounts, strFirstAccount,
				new AdapterAccountMenu(a), null,
				new AdapterAddSmartDevice(a, Arrays.asList(found), null, R.array.DeviceIcon), "00124B0001A2B3C4",
				new AdapterAddSmartDeviceEx(a, Arrays.asList(rf), null, R.array.DeviceIcon, R.array.DeviceText), "Z020",
				new AdapterContact(a, Arrays.asList(contact)), "Police(112)",
				new AdapterDevAction(a, Arrays.asList(act), null), null,
				new AdapterIconText(a, R.array.AreaText, R.array.AreaIconSel), null,
				new AdapterIndexModule(a, 2, 1), null,
				new AdapterLeftMenu(a, R.array.leftmenu_title, R.array.slidemenu_leftmenu_icon), null,
				new AdapterLogXml(a, Arrays.asList(logs.new StructSingleLog("2024.01.01.10.00.00", "1130", 3, 0, 0, null, 0, "Hall", "Door")), 0), null,
				new AdapterMenuText(a, new String[] { "Edit" }), "Edit",
				new AdapterPlaybackFile(a, Arrays.asList(rec)), "2024-01-01, 08:00~08:30, CH01",
				new AdapterReplay(a, new ArrayList<>(Arrays.asList(file))), "ch0_080000.264",
				new AdapterScene(a, Arrays.asList(scene)), "Home",
				new AdapterSceneAction(a, sdm.getDeviceByNo(5).getDevStatus().getActionList()), null,
				new AdapterSceneEdit(a, Arrays.asList(act), null), null,
				new AdapterSceneTrigger(a, Arrays.asList(map("ScenceNo", "S32,0,255|2", "EnTrigger", "BOL|T", "DevNo", "S32,0,255|12",
						"DevType", "TYP,DEV|10", "Name", "STR,11|Door sensor"))), "Door sensor",
				new AdapterShopInfos(Arrays.asList(new StructAdverData(1, "http://127.0.0.1:1/camera.png", "Camera", "HD camera")), a,
						new DisplayImageOptions.Builder().build()), "Camera",
				new AdapterSmartArea(a, sdm.getAreaList()), "Hall",
				new AdapterSmartDevice(a, sdm.classifyDeviceByType(devices)), null,
				new AdapterSmartDeviceClassify(a, sdm.classifyDeviceByType(devices), null), null,
				new AdapterSmartDeviceClassifyEx(a, sdm.classifyDeviceByTypeEx(devMaps), null), null,
				new AdapterSmartDeviceList(a, sdm.classifyDeviceByType(devices), null), null,
				new AdapterVideo(a, 4), null,
				new AdapterZone(a, Arrays.asList(new StructZone())), null,
				new AdapterZoneManage(a), null };
		StringBuilder fails = new StringBuilder();
		for (int i = 0; i < table.length; i += 2) {
			BaseAdapter adapter = (BaseAdapter) table[i];
			try {
				View v = row(adapter);
				// Only a non-null expectation is compared against the row's texts; a mismatch
				// records the adapter name, the missing text and the texts that were found.
				if (table[i + 1] != null && !texts(v).contains((String) table[i + 1]))
					fails.append(adapter.getClass().getSimpleName() + ": row lacks " + table[i + 1] + " in " + texts(v) + "\n");
			} catch (Throwable e) {
				fails.append(adapter.getClass().getSimpleName() + ": " + e + " @ " + e.getStackTrace()[0] + "\n");
			}
		}
		assertTrue(fails.toString(), fails.length() == 0);
	}

	/** Every layout inflates (also those that only a click or a reply shows: popups, dialogs, list rows). */
	@Test
	public void everyLayoutInflates() throws Exception {
		// A bare FragmentActivity gives a themed context, so no layout depends on any app screen
		// having started.
		Activity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		StringBuilder fails = new StringBuilder();
		// Every public field of R.layout is a static int layout id, read with getInt(null).
		for (java.lang.reflect.Field f : R.layout.class.getFields()) {
			try {
				FrameLayout parent = new FrameLayout(a);
				try {
					// Passing the parent with attachToRoot false gives the root view its layout
					// params without adding it to the parent.
					LayoutInflater.from(a).inflate(f.getInt(null), parent, false);
				} catch (InflateException e) {
					// A layout whose root is a merge tag can only be inflated into a parent, so
					// only an InflateException mentioning merge is retried with attachToRoot true;
					// any other error goes to the outer catch.
					if (!String.valueOf(e.getMessage()).contains("merge")) throw e;
					LayoutInflater.from(a).inflate(f.getInt(null), parent, true);
				}
			} catch (Throwable e) {
				// Follows the cause chain to its end, so the listed failure is the underlying
				// error, such as a missing resource, rather than the wrapping InflateException.
				Throwable r = e;
				while (r.getCause() != null) r = r.getCause();
				fails.append(f.getName() + ": " + r + "\n");
			}
		}
		assertTrue(fails.toString(), fails.length() == 0);
	}
}
