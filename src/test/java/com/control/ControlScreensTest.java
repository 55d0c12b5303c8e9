package com.control;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.belmemex.MaAddRfDeviceActivity;
import com.belmemex.MaDeviceConfigActivity;
import com.belmemex.ScreensTest;
import com.seldeto.manage.SmartDeviceManage;

import java.util.function.Consumer;

import org.junit.Test;

/** Issue 11: every screen of com.control opens with its callers' extras; every com.adapter row inflates. */
public class ControlScreensTest extends ScreensTest {

	@Test
	public void everyScreenOpens() {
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
				MaSearchZigbeeDevActivity.class, extras("AREA_NUM", 1),
				MaSearchWifiDevActivity.class, extras("AREA_NUM", 1),
				MaAddRfDeviceActivity.class, extras("AREA_NUM", 1),
				MaDevIRListActivity.class, extras(),
				MaDevRemoteSecletTypeActivity.class, extras("DEVICE_NUMBER", 11, "AREA_NUMBER", 1),
				MaSearchRfDevActivity.class, extras("AREA_NUM", 1),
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
		shown("MaAreaControlFragment", "MenuFragment");
	}

	/** Waits until the screen has loaded the panel's areas and smart devices. */
	static Consumer<Activity> loaded() {
		return a -> waitUntil("areas and devices", () -> SmartDeviceManage.getSingleton().getAreaList() != null
				&& !SmartDeviceManage.getSingleton().getAreaList().isEmpty()
				&& SmartDeviceManage.getSingleton().getDeviceList() != null
				&& !SmartDeviceManage.getSingleton().getDeviceList().isEmpty());
	}

	/** The left menu as a fragment (MenuFragment, which no screen adds) in the slide-menu screen. */
	static Consumer<Activity> menu() {
		return a -> ((FragmentActivity) a).getSupportFragmentManager().beginTransaction()
				.add(android.R.id.content, new MenuFragment()).commitNow();
	}
}
