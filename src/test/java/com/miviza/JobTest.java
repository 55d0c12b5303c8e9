package com.miviza;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.belmemex.AppTest;
import com.belmemex.MaApplication;
import com.belmemex.MaSplashActivity;
import com.belmemex.R;
import com.seldeto.manage.NetManageAll;

import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mining.app.zxing.camera.CameraManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/**
 * Base of the start, sign-in and device-list job tests: the app's network singleton starts closed (as in a new
 * process) and MaApplication's switches are put back after each test.
 */
public abstract class JobTest extends AppTest {
	/** The app's database helper is kept for the process: a new process (or test) opens its own database file. */
	static void reopenDatabase() throws Exception {
		Class<?> helper = Class.forName("com.database.MaDataBase$DatabaseHelper");
		SQLiteOpenHelper h = ReflectionHelpers.getStaticField(helper, "m_instance");
		if (h != null)
			h.close();
		ReflectionHelpers.setStaticField(helper, "m_instance", null);
	}

	@Before
	public void freshProcess() throws Exception {
		reopenDatabase();
		NetManageAll.getSingleton().resetList();
		NetManageAll.getSingleton().destroy();
		NetManageAll.getSingleton().registerHandler(null);
		// Robolectric's media player plays any sound (the beep of the QR screen) as a short clip.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200, 0));
	}

	@After
	public void restoreSwitches() throws Exception {
		reopenDatabase();
		NetManageAll.getSingleton().resetList();
		NetManageAll.getSingleton().destroy();
		s_hmCtl.clear();
		System.clearProperty(CameraManager.PROP_PICTURE);
		MaApplication.m_s32VersionType = MaApplication.VERSION_MULTI_DEV;
		MaApplication.setIsChina(false);
		MaApplication.setPushMode(MaApplication.PUSH_MODE_FCM);
		MaApplication.setIsAlarming(false);
		MaApplication.m_indexActivityContext = null;
	}

	private static final Map<Activity, ActivityController<?>> s_hmCtl = new HashMap<Activity, ActivityController<?>>();

	/** Runs the activity an intent names, with that intent. */
	protected static Activity open(Intent it) throws Exception {
		assertNotNull("no screen was started", it);
		if (it.getComponent() == null) {
			android.content.pm.ResolveInfo ri = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(it, 0);
			assertNotNull("no activity takes " + it, ri);
			it.setClassName(ri.activityInfo.packageName, ri.activityInfo.name);
		}
		ActivityController<?> c = Robolectric.buildActivity(Class.forName(it.getComponent().getClassName()).asSubclass(Activity.class), it).setup();
		s_hmCtl.put((Activity) c.get(), c);
		return (Activity) c.get();
	}

	/** The user comes back to a (opened here) from a screen it started: a pauses and resumes. */
	protected static void resume(Activity a) {
		s_hmCtl.get(a).pause().resume();
	}

	/** The screen a started for a result has finished: its result goes back to a, which resumes. */
	protected static void back(Activity a, Activity done) {
		assertTrue(done.isFinishing());
		ActivityController<?> c = s_hmCtl.get(a);
		c.pause();
		Shadows.shadowOf(a).receiveResult(done.getIntent(),
				Shadows.shadowOf(done).getResultCode(), Shadows.shadowOf(done).getResultIntent());
		c.resume();
	}

	/** Waits for the screen a started to open next, and opens it. */
	protected static Activity follow(Activity a) throws Exception {
		Intent[] it = new Intent[1];
		waitUntil("next screen of " + a.getClass().getSimpleName(), () -> (it[0] = next(a)) != null);
		return open(it[0]);
	}

	protected static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	protected static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Clicks the button with this text in the dialog shown last. */
	protected static void press(String strText) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue("no dialog", d != null && d.isShowing());
		View b = find(d.getWindow().getDecorView(), strText);
		assertNotNull("no button " + strText, b);
		b.performClick();
	}

	/** Clicks the text strText in the dialog shown last (the clickable view holding it). */
	protected static void pick(String strText) {
		View v = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), strText);
		assertNotNull("no " + strText, v);
		while (!v.isClickable())
			v = (View) v.getParent();
		v.performClick();
	}

	protected static View find(View v, String strText) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(strText))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), strText);
				if (f != null)
					return f;
			}
		return null;
	}

	/** The launcher, then the multi-device login with this account: returns the main tabs. */
	protected static MaMainTabActivity signIn(String strName, String strPwd) throws Exception {
		Activity login = open(next(open(new Intent(RuntimeEnvironment.getApplication(), MaSplashActivity.class))));
		type(login, R.id.edt_name, strName);
		type(login, R.id.edt_psw, strPwd);
		click(login, R.id.btn_login);
		return (MaMainTabActivity) follow(login);
	}

	/** The activity of a tab (Robolectric's TabHost keeps the tab's intent but runs no embedded activity). */
	protected static Activity tab(MaMainTabActivity tabs, String strTag) throws Exception {
		TabHost th = tabs.findViewById(R.id.tabhost);
		return open(Shadows.shadowOf(Shadows.shadowOf(th).getSpecByTag(strTag)).getContentAsIntent());
	}

	/** The device list of the main tabs, once it shows n devices online. */
	protected static MaDeviceActivity devices(MaMainTabActivity tabs, int n) throws Exception {
		MaDeviceActivity dev = (MaDeviceActivity) tab(tabs, "Device");
		waitUntil(n + " devices online", () -> online() == n);
		return dev;
	}

	/** Devices of the list that are logged in (run flag 0). */
	protected static int online() {
		int n = 0;
		for (int i = 0; i < NetManageAll.getSingleton().getVideoListSize(); i++)
			n += NetManageAll.getSingleton().getP2pDevInfo(i).getRunFlag() == 0 ? 1 : 0;
		return n;
	}

	/** Points the camera stand-in (system property qr.picture) at a PNG of a QR code of strText made with zxing. */
	protected static void qrPicture(String strText) throws Exception {
		BitMatrix m = new QRCodeWriter().encode(strText, BarcodeFormat.QR_CODE, 240, 240);
		Bitmap bmp = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
		for (int x = 0; x < m.getWidth(); x++)
			for (int y = 0; y < m.getHeight(); y++)
				bmp.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
		File f = File.createTempFile("qrcode", ".png");
		f.deleteOnExit();
		try (FileOutputStream os = new FileOutputStream(f)) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		System.setProperty(CameraManager.PROP_PICTURE, f.getPath());
	}

	/** The capture screen's camera surface comes up (the host makes no surfaces): the picture is decoded. */
	protected static void camera(Activity capture) {
		SurfaceView sv = capture.findViewById(R.id.preview_view);
		ShadowSurfaceView.FakeSurfaceHolder h = Shadows.shadowOf(sv).getFakeSurfaceHolder();
		Dialog before = ShadowDialog.getLatestDialog();
		for (SurfaceHolder.Callback cb : new ArrayList<SurfaceHolder.Callback>(h.getCallbacks()))
			cb.surfaceCreated(h);
		waitUntil("QR decoded", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
	}

	/** Edits row i of a parameter list in the edit screen. */
	protected static void edit(Activity a, ListView lv, int i, String strVal) throws Exception {
		lv.performItemClick(null, i, i);
		Activity e = open(next(a));
		type(e, R.id.edt_content, strVal);
		click(e, R.id.btn_menu);
		back(a, e);
	}

	/** The texts of all rows of a list, drawn by its adapter. */
	protected static String texts(ListView lv) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			texts(row(lv, i), sb);
		return sb.toString();
	}

	private static void texts(View v, StringBuilder sb) {
		if (v instanceof TextView)
			sb.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				texts(((ViewGroup) v).getChildAt(i), sb);
	}

	/** Row i of a list, drawn by its adapter. */
	protected static View row(ListView lv, int i) {
		return lv.getAdapter().getView(i, null, lv);
	}
}
