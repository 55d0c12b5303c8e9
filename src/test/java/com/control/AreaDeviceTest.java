/*
 * Drives the panel's smart-home area and device screens through their real controls. Each step
 * clicks, long-presses, picks a list item or answers a dialog. The test then waits until the
 * on-screen list shows the change, and checks the panel's stored state through World.state by its
 * "|Name<" name tokens. The first and third tests use two routes: the slide-menu screen with its
 * area fragment, and the device screens opened under version type 1. The second test runs the
 * delete on MaSmartDeviceActivity. The areas test changes the area list before the device list.
 */
package com.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.android.SlipButton;
import com.belmemex.MaApplication;
import com.belmemex.MaDeviceConfigActivity;
import com.belmemex.R;
import com.seldeto.api.World;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs 45 and 46: areas and devices of the panel's smart home, adding a device. */
public class AreaDeviceTest extends SmartTest {
	/** Job 45: areas in the RSD home (add, rename, delete), devices in the device list's smart screen (rename, delete, quick off). */
	@Test
	public void areasAndDevices() {
		rsd();
		MaMainSlideMenuActivity m = start(MaMainSlideMenuActivity.class);
		// The second fragment of the slide-menu screen; addZigbeeDevice casts that same slot to
		// MaAreaControlFragment.
		View f = m.getSupportFragmentManager().getFragments().get(1).getView();
		GridView areas = f.findViewById(R.id.gv_area);
		// pos gives a non-negative row index when the name is listed and a negative one when it is
		// not; the waits below use both.
		waitUntil("areas", () -> pos(areas, R.id.item_name, "Bedroom", false) >= 0);
		f.findViewById(R.id.area_frame_menu_edit_btn).performClick();
		// Edit menu item 0 opens the table of area types, and entry 8 of that table is the one the
		// next wait expects as Garage.
		itemClick((AdapterView<?>) popup().findViewById(R.id.popup_edit_area_listview), 0);
		itemClick((AdapterView<?>) popup().findViewById(R.id.gv_addAreaTable), 8);
		answer(null, "OK");
		waitUntil("area added", () -> pos(areas, R.id.item_name, "Garage", false) >= 0);
		// The same long-press menu serves every area: item 0 renames and item 1 deletes, as the
		// waits after each choice show.
		AdapterView<?> menu = f.findViewById(R.id.lv_list);
		longClick(areas, pos(areas, R.id.item_name, "Garage", false));
		itemClick(menu, 0);
		answer("Shed", "OK");
		waitUntil("area renamed", () -> pos(areas, R.id.item_name, "Shed", false) >= 0);
		longClick(areas, pos(areas, R.id.item_name, "Hall", false));
		itemClick(menu, 1);
		answer(null, "OK");
		waitUntil("area deleted", () -> pos(areas, R.id.item_name, "Hall", false) < 0);
		String state = World.state(PANEL, "Home/AreaList");
		// Checks the panel's own list as well as the screen, so a change shown in the grid but
		// never stored still fails.
		assertTrue(state, state.contains("|Shed<") && state.contains("|Bedroom<") && !state.contains("|Hall<"));

		// Type 1 is set before login and before the device list screen opens, as for the other
		// device-screen tests.
		MaApplication.m_s32VersionType = 1;
		login(PANEL);
		MaDeviceConfigActivity a = start(MaDeviceConfigActivity.class, did(PANEL));
		ListView lv = a.findViewById(R.id.lv_device);
		waitUntil("device list", () -> dev(lv, "Door lock") != null);
		// Clearing the toast state first makes the toastIs below see the toast from this switch
		// click, not an earlier one.
		noToast();
		((SlipButton) dev(lv, "Light").findViewById(R.id.sbtn_ctrl)).performClick();
		toastIs("Operation succeeded");
		assertTrue(World.state(PANEL, "Home/DevList/DevNo=1/S0").contains("<OnOffStatus>S32,0,2|2</OnOffStatus>"));
		// The switch is polled because it turns off only after the state above is stored, not on
		// the click itself.
		waitUntil("switch shows off", () -> !((SlipButton) dev(lv, "Light").findViewById(R.id.sbtn_ctrl)).isSelect());
		dev(lv, "Door lock").findViewById(R.id.layout_icon).performLongClick();
		itemClick((AdapterView<?>) a.findViewById(R.id.lv_list), 0);
		answer("Front lock", "OK");
		waitUntil("device renamed", () -> dev(lv, "Front lock") != null);
		dev(lv, "Curtain").findViewById(R.id.layout_icon).performLongClick();
		itemClick((AdapterView<?>) a.findViewById(R.id.lv_list), 1);
		answer(null, "OK");
		waitUntil("device deleted", () -> dev(lv, "Curtain") == null);
		assertFalse(World.state(PANEL, "Home/DevList").contains("|Curtain<"));
	}

	/** Job 45 in MaSmartDeviceActivity: the long-pressed device (rows below type headers) is the one deleted. */
	@Test
	public void smartDeviceScreenDeletesPressedDevice() {
		MaApplication.m_s32VersionType = 1;
		login(PANEL);
		com.belmemex.MaSmartDeviceActivity a = start(com.belmemex.MaSmartDeviceActivity.class, did(PANEL));
		ListView lv = a.findViewById(R.id.lv_device);
		waitUntil("device list", () -> dev(lv, "Curtain") != null);
		// Delete is item 1 of the long-press menu. The later check that the other devices remain
		// shows the pressed row went, not a row shifted by the type headers.
		dev(lv, "Curtain").findViewById(R.id.layout_icon).performLongClick();
		itemClick((AdapterView<?>) a.findViewById(R.id.lv_list), 1);
		answer(null, "OK");
		waitUntil("device deleted", () -> dev(lv, "Curtain") == null);
		assertFalse(World.state(PANEL, "Home/DevList").contains("|Curtain<"));
		assertTrue(has(World.state(PANEL, "Home/DevList"), "|Light<", "|Door lock<", "|LED lamp<"));
	}

	/**
	 * Job 46: adding a ZigBee device from the RSD home (search, the found lamp listed and added, search stopped and
	 * cleared), and a wireless device from the device list's smart screen (version type 1).
	 */
	@Test
	public void addZigbeeDevice() {
		rsd();
		MaMainSlideMenuActivity m = start(MaMainSlideMenuActivity.class);
		MaAreaControlFragment frag = (MaAreaControlFragment) m.getSupportFragmentManager().getFragments().get(1);
		GridView areas = frag.getView().findViewById(R.id.gv_area);
		// Waits for exactly two areas so the menu below works on a loaded grid.
		waitUntil("areas", () -> areas.getAdapter() != null && areas.getAdapter().getCount() == 2);
		frag.getView().findViewById(R.id.area_frame_menu_edit_btn).performClick();
		// Edit menu item 1 opens the add-device table, and entry 0 of that table starts the ZigBee
		// search screen checked next.
		itemClick((AdapterView<?>) popup().findViewById(R.id.popup_edit_area_listview), 1);
		itemClick((AdapterView<?>) popup().findViewById(R.id.gv_addDeviceTable), 0);
		MaSearchZigbeeDevActivity z = follow(m, MaSearchZigbeeDevActivity.class);
		assertEquals(1, z.getIntent().getIntExtra("AREA_NUM", -1));
		click(z, R.id.layout_config);
		ListView found = z.findViewById(R.id.lv_setting_system);
		waitUntil("lamp found", () -> pos(found, R.id.tv_mac, "00124B0001A2B3C4", false) >= 0);
		View row = found.getAdapter().getView(pos(found, R.id.tv_mac, "00124B0001A2B3C4", false), null, found);
		row.findViewById(R.id.btn_add).performClick();
		answer("Desk lamp", "OK");
		// getView(0) builds row 0 anew from the adapter's current data, so this reads the state
		// after adding rather than a stale view; it relies on the lamp being the first row.
		waitUntil("lamp added", () -> found.getAdapter().getView(0, null, found).findViewById(R.id.tv_added).getVisibility() == View.VISIBLE);
		assertTrue(World.state(PANEL, "Home/DevList").contains("<ZgbAddr>STR,16|00124B0001A2B3C4</ZgbAddr>"));
		// Once added, the lamp's address must also be gone from the panel's nearby list.
		assertFalse(World.state(PANEL, "Home/Nearby").contains("00124B0001A2B3C4"));
		click(z, R.id.btn_back);
		// Delivers the result that the fragment handles when the search screen closes, with
		// request code 4; the next wait shows the fragment then lists the new lamp.
		frag.onActivityResult(4, android.app.Activity.RESULT_CANCELED, null);
		ListView devs = frag.getView().findViewById(R.id.area_frame_listView);
		waitUntil("lamp in the Hall", () -> dev(devs, "Desk lamp") != null);

		MaApplication.m_s32VersionType = 1;
		// The controller is kept so the screen can be paused and resumed after the add screen
		// closes.
		org.robolectric.android.controller.ActivityController<MaDeviceConfigActivity> ctl = Robolectric
				.buildActivity(MaDeviceConfigActivity.class, did(PANEL)).setup();
		MaDeviceConfigActivity a = ctl.get();
		click(a, R.id.btn_menu);
		com.belmemex.MaAddRfDeviceActivity rf = follow(a, com.belmemex.MaAddRfDeviceActivity.class);
		click(rf, R.id.layout_config);
		ListView heard = rf.findViewById(R.id.lv_setting_system);
		// The siren must be row 0, because the next two steps read row 0 only.
		waitUntil("siren heard", () -> pos(heard, R.id.tv_addr, "A1B2C3", false) == 0);
		heard.getAdapter().getView(0, null, heard).findViewById(R.id.btn_add).performClick();
		answer("Hall siren", "OK");
		waitUntil("siren added", () -> heard.getAdapter().getView(0, null, heard).findViewById(R.id.tv_added).getVisibility() == View.VISIBLE);
		click(rf, R.id.btn_back);
		// The pause and resume stand in for returning to this screen; the wait confirms the list
		// was refreshed with the new siren.
		ctl.pause().resume();
		ListView lv = a.findViewById(R.id.lv_device);
		waitUntil("siren listed", () -> dev(lv, "Hall siren") != null);
	}
}
