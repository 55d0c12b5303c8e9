package com.miviza;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.belmemex.AppTest;
import com.belmemex.MaApplication;
import com.belmemex.R;
import com.seldeto.manage.NetManageAll;
import com.tech.struct.StructP2pDevInfo;

import java.io.File;

/** Base of the video, playback and local-file tests: device login, the device list's row actions, view lookup. */
public abstract class MediaTest extends AppTest {

	/** The offline "admin" login as MaMultilLoginActivity.localLogin does it, for the given devices. */
	public static void login(String... dids) {
		MaApplication.saveLoginAccount("admin");
		NetManageAll nm = NetManageAll.getSingleton();
		nm.clearAllDev();
		nm.init();
		nm.setServer(MaApplication.getP2pAddress());
		nm.startRun();
		for (String did : dids) {
			StructP2pDevInfo info = new StructP2pDevInfo();
			info.setDid(did);
			info.setUserId("admin");
			info.setPsw("123456");
			info.setRunFlag(1);
			nm.addDevInfo(info);
		}
		for (String did : dids)
			waitUntil("login " + did, () -> nm.getP2pDevInfo(did).getRunFlag() == 0);
	}

	/** Clicks the video picture of the device's row in the device list; returns the screen it opens. */
	public static Intent openVideo(String did) {
		MaDeviceActivity list = start(MaDeviceActivity.class);
		ListView lv = list.findViewById(R.id.lv_device);
		int pos = NetManageAll.getSingleton().getP2pDevInfoPosition(did);
		View row = lv.getAdapter().getView(pos + lv.getHeaderViewsCount(), null, lv);
		row.findViewById(R.id.layout_shotScreen).performClick();
		Intent it = next(list);
		assertNotNull(it);
		return it;
	}

	/** Empties a local folder (recordings or pictures) so a test sees only its own files. */
	public static File[] clean(String strDir) {
		File[] files = new File(strDir).listFiles();
		for (File f : files == null ? new File[0] : files)
			f.delete();
		return new File(strDir).listFiles();
	}

	public static File[] files(String strDir) {
		File[] files = new File(strDir).listFiles();
		return files == null ? new File[0] : files;
	}

	public static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	/** A copy of an intent as Android hands it to another activity (through a Parcel), not sharing its extras. */
	public static Intent parcel(Intent it) {
		android.os.Parcel p = android.os.Parcel.obtain();
		it.writeToParcel(p, 0);
		p.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		return copy;
	}
}
