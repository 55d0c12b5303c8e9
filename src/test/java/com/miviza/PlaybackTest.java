package com.miviza;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.widget.NumberPicker;

import com.belmemex.R;
import com.tech.struct.StructReplayTimeLine;
import com.view.RealView;
import com.view.TimeBarScaleView;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 24 and 25 and the list playback screen: remote recordings from the device. */
public class PlaybackTest extends MediaTest {

	/** The search dialog of a playback screen: picks a day and confirms. */
	static void searchDay(android.app.Activity a, int y, int m, int d) {
		click(a, R.id.btn_menu);
		Dialog dlg = ShadowDialog.getLatestDialog();
		List<NumberPicker> wheels = find(dlg.getWindow().getDecorView(), NumberPicker.class);
		wheels.get(0).setValue(y);
		wheels.get(1).setValue(m);
		wheels.get(2).setValue(d);
		dlg.findViewById(R.id.btn_ok).performClick();
	}

	/** Job 24: playback by time line from the DVR's video screen. */
	@Test
	public void playbackByTimeLine() {
		login(DVR);
		MaVideoManageMultiDevActivity live = start(MaVideoManageMultiDevActivity.class, openVideo(DVR));
		click(live, R.id.btn_menu);
		Intent it = next(live);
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
}
