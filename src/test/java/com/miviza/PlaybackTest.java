package com.miviza;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.belmemex.MaApplication;

import com.belmemex.R;
import com.tech.struct.StructReplayTimeLine;
import com.view.RealView;
import com.view.TimeBarRangeView;
import com.view.TimeBarScaleView;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 24 and 25 and the list playback screen: remote recordings from the device. */
public class PlaybackTest extends MediaTest {

	/** The search dialog of a playback screen: picks a day and confirms. */
	static void searchDay(android.app.Activity a, int y, int m, int d) {
		click(a, R.id.btn_menu);
		pick(y, m, d, 0);
	}

	/** Fills the open search dialog (day, channel index) and confirms. */
	static void pick(int y, int m, int d, int ch) {
		Dialog dlg = ShadowDialog.getLatestDialog();
		find(dlg.findViewById(R.id.hnp_channel), android.support.v4.view.ViewPager.class).get(0).setCurrentItem(ch);
		List<NumberPicker> wheels = find(dlg.getWindow().getDecorView(), NumberPicker.class);
		wheels.get(0).setValue(y);
		wheels.get(1).setValue(m);
		wheels.get(2).setValue(d);
		dlg.findViewById(R.id.btn_ok).performClick();
	}

	/** The video screen's menu (btn_menu): the screen its entry opens. */
	static Intent menu(MaVideoManageMultiDevActivity live, int pos) {
		click(live, R.id.btn_menu);
		android.widget.PopupWindow pw = field(live, "m_popupEdit");
		assertTrue(pw.isShowing());
		android.widget.ListView lv = pw.getContentView().findViewById(R.id.popup_edit_area_listview);
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
		return next(live);
	}

	/** Job 24: playback by time line from the DVR's video screen. */
	@Test
	public void playbackByTimeLine() {
		login(DVR);
		MaVideoManageMultiDevActivity live = start(MaVideoManageMultiDevActivity.class, openVideo(DVR));
		Intent it = menu(live, 0);
		assertEquals(MaReplayTimeSeekActivity.class.getName(), it.getComponent().getClassName());
		MaReplayTimeSeekActivity a = start(MaReplayTimeSeekActivity.class, it);
		StructReplayTimeLine line = field(a, "m_stReplayTimeLine");
		TimeBarScaleView bar = a.findViewById(R.id.tbv_time);
		// today the device has no recording: the bar is empty and play says so
		settle(300);
		assertNull(field(bar, "m_listTime"));
		click(a, R.id.btn_ctrl);
		assertEquals(str(R.string.all_no_replay), toast());
		click(a, R.id.btn_ctrl);
		// 2024-01-01, channel 1: two recordings fill the bar
		searchDay(a, 2024, 1, 1);
		waitUntil("time bar filled", () -> field(bar, "m_listTime") != null && line.getListTime().size() == 2);
		assertEquals(28800, line.getListTime().get(0).getsTime());
		// play: the first recording plays and the bar follows its time
		click(a, R.id.btn_ctrl);
		RealView rv = field(a, "m_videoView");
		waitUntil("recording plays", () -> rv.isPlay() && (Integer) field(bar, "m_s32TimeNow") > 28800);
		click(a, R.id.btn_ctrl);
		assertFalse(rv.isPlay());
	}

	/** Job 25: download a recording from the video screen's menu into the local folder, then open it. */
	@Test
	public void downloadRecording() {
		login(DVR);
		clean(MaApplication.getLocalVideoPath());
		Intent it = menu(start(MaVideoManageMultiDevActivity.class, openVideo(DVR)), 1);
		assertEquals(SingleVideoDownloadActivity.class.getName(), it.getComponent().getClassName());
		SingleVideoDownloadActivity a = start(SingleVideoDownloadActivity.class, it);
		searchDay(a, 2024, 1, 1);
		TimeBarRangeView bar = a.findViewById(R.id.tbv_time);
		waitUntil("time bar filled", () -> field(bar, "m_listTime") != null && ((List<?>) field(bar, "m_listTime")).size() == 2);
		click(a, R.id.btn_start);
		TextView per = a.findViewById(R.id.tv_per);
		String[] status = a.getResources().getStringArray(R.array.DownReplayStatus);
		waitUntil("download finished", () -> status[2].equals(per.getText().toString()));
		File[] got = files(MaApplication.getLocalVideoPath());
		assertEquals(1, got.length);
		assertEquals("ch0_20240101080000.264", got[0].getName());
		// the file name opens the local player on that file
		click(a, R.id.layout_path);
		Intent local = next(a);
		assertEquals(MaLocalReplayActivity.class.getName(), local.getComponent().getClassName());
		MaLocalReplayActivity l = start(MaLocalReplayActivity.class, local);
		RealView rv = field(l, "m_videoView");
		waitUntil("recording plays", () -> rv.isPlay());
	}

	/** The list playback screen (MaReplayActivity, started by nothing; single-device version): a day's files, play one; a list longer than a reply page arrives whole. */
	@Test
	public void listPlayback() {
		SingleDeviceVideoTest.loginSingle(0, DVR);
		try {
			com.belmemex.MaReplayActivity a = start(com.belmemex.MaReplayActivity.class);
			pick(2024, 1, 1, 0);
			List<?> files = field(a, "m_listPlaybackFile");
			android.widget.ListView lv = a.findViewById(R.id.lv_onlineFile);
			waitUntil("files of the day", () -> files.size() == 2 && lv.getAdapter().getCount() >= 2);
			lv.performItemClick(null, 0, 0);
			RealView rv = field(a, "m_realView");
			waitUntil("file plays", () -> rv.isPlay());
			// channel 2 has eleven files that day, more than one reply holds
			click(a, R.id.btn_search);
			pick(2024, 1, 1, 1);
			waitUntil("all files", () -> files.size() >= 11 && !(Boolean) field(a, "m_isLoading"));
			java.util.Set<String> names = new java.util.HashSet<String>();
			for (Object f : files)
				names.add(((com.tech.struct.StructPlaybackFile) f).getFileName());
			assertEquals(11, files.size());
			assertEquals(11, names.size());
		} finally {
			com.belmemex.MaApplication.m_s32VersionType = 1;
		}
	}

	/** Download stopped part-way is interrupted (Type 3 with the block offset reached); start resumes from that offset and finishes. */
	@Test
	public void downloadStopAndResume() {
		login(DVR);
		clean(MaApplication.getLocalVideoPath());
		SingleVideoDownloadActivity a = start(SingleVideoDownloadActivity.class, new Intent().putExtra("IT_DID", DVR));
		searchDay(a, 2024, 1, 1);
		TimeBarRangeView bar = a.findViewById(R.id.tbv_time);
		waitUntil("time bar filled", () -> field(bar, "m_listTime") != null && ((List<?>) field(bar, "m_listTime")).size() == 2);
		click(a, R.id.btn_start);
		waitUntil("downloading", () -> (Integer) field(a, "m_s32DownloadStatus") == 1);
		click(a, R.id.btn_start);
		String[] status = a.getResources().getStringArray(R.array.DownReplayStatus);
		TextView per = a.findViewById(R.id.tv_per);
		waitUntil("interrupted", () -> status[3].equals(per.getText().toString()));
		int s32Block = field(a, "m_s32BlockOffset");
		assertTrue(s32Block > 28800 && s32Block < 28860);
		assertEquals(0, files(MaApplication.getLocalVideoPath()).length);
		click(a, R.id.btn_start);
		waitUntil("download finished", () -> status[2].equals(per.getText().toString()));
		assertEquals(1, files(MaApplication.getLocalVideoPath()).length);
	}
}
