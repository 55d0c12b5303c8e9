package com.belmemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.miledor.SettingAlarmPhoneActivity;
import com.miledor.SettingCenterNetActivity;
import com.miledor.SettingPhoneActivity;
import com.miledor.SettingSimpleListActivity;
import com.miledor.SettingSysActivity;
import com.miledor.SettingSystemActivity;
import com.miledor.SettingTimeDefenseActivity;
import com.miledor.SettingTimeDefenseEnActivity;
import com.miledor.SimpleBitSettingActivity;
import com.miviza.MaDeviceActivity;
import com.miviza.MaSingleSettingActivity;
import com.miviza.SettingPanelActivity;
import com.seldeto.api.World;
import com.seldeto.manage.NetManageAll;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 30–33 and the panel menu of the multi-device settings. */
public class PanelSettingsTest extends PanelBase {

	/** Device list row settings → MaSingleSettingActivity → panel settings → its four entries, each with IT_DID. */
	@Test
	public void panelMenuFromDeviceList() {
		online(1);
		MaDeviceActivity list = start(MaDeviceActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.lv_device);
		int pos = lv.getHeaderViewsCount() + NetManageAll.getSingleton().getP2pDevInfoPosition(PANEL);
		lv.getAdapter().getView(pos, null, lv).findViewById(R.id.layout_setting).performClick();
		Intent it = next(list);
		assertEquals(MaSingleSettingActivity.class.getName(), it.getComponent().getClassName());
		MaSingleSettingActivity single = start(MaSingleSettingActivity.class, it);
		assertEquals(View.GONE, single.findViewById(R.id.layout_video).getVisibility());
		click(single, R.id.layout_miledor);
		it = next(single);
		assertEquals(PANEL, it.getStringExtra("IT_DID"));
		SettingPanelActivity panel = start(SettingPanelActivity.class, it);
		assertEquals(View.GONE, panel.findViewById(R.id.btn_menu).getVisibility());
		String[] cls = { "com.miledor.SettingSysActivity", "com.miledor.SettingTimeDefenseEnActivity",
				"com.miledor.SettingAlarmPhoneActivity", "com.belmemex.MaSettingCenterNetActivity" };
		assertEquals(cls.length, rows(panel));
		for (int i = 0; i < cls.length; i++) {
			tapRow(panel, i);
			it = next(panel);
			assertEquals(cls[i], it.getComponent().getClassName());
			assertEquals(PANEL, it.getStringExtra("IT_DID"));
		}
	}

	/** Job 30: SettingTimeDefenseEnActivity changes the first arm timer through the two time dialogs (SetArmTimer). */
	@Test
	public void scheduledArmTimer() {
		online(1);
		SettingTimeDefenseEnActivity a = open(SettingTimeDefenseEnActivity.class);
		loaded(a, 2);
		assertTrue(row(a, 0), row(a, 0).contains("22:00"));
		tapRow(a, 0);
		pickTime(21, 30);
		pickTime(6, 45);
		expect("Client/ArmTimer/L0/DefStart", "21:30");
		expect("Client/ArmTimer/L0/DefEnd", "06:45");
		assertEquals("T", World.val(PANEL, "Client/ArmTimer/L0/En"));
		waitUntil("saved toast", () -> str(R.string.all_ctrl_success).equals(toast()));
		// "Stop" turns the second timer off.
		tapRow(a, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_stop_time).performClick();
		expect("Client/ArmTimer/L1/En", "F");
	}

	/** Job 31: SettingSysActivity edits a delay in MaEditParaActivity, refuses an out-of-range siren time, picks the line-cut mode and saves (SetSysPara). */
	@Test
	public void panelParameters() {
		online(1);
		SettingSysActivity a = open(SettingSysActivity.class);
		loaded(a, 5);
		assertTrue(row(a, 0), row(a, 0).contains("30"));
		assertTrue(edit(a, 0, "45"));
		assertFalse(edit(a, 2, "31"));
		assertEquals(str(R.string.all_set_format_err) + " 0~30", toast());
		tapRow(a, 3);
		SettingSimpleListActivity l = opened(a, SettingSimpleListActivity.class);
		assertEquals(View.GONE, l.findViewById(R.id.btn_menu).getVisibility());
		tapRow(l, 2);
		back(a, l);
		assertTrue(row(a, 3), row(a, 3).contains("Always alarm"));
		click(a, R.id.btn_menu);
		expect("Client/SysPara/EntryDelay", "45");
		expect("Client/SysPara/LineLoss", "2");
		assertEquals("5", World.val(PANEL, "Client/SysPara/SirenTime"));
	}

	/** Job 31: SettingSystemActivity (settings grid, single device) picks the language and the enabled remotes (SimpleBitSettingActivity). */
	@Test
	public void panelOptions() {
		online(0);
		SettingSystemActivity a = start(SettingSystemActivity.class);
		loaded(a, 3);
		tapRow(a, 0);
		SettingSimpleListActivity l = opened(a, SettingSimpleListActivity.class);
		tapRow(l, 1);
		back(a, l);
		tapRow(a, 2);
		SimpleBitSettingActivity b = opened(a, SimpleBitSettingActivity.class);
		ListView lv = (ListView) b.findViewById(R.id.lv_setting_system);
		assertEquals(8, lv.getAdapter().getCount());
		lv.getAdapter().getView(2, null, lv).findViewById(R.id.sbtn_zone_bypass).performClick();
		click(b, R.id.btn_save);
		back(a, b);
		click(a, R.id.btn_save);
		expect("Client/SysOpt/SysLanguage", "1");
		expect("Client/SysOpt/RemoteEn", "7");
	}

	/** Job 32: SettingAlarmPhoneActivity edits a number (SetPhone Pos, Tel) and the redial count; a count out of range is refused. */
	@Test
	public void alarmPhones() {
		online(1);
		SettingAlarmPhoneActivity a = open(SettingAlarmPhoneActivity.class);
		loaded(a, 5);
		assertTrue(row(a, 0), row(a, 0).contains("13900000001"));
		assertTrue(edit(a, 1, "13911112222"));
		expect("Client/Phone/L1/Tel", "13911112222");
		waitUntil("success toast", () -> str(R.string.all_ctrl_success).equals(toast()));
		assertFalse(edit(a, 4, "9"));
		assertTrue(edit(a, 4, "2"));
		expect("Client/Phone/RepeatCnt", "2");
	}

	/** Job 33: MaSettingCenterNetActivity edits the alarm centre address and port and saves (SetServPara). */
	@Test
	public void alarmCentreLink() {
		online(1);
		MaSettingCenterNetActivity a = open(MaSettingCenterNetActivity.class);
		loaded(a, 5);
		assertFalse(edit(a, 1, "300.1.1.1"));
		assertTrue(edit(a, 1, "10.0.0.9"));
		assertTrue(edit(a, 2, "8000"));
		ListView lv = (ListView) a.findViewById(R.id.lv_setting_system);
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.sbtn_zone_bypass).performClick();
		click(a, R.id.btn_menu);
		expect("Client/ServPara/CmsIp", "10.0.0.9");
		expect("Client/ServPara/CmsPort", "8000");
		expect("Client/ServPara/CmsEn", "T");
	}

	/** Job 30: SettingTimeDefenseActivity (settings grid) sets a daily arm and disarm time with the time pickers (SetDefense). */
	@Test
	public void dailyArmTimes() {
		online(0);
		SettingTimeDefenseActivity a = start(SettingTimeDefenseActivity.class);
		loaded(a, 4);
		assertTrue(row(a, 0), row(a, 0).contains("08:00:00"));
		tapRow(a, 1);
		pick(7, 15);
		pick(19, 5);
		expect("Client/Defense/L1/Def", "07:15:00");
		expect("Client/Defense/L1/Undef", "19:05:00");
		// "Delete" clears every slot, one reply after the other.
		click(a, R.id.btn_save);
		tapDialog(str(R.string.all_decided));
		expect("Client/Defense/L0/Undef", "00:00:00");
		expect("Client/Defense/L1/Def", "00:00:00");
	}

	/** Job 32: SettingPhoneActivity (settings grid) lists the numbers and edits one (SetPhone Pos, Num). */
	@Test
	public void gridPhones() {
		online(0);
		SettingPhoneActivity a = start(SettingPhoneActivity.class);
		loaded(a, 5);
		assertTrue(row(a, 0), row(a, 0).contains("13900000001"));
		assertTrue(edit(a, 2, "13800138000"));
		expect("Client/Phone/L2/Tel", "13800138000");
		assertTrue(edit(a, 4, "4"));
		expect("Client/Phone/RepeatCnt", "4");
	}

	/** Job 33: SettingCenterNetActivity (settings grid) edits the platform server and saves (SetServ). */
	@Test
	public void gridCentreLink() {
		online(0);
		SettingCenterNetActivity a = start(SettingCenterNetActivity.class);
		loaded(a, 4);
		assertTrue(edit(a, 3, "0042"));
		click(a, R.id.btn_menu);
		expect("Client/Serv/UserId", "0042");
	}
}
