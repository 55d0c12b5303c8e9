/*
 * Runs the scene list and doorbell screens against devices brought online by OnlineDevTest.online.
 * Each test sets the static version type and the login did that the screens read; versionBack
 * resets the type to 1 afterwards. The scene test compares device 1's status before and after a
 * scene runs. The doorbell test drives the screen once without an index context and once with one.
 */
package com.belmemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ListView;

import com.control.MaSceneControlActivity;
import com.tech.xml.XmlDevice;
import com.view.RealView;

import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Two of the three activities the callers start and the first commit lacked (the gallery: LocalFilesTest). */
public class NewActivitiesTest extends OnlineDevTest {

	@Test
	public void sceneListRunsAndDeletesScenes() {
		online(PANEL);
		MaApplication.m_s32VersionType = 3;
		MaApplication.saveLoginDid(PANEL);
		MaSceneControlActivity a = start(MaSceneControlActivity.class);
		ListView lv = (ListView) a.findViewById(R.id.lv_scene);
		waitUntil("scenes", () -> lv.getAdapter().getCount() == 2);
		assertEquals("Home|\nAway|\n", rows(lv));
		HashMap<String, String> dev = new HashMap<String, String>();
		// DevNo selects device 1. Its StatusInt is read before the scene runs, so the later 2
		// shows the change.
		dev.put("DevNo", "S32,0,255|1");
		assertEquals(1, XmlDevice.getResultValue(XmlDevice.getNode(askDoc(PANEL, "Home", "GetDevStatus", dev, "DevNo"),
				"/Root/Home/GetDevStatus/L0/StatusInt")));
		// the Home scene runs the light's (device 1) action plug_off: the socket reports off (2)
		tap(lv, 0);
		waitUntil("scene run", () -> a.getString(R.string.all_ctrl_success).equals(toast()));
		assertEquals(2, XmlDevice.getResultValue(XmlDevice.getNode(askDoc(PANEL, "Home", "GetDevStatus", dev, "DevNo"),
				"/Root/Home/GetDevStatus/L0/StatusInt")));
		// delete Away from its menu, after confirming
		lv.getOnItemLongClickListener().onItemLongClick(lv, row(lv, 1), 1, 1);
		// The long press opens a menu list, lv_list, whose fourth row (index 3) is tapped;
		// all_decided then confirms.
		tap((ListView) a.findViewById(R.id.lv_list), 3);
		press(a.getString(R.string.all_decided));
		waitUntil("list without Away", () -> lv.getAdapter().getCount() == 1);
		assertEquals("Home|\n", rows(lv));
	}

	@Test
	public void doorbellPlaysDoorbellChannelOfLoginDevice() {
		online(BELL);
		MaApplication.m_s32VersionType = 2;
		MaApplication.saveLoginDid(BELL);
		// Reset to -1 so the 0 checked below can come only from the GetDoorBell reply.
		MaApplication.setDoorBellCh(-1);
		// the channel MaIndexFragment asks for
		ask(BELL, "Client", "GetDoorBell", null, "ChStatus");
		assertEquals(0, MaApplication.getDoorBellCh());
		// without the index screen it signs in first
		MaApplication.m_indexActivityContext = null;
		MaDoorBellActivity b = start(MaDoorBellActivity.class, new Intent("com.belmemex.schemeurl.MaDoorBellActivity",
				Uri.parse("smartmonitor://com.belmemex.MaDoorBellActivity?action=auto&isAlarm=true")));
		assertEquals("smartmonitor://com.belmemex.MaLoginActivity?action=auto&isAlarm=true", next(b).getDataString());
		assertTrue(b.isFinishing());
		// Any Activity, built without setup, serves as a non-null index context, so the screen
		// plays video instead of redirecting to login.
		MaApplication.m_indexActivityContext = Robolectric.buildActivity(android.app.Activity.class).get();
		MaDoorBellActivity a = start(MaDoorBellActivity.class);
		RealView rv = (RealView) ((ViewGroup) a.findViewById(R.id.layout_video)).getChildAt(0);
		assertEquals(0, rv.getCh());
		waitUntil("doorbell video", rv::isPlay);
		click(a, R.id.btn_close);
		assertFalse(rv.isPlay());
		assertTrue(a.isFinishing());
		// Cleared because the field is static and would otherwise reach later tests.
		MaApplication.m_indexActivityContext = null;
	}
}
