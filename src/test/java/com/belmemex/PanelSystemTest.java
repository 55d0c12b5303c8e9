package com.belmemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.brarevo.activity.MaSettingRsdActivity;
import com.miledor.MainGridViewSettingActivity;
import com.miledor.SettingAboutVersionActivity;
import com.miledor.SettingAlarmInfoActivity;
import com.miledor.SettingCenterActivity;
import com.miledor.SettingDefaultFactoryActivity;
import com.miledor.SettingGesturePasswordActivity;
import com.miledor.SettingPasswordActivity;
import com.miledor.SettingSingleAlarmInfoActivity;
import com.miledor.SettingSubFunctionActivity;
import com.miledor.SettingTestFunctionActivity;
import com.miledor.SettingTimeActivity;
import com.miviza.SettingSpecialIoPswActivity;
import com.seldeto.api.World;
import com.tech.custom.GestureLockViewGroup;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

/** Jobs 34–41: passwords, factory reset and reboot, test mode, clock, version, reporting routes, gesture lock. */
public class PanelSystemTest extends PanelBase {

	/** Job 34: SettingSpecialIoPswActivity: new entries that differ are refused; the right old password changes it (ModifySpecialIoPwd). */
	@Test
	public void specialIoPassword() {
		online(1);
		SettingSpecialIoPswActivity a = open(SettingSpecialIoPswActivity.class);
		assertTrue(edit(a, 0, "123456"));
		assertTrue(edit(a, 1, "5678"));
		assertTrue(edit(a, 2, "5679"));
		click(a, R.id.btn_menu);
		assertEquals(str(R.string.all_input_pwd_diff), toast());
		assertTrue(edit(a, 2, "5678"));
		click(a, R.id.btn_menu);
		expect("Client/SpecialIo/Pwd", "5678");
		waitUntil("success", () -> str(R.string.all_ctrl_success).equals(toast()));
		// The old password is now wrong.
		click(a, R.id.btn_menu);
		waitUntil("refused", () -> str(R.string.all_ctrl_fail).equals(toast()));
	}

	/** Job 35: SettingPasswordActivity edits the administrator password and saves (SetSysPwd). */
	@Test
	public void panelPassword() {
		online(1);
		SettingPasswordActivity a = open(SettingPasswordActivity.class);
		loaded(a, 2);
		assertTrue(edit(a, 0, "4321"));
		click(a, R.id.btn_save);
		expect("Client/SysPwd/AdminPwd", "4321");
		assertEquals("0000", World.val(PANEL, "Client/SysPwd/UserPwd"));
	}

	/** Job 36: SettingDefaultFactoryActivity restores the defaults (detectors kept) and then clears the detectors (LoadDefault). */
	@Test
	public void factoryReset() {
		online(1);
		World.set(PANEL, "Client/SysPara/EntryDelay", "S32,0,255|99");
		SettingDefaultFactoryActivity a = open(SettingDefaultFactoryActivity.class);
		tapRow(a, 0);
		tapDialog(str(R.string.all_decided));
		expect("Client/SysPara/EntryDelay", "30");
		waitUntil("success", () -> str(R.string.all_ctrl_success).equals(toast()));
		assertEquals("100000000000001", World.val(PANEL, "Client/AllDev/L0/DevID"));
		tapRow(a, 1);
		tapDialog(str(R.string.all_decided));
		expect("Client/AllDev/L0/DevID", "000000000000000");
	}

	/** Job 36: the RSD settings screen resets the panel with its detectors; SettingCenterActivity reboots it (logged as a system reset). */
	@Test
	public void rsdResetAndReboot() {
		online(3);
		MaSettingRsdActivity r = start(MaSettingRsdActivity.class);
		click(r, R.id.layout_reset);
		tapDialog(str(R.string.all_sure));
		expect("Client/AllDev/L1/DevID", "000000000000000");
		SettingCenterActivity c = start(SettingCenterActivity.class);
		tapRow(c, 3);
		expect("Client/Log/L0/Cid", "1305");
		tapRow(c, 2);
		assertEquals(SettingDefaultFactoryActivity.class.getName(), next(c).getComponent().getClassName());
	}

	/** Job 37: SettingTestFunctionActivity shows the GSM state and turns test mode on and off (SetTestMode). */
	@Test
	public void testModeAndGsm() {
		online(0);
		SettingTestFunctionActivity a = start(SettingTestFunctionActivity.class);
		waitUntil("gsm state", () -> row(a, 3).contains("GSM ready"));
		tapRow(a, 0);
		tapDialog(str(R.string.all_decided));
		expect("Client/TestMode/Stat", "T");
		tapRow(a, 1);
		tapDialog(str(R.string.all_decided));
		expect("Client/TestMode/Stat", "F");
	}

	/** Job 38: SettingTimeActivity sets the panel clock through the date and time pickers (SetMcuTime). */
	@Test
	public void panelClock() {
		online(0);
		SettingTimeActivity a = start(SettingTimeActivity.class);
		loaded(a, 1);
		tapRow(a, 0);
		pick(2025, 5, 15);
		pick(8, 30);
		expect("Client/McuTime/Time", "2025.06.15.08.30.00");
		waitUntil("success", () -> str(R.string.all_ctrl_success).equals(toast()));
	}

	/** Job 39: SettingAboutVersionActivity shows the panel's model and versions (GetVersion). */
	@Test
	public void panelVersion() {
		online(0);
		World.set(PANEL, "Client/Version/SwVer", "STR,6|V2.3.4");
		SettingAboutVersionActivity a = start(SettingAboutVersionActivity.class);
		loaded(a, 4);
		assertTrue(row(a, 0), row(a, 0).contains("SIM-1"));
		assertTrue(row(a, 2), row(a, 2).contains("V2.3.4"));
	}

	/** Job 40: SettingAlarmInfoActivity → SettingSingleAlarmInfoActivity turns on SMS for the second alarm type (Host/SetSendby). */
	@Test
	public void reportingRoute() {
		online(0);
		SettingAlarmInfoActivity a = start(SettingAlarmInfoActivity.class);
		tapRow(a, 1);
		Intent it = next(a);
		assertEquals(1, it.getIntExtra("POSITION", -1));
		SettingSingleAlarmInfoActivity s = start(SettingSingleAlarmInfoActivity.class, it);
		loaded(s, 4);
		ListView lv = (ListView) s.findViewById(R.id.lv_setting_system);
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.sbtn_zone_bypass).performClick();
		click(s, R.id.btn_save);
		expect("Host/Sendby/L1/SmsEn", "T");
		assertEquals("T", World.val(PANEL, "Host/Sendby/L1/CallEn"));
	}

	static void draw(GestureLockViewGroup g, int... cells) {
		float c = Math.min(g.getWidth(), g.getHeight()) / 3f, l = (g.getWidth() - 3 * c) / 2, t = (g.getHeight() - 3 * c) / 2;
		for (int i = 0; i <= cells.length; i++) {
			int k = cells[Math.min(i, cells.length - 1)] - 1;
			int act = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			g.dispatchTouchEvent(MotionEvent.obtain(0, 0, act, l + c * (k % 3) + c / 2, t + c * (k / 3) + c / 2, 0));
		}
	}

	/** Job 41: the gesture lock is set (drawn twice), then a wrong pattern is refused and the right one opens the settings grid. */
	@Test
	public void gestureLock() {
		online(0);
		SettingGesturePasswordActivity a = start(SettingGesturePasswordActivity.class);
		GestureLockViewGroup g = (GestureLockViewGroup) a.findViewById(R.id.id_gestureLockViewGroup);
		TextView tips = (TextView) a.findViewById(R.id.tv_tips);
		assertTrue(g.getWidth() > 0);
		draw(g, 1, 2, 3, 6);
		assertEquals(str(R.string.setting_title_gesture_second), tips.getText().toString());
		draw(g, 1, 2, 3, 6);
		assertEquals(str(R.string.setting_title_gesture_setpwd_success), tips.getText().toString());
		ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
		assertEquals(MainGridViewSettingActivity.class.getName(), next(a).getComponent().getClassName());
		a = start(SettingGesturePasswordActivity.class);
		g = (GestureLockViewGroup) a.findViewById(R.id.id_gestureLockViewGroup);
		draw(g, 1, 4, 7);
		assertEquals(str(R.string.setting_title_gesture_err), ((TextView) a.findViewById(R.id.tv_tips)).getText().toString());
		assertEquals(null, next(a));
		draw(g, 1, 2, 3, 6);
		assertEquals(MainGridViewSettingActivity.class.getName(), next(a).getComponent().getClassName());
		// The grid opens the panel settings; its last entry holds clock, password, reset, test and version.
		MainGridViewSettingActivity m = start(MainGridViewSettingActivity.class);
		GridView gv = (GridView) m.findViewById(R.id.gv_setting);
		String[] grid = { "SettingCenterNet", "SettingSystem", "SettingPhone", "SettingWirelessDeviceStatus", "SettingZone",
				"SettingAlarmInfo", "SettingGprs", "SettingTimeDefense", "SettingSubFunction" };
		assertEquals(grid.length, gv.getAdapter().getCount());
		for (int i = 0; i < grid.length; i++) {
			gv.performItemClick(null, i, i);
			assertEquals("com.miledor." + grid[i] + "Activity", next(m).getComponent().getClassName());
		}
		SettingSubFunctionActivity sub = start(SettingSubFunctionActivity.class);
		String[] subs = { "SettingTime", "SettingPassword", "SettingDefaultFactory", "SettingTestFunction", "SettingAboutVersion" };
		for (int i = 0; i < subs.length; i++) {
			tapRow(sub, i);
			assertEquals("com.miledor." + subs[i] + "Activity", next(sub).getComponent().getClassName());
		}
	}
}
