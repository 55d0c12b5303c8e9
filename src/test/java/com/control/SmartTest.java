package com.control;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belmemex.AppTest;
import com.belmemex.MaApplication;
import com.belmemex.R;
import com.seldeto.manage.NetManageAll;
import com.tech.struct.StructP2pDevInfo;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/**
 * Base of the smart-home tests: the panel logged in through NetManageAll as the device list (version type 1)
 * or the single-device login (type 3: the panel is the login device and the only one) leaves it.
 */
public abstract class SmartTest extends AppTest {
	/** Lets late replies reach this test's screens, then detaches them from the shared NetManageAll. */
	@After
	public void restoreVersionType() {
		settle(300);
		NetManageAll.getSingleton().registerHandler(null);
		MaApplication.m_s32VersionType = 1;
	}

	static void login(String did) {
		NetManageAll nm = NetManageAll.getSingleton();
		nm.startRun();
		if (nm.getP2pDevInfo(did) == null) {
			StructP2pDevInfo info = new StructP2pDevInfo();
			info.setDid(did);
			info.setUserId("admin");
			info.setPsw("123456");
			nm.addDevInfo(info);
		}
		waitUntil("login " + did, () -> nm.isConnected(did));
	}

	/** Version type 3 (RSD) with the panel as the logged-in device. */
	static void rsd() {
		MaApplication.m_s32VersionType = 3;
		MaApplication.saveLoginDid(PANEL);
		NetManageAll.getSingleton().resetList();
		login(PANEL);
	}

	/** Hands the result a finished screen set to the screen that started it for a result. */
	static void result(Activity child, Activity parent) {
		assertTrue(child.getClass().getSimpleName() + " not finished", child.isFinishing());
		Shadows.shadowOf(parent).receiveResult(child.getIntent(), Shadows.shadowOf(child).getResultCode(),
				Shadows.shadowOf(child).getResultIntent());
	}

	/** The RSD home (slide menu) with its area and device lists loaded. */
	static MaMainSlideMenuActivity home() {
		rsd();
		MaMainSlideMenuActivity m = start(MaMainSlideMenuActivity.class);
		AdapterView<?> areas = m.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.gv_area);
		waitUntil("areas", () -> pos(areas, R.id.item_name, "Bedroom", false) >= 0);
		return m;
	}

	/** The row of a device list (AdapterSmartDeviceClassifyEx and the like) with this device name. */
	static View dev(AdapterView<?> lv, String name) {
		int i = pos(lv, R.id.tv_name, name, true);
		return i < 0 ? null : lv.getAdapter().getView(i, null, (ViewGroup) lv);
	}

	/** The position of the item whose text view s32Id shows the text (device rows only, with layout_icon, if bDev). */
	static int pos(AdapterView<?> lv, int s32Id, String name, boolean bDev) {
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, (ViewGroup) lv);
			TextView tv = v.findViewById(s32Id);
			if (tv != null && name.equals(tv.getText().toString()) && (!bDev || v.findViewById(R.id.layout_icon) != null))
				return i;
		}
		return -1;
	}

	static int pos(AdapterView<?> lv, String name) {
		return pos(lv, R.id.tv_name, name, false);
	}

	/** The content of the popup window shown last. */
	static View popup() {
		return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	static void itemClick(AdapterView<?> lv, int pos) {
		assertTrue("no item " + pos, pos >= 0 && pos < lv.getAdapter().getCount());
		lv.performItemClick(lv.getAdapter().getView(pos, null, (ViewGroup) lv), pos, pos);
	}

	static void longClick(AdapterView<?> lv, int pos) {
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, pos, pos);
	}

	static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Types into the dialog's first input and presses its button with this text. */
	static void answer(String input, String button) {
		View root = dialog().getWindow().getDecorView();
		if (input != null)
			first(root, EditText.class).setText(input);
		Button b = button(root, button);
		assertTrue("no button " + button + " in " + texts(root), b != null);
		b.performClick();
	}

	static Button button(View v, String text) {
		if (v instanceof Button && text.equals(((Button) v).getText().toString()) && v.isShown())
			return (Button) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			Button b = button(((ViewGroup) v).getChildAt(i), text);
			if (b != null)
				return b;
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	static <T extends View> T first(View v, Class<T> cls) {
		if (cls.isInstance(v) && v.getVisibility() == View.VISIBLE)
			return (T) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T t = first(((ViewGroup) v).getChildAt(i), cls);
			if (t != null)
				return t;
		}
		return null;
	}

	static String texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	/** The visible texts under v, one per line. */
	static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		texts(v, sb);
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), sb);
	}

	static boolean has(String state, String... parts) {
		for (String p : parts)
			if (!state.contains(p))
				return false;
		return true;
	}

	/** Forgets the toasts shown so far. */
	static void noToast() {
		org.robolectric.shadows.ShadowToast.reset();
	}

	/** Waits for a toast with this text. */
	static void toastIs(String text) {
		waitUntil("toast " + text + " (last " + toast() + ")", () -> text.equals(toast()));
	}
}
