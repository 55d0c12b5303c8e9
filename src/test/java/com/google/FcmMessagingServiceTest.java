package com.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import com.belmemex.AppTest;
import com.belmemex.MaAlarmPopupActivity;
import com.belmemex.MaApplication;
import com.belmemex.MaPopVideoActivity;
import com.belmemex.R;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** FCM data messages (the default push mode) handed to the app's FcmMessagingService. */
public class FcmMessagingServiceTest extends AppTest {

	/** The alarm sounds are files on a device; the host's media player is told they play for a second. */
	@Before
	public void sounds() {
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	static RemoteMessage alarm(String aid, String cid) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("aid", aid);
		map.put("d", PANEL);
		map.put("c", cid);
		map.put("t", "2024.05.06.07.08.09");
		map.put("n", "Alarm panel");
		return new RemoteMessage(map);
	}

	static FcmMessagingService service() {
		return Robolectric.buildService(FcmMessagingService.class).create().get();
	}

	static Intent nextStarted() {
		return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	static Notification notification(int id) {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		return Shadows.shadowOf(nm).getNotification(id);
	}

	/** App running: the message goes out as an in-app broadcast that MaApplication turns into the alarm popup. */
	@Test
	public void alarmMessageReachesAlarmPopup() {
		assertEquals(MaApplication.PUSH_MODE_FCM, MaApplication.getPushMode());
		service().onMessageReceived(alarm("A100", "1131"));
		waitUntil("alarm dialog", () -> ShadowDialog.getLatestDialog() != null);
		assertEquals(MaAlarmPopupActivity.class.getName(), nextStarted().getComponent().getClassName());
		Dialog dlg = ShadowDialog.getLatestDialog();
		assertTrue(dlg.isShowing());
		ListView lv = dlg.findViewById(R.id.lv_list);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			sb.append(lv.getAdapter().getItem(i)).append('\n');
		String strText = sb.toString();
		assertTrue(strText, strText.contains(PANEL));
		assertTrue(strText, strText.contains("Alarm panel"));
		assertTrue(strText, strText.contains(RuntimeEnvironment.getApplication().getString(R.string.alarm_1131)));
	}

	/** The rules of onMessageReceived / processInfo: aid de-duplication, and what the app shows when it is not running. */
	@Test
	public void messageRules() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo();
		other.processName = ctx.getPackageName() + ":push";
		Shadows.shadowOf(am).setProcesses(Collections.singletonList(other));
		FcmMessagingService svc = service();

		// any other Contact ID: the video popup with the whole payload as JSON
		svc.onMessageReceived(alarm("B1", "1131"));
		Intent it = nextStarted();
		assertEquals(MaPopVideoActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(PANEL, it.getStringExtra("IT_DID"));
		assertEquals("ACTION_ALARM_JSON", it.getStringExtra("IT_ACTION"));
		JSONObject json = new JSONObject(it.getStringExtra("IT_ALARM_INFO"));
		assertEquals("1131", json.getString("c"));
		assertEquals("B1", json.getString("aid"));

		// the same alarm id again is dropped; no aid at all is ignored
		svc.onMessageReceived(alarm("B1", "1131"));
		Map<String, String> noAid = new HashMap<String, String>(alarm("", "1131").getData());
		noAid.remove("aid");
		svc.onMessageReceived(new RemoteMessage(noAid));
		svc.onMessageReceived(alarm("", "1131"));
		assertNull(nextStarted());

		// arm / disarm / stay: a state notification and a toast, no popup
		svc.onMessageReceived(alarm("B2", "3401"));
		settle(50);
		assertNull(nextStarted());
		Notification n = notification(0x8000);
		assertNotNull(n);
		String strTitle = ctx.getString(R.string.alarm_3401) + " Alarm panel";
		assertEquals(strTitle, String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
		assertEquals(strTitle, toast());
		svc.onMessageReceived(alarm("B3", "1401"));
		settle(50);
		assertEquals(ctx.getString(R.string.alarm_1401) + " Alarm panel",
				String.valueOf(notification(0x8000).extras.getCharSequence(Notification.EXTRA_TITLE)));
		assertFalse(toast().isEmpty());
	}
}
