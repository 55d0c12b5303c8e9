/*
 * Drives the alarm settings screens in Robolectric and checks what they store. One test feeds the
 * sound screen a fake music library, picks a song, and checks that the saved path outlives the
 * activity and can be reset. The other sets an alarm event's switch and time window, reads it back
 * from the database, and checks that the Korean-version pushNotify returns -1 for that event.
 */
package com.belmemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.SlipButton;
import com.database.MaDataBase;
import com.tech.custom.PushAlertNotify;
import com.tech.util.SystemResourceUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Job 70: the local alarm preferences, the alarm sound and the alarm-event windows. */
public class AlarmSettingsTest extends SignedInTest {
	/** The phone's music library (MediaStore audio), two songs. */
	public static class Music extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		/**
		 * Gives the same two rows for any query; MatrixCursor takes the caller's column names, and
		 * the six values of each row fill them in order.
		 */
		public Cursor query(Uri uri, String[] cols, String sel, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(cols);
			c.addRow(new Object[] { 1, "bell.mp3", "Bell", 3000, "Me", "/sdcard/Music/bell.mp3" });
			c.addRow(new Object[] { 2, "siren.mp3", "Siren", 5000, "You", "/sdcard/Music/siren.mp3" });
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues v) {
			return null;
		}

		/**
		 * Writes are ignored and report nothing changed.
		 */
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void alarmSoundIsChosenFromTheMusicLibrary() {
		// Registered under the MediaStore authority so the activity's media queries land on Music.
		Robolectric.setupContentProvider(Music.class, MediaStore.AUTHORITY);
		org.robolectric.android.controller.ActivityController<MaSettingAlarmSoundActivity> ctl = Robolectric
				.buildActivity(MaSettingAlarmSoundActivity.class).setup();
		MaSettingAlarmSoundActivity a = ctl.get();
		ListView songs = (ListView) a.findViewById(R.id.lv_list);
		assertEquals(2, songs.getAdapter().getCount());
		// Row 1 is the second song; tapping it opens the popup over a visible mask.
		songs.performItemClick(null, 1, 1);
		ListView popup = ((com.tech.custom.PopupListView) a.findViewById(R.id.layout_popup)).getListView();
		assertEquals(View.VISIBLE, a.findViewById(R.id.view_mask).getVisibility());
		// Popup row 0 confirms the choice, after which the label shows the song's path.
		popup.performItemClick(null, 0, 0);
		String strLabel = a.getString(R.string.alarm_sound_name) + ":";
		assertEquals(strLabel + "/sdcard/Music/siren.mp3", ((TextView) a.findViewById(R.id.tv_select_music)).getText().toString());
		click(a, R.id.btn_back);
		assertTrue(a.isFinishing());
		// The full teardown runs before the stored path is read, so the check covers what persists
		// past the activity.
		ctl.pause().stop().destroy();
		assertEquals("/sdcard/Music/siren.mp3", SystemResourceUtil.getAlarmSoundPath());
		// The default row goes back to the app's own sound at once.
		MaSettingAlarmSoundActivity b = start(MaSettingAlarmSoundActivity.class);
		// A fresh activity shows the stored path.
		assertEquals(strLabel + "/sdcard/Music/siren.mp3", ((TextView) b.findViewById(R.id.tv_select_music)).getText().toString());
		((ListView) b.findViewById(R.id.lv_list)).performItemClick(null, 0, 0);
		((com.tech.custom.PopupListView) b.findViewById(R.id.layout_popup)).getListView().performItemClick(null, 1, 1);
		assertEquals("", SystemResourceUtil.getAlarmSoundPath());
	}

	@Test
	public void alarmEventWindowDecidesTheKoreanPopup() {
		MaSettingAlarmEventActivity list = start(MaSettingAlarmEventActivity.class);
		ListView lv = (ListView) list.findViewById(R.id.lv_setting_system);
		// The row is looked up by its CID in the resource array, so the test does not depend on
		// the array's order.
		int s32Row = java.util.Arrays.asList(list.getResources().getStringArray(R.array.AlarmEventCidArray)).indexOf("1137");
		lv.performItemClick(null, s32Row, s32Row);
		Intent intent = next(list);
		// The opened event screen is told its CID.
		assertEquals("1137", intent.getStringExtra("CID"));

		// Tamper (1137): off, from 08:30:00 to 18:15:59.
		MaSettingAlarmEventSingleActivity single = start(MaSettingAlarmEventSingleActivity.class, intent);
		assertEquals(single.getString(R.string.alarm_1137), ((TextView) single.findViewById(R.id.tv_title)).getText().toString());
		ListView rows = (ListView) single.findViewById(R.id.lv_setting_system);
		// getView builds row 0 directly; clicking its switch turns the event off, as the saved 0
		// shows.
		View row0 = rows.getAdapter().getView(0, null, rows);
		((SlipButton) row0.findViewById(R.id.sbtn_zone_bypass)).performClick();
		// Hours and minutes only; the seconds in the saved 08:30:00 and 18:15:59 come from the
		// screen itself.
		int[][] times = { { 8, 30 }, { 18, 15 } };
		for (int i = 1; i <= 2; i++) {
			rows.performItemClick(null, i, i);
			AlertDialog dialog = (AlertDialog) waitDialog(null);
			TimePicker picker = find(dialog.getWindow().getDecorView());
			picker.setCurrentHour(times[i - 1][0]);
			picker.setCurrentMinute(times[i - 1][1]);
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Waits for each dialog to close before the next row is clicked.
			waitUntil("the picker gone", () -> !dialog.isShowing());
		}
		click(single, R.id.btn_save);
		// Reads back what btn_save wrote, straight from the database.
		Cursor c = new MaDataBase(RuntimeEnvironment.getApplication()).fetchAlarmEventSettingByCid("1137");
		assertTrue(c.moveToNext());
		assertEquals(0, c.getInt(c.getColumnIndex(MaDataBase.KEY_ALARM_EVENT_ENABLE)));
		assertEquals("08:30:00", c.getString(c.getColumnIndex(MaDataBase.KEY_ALARM_EVENT_START_TIME)));
		assertEquals("18:15:59", c.getString(c.getColumnIndex(MaDataBase.KEY_ALARM_EVENT_END_TIME)));

		// The Korean version's alarm popup asks that table: a disabled event pops nothing up.
		int s32Type = MaApplication.m_s32VersionType;
		// The version type is a shared static, so it is restored in finally for the tests that
		// follow.
		MaApplication.m_s32VersionType = MaApplication.VERSION_KOREA;
		try {
			assertEquals(-1, new PushAlertNotify(list).pushNotify(1, "Door", "1137", "", PANEL, 2, "", "", ""));
		} finally {
			MaApplication.m_s32VersionType = s32Type;
		}
	}

	/**
	 * Depth-first search of the dialog's view tree; returns the first TimePicker found, or null
	 * when there is none.
	 */
	static TimePicker find(View v) {
		if (v instanceof TimePicker)
			return (TimePicker) v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				TimePicker t = find(((android.view.ViewGroup) v).getChildAt(i));
				if (t != null)
					return t;
			}
		return null;
	}
}
