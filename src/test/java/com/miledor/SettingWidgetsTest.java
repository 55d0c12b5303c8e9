/*
 * Exercises the app's own widgets inside real settings screens. Device replies are built as XML
 * and fed into NetManageAll by reply, using the same byte layout the native layer delivers. The
 * tests then check that paged lists fill or restart in order. Picker dialogs are found by fragment
 * tag, set, confirmed and their results checked. Touch sequences are drawn on the gesture lock to
 * check pattern setup and unlock. Several tests wait for asynchronous replies with waitUntil or
 * settle before they read the screen.
 */
package com.miledor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.LoadingDialog;
import com.belmemex.PanelBase;
import com.belmemex.MaApplication;
import com.belmemex.R;
import com.seldeto.manage.NetManageAll;
import com.tech.custom.GestureLockViewGroup;
import com.tech.struct.StructList;
import com.tech.struct.StructPlaybackFile;
import com.tech.xml.XmlDevice;

import java.io.ByteArrayInputStream;
import java.time.Duration;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The app's own list pages, dialogs, pickers and gesture lock at work in its settings screens. */
public class SettingWidgetsTest extends PanelBase {

	static Intent dev(String did) {
		// IT_DID is the extra these screens read to choose the device they talk to.
		return new Intent().putExtra("IT_DID", did);
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.lv_setting_system);
	}

	/** The picker dialog a screen shows under its tag. */
	static AlertDialog picker(FragmentActivity a, String tag) {
		// settle runs pending work first, so the DialogFragment transaction has been committed
		// before the tag lookup. The assertion names the tag when the dialog is missing or hidden.
		settle(20);
		DialogFragment f = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag);
		assertTrue(tag + " shown", f != null && f.getDialog() != null && f.getDialog().isShowing());
		return (AlertDialog) f.getDialog();
	}

	static void pickTime(FragmentActivity a, String tag, int hour, int min) {
		AlertDialog d = picker(a, tag);
		// The picker is found by searching the dialog's view tree, and the first TimePicker found
		// is used.
		TimePicker tp = find(d.getWindow().getDecorView(), TimePicker.class).get(0);
		tp.setHour(hour);
		tp.setMinute(min);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The positive button delivers the picked time, and settling lets the screen handle it
		// before the caller reads the screen or shows the next picker.
		settle(20);
	}

	/** A device reply as the native layer hands it to NetManageAll: 32-byte device id, then the XML. */
	static void reply(String did, String xml) {
		// The buffer is 32 bytes of id header plus the XML: a 100-byte XML gives 132 bytes.
		byte[] by = xml.getBytes(StandardCharsets.UTF_8), ev = new byte[32 + by.length];
		// The id fills the start of the header, and any header bytes after it stay zero.
		System.arraycopy(did.getBytes(), 0, ev, 0, did.length());
		System.arraycopy(by, 0, ev, 32, by.length);
		// NetManageAll reads the id from the header to match the reply to its device's screen.
		NetManageAll.getSingleton().NACallBack(ev);
	}

	/**
	 * Builds one GetDefense page. Row i has arm time (s32Off+i):00:00 and disarm time
	 * (s32Off+i):30:00, so defensePage(12, 10, 2) yields rows at 10:00/10:30 and 11:00/11:30.
	 */
	static String defensePage(int s32Total, int s32Off, int s32N) {
		StringBuilder sb = new StringBuilder("<Root><Client><GetDefense><Total>S32,0,65535|" + s32Total
				+ "</Total><Offset>S32,0,65535|" + s32Off + "</Offset><Ln>S32,0,65535|" + s32N + "</Ln>");
		for (int i = 0; i < s32N; i++)
			sb.append(String.format("<L%d><Def>TIM,8|%02d:00:00</Def><Undef>TIM,8|%02d:30:00</Undef></L%d>", i, s32Off + i, s32Off + i, i));
		return sb.append("<Err>00</Err></GetDefense></Client></Root>").toString();
	}

	/** A device list that comes in two pages (Total, Offset, Ln rows) fills SettingTimeDefenseActivity's list in order. */
	@Test
	public void listPagesReadByScreen() throws Exception {
		String did = "FOUS-000099-PAGES";
		// NetManageAll must be running before replies are fed in, or they are not handled.
		NetManageAll.getSingleton().startRun();
		SettingTimeDefenseActivity a = start(SettingTimeDefenseActivity.class, dev(did));
		// Total 12 arrives as 10 rows at offset 0, then 2 rows at offset 10; the screen must
		// append the second page after the first.
		reply(did, defensePage(12, 0, 10));
		reply(did, defensePage(12, 10, 2));
		waitUntil("both pages", () -> list(a).getAdapter().getCount() == 12);
		// Row labels are numbered from 1, so row 0 starts "1 " and row 11 starts "12 ".
		assertTrue(row(a, 0), row(a, 0).startsWith("1 ") && row(a, 0).contains("00:00:00") && row(a, 0).contains("00:30:00"));
		assertTrue(row(a, 10), row(a, 10).contains("10:00:00") && row(a, 10).contains("10:30:00"));
		assertTrue(row(a, 11), row(a, 11).startsWith("12 ") && row(a, 11).contains("11:30:00"));
		// a later first page starts the list again
		reply(did, defensePage(1, 0, 1));
		waitUntil("new first page", () -> list(a).getAdapter().getCount() == 1);

		// the playback list page (StructList) as XmlDevice reads it
		String xml = "<Root><Client><GetPlaybackList><Total>S32,0,65535|7</Total><Offset>S32,0,65535|5</Offset>"
				+ "<ListN>S32,0,65535|2</ListN><List0><FileName>STR,32|a.264</FileName><Size>STR,16|2 MB</Size>"
				+ "<TimeS>DTA,19|2024.01.01.08.00.00</TimeS><TimeE>DTA,19|2024.01.01.08.00.30</TimeE></List0>"
				+ "<List1><FileName>STR,32|b.264</FileName></List1><Err>S32,0,255|00</Err></GetPlaybackList></Client></Root>";
		// The page is parsed directly, with no screen; List1 has only a FileName yet still counts
		// as a row.
		StructList l = XmlDevice.paraPlaybackList(XmlDevice.parseInStreamToDoc(new ByteArrayInputStream(xml.getBytes())));
		// Total and Offset are taken from the reply as given (7 and 5), even though only 2 rows
		// follow.
		assertEquals(7, l.getTotal());
		assertEquals(5, l.getOffset());
		assertEquals(2, l.getList().size());
		StructPlaybackFile f = (StructPlaybackFile) l.getList().get(0);
		assertEquals("a.264", f.getFileName());
		assertEquals("b.264", ((StructPlaybackFile) l.getList().get(1)).getFileName());
	}

	/** MaGetWifiListActivity shows its LoadingDialog while GetWiFiList is pending and drops it with the device's reply. */
	@Test
	public void loadingDialogWhileRequestPending() {
		online(1);
		MaGetWifiListActivity a = start(MaGetWifiListActivity.class, dev(PANEL));
		// The latest dialog right after start must be the loading dialog, so the screen shows it
		// as the request goes out.
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(String.valueOf(d), d instanceof LoadingDialog);
		waitUntil("wifi list", () -> !d.isShowing());
		assertEquals(3, rows(a));
		assertTrue(row(a, 1), row(a, 1).contains("Office"));
		// btn_menu asks again, and the loading dialog returns until the new reply arrives.
		a.findViewById(R.id.btn_menu).performClick();
		assertTrue(d.isShowing());
		waitUntil("refreshed", () -> !d.isShowing());
	}

	/** SettingTimeActivity: the date and the time picked in its two picker dialogs become the panel clock it sends. */
	@Test
	public void pickedDateAndTimeReachScreen() {
		online(1);
		SettingTimeActivity a = start(SettingTimeActivity.class, dev(PANEL));
		waitUntil("panel clock", () -> list(a).getAdapter().getCount() == 1);
		tapRow(a, 0);
		AlertDialog d = picker(a, SettingTimeActivity.DATEPICKER_TAG);
		// DatePicker months count from 0, so month 2 is March and the row reads 2025-03-04.
		find(d.getWindow().getDecorView(), DatePicker.class).get(0).updateDate(2025, 2, 4);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The time picker follows the date on its own, and 9 and 5 become 09:05:00.
		pickTime(a, SettingTimeActivity.TIMEPICKER_TAG, 9, 5);
		assertTrue(row(a, 0), row(a, 0).contains("2025-03-04 09:05:00"));
		// The clock is sent with no further press once both pickers are confirmed.
		waitUntil("saved", () -> str(R.string.all_ctrl_success).equals(toast()));

		// SettingTimeDefenseActivity shows the same time picker twice in a row (arm, then disarm time)
		SettingTimeDefenseActivity b = start(SettingTimeDefenseActivity.class, dev(PANEL));
		waitUntil("defense times", () -> list(b).getAdapter().getCount() == 4);
		tapRow(b, 1);
		// Earlier toasts are cleared, so the wait below can only be met by this screen's save.
		ShadowToast.reset();
		// The same tag is shown twice: the first pick is the arm time and the second is the disarm
		// time.
		pickTime(b, SettingTimeDefenseActivity.TIMEPICKER_TAG, 7, 30);
		pickTime(b, SettingTimeDefenseActivity.TIMEPICKER_TAG, 19, 45);
		waitUntil("saved", () -> str(R.string.all_ctrl_success).equals(toast()));
		// A new screen reads the times back from the device, proving they were stored and not just
		// drawn.
		SettingTimeDefenseActivity c = start(SettingTimeDefenseActivity.class, dev(PANEL));
		waitUntil("defense times", () -> list(c).getAdapter().getCount() == 4);
		assertTrue(row(c, 1), row(c, 1).contains("07:30:00") && row(c, 1).contains("19:45:00"));
	}

	/** Draws a pattern on the lock as a finger would: down on the first cell, moves over the others, up. */
	static void draw(GestureLockViewGroup g, int... cells) {
		// The lock is a 3×3 grid of square cells sized by the shorter side and centred: a 300×400
		// view gives 100-pixel cells, left 0 and top 50.
		float cell = Math.min(g.getWidth(), g.getHeight()) / 3f;
		float left = (g.getWidth() - cell * 3) / 2, top = (g.getHeight() - cell * 3) / 2;
		float x = 0, y = 0;
		for (int i = 0; i < cells.length; i++) {
			// Cells are numbered 1–9 row by row: cell 6 is column 5%3=2 and row 5/3=1, giving
			// centre (left+250, top+150).
			x = left + cell * ((cells[i] - 1) % 3) + cell / 2;
			y = top + cell * ((cells[i] - 1) / 3) + cell / 2;
			// The first point presses down and the rest move. Using i as the event time keeps the
			// events in order.
			g.dispatchTouchEvent(MotionEvent.obtain(0, i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
		}
		// Lifting at the last point ends the pattern.
		g.dispatchTouchEvent(MotionEvent.obtain(0, cells.length, MotionEvent.ACTION_UP, x, y, 0));
	}

	static String tips(SettingGesturePasswordActivity a) {
		return ((TextView) a.findViewById(R.id.tv_tips)).getText().toString();
	}

	/** SettingGesturePasswordActivity: a pattern drawn twice is kept; then only that pattern opens the settings grid. */
	@Test
	public void gestureLockAcceptsOnlyItsPattern() {
		Context ctx = MaApplication.getContext();
		SharedPreferences sp = ctx.getSharedPreferences("PWD", Context.MODE_PRIVATE);
		// Clearing PWD puts the screen into first-time setup, which asks for the pattern twice.
		sp.edit().clear().commit();
		SettingGesturePasswordActivity a = start(SettingGesturePasswordActivity.class);
		GestureLockViewGroup g = a.findViewById(R.id.id_gestureLockViewGroup);
		// draw computes the points from the view's size, so the view must already be laid out.
		assertTrue(g.getWidth() > 0);
		assertEquals(ctx.getString(R.string.setting_title_gesture_first), tips(a));
		draw(g, 1, 2, 3, 6, 9);
		assertEquals(ctx.getString(R.string.setting_title_gesture_second), tips(a));
		draw(g, 1, 5, 9);
		// A second pattern that differs is refused and setup starts over, so two more matching
		// draws are needed.
		assertEquals(ctx.getString(R.string.setting_title_gesture_setpwd_err), tips(a));
		draw(g, 1, 2, 3, 6, 9);
		draw(g, 1, 2, 3, 6, 9);
		assertEquals(ctx.getString(R.string.setting_title_gesture_setpwd_success), tips(a));
		// The pattern is kept as its cell numbers in order: 1,2,3,6,9 becomes "12369".
		assertEquals("12369", sp.getString("PWD_NUM", ""));
		// The move to the settings grid is delayed, so the main looper is advanced 1000 ms before
		// it is checked.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(MainGridViewSettingActivity.class.getName(), next(a).getComponent().getClassName());

		SettingGesturePasswordActivity b = start(SettingGesturePasswordActivity.class);
		GestureLockViewGroup g2 = b.findViewById(R.id.id_gestureLockViewGroup);
		assertEquals(ctx.getString(R.string.setting_title_gesture_draw), tips(b));
		// Six wrong tries in a row each show the error, start nothing and keep the screen open,
		// and the right pattern still opens it afterwards.
		for (int i = 0; i < 6; i++) {
			draw(g2, 1, 2, 3, 6);
			assertEquals(ctx.getString(R.string.setting_title_gesture_err), tips(b));
			assertNull(next(b));
			assertFalse(b.isFinishing());
		}
		draw(g2, 1, 2, 3, 6, 9);
		assertEquals(MainGridViewSettingActivity.class.getName(), next(b).getComponent().getClassName());
		assertTrue(b.isFinishing());
	}
}
