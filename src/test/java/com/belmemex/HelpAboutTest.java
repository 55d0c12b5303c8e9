/*
 * Runs the app's help, version info and update check screens and checks what each one shows or
 * starts. The update check reads the static folder paths of APPUpgradeUtil, which the tests
 * rewrite: external storage in the first test, null in the last. After each test, restoreFolders
 * puts back the values captured in the fields and sets the version type to 1.
 */
package com.belmemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.TextView;

import com.tech.util.APPUpgradeUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;

/** Job 76: help entries, version info, and the update check of MaAboutActivity (from the RSD settings) against the local upgrade server. */
public class HelpAboutTest extends SignedInTest {
	/**
	 * JUnit builds a new instance for each test, so these fields hold the paths as they were
	 * before that test changed them.
	 */
	private final String m_strFolder = APPUpgradeUtil.PROJECT_FOLDER_PATH, m_strApk = APPUpgradeUtil.APK_FILE_PATH;

	@After
	public void restoreFolders() {
		APPUpgradeUtil.PROJECT_FOLDER_PATH = m_strFolder;
		APPUpgradeUtil.APK_FILE_PATH = m_strApk;
		MaApplication.m_s32VersionType = 1;
	}

	@Test
	public void aboutOffersTheNewVersionOrSaysThereIsNone() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		APPUpgradeUtil.PROJECT_FOLDER_PATH = Environment.getExternalStorageDirectory() + "/smartmonitor/";
		APPUpgradeUtil.APK_FILE_PATH = APPUpgradeUtil.PROJECT_FOLDER_PATH + "download/";
		// Version type 3 (RSD): the settings screen's version row opens the About screen.
		MaApplication.m_s32VersionType = 3;
		com.brarevo.activity.MaSettingRsdActivity rsd = start(com.brarevo.activity.MaSettingRsdActivity.class);
		click(rsd, R.id.layout_version);
		MaAboutActivity about = follow(rsd, MaAboutActivity.class);
		assertEquals("1.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());

		// The server's version file names version code 2, the app is 1: the new version is offered and,
		// confirmed, downloaded and handed to the installer.
		click(about, R.id.btn_update);
		Dialog dialog = waitDialog(null);
		assertTrue(texts(dialog).contains(about.getString(R.string.soft_update_info)));
		clickText(dialog.getWindow().getDecorView(), about.getString(R.string.all_sure));
		// peekNextStartedActivity leaves the intent queued, so next below still gets it.
		waitUntil("the installer", () -> Shadows.shadowOf(about).peekNextStartedActivity() != null);
		Intent install = next(about);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The APK is read from the path in the installer intent's data URI, so the download must
		// have written it there.
		File apk = new File(install.getData().getPath());
		assertTrue(new String(Files.readAllBytes(apk.toPath())).startsWith("Stand-in of the new version APK"));

		// Installed version 2: no newer version.
		Shadows.shadowOf(about.getPackageManager()).getInternalMutablePackageInfo(about.getPackageName()).versionCode = 2;
		click(about, R.id.btn_update);
		dialog = waitDialog(dialog);
		assertTrue(texts(dialog).contains(about.getString(R.string.soft_update_no)));
		// The no-update answer carries no cancel button.
		assertFalse(texts(dialog).contains(about.getString(R.string.all_cancel)));
	}

	@Test
	public void helpEntriesAndVersionInfo() {
		com.miviza.MaHelpActivity help = start(com.miviza.MaHelpActivity.class);
		int[] ids = { R.id.layout_record_video, R.id.layout_shot_pictures, R.id.layout_push_switch, R.id.layout_about };
		Class<?>[] screens = { com.miviza.MaLocalReplayActivity.class, MaImageGridViewActivity.class, MaAlarmSwitchActivity.class,
				MaVersionInfoActivity.class };
		// Each click starts one screen and next takes it off the queue, so ids[i] is checked
		// against screens[i] alone.
		for (int i = 0; i < ids.length; i++) {
			click(help, ids[i]);
			assertEquals(screens[i].getName(), next(help).getComponent().getClassName());
		}
		// Saved before the screen starts, so the long-press dialog can show it.
		MaApplication.saveUuid("uuid-1");
		MaVersionInfoActivity info = start(MaVersionInfoActivity.class);
		assertEquals(info.getString(R.string.update_version) + "1.0",
				((TextView) info.findViewById(R.id.tv_version_info)).getText().toString());
		info.findViewById(R.id.iv_logo).performLongClick();
		assertTrue(texts(waitDialog(null)).contains("UUID:uuid-1\n" + info.getString(R.string.all_certificate_No) + MaApplication.getPem()));
	}

	@Test
	public void withoutSdCardTheCheckOnlySaysSo() {
		// A null folder path makes the check report a missing SD card by toast and open no dialog.
		APPUpgradeUtil.PROJECT_FOLDER_PATH = null;
		MaAboutActivity about = start(MaAboutActivity.class);
		click(about, R.id.btn_update);
		settle(300);
		assertEquals(about.getString(R.string.sd_card_not_exist), toast());
		assertEquals(null, org.robolectric.shadows.ShadowDialog.getLatestDialog());
	}
}
