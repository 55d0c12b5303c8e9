package com.belmemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.control.MaLogsActivity;
import com.miviza.MaSingleSettingActivity;
import com.seldeto.api.World;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;

/**
 * Jobs 60 and 61: device logs by type and day, paged; the combined log. Robolectric cannot run
 * activities inside an ActivityGroup (LocalActivityManager), so each tab's activity is started
 * from the intent its tab carries.
 */
@Config(shadows = ShadowTabHost.class)
public class LogsTest extends OnlineDevTest {

	static Activity tab(MaLogMainTabActivity t, String strTag, Class<? extends Activity> cls) {
		ShadowTabHost th = Shadow.extract(t.findViewById(R.id.tabhost));
		ShadowTabHost.ShadowTabSpec spec = Shadow.extract(th.getSpecByTag(strTag));
		assertEquals(cls.getName(), spec.getContentAsIntent().getComponent().getClassName());
		return Robolectric.buildActivity(cls, spec.getContentAsIntent()).setup().get();
	}

	static int count(Activity a) {
		ListView lv = (ListView) a.findViewById(R.id.lv_list);
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount();
	}

	/** What the list's footer says ("" when it is hidden). */
	static String footer(Activity a) {
		ListView lv = (ListView) a.findViewById(R.id.lv_list);
		return texts(((ViewGroup) row(lv, lv.getAdapter().getCount() - 1)).getChildAt(0)).replace("|", "");
	}

	/** Taps the list's footer ("Load more") for the next page. */
	static void loadMore(Activity a) {
		ListView lv = (ListView) a.findViewById(R.id.lv_list);
		ViewGroup footer = (ViewGroup) row(lv, lv.getAdapter().getCount() - 1);
		assertEquals(a.getString(R.string.xlistview_footer_hint_normal), texts(footer).replace("|", ""));
		footer.getChildAt(0).performClick();
	}

	/**
	 * Picks a day in the screen's search dialog (btn_menu). The device answers after the screen has
	 * redrawn, as over a network (its list reloads as soon as it is drawn).
	 */
	static void pickDay(Activity a, int y, int m, int d) {
		Runnable go = World.hold(PANEL);
		click(a, R.id.btn_menu);
		Dialog dlg = ShadowDialog.getLatestDialog();
		((NumberPicker) dlg.findViewById(R.id.year)).setValue(y);
		((NumberPicker) dlg.findViewById(R.id.month)).setValue(m);
		((NumberPicker) dlg.findViewById(R.id.day)).setValue(d);
		dlg.findViewById(R.id.btn_ok).performClick();
		settle(100);
		go.run();
	}

	@Test
	public void deviceLogsByTypeDayAndPage() {
		online(PANEL);
		for (int i = 0; i < 25; i++)
			World.alarm(PANEL, "1131", 1);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("DevStatus", "TYP,ARM|0");
		ask(PANEL, "Client", "SetAlarmStatus", map, "DevStatus");
		MaSingleSettingActivity s = start(MaSingleSettingActivity.class, did(PANEL));
		click(s, R.id.layout_log);
		MaLogMainTabActivity t = follow(s, MaLogMainTabActivity.class);
		Activity alarm = tab(t, "AlarmLog", MaLogAlarmActivity.class);
		// today's alarms: two pages on opening, the rest when the footer asks for more
		waitUntil("two pages", () -> count(alarm) == 20);
		ListView lv = (ListView) alarm.findViewById(R.id.lv_list);
		assertTrue(texts(row(lv, 0)).contains(alarm.getString(R.string.alarm_1131)));
		loadMore(alarm);
		waitUntil("third page", () -> count(alarm) == 25);
		// a day without alarms says so
		pickDay(alarm, 2024, 1, 1);
		waitUntil("empty day", () -> footer(alarm).equals(alarm.getString(R.string.no_data)));
		assertEquals(0, count(alarm));
		// the operation tab has today's arming, the system tab the device's start on its day
		Activity ctrl = tab(t, "AlarmCtrl", MaLogOperationActivity.class);
		waitUntil("operation log", () -> count(ctrl) == 1);
		Activity sys = tab(t, "AlarmSys", MaLogSystemActivity.class);
		waitUntil("no system entry today", () -> footer(sys).equals(sys.getString(R.string.no_data)));
		pickDay(sys, 2024, 1, 1);
		waitUntil("system log", () -> count(sys) == 1);
	}

	@Test
	public void combinedLogOfTheDay() {
		online(PANEL);
		MaApplication.m_s32VersionType = 3;
		MaApplication.saveLoginDid(PANEL);
		for (int i = 0; i < 3; i++)
			World.alarm(PANEL, "1131", 2);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("DevStatus", "TYP,DISARM|1");
		ask(PANEL, "Client", "SetAlarmStatus", map, "DevStatus");
		MaLogsActivity a = start(MaLogsActivity.class);
		waitUntil("alarms and arming", () -> count(a) == 4);
		pickDay(a, 2024, 1, 1);
		waitUntil("the system entry of that day", () -> count(a) == 1);
	}
}
