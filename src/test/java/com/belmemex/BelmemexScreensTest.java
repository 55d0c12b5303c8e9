/*
 * Opens the app's screens and dialogs and checks that each one comes up. everyScreenOpens passes
 * ScreensTest's openAll four batches. Each batch has a number, a device id, and screen classes
 * each followed by the extras its callers put in the intent. The test ends by naming fragments
 * through shown. dialogsOpen shows each dialog on a bare FragmentActivity and reads its texts
 * through text. The popup part sets the static MaApplication.m_s32VersionType to 2 and puts back 1
 * in a finally block, so a failed assertion still leaves later tests with type 1.
 */
package com.belmemex;

import com.brarevo.activity.MaSettingRsdActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import com.tech.custom.PushAlertNotify;
import com.tech.custom.datetimepicker.date.DatePickerDialog;
import com.tech.custom.datetimepicker.time.TimePickerDialog;
import com.tech.util.SystemResourceUtil;
import com.view.TalkBackDialog;
import com.view.TalkToastView;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;

/** every screen of com.belmemex and com.brarevo opens with its callers' extras. */
public class BelmemexScreensTest extends ScreensTest {

	@Test
	public void everyScreenOpens() throws Exception {
		// One ArrayList holding the picture path serves as the path list of both image screens;
		// position or index 0 picks its only entry.
		ArrayList<String> pics = new ArrayList<>(Arrays.asList(picture()));
		// Alarm record in JSON for the pop-up video screen, carrying the panel's did, a code, a
		// time and a name. It is sent as IT_ALARM_INFO together with IT_ACTION set to
		// ACTION_ALARM_JSON.
		String alarm = "{\"aid\":\"1\",\"d\":\"" + PANEL + "\",\"c\":\"1130\",\"t\":\"2024-01-01 10:00:00\",\"n\":\"Front door\"}";
		openAll(1, null,
				MaSplashActivity.class, extras(),
				MaAddRfDeviceActivity.class, extras("IT_DID", PANEL),
				MaDeviceConfigActivity.class, extras("IT_DID", PANEL),
				MaSmartDeviceActivity.class, extras("IT_DID", PANEL),
				MaLogMainTabActivity.class, extras("IT_DID", PANEL),
				MaLogAlarmActivity.class, extras("IT_DID", PANEL),
				MaLogOperationActivity.class, extras("IT_DID", PANEL),
				MaLogSystemActivity.class, extras("IT_DID", PANEL),
				MaSettingCenterNetActivity.class, extras("IT_DID", PANEL),
				MaSettingNetActivity.class, extras("IT_DID", IPC),
				MaInputWifiActivity.class, extras("IT_DID", IPC, "PSW", "123456", "USERNAME", "admin"),
				MaMipcaCaptureActivity.class, extras("FROM_ACTIVITY", 1),
				MaPopVideoActivity.class, extras("IT_DID", PANEL, "IT_DESTROY", true, "IT_ACTION", "ACTION_ALARM_JSON", "IT_ALARM_INFO", alarm),
				MaAlarmSwitchActivity.class, extras(),
				MaVersionInfoActivity.class, extras(),
				MaPreferencesActivity.class, extras(),
				MaImageGridViewActivity.class, extras(),
				MaImagePageViewActivity.class, extras("IMAGE_PATH", pics, "IMAGE_POSITION", 0),
				MaImageSwitcherActivity.class, extras("pathes", pics, "index", 0));
		// single-device versions: the screen reads the did of the device signed in on MaLogin
		openAll(0, DVR,
				MaLoginActivity.class, extras(),
				MaAccountActivity.class, extras(),
				MaCreateActivity.class, extras("ACCOUNT_EDIT", 0, "ACCOUNT_TYPE", 4),
				MaIndexActivity.class, extras("PUSH_LOGIN_TYPE", 1),
				MaRealActivity.class, extras(), R.id.btn_change,
				MaReplayActivity.class, extras(),
				MaSettingEavsActivity.class, extras(),
				MaSettingAlarmActivity.class, extras(),
				MaSettingAlarmSoundActivity.class, extras(),
				MaSettingAlarmEventActivity.class, extras(),
				MaSettingAlarmEventSingleActivity.class, extras("CID", "1916"));
		// View ids may follow a screen's extras in the argument list, as here after
		// MaIndexVideoActivity's.
		openAll(2, DVR,
				MaIndexVideoActivity.class, extras("PUSH_LOGIN_TYPE", 1), R.id.layout_module_real, R.id.btn_change,
				MaSettingKeroaActivity.class, extras(),
				MaInfraredSettingActivity.class, extras(),
				MaIpcOneKeyConfigActivity.class, extras(),
				MaDoorBellActivity.class, extras());
		openAll(3, PANEL,
				MaSettingRsdActivity.class, extras(),
				MaAboutActivity.class, extras());
		// These fragments are named by simple class name and are not started on their own; they
		// are checked only after all four batches have run.
		shown("MaRealSingleFragment", "MaRealsMultiFragment", "MaIndexFragment", "MaRealIndexSingleFragMent",
				"MaRealVideoManageFragment", "MaRealIndexMultiFragMent");
	}

	/** The dialogs of com.view and com.tech show their layouts: talkback, alarm popups, date and time pickers. */
	@Test
	public void dialogsOpen() {
		// A bare FragmentActivity is enough as host: it gives the dialogs a window and the pickers
		// a support fragment manager.
		FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		TalkBackDialog talk = new TalkBackDialog(a);
		talk.setText(R.string.talkback_open);
		talk.show();
		assertTrue(talk.isShowing());
		assertEquals(a.getString(R.string.talkback_open), text(talk, R.id.tv_text));
		// No text is set on the toast view, so tv_text must hold its own default, the
		// video_talkback string.
		TalkToastView toast = new TalkToastView(a);
		toast.show();
		assertTrue(toast.isShowing());
		assertEquals(a.getString(R.string.video_talkback), text(toast, R.id.tv_text));

		String time = "2024-01-01 10:00:00";
		// The popup is kept in the static PushAlertNotify.m_winDialog. In the default version
		// type, its lv_list must have more than three rows.
		assertEquals(0, new PushAlertNotify(a).pushNotify(3, "Front door", "1130", time, "1130", 2, "Alarm panel", "Home", "Panel"));
		assertTrue(PushAlertNotify.m_winDialog.isShowing());
		assertTrue(((ListView) PushAlertNotify.m_winDialog.findViewById(R.id.lv_list)).getAdapter().getCount() > 3);
		MaApplication.m_s32VersionType = 2;
		try {
			// the Korean popups are built, not shown (pushNotify's callers never show them)
			SystemResourceUtil.initAlarmSettings();
			// An empty name with code 1131: tv_zone shows the zone number given as the first
			// argument, 3.
			assertEquals(0, new PushAlertNotify(a).pushNotify(3, "", "1131", time, "1131", 2, "Alarm panel", "Home", "Panel"));
			assertEquals("3", text(PushAlertNotify.m_winDialog, R.id.tv_zone));
			// Cleared so that the field read next can only hold the popup built by the following
			// call.
			PushAlertNotify.m_winDialog = null;
			assertEquals(0, new PushAlertNotify(a).pushNotify(3, "Window", "1384", time, "1384", 2, "Alarm panel", "Home", "Panel"));
			assertTrue(text(PushAlertNotify.m_winDialog, R.id.info_tips).startsWith("Window"));
			assertTrue(PushAlertNotify.m_winDialog.findViewById(R.id.btn_call) != null);
		} finally {
			MaApplication.m_s32VersionType = 1;
		}

		// Both pickers get listeners that do nothing, since only their showing is checked.
		DatePickerDialog.newInstance((d, y, m, day) -> { }, 2024, 0, 1, false).show(a.getSupportFragmentManager(), "date");
		TimePickerDialog.newInstance((v, h, min) -> { }, 10, 30, true, false).show(a.getSupportFragmentManager(), "time");
		// DialogFragment.show commits a fragment transaction that runs on the main looper, so the
		// looper is idled before the fragments are looked up by tag.
		shadowOf(Looper.getMainLooper()).idle();
		for (String tag : new String[] { "date", "time" })
			assertTrue(tag, ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(tag)).getDialog().isShowing());
	}

	/**
	 * Returns the text of a TextView in a dialog's window. An id the dialog lacks gives a
	 * NullPointerException, which fails the test.
	 */
	static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}
}
