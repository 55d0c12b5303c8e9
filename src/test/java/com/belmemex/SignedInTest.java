package com.belmemex;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.database.MaDataBase;
import com.seldeto.manage.NetManageAll;
import com.seldeto.manage.NetProcess;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Base of the push, alarm, help and shop tests: the app as the multi-device login leaves it (account demo
 * signed in, its five devices in the device table), with no device session left from an earlier test or for the
 * next one.
 */
public abstract class SignedInTest extends AppTest {
	@Before
	public void signIn() {
		// The host's media player plays any sound the app names (its raw sounds, a chosen file) for a second.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		NetProcess.exit(RuntimeEnvironment.getApplication());
		MaApplication.saveLoginAccount("demo");
		MaApplication.saveLoginPsw("demo123");
		MaApplication.saveIsAppLogin(true);
		MaDataBase db = new MaDataBase(RuntimeEnvironment.getApplication());
		db.deleteDeviceTable();
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		for (String strDid : new String[] { DVR, IPC, PANEL, BELL, FISH }) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("Did", strDid);
			map.put("UserId", "admin");
			map.put("UserPsw", "123456");
			list.add(map);
		}
		db.insertDeviceListData(list);
	}

	/** Leaves no device session, no screen listening to them and no alarm showing for the next test. */
	@After
	public void signOutSessions() {
		NetManageAll.getSingleton().unRegisterHandler();
		NetProcess.exit(RuntimeEnvironment.getApplication());
		MaApplication.setIsAlarming(false);
		// An alarm sound stops itself 120 s after it started, on a timer thread: that stop must not reach later tests.
		try {
			java.lang.reflect.Field f = com.tech.util.SystemResourceUtil.class.getDeclaredField("m_timer");
			f.setAccessible(true);
			if (f.get(null) != null)
				((java.util.Timer) f.get(null)).cancel();
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		com.tech.util.SystemResourceUtil.stopPlaySound();
	}

	/** All texts of a view tree, in order. */
	public static List<String> texts(View v) {
		List<String> list = new ArrayList<String>();
		if (v instanceof TextView)
			list.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				list.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return list;
	}

	public static List<String> texts(Dialog dialog) {
		return texts(dialog.getWindow().getDecorView());
	}

	/** Clicks the first view of the tree showing this text. */
	public static boolean clickText(View v, String strText) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(strText))
			return v.performClick();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (clickText(((ViewGroup) v).getChildAt(i), strText))
					return true;
		return false;
	}

	/** Waits for a showing dialog other than old and returns it. */
	public static Dialog waitDialog(Dialog old) {
		waitUntil("a dialog", () -> ShadowDialog.getLatestDialog() != old && ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}
}
