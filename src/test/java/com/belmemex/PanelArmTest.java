package com.belmemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.control.MaAlarmControlActivity;
import com.miledor.SettingDeviceNetworkActivity;
import com.miledor.SettingSysActivity;
import com.miviza.SettingPanelActivity;
import com.miviza.MaDeviceActivity;
import com.seldeto.api.World;
import com.seldeto.manage.NetManageAll;
import com.tech.struct.StructP2pDevInfo;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 28–29: arm, disarm, stay and clear from the device list and the single-device home screens. */
public class PanelArmTest extends PanelBase {
	static final String STATUS = "Client/CurrentStatus/DevStatus";

	/** Job 28: the device list's circle menu (version type 1) sends SetAlarmStatus; the row shows the new state. */
	@Test
	public void deviceListCircleMenuArmsAndDisarms() {
		online(1);
		MaDeviceActivity a = start(MaDeviceActivity.class);
		ListView lv = (ListView) a.findViewById(R.id.lv_device);
		int pos = lv.getHeaderViewsCount() + NetManageAll.getSingleton().getP2pDevInfoPosition(PANEL);
		assertTrue(row(lv, pos), row(lv, pos).contains(str(R.string.all_system_disarm)));
		String[] menu = { "1", "3", "2", "0" };
		for (int i : new int[] { 3, 2, 0 }) {
			lv.getAdapter().getView(pos, null, lv).findViewById(R.id.btn_arm).performClick();
			ViewGroup circle = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.id_menulayout);
			circle.getChildAt(1 + i).performClick();
			expect(STATUS, menu[i]);
			int s32Text = i == 3 ? R.string.all_system_arm : i == 2 ? R.string.all_system_stay : R.string.all_system_disarm;
			waitUntil("row shows " + str(s32Text), () -> row(lv, pos).contains(str(s32Text)));
		}
		World.keypad(PANEL, 2);
		waitUntil("keypad stay shown", () -> row(lv, pos).contains(str(R.string.all_system_stay)));
		// The centre of the menu opens the alarm log of that device.
		lv.getAdapter().getView(pos, null, lv).findViewById(R.id.btn_arm).performClick();
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.id_menulayout)).getChildAt(0).performClick();
		assertEquals(PANEL, next(a).getStringExtra("IT_DID"));
	}

	/** Job 29: MaIndexActivity (version type 0) arms, stays and disarms; the status line follows CurrentStatus. */
	@Test
	public void singleDeviceIndexArms() {
		online(0);
		MaIndexActivity a = start(MaIndexActivity.class);
		TextView tv = (TextView) a.findViewById(R.id.tv_status);
		assertTrue(tv.getText().toString().endsWith(str(R.string.all_system_disarm)));
		click(a, R.id.btn_leaveDefense);
		expect(STATUS, "0");
		waitUntil("armed shown", () -> tv.getText().toString().endsWith(str(R.string.all_system_arm)));
		click(a, R.id.btn_stayDefense);
		expect(STATUS, "2");
		waitUntil("stay shown", () -> tv.getText().toString().endsWith(str(R.string.all_system_stay)));
		click(a, R.id.btn_cancelDefense);
		expect(STATUS, "1");
		waitUntil("disarmed shown", () -> tv.getText().toString().endsWith(str(R.string.all_system_disarm)));
		// Armed at the panel's keypad: the screen follows the CurrentStatus the panel sends.
		World.keypad(PANEL, 0);
		waitUntil("keypad arm shown", () -> tv.getText().toString().endsWith(str(R.string.all_system_arm)));
		// The panel menu: detectors, alarm log, gesture lock, settings.
		assertEquals(4, ((ListView) a.findViewById(R.id.lv_module)).getAdapter().getCount());
		tapRow(a, R.id.lv_module, 2);
		assertEquals(com.miledor.SettingGesturePasswordActivity.class.getName(), next(a).getComponent().getClassName());
		tapRow(a, R.id.lv_module, 3);
		assertEquals(MaSettingEavsActivity.class.getName(), next(a).getComponent().getClassName());
	}

	/** Job 29: MaAlarmControlActivity (RSD, version type 3). */
	@Test
	public void rsdAlarmControlArms() {
		online(3);
		MaAlarmControlActivity a = start(MaAlarmControlActivity.class);
		TextView tv = (TextView) a.findViewById(R.id.tv_status);
		click(a, R.id.btn_stayDefense);
		expect(STATUS, "2");
		waitUntil("stay shown", () -> tv.getText().toString().endsWith(str(R.string.all_system_stay)));
		click(a, R.id.btn_cancelDefense);
		expect(STATUS, "1");
		waitUntil("disarmed shown", () -> tv.getText().toString().endsWith(str(R.string.all_system_disarm)));
	}

	/** Job 29: the Korea home (MaIndexVideoActivity → MaIndexFragment, version type 2) with its "disarm first" rules. */
	@Test
	public void koreaHomeArmRules() {
		World.set(PANEL, "Client/Login/Ch", "S32,0,16|1");
		online(2);
		MaIndexVideoActivity a = start(MaIndexVideoActivity.class);
		settle(50);
		TextView tv = (TextView) a.findViewById(R.id.tv_status);
		assertTrue(tv.getText().toString().endsWith(str(R.string.all_system_disarm)));
		click(a, R.id.btn_cancelDefense);
		assertEquals(str(R.string.index_status_isnot_arm), toast());
		click(a, R.id.btn_leaveDefense);
		expect(STATUS, "0");
		waitUntil("armed shown", () -> tv.getText().toString().endsWith(str(R.string.all_system_arm)));
		click(a, R.id.btn_stayDefense);
		assertEquals(str(R.string.index_status_disarm_first), toast());
		assertEquals("0", World.val(PANEL, STATUS));
		click(a, R.id.btn_cancelDefense);
		expect(STATUS, "1");
		waitUntil("disarmed shown", () -> tv.getText().toString().endsWith(str(R.string.all_system_disarm)));
		click(a, R.id.btn_stayDefense);
		expect(STATUS, "2");
		waitUntil("stay shown", () -> tv.getText().toString().endsWith(str(R.string.all_system_stay)));
		// Clearing the alarm is logged by the panel and leaves the state.
		click(a, R.id.btn_clearAlarm);
		expect("Client/Log/L0/Cid", "1406");
		assertEquals("2", World.val(PANEL, STATUS));
		// The settings button opens the Korea settings, whose alarm entry is the panel menu of the login device.
		click(a, R.id.btn_setting);
		MaSettingKeroaActivity k = start(MaSettingKeroaActivity.class, next(a));
		click(k, R.id.layout_alarm);
		SettingPanelActivity p = start(SettingPanelActivity.class, next(k));
		tapRow(p, 0);
		SettingSysActivity sys = start(SettingSysActivity.class, next(p));
		waitUntil("parameters", () -> rows(sys) == 5);
		click(k, R.id.btn_back);
		assertEquals(MaIndexVideoActivity.class.getName(), next(k).getComponent().getClassName());
	}

	/** Korea home: disarm while the panel reports neither armed, stay nor disarmed (an alarm, 4) sends disarm. */
	@Test
	public void koreaHomeDisarmsFromOtherStatus() {
		World.set(PANEL, "Client/Login/Ch", "S32,0,16|1");
		World.set(PANEL, STATUS, "TYP,ALARM|4");
		online(2);
		MaIndexVideoActivity a = start(MaIndexVideoActivity.class);
		settle(50);
		click(a, R.id.btn_cancelDefense);
		expect(STATUS, "1");
	}

	/** MaSettingEavsActivity for a panel (single device): no camera alarm rows, the panel's network screen, the push switch. */
	@Test
	public void eavsSettingsForPanel() {
		online(0);
		MaSettingEavsActivity a = start(MaSettingEavsActivity.class);
		assertEquals(View.GONE, a.findViewById(R.id.layout_alarm).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.layout_alarmLog).getVisibility());
		click(a, R.id.layout_net);
		assertEquals(SettingDeviceNetworkActivity.class.getName(), next(a).getComponent().getClassName());
		boolean b = MaApplication.isAlarm();
		a.findViewById(R.id.sbtn_alarmSwitch).performClick();
		assertEquals(!b, MaApplication.isAlarm());
		click(a, R.id.btn_back);
		assertEquals(MaIndexActivity.class.getName(), next(a).getComponent().getClassName());
		// The camera alarm menu (reached here for camera devices) opens the alarm sound screen.
		MaSettingAlarmActivity m = start(MaSettingAlarmActivity.class);
		tapRow(m, 0);
		assertEquals(MaSettingAlarmSoundActivity.class.getName(), next(m).getComponent().getClassName());
	}

	/** A panel whose login is refused (wrong password) stays offline: no arm menu, no panel settings. */
	@Test
	public void offlinePanelIsRefused() {
		StructP2pDevInfo info = online(1);
		info.setPsw("654321");
		info.setRunFlag(1);
		NetManageAll.getSingleton().reqLogin(PANEL, "admin", "654321");
		MaDeviceActivity a = start(MaDeviceActivity.class);
		settle(300);
		assertEquals(1, info.getRunFlag());
		ListView lv = (ListView) a.findViewById(R.id.lv_device);
		int pos = lv.getHeaderViewsCount() + NetManageAll.getSingleton().getP2pDevInfoPosition(PANEL);
		org.robolectric.shadows.ShadowDialog.reset();
		lv.getAdapter().getView(pos, null, lv).findViewById(R.id.btn_arm).performClick();
		assertEquals(str(R.string.all_offline), toast());
		assertEquals(null, ShadowDialog.getLatestDialog());
		lv.getAdapter().getView(pos, null, lv).findViewById(R.id.layout_setting).performClick();
		com.miviza.MaSingleSettingActivity s = start(com.miviza.MaSingleSettingActivity.class, next(a));
		click(s, R.id.layout_miledor);
		assertEquals(str(R.string.all_offline), toast());
		assertEquals(null, next(s));
	}
}
