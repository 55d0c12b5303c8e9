package com.miviza;

import static org.junit.Assert.*;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.belmemex.MaApplication;
import com.belmemex.R;
import com.view.RealView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 26 and 27: local recordings and snapshots. */
public class LocalFilesTest extends MediaTest {

	/** A file of the given name in a local folder (a recording or a picture the user made earlier). */
	static File put(String strDir, String strName, byte[] data) throws IOException {
		File f = new File(strDir, strName);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(data);
		}
		return f;
	}

	/** Clicks the button of the latest dialog that carries this text. */
	static void dialogButton(int s32Text) {
		Dialog d = ShadowDialog.getLatestDialog();
		for (Button b : find(d.getWindow().getDecorView(), Button.class))
			if (b.getText().toString().equals(str(s32Text))) {
				b.performClick();
				return;
			}
		fail("no button " + str(s32Text));
	}

	/** Job 26: Help's "record video" lists the local recordings; one plays; two are selected and deleted. */
	@Test
	public void localRecordings() throws IOException {
		login();
		String dir = MaApplication.getLocalVideoPath();
		clean(dir);
		File a = put(dir, "20240101080000_A.264", new byte[65536]);
		File b = put(dir, "20240101090000_B.264", new byte[65536]);
		File c = put(dir, "20240101100000_C.264", new byte[65536]);
		MaHelpActivity help = start(MaHelpActivity.class);
		click(help, R.id.layout_record_video);
		Intent it = next(help);
		assertEquals(MaLocalReplayActivity.class.getName(), it.getComponent().getClassName());
		MaLocalReplayActivity l = start(MaLocalReplayActivity.class, it);
		ListView lv = l.findViewById(R.id.lv_local_video);
		assertEquals(3, lv.getAdapter().getCount());
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		RealView rv = field(l, "m_videoView");
		waitUntil("recording plays", () -> rv.isPlay());
		// menu: select items, tick two rows, delete them
		ListView menu = ((com.tech.custom.PopupListView) l.findViewById(R.id.layout_popup)).getListView();
		click(l, R.id.btn_menu);
		menu.performItemClick(null, 0, 0);
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		lv.performItemClick(lv.getAdapter().getView(2, null, lv), 2, 2);
		click(l, R.id.btn_menu);
		menu.performItemClick(null, 3, 3);
		dialogButton(R.string.all_decided);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals(1, files(dir).length);
	}

	/** Job 26, fisheye files: MaLocalFishEyeActivity (started by nothing) plays the file its PATH names; select all, delete. */
	@Test
	public void localFisheyeRecordings() throws IOException {
		login();
		String dir = MaApplication.getLocalVideoPath();
		clean(dir);
		put(dir, "20240101080000_F.264", new byte[65536]);
		put(dir, "20240101090000_F.264", new byte[65536]);
		MaLocalFishEyeActivity l = start(MaLocalFishEyeActivity.class, new Intent().putExtra("PATH", "20240101090000_F.264"));
		com.view.FishView fv = field(l, "m_videoView");
		waitUntil("fisheye file plays", () -> fv.isPlay());
		click(l, R.id.btn_menu);
		ListView menu = ((android.widget.PopupWindow) field(l, "m_popupEdit")).getContentView().findViewById(R.id.popup_edit_area_listview);
		menu.performItemClick(null, 1, 1);
		menu.performItemClick(null, 3, 3);
		dialogButton(R.string.all_decided);
		assertEquals(0, ((ListView) l.findViewById(R.id.lv_local_video)).getAdapter().getCount());
		assertEquals(0, files(dir).length);
	}

	/** Job 27: Help's "shot pictures": gallery, page view delete (returned to the gallery), multi-select delete, switcher delete. */
	@Test
	public void snapshots() throws IOException {
		login();
		String dir = MaApplication.getPicPath();
		clean(dir);
		for (int i = 0; i < 4; i++)
			put(dir, "shot" + i + ".jpg", new byte[64]).setLastModified(1700000000000L + i * 1000);
		MaHelpActivity help = start(MaHelpActivity.class);
		click(help, R.id.layout_shot_pictures);
		Intent it = next(help);
		assertEquals(com.belmemex.MaImageGridViewActivity.class.getName(), it.getComponent().getClassName());
		com.belmemex.MaImageGridViewActivity grid = start(com.belmemex.MaImageGridViewActivity.class, it);
		android.widget.GridView gv = grid.findViewById(R.id.gv_picture);
		assertEquals(4, gv.getAdapter().getCount());
		// a tap opens the page view on that picture (newest first); it deletes the shown one
		gv.performItemClick(null, 1, 1);
		Intent page = parcel(next(grid));
		assertEquals(1, page.getIntExtra("IMAGE_POSITION", -1));
		assertTrue(page.getStringArrayListExtra("IMAGE_PATH").get(1).endsWith("shot2.jpg"));
		com.belmemex.MaImagePageViewActivity pv = start(com.belmemex.MaImagePageViewActivity.class, page);
		click(pv, R.id.btn_menu);
		dialogButton(R.string.all_decided);
		assertFalse(new File(dir, "shot2.jpg").exists());
		click(pv, R.id.btn_back);
		org.robolectric.shadows.ShadowActivity spv = org.robolectric.Shadows.shadowOf(pv);
		org.robolectric.Shadows.shadowOf(grid).receiveResult(page, spv.getResultCode(), parcel(spv.getResultIntent()));
		assertEquals(3, gv.getAdapter().getCount());
		// select mode: mark the newest picture and delete it
		click(grid, R.id.layout_select_item);
		gv.performItemClick(null, 0, 0);
		click(grid, R.id.layout_delete);
		dialogButton(R.string.all_decided);
		assertEquals(2, gv.getAdapter().getCount());
		assertFalse(new File(dir, "shot3.jpg").exists());
		// the switcher (started by nothing) shows the given pictures and deletes the shown one
		java.util.ArrayList<String> paths = new java.util.ArrayList<String>();
		for (int i = 0; i < 2; i++)
			paths.add(new File(dir, "shot" + i + ".jpg").getAbsolutePath());
		com.belmemex.MaImageSwitcherActivity sw = start(com.belmemex.MaImageSwitcherActivity.class,
				new Intent().putStringArrayListExtra("pathes", paths).putExtra("index", 1));
		click(sw, R.id.btn_del);
		dialogButton(R.string.all_decided);
		assertFalse(new File(dir, "shot1.jpg").exists());
		assertEquals(1, files(dir).length);
	}

	/** Delete with nothing marked asks to select one and keeps the files (recordings and pictures). */
	@Test
	public void deleteNeedsSelection() throws IOException {
		login();
		clean(MaApplication.getLocalVideoPath());
		clean(MaApplication.getPicPath());
		put(MaApplication.getLocalVideoPath(), "20240101080000_A.264", new byte[65536]);
		put(MaApplication.getPicPath(), "shot.jpg", new byte[64]);
		MaLocalReplayActivity l = start(MaLocalReplayActivity.class);
		click(l, R.id.btn_menu);
		((com.tech.custom.PopupListView) l.findViewById(R.id.layout_popup)).getListView().performItemClick(null, 3, 3);
		assertEquals(str(R.string.select_one_tips), toast());
		org.robolectric.shadows.ShadowToast.reset();
		com.belmemex.MaImageGridViewActivity grid = start(com.belmemex.MaImageGridViewActivity.class);
		click(grid, R.id.layout_select_item);
		click(grid, R.id.layout_delete);
		assertEquals(str(R.string.select_one_tips), toast());
		assertEquals(1, files(MaApplication.getLocalVideoPath()).length);
		assertEquals(1, files(MaApplication.getPicPath()).length);
	}
}
