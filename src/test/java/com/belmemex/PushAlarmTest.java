package com.belmemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;

import com.miviza.MaMainTabActivity;
import com.seldeto.api.World;
import com.seldeto.manage.NetManageAll;
import com.service.PushService;
import com.tech.util.SystemResourceUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowApplication;

/** Jobs 69, 71 and 72: the push switch, alarms while the app runs and alarms that start it. */
public class PushAlarmTest extends SignedInTest {
	/**
	 * Every PushService built by pushService, kept so stopPushLinks can close each one's link.
	 */
	private final List<PushService> m_listServices = new ArrayList<PushService>();
	/**
	 * The process list as it was before each test, restored by appGone(false).
	 */
	private List<ActivityManager.RunningAppProcessInfo> m_listProcesses;

	@Before
	public void quiet() {
		// Silences any sound an earlier test left playing.
		SystemResourceUtil.stopPlaySound();
		// Copied so later setProcesses calls cannot change the saved list.
		m_listProcesses = new ArrayList<ActivityManager.RunningAppProcessInfo>(am().getRunningAppProcesses());
	}

	@After
	public void stopPushLinks() throws Exception {
		// PushService.onDestroy ends the process, so its link to the push server is closed directly.
		Method stop = PushService.class.getDeclaredMethod("stopServConnect");
		stop.setAccessible(true);
		for (PushService s : m_listServices)
			stop.invoke(s);
		// Restores the switch that pushSwitchIsSavedAndSyncedToTheServer turns off and on.
		MaApplication.saveAlarmSwitch(app(), true);
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static ActivityManager am() {
		return (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
	}

	/** The app's process is gone (true) or running (false), as the push receivers see it. */
	void appGone(boolean bGone) {
		ShadowActivityManager sam = Shadows.shadowOf(am());
		// With only this other process listed, the app's own process counts as not running.
		ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo("com.android.systemui", 1, null);
		sam.setProcesses(bGone ? Collections.singletonList(other) : m_listProcesses);
	}

	static boolean ringing() {
		return Shadows.shadowOf((Vibrator) app().getSystemService(Context.VIBRATOR_SERVICE)).isVibrating();
	}

	static Notification notification(int s32Id) {
		return Shadows.shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(s32Id);
	}

	/** The app's own push service, started as the sign-in starts it, linked to the push server. */
	PushService pushService() {
		// Drains the started-service queue until PushService's intent turns up, skipping any other
		// service started first.
		MaApplication.setupPushService("", 0);
		Intent intent;
		do
			intent = Shadows.shadowOf(app()).getNextStartedService();
		while (intent.getComponent() == null || !intent.getComponent().getClassName().equals(PushService.class.getName()));
		// Created and started as the system would start it, with start id 1.
		PushService s = Robolectric.buildService(PushService.class, intent).create().startCommand(0, 1).get();
		m_listServices.add(s);
		// Gives the service time to link to the push server before alarms are sent.
		settle(200);
		return s;
	}

	/** The rows of an alarm dialog's list. */
	static List<String> items(Dialog dialog) {
		android.widget.ListAdapter adapter = ((android.widget.ListView) dialog.findViewById(R.id.lv_list)).getAdapter();
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			list.add(String.valueOf(adapter.getItem(i)));
		return list;
	}

	@Test
	public void pushSwitchIsSavedAndSyncedToTheServer() {
		MaAlarmSwitchActivity a = start(MaAlarmSwitchActivity.class);
		com.android.SlipButton sb = (com.android.SlipButton) a.findViewById(R.id.sbtn_alarmSwitch);
		// The switch starts on because the @After step always saves it on.
		assertTrue(sb.isSelect());
		sb.performClick();
		assertFalse(MaApplication.isAlarm());
		waitUntil("push off on the server", () -> !World.pushEn("demo"));
		sb.performClick();
		// The default false means a true here comes from a value actually written.
		assertTrue(app().getSharedPreferences(app().getPackageName(), 0).getBoolean(MaApplication.SP_ALARM_SWITCH, false));
		waitUntil("push on again", () -> World.pushEn("demo"));
	}

	@Test
	public void alarmWhileTheAppRunsNotifiesOrPopsUp() {
		pushService();
		// Disarm (1401): a notification and the device's new status.
		World.alarm(PANEL, "1401", 0);
		waitUntil("the disarm notification", () -> notification(MaApplication.NOTIFICATION_APP_ID) != null);
		// The title is the alarm text, a space, then a name. The name is empty here; compare "
		// Home" in the XG case.
		assertEquals(app().getString(R.string.alarm_1401) + " ", Shadows.shadowOf(notification(MaApplication.NOTIFICATION_APP_ID)).getContentTitle());
		assertEquals(MaMainTabActivity.class.getName(), Shadows.shadowOf(notification(MaApplication.NOTIFICATION_APP_ID).contentIntent)
				.getSavedIntent().getComponent().getClassName());

		// A zone alarm (1131 perimeter burglary, zone 2): the screen is woken and the alarm dialog rings.
		World.alarm(PANEL, "1131", 2);
		Dialog dialog = waitDialog(null);
		Intent popup = Shadows.shadowOf(app()).getNextStartedActivity();
		assertEquals(MaAlarmPopupActivity.class.getName(), popup.getComponent().getClassName());
		// The dialog is a system alert window, so it can show above whatever screen is in front.
		assertEquals(android.view.WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, dialog.getWindow().getAttributes().type);
		List<String> items = items(dialog);
		// The zone row shows the zone's name with its number, Window(2).
		assertTrue(items.toString(), items.contains(app().getString(R.string.alarm_zone) + "Window(2)"));
		assertTrue(items.contains(app().getString(R.string.select_name) + PANEL));
		assertTrue(items.contains(app().getString(R.string.alarm_status) + app().getString(R.string.alarm_1131)));
		assertTrue(ringing());
		// Done closes the dialog and stops the vibration.
		dialog.findViewById(R.id.done_button).performClick();
		assertFalse(dialog.isShowing());
		waitUntil("silence", () -> !ringing());
	}

	/** The activity the app started last from a non-activity context (service, receiver, application). */
	static Intent started() {
		// Each call consumes the queue entry, so a second call returns null unless another
		// activity started.
		return Shadows.shadowOf(app()).getNextStartedActivity();
	}

	@Test
	public void alarmWhileTheAppIsGoneOpensTheAlarmScreenThenTheTabs() {
		PushService service = pushService();
		appGone(true);
		World.alarm(PANEL, "1131", 2);
		waitUntil("the alarm screen", () -> Shadows.shadowOf(app()).peekNextStartedActivity() != null);
		Intent intent = started();
		assertEquals(MaPopVideoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(PANEL, intent.getStringExtra("IT_DID"));
		assertEquals("ACTION_ALARM_XML", intent.getStringExtra("IT_ACTION"));
		assertTrue(intent.getBooleanExtra("IT_DESTROY", false));
		// The same alarm (same alarm id) pushed again is dropped.
		service.XPCallBack(intent.getStringExtra("IT_ALARM_INFO").getBytes());
		settle(200);
		assertNull(started());

		// The app starts with the alarm screen: once signed in to the devices it opens the tabs and the alarm dialog.
		appGone(false);
		MaPopVideoActivity pop = start(MaPopVideoActivity.class, intent);
		// Starting from the alarm intent marks the app as alarming until the screen is cancelled.
		assertTrue(MaApplication.getIsAlarming());
		waitUntil("the tabs", () -> Shadows.shadowOf(pop).peekNextStartedActivity() != null);
		assertEquals(MaMainTabActivity.class.getName(), next(pop).getComponent().getClassName());
		Dialog dialog = waitDialog(null);
		assertTrue(items(dialog).contains(app().getString(R.string.alarm_zone) + "Window(2)"));
		click(pop, R.id.btn_cancel);
		assertTrue(pop.isFinishing());
		assertFalse(MaApplication.getIsAlarming());
	}

	@Test
	public void xgAndJPushMessagesAreHandledAsTheirReceiversSay() throws Exception {
		// XG push mode, app gone: a stay-arm is shown by the receiver itself.
		appGone(true);
		// The XG receiver handles messages only in XG push mode; the finally block always restores
		// FCM mode for later tests.
		MaApplication.setPushMode(MaApplication.PUSH_MODE_XINGE);
		try {
			MaApplication.initPush();
			app().sendBroadcast(new Intent(com.tencent.android.tpush.XGPushBaseReceiver.ACTION_PUSH_MESSAGE)
					.putExtra("content", "{\"aid\":\"xg-1\",\"d\":\"" + PANEL + "\",\"c\":\"3441\",\"n\":\"Home\"}"));
			// The XG stay-arm alarm is shown under notification id 0x8000, with the message's "n"
			// appended to the title.
			waitUntil("the stay notification", () -> notification(0x8000) != null);
			assertEquals(app().getString(R.string.alarm_3441) + " Home", Shadows.shadowOf(notification(0x8000)).getContentTitle());
			assertEquals(app().getString(R.string.alarm_3441) + " Home", toast());
		} finally {
			MaApplication.setPushMode(MaApplication.PUSH_MODE_FCM);
		}

		// JPush, app gone: an intrusion alarm opens the alarm screen with the message.
		String strJson = "{\"aid\":\"jp-1\",\"d\":\"" + IPC + "\",\"c\":\"1131\",\"t\":\"2024.01.01.08.00.00\"}";
		app().sendBroadcast(new Intent(cn.jpush.android.api.JPushInterface.ACTION_MESSAGE_RECEIVED)
				.putExtra(cn.jpush.android.api.JPushInterface.EXTRA_MESSAGE, strJson));
		waitUntil("the alarm screen", () -> Shadows.shadowOf(app()).peekNextStartedActivity() != null);
		Intent intent = started();
		assertEquals(MaPopVideoActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(IPC, intent.getStringExtra("IT_DID"));
		assertEquals("ACTION_ALARM_JSON", intent.getStringExtra("IT_ACTION"));
		// The JSON message is passed through unchanged as the alarm info.
		assertEquals(strJson, intent.getStringExtra("IT_ALARM_INFO"));
	}

	@Test
	public void bootStartsPushPollingUnlessItRunsAndHomeKeyNotifies() {
		android.app.AlarmManager alarms = (android.app.AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new android.content.ComponentName(app(), PushService.class);
		// With PushService listed as running, a connectivity change schedules no polling alarm.
		Shadows.shadowOf(am()).setServices(Collections.singletonList(running));
		app().sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		settle(50);
		assertEquals(0, Shadows.shadowOf(alarms).getScheduledAlarms().size());
		// Not running: the push service is polled every minute.
		Shadows.shadowOf(am()).setServices(Collections.<ActivityManager.RunningServiceInfo>emptyList());
		app().sendBroadcast(new Intent("android.intent.action.BOOT_COMPLETED"));
		settle(50);
		// With no running service, boot schedules exactly one repeating alarm.
		assertEquals(1, Shadows.shadowOf(alarms).getScheduledAlarms().size());
		org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm alarm = Shadows.shadowOf(alarms).getNextScheduledAlarm();
		// A 60000 ms interval: PushService is started with ACTION_ALARM_XML once a minute.
		assertEquals(60000, alarm.getIntervalMs());
		Intent poll = Shadows.shadowOf(alarm.operation).getSavedIntent();
		assertEquals(PushService.class.getName(), poll.getComponent().getClassName());
		assertEquals("ACTION_ALARM_XML", poll.getAction());

		// The Home key while the app runs: a notification leading back to it.
		app().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
		settle(50);
		Notification n = notification(0x8000);
		assertEquals(app().getString(R.string.alarm_security_equipment_alarm), Shadows.shadowOf(n).getContentTitle());
		assertEquals(app().getString(R.string.alarm_alarm_video), Shadows.shadowOf(n).getContentText());
		assertEquals(MaIndexActivity.class.getName(), Shadows.shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
