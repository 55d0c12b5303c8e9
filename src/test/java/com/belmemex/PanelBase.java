package com.belmemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.seldeto.api.World;
import com.seldeto.manage.NetManageAll;
import com.tech.struct.StructP2pDevInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Base of the alarm panel tests: the panel is in NetManageAll's device list and logged in (as the device list
 * or the single-device login leaves it), the version type, login device info and Korea home a test sets are put back afterwards.
 */
public abstract class PanelBase extends AppTest {
	private final int m_s32Version = MaApplication.m_s32VersionType;
	private final NetManageAll m_nm = NetManageAll.getSingleton();
	private final int[] m_s32Login = { m_nm.getDevStatus(), m_nm.getDevType(), m_nm.getCh(), m_nm.getVideoStatus() };

	@After
	public void restoreVersion() {
		MaApplication.m_s32VersionType = m_s32Version;
		m_nm.setLoginInfo(m_s32Login[0], m_s32Login[1], 0, m_s32Login[2], m_s32Login[3]);
		MaApplication.setIndexActivityContext(null);
	}

	/** Version type s32Type; the panel logged in, and (for single-device types) the login device, as MaLoginActivity leaves it. */
	public static StructP2pDevInfo online(int s32Type) {
		MaApplication.m_s32VersionType = s32Type;
		MaApplication.saveLoginAccount("admin");
		MaApplication.saveLoginDid(PANEL);
		NetManageAll nm = NetManageAll.getSingleton();
		nm.startRun();
		if (s32Type != 1)
			nm.resetList();
		StructP2pDevInfo info = nm.getP2pDevInfo(PANEL);
		if (info == null) {
			info = new StructP2pDevInfo();
			info.setDid(PANEL);
			info.setUserId("admin");
			info.setPsw("123456");
			info.setRunFlag(1);
			nm.addDevInfo(info);
		} else {
			info.setRunFlag(1);
			info.setPsw("123456");
			nm.reqLogin(PANEL, "admin", "123456");
		}
		final StructP2pDevInfo in = info;
		waitUntil("panel login", () -> in.getRunFlag() == 0);
		if (s32Type != 1)
			nm.setLoginInfo(info.getDevStatus(), info.getDevType(), info.getVersion(), info.getVideoCh(), 0);
		return info;
	}

	/** The texts a list row shows, as the adapter draws it (drawing also sets the row's edit type). */
	public static String row(ListView lv, int pos) {
		StringBuilder sb = new StringBuilder();
		texts(lv.getAdapter().getView(pos, null, lv), sb);
		return sb.toString().trim();
	}

	public static String row(Activity a, int pos) {
		return row((ListView) a.findViewById(R.id.lv_setting_system), pos);
	}

	static void texts(View v, StringBuilder sb) {
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE)
			sb.append(((TextView) v).getText()).append(' ');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), sb);
	}

	public static int rows(Activity a) {
		return ((ListView) a.findViewById(R.id.lv_setting_system)).getAdapter().getCount();
	}

	/** Taps a row of the screen's list (drawn first, as on screen). */
	public static void tapRow(Activity a, int id, int pos) {
		ListView lv = (ListView) a.findViewById(id);
		lv.getAdapter().getView(pos, null, lv);
		lv.performItemClick(null, pos, pos);
	}

	public static void tapRow(Activity a, int pos) {
		tapRow(a, R.id.lv_setting_system, pos);
	}

	/** The screen a started for a result last: started with its intent, or null. */
	public static <T extends Activity> T opened(Activity a, Class<T> cls) {
		ShadowActivity.IntentForResult r = Shadows.shadowOf(a).peekNextStartedActivityForResult();
		if (r == null)
			return null;
		assertEquals(cls.getName(), r.intent.getComponent().getClassName());
		return start(cls, r.intent);
	}

	/** Hands a finished sub-screen's result back to the screen that started it. */
	public static void back(Activity a, Activity sub) {
		ShadowActivity.IntentForResult r = Shadows.shadowOf(a).getNextStartedActivityForResult();
		ShadowActivity s = Shadows.shadowOf(sub);
		Shadows.shadowOf(a).receiveResult(r.intent, s.getResultCode(), s.getResultIntent());
	}

	/** Taps row pos, types text in the MaEditParaActivity it opens and saves; false when the editor refuses it. */
	public static boolean edit(Activity a, int pos, String text) {
		tapRow(a, pos);
		com.miledor.MaEditParaActivity e = opened(a, com.miledor.MaEditParaActivity.class);
		((EditText) e.findViewById(R.id.edt_content)).setText(text);
		click(e, R.id.btn_menu);
		if (!e.isFinishing())
			return false;
		back(a, e);
		return true;
	}

	/** Waits until the device holds strVal at strPath. */
	public static void expect(String strPath, String strVal) {
		waitUntil(strPath + " = " + strVal, () -> strVal.equals(World.val(PANEL, strPath)));
	}

	public static Intent did() {
		return new Intent().putExtra("IT_DID", PANEL);
	}

	public static <T extends Activity> T open(Class<T> cls) {
		return start(cls, did());
	}

	/** Waits until the screen's list holds n rows. */
	public static void loaded(Activity a, int n) {
		waitUntil(a.getClass().getSimpleName() + " rows", () -> rows(a) >= n);
	}

	public static List<NumberPicker> pickers(View v, List<NumberPicker> list) {
		if (v instanceof NumberPicker)
			list.add((NumberPicker) v);
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				pickers(((ViewGroup) v).getChildAt(i), list);
		return list;
	}

	/** Sets the hour and minute wheels of the latest dialog and confirms it. */
	public static void pickTime(int h, int m) {
		Dialog d = ShadowDialog.getLatestDialog();
		List<NumberPicker> p = pickers(d.getWindow().getDecorView(), new ArrayList<NumberPicker>());
		p.get(0).setValue(h);
		p.get(1).setValue(m);
		d.findViewById(R.id.btn_ok).performClick();
	}

	/** Taps the button with this text in the latest dialog. */
	public static void tapDialog(String strText) {
		View v = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), strText);
		assertTrue("no button " + strText, v != null);
		v.performClick();
	}

	static View find(View v, String strText) {
		if (v instanceof android.widget.Button && strText.contentEquals(((TextView) v).getText()))
			return v;
		View r = null;
		for (int i = 0; r == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			r = find(((ViewGroup) v).getChildAt(i), strText);
		return r;
	}

	/** Sets the date (y, m 0-based, d) or time (h, min) picker of the latest (fragment) dialog and confirms it. */
	public static void pick(int... v) {
		settle(50);
		android.app.AlertDialog d = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
		View p = child(d.getWindow().getDecorView(), v.length == 3 ? android.widget.DatePicker.class : android.widget.TimePicker.class);
		if (v.length == 3)
			((android.widget.DatePicker) p).updateDate(v[0], v[1], v[2]);
		else {
			((android.widget.TimePicker) p).setHour(v[0]);
			((android.widget.TimePicker) p).setMinute(v[1]);
		}
		d.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		settle(50);
	}

	static View child(View v, Class<?> cls) {
		View r = cls.isInstance(v) ? v : null;
		for (int i = 0; r == null && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			r = child(((ViewGroup) v).getChildAt(i), cls);
		return r;
	}
}
