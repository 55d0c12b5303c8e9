package com.belmemex;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.database.MaDataBase;
import com.seldeto.manage.NetManageAll;
import com.seldeto.manage.NetProcess;
import com.tech.struct.StructDocument;
import com.tech.struct.StructP2pDevInfo;
import com.tech.xml.XmlDevice;

import java.util.HashMap;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/**
 * Base of the tests that start where the device list has left the app: signed in to the cloud
 * account demo, its devices stored and logged in by the app's own NetProcess.setup.
 */
public abstract class OnlineDevTest extends AppTest {
	public static final String[] DEMO = { DVR, IPC, PANEL, BELL, FISH };

	/** Signs in as demo with these devices (all five when none) in the device table; waits until they are logged in. */
	public static void online(String... dids) {
		MaApplication.m_s32VersionType = 1;
		MaApplication.saveLoginAccount("demo");
		MaApplication.saveLoginPsw("demo123");
		MaApplication.saveIsAppLogin(true);
		MaDataBase db = new MaDataBase(MaApplication.getContext());
		db.deleteDeviceTable();
		for (String strDid : dids.length == 0 ? DEMO : dids) {
			StructP2pDevInfo info = new StructP2pDevInfo();
			info.setDid(strDid);
			info.setUserId("admin");
			info.setPsw(strDid.startsWith("FOUS-") ? "123456" : "");
			info.setRunFlag(1);
			db.insertDeviceOneData(info);
		}
		NetProcess.exit(MaApplication.getContext());
		NetProcess.setup(MaApplication.getContext());
		for (final String strDid : dids.length == 0 ? DEMO : dids)
			if (com.seldeto.api.World.exists(strDid))
				waitUntil("login of " + strDid, () -> NetManageAll.getSingleton().getP2pDevInfo(strDid) != null
						&& NetManageAll.getSingleton().getP2pDevInfo(strDid).getRunFlag() == 0);
	}

	/** No handler of an earlier test's screens may get this test's replies. */
	@org.junit.Before
	public void noOldHandler() {
		NetManageAll.getSingleton().registerHandler(null);
	}

	@org.junit.After
	public void versionBack() {
		MaApplication.m_s32VersionType = 1;
		NetManageAll.getSingleton().registerHandler(null);
	}

	/** Sends one request through NetManageAll as the screens do and returns the reply's fields. */
	public static HashMap<String, String> ask(String strDid, String strSec, String strOp, HashMap<String, String> map,
			String... labels) {
		return XmlDevice.parseThird(askDoc(strDid, strSec, strOp, map, labels));
	}

	/** As ask, the whole reply. */
	public static org.w3c.dom.Document askDoc(String strDid, String strSec, String strOp, HashMap<String, String> map,
			String... labels) {
		final StructDocument[] reply = new StructDocument[1];
		Handler h = new Handler(Looper.getMainLooper(), msg -> {
			if (msg.what == 4660 && strOp.equals(((StructDocument) msg.obj).getLabel()))
				reply[0] = (StructDocument) msg.obj;
			return true;
		});
		NetManageAll.getSingleton().ReqSimpleSet(h, strDid, strSec, strOp, map == null ? new HashMap<>() : map, labels);
		waitUntil("reply " + strOp, () -> reply[0] != null);
		NetManageAll.getSingleton().registerHandler(null);
		return reply[0].getDocument();
	}

	/** The payload of a reply field ("S32,0,9|5" gives "5"). */
	public static String val(HashMap<String, String> map, String strLabel) {
		return XmlDevice.getLabelResult(map.get(strLabel));
	}

	/** A list row as the list draws it (adapters set the row's kind while drawing it). */
	public static View row(ListView lv, int pos) {
		return lv.getAdapter().getView(pos, null, lv);
	}

	/** Taps a list row. */
	public static void tap(ListView lv, int pos) {
		lv.performItemClick(row(lv, pos), pos, pos);
	}

	/** All texts shown in a view tree, joined by '|'. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v instanceof TextView && v.getVisibility() == View.VISIBLE)
			sb.append(((TextView) v).getText()).append('|');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), sb);
	}

	/** The texts of every row of a list. */
	public static String rows(ListView lv) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			sb.append(texts(row(lv, i))).append('\n');
		return sb.toString();
	}

	/** The first text of every row of a list, joined by ','. */
	public static String titles(ListView lv) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			for (String str : texts(row(lv, i)).split("\\|"))
				if (!str.isEmpty()) {
					sb.append(sb.length() > 0 ? "," : "").append(str);
					break;
				}
		}
		return sb.toString();
	}

	/** Presses the button with this text on the dialog shown last. */
	public static void press(String strText) {
		android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue("no dialog", d != null && d.isShowing());
		android.widget.Button b = find(d.getWindow().getDecorView(), strText);
		assertTrue("no button " + strText + " in " + texts(d.getWindow().getDecorView()), b != null);
		b.performClick();
	}

	private static android.widget.Button find(View v, String strText) {
		if (v instanceof android.widget.Button && strText.contentEquals(((android.widget.Button) v).getText()))
			return (android.widget.Button) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			android.widget.Button b = find(((ViewGroup) v).getChildAt(i), strText);
			if (b != null)
				return b;
		}
		return null;
	}

	/** Hands what a screen opened for a result gave back (request code rc) to the screen that opened it. */
	public static void back(Activity caller, int rc, Activity callee) {
		ShadowActivity s = Shadows.shadowOf(callee);
		Shadows.shadowOf(caller).callOnActivityResult(rc, s.getResultCode(), s.getResultIntent());
	}
}
