/*
 * Drives the panel's zone and detector screens under Robolectric. Each test brings the panel
 * online, starts a screen, then reaches the next screen either by starting it with the intent the
 * previous one issued or by taking the activity it opened. It checks the rows shown and the values
 * a save writes under the panel's Client keys. Rows load asynchronously, so every row check
 * follows a waitUntil on the list's count.
 */
package com.belmemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.miledor.MaEditParaActivity;
import com.miledor.SettingSingleZoneGroupActivity;
import com.miledor.SettingWirelessDeviceConfigActivity;
import com.miledor.SettingWirelessDeviceStatusActivity;
import com.miledor.SettingWirelessDeviceStatusSingleActivity;
import com.miledor.SettingZoneActivity;
import com.miledor.SettingZoneAreaActivity;
import com.miledor.SettingZoneAreaSingleActivity;
import com.miledor.SettingZoneGroupActivity;
import com.miledor.SimpleListActivity;
import com.seldeto.api.World;

import org.junit.Test;

/** Jobs 42–44: zones and linked zones, detector status, learning and deleting detectors. */
public class PanelZoneTest extends PanelBase {

	/**
	 * Row count of a screen's lv_list, with any footer rows the adapter reports; polled by the
	 * waits as detectors are added and removed.
	 */
	static int count(android.app.Activity a) {
		return ((ListView) a.findViewById(R.id.lv_list)).getAdapter().getCount();
	}

	/** Job 42: SettingZoneActivity → SettingZoneAreaActivity loads the zones page by page; a zone's name and type are edited and saved (SetZone). */
	@Test
	public void zones() {
		online(0);
		SettingZoneActivity z = start(SettingZoneActivity.class);
		tapRow(z, 0);
		SettingZoneAreaActivity a = start(SettingZoneAreaActivity.class, next(z));
		ListView lv = (ListView) a.findViewById(R.id.lv_list);
		// The adapter count includes footer views, so they are added on top of the 12 data rows.
		// The wait ends only once row 10 and the rows after it have arrived.
		waitUntil("both pages", () -> lv.getAdapter().getCount() >= 12 + lv.getFooterViewsCount());
		assertTrue(row(lv, 10), row(lv, 10).contains("Attic"));
		// Row 10 is the zone addressed as L10 in the key paths that the save is expected to write.
		tapRow(a, R.id.lv_list, 10);
		SettingZoneAreaSingleActivity s = opened(a, SettingZoneAreaSingleActivity.class);
		tapRow(s, 0);
		MaEditParaActivity e = opened(s, MaEditParaActivity.class);
		((EditText) e.findViewById(R.id.edt_content)).setText("Loft");
		click(e, R.id.btn_menu);
		back(s, e);
		tapRow(s, 1);
		SimpleListActivity l = opened(s, SimpleListActivity.class);
		// Type row index 5 is the value checked on screen below and expected as the saved Type
		// "5".
		tapRow(l, 5);
		back(s, l);
		assertTrue(row(s, 1), row(s, 1).contains(a.getResources().getStringArray(R.array.ZoneType)[5]));
		click(s, R.id.btn_save);
		expect("Client/Zone/L10/Name", "Loft");
		expect("Client/Zone/L10/Type", "5");
		// The screen finishes only after the save, so going back before this could observe the old
		// name.
		waitUntil("zone screen done", s::isFinishing);
		back(a, s);
		// The zone list shows the new name after returning, without a manual reload.
		assertTrue(row(lv, 10), row(lv, 10).contains("Loft"));
	}

	/** Job 42: SettingZoneGroupActivity → SettingSingleZoneGroupActivity edits the interval of a linked-zone pair (SetOverlapZone). */
	@Test
	public void linkedZones() {
		online(0);
		SettingZoneActivity z = start(SettingZoneActivity.class);
		tapRow(z, 1);
		SettingZoneGroupActivity a = start(SettingZoneGroupActivity.class, next(z));
		ListView lv = (ListView) a.findViewById(R.id.lv_list);
		// At least two pair rows beyond the footer; row 0 is pair L0 in the saved keys.
		waitUntil("pairs", () -> lv.getAdapter().getCount() >= 2 + lv.getFooterViewsCount());
		tapRow(a, R.id.lv_list, 0);
		SettingSingleZoneGroupActivity s = opened(a, SettingSingleZoneGroupActivity.class);
		// Row 2 holds the interval, 30 before the edit; row 1 holds the second zone, saved as
		// Zone2.
		assertTrue(row(s, 2), row(s, 2).contains("30"));
		assertTrue(edit(s, 2, "45"));
		assertTrue(edit(s, 1, "3"));
		click(s, R.id.btn_save);
		expect("Client/OverlapZone/L0/Time", "45");
		expect("Client/OverlapZone/L0/Zone2", "3");
		waitUntil("pair screen done", s::isFinishing);
	}

	/** Job 43: SettingWirelessDeviceStatusActivity lists the detectors by type; one opens its status (GetDevSta). */
	@Test
	public void detectorStatus() {
		online(0);
		// Seeds device L1's signal field before the screen loads. Its last part, 55, is what row 3
		// of the status screen shows.
		World.set(PANEL, "Client/AllDev/L1/Signal", "S32,0,100|55");
		SettingWirelessDeviceStatusActivity a = start(SettingWirelessDeviceStatusActivity.class);
		// Expects two type rows; row 1 lists one PIR detector.
		loaded(a, 2);
		assertEquals(2, rows(a));
		assertTrue(row(a, 1), row(a, 1).contains("PIR detector(1)"));
		tapRow(a, 1);
		Intent it = next(a);
		// The status screen is told which type row was tapped through POSITION, here 1.
		assertEquals(1, it.getIntExtra("POSITION", -1));
		SettingWirelessDeviceStatusSingleActivity s = start(SettingWirelessDeviceStatusSingleActivity.class, it);
		loaded(s, 4);
		assertTrue(row(s, 0), row(s, 0).contains("100000000000002"));
		assertTrue(row(s, 1), row(s, 1).contains("PIR detector"));
		assertTrue(row(s, 2), row(s, 2).contains("2.9"));
		assertTrue(row(s, 3), row(s, 3).contains("55"));
	}

	/** Job 44: SettingWirelessDeviceConfigActivity learns a detector (InCode), adds it (AddZone) and deletes another (DelZone). */
	@Test
	public void learnAddDeleteDetectors() {
		online(0);
		MaIndexActivity index = start(MaIndexActivity.class);
		tapRow(index, R.id.lv_module, 0);
		SettingWirelessDeviceConfigActivity a = start(SettingWirelessDeviceConfigActivity.class, next(index));
		// The panel starts with two detectors, so the learned one goes into slot L2.
		waitUntil("detectors", () -> count(a) == 2);
		click(a, R.id.btn_add);
		// Learning is done once the latest dialog shows the retry text; tapping the confirm button
		// then adds the heard detector.
		waitUntil("detector heard", () -> find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(),
				str(R.string.device_retry)) != null);
		tapDialog(str(R.string.setting_sure));
		expect("Client/AllDev/L2/DevID", "100000000000003");
		assertEquals("Smoke", World.val(PANEL, "Client/AllDev/L2/Name"));
		waitUntil("three detectors", () -> count(a) == 3);
		ListView lv = (ListView) a.findViewById(R.id.lv_list);
		// Calls the long-press listener directly on row 0 with no row view; all_decided confirms
		// deletion of slot L0.
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		tapDialog(str(R.string.all_decided));
		expect("Client/AllDev/L0/DevID", "000000000000000");
		waitUntil("two detectors", () -> count(a) == 2);
		// After deleting row 0, the learned detector is the second of the two rows.
		assertTrue(row(lv, 1), row(lv, 1).contains("100000000000003"));
	}
}
