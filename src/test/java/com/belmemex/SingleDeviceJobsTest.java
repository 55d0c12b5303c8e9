/*
 * Walks the single-device sign-in from the splash screen. An account for PANEL is saved through
 * the account screens, and the login screen is shown again to pick it up. Then, for each version
 * type in turn, the test signs in and checks which main screen is started, along with the
 * manager's device type and the signed-in device id. It ends with a sign-in from a scheme URI. The
 * static MaApplication.m_s32VersionType is shared state that each step sets before it opens a
 * screen, so the order of the steps matters.
 */
package com.belmemex;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.control.MaMainSlideMenuActivity;
import com.miviza.JobTest;
import com.seldeto.manage.NetManageAll;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Jobs 6 and 7: single-device sign-in (version types 0, 2, 3, 4) and its stored device accounts. */
public class SingleDeviceJobsTest extends JobTest {

	/**
	 * Idles the main looper for 1.2 s so the splash screen's delayed start has run, then opens
	 * whatever activity the splash started. It is static and package-visible so other tests here
	 * can reach the login screen the same way.
	 */
	static Activity splashToLogin() throws Exception {
		Activity splash = open(new Intent(RuntimeEnvironment.getApplication(), MaSplashActivity.class));
		ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS);
		return open(next(splash));
	}

	/** Job 6: an account made on the account screens signs in to its device; each version type opens its main screen. */
	@Test
	public void singleDeviceSignIn() throws Exception {
		// Set before the splash opens; the next assertion checks that under this type the splash
		// leads to MaLoginActivity.
		MaApplication.m_s32VersionType = MaApplication.VERSION_NORMAL;
		Activity login = splashToLogin();
		assertTrue(login instanceof MaLoginActivity);
		click(login, R.id.btn_account);
		Activity accounts = open(next(login));
		click(accounts, R.id.btn_create);
		Activity create = open(next(accounts));
		type(create, R.id.edt_account, "Home panel");
		type(create, R.id.edt_id, "admin");
		type(create, R.id.edt_psw, "123456");
		type(create, R.id.edt_uid, PANEL);
		click(create, R.id.btn_save);
		assertTrue(create.isFinishing());
		// Brings the login screen back to the front so it shows the account just saved; the loop's
		// first pass asserts that text on this same screen.
		resume(login);
		// Indexed by version type. Slot 1 is null because the loop never uses type 1, and type 4
		// expects the same screen as type 0.
		Class<?>[] main = { MaIndexActivity.class, null, MaIndexVideoActivity.class, MaMainSlideMenuActivity.class, MaIndexActivity.class };
		for (int t : new int[] { 0, 2, 3, 4 }) {
			MaApplication.m_s32VersionType = t;
			// Type 0 reuses the resumed screen; every other type opens a fresh login screen, so it
			// is created under the type just set.
			Activity l = t == 0 ? login : open(new Intent(RuntimeEnvironment.getApplication(), MaLoginActivity.class));
			assertEquals("Home panel", text(l, R.id.tv_userId));
			click(l, R.id.btn_login);
			// A one-element array lets the lambda below keep the intent it found.
			Intent[] it = new Intent[1];
			waitUntil("main screen of type " + t, () -> (it[0] = next(l)) != null);
			assertEquals(main[t].getName(), it[0].getComponent().getClassName());
			assertEquals(2, NetManageAll.getSingleton().getDevType());
			assertEquals(PANEL, MaApplication.getLoginDid());
		}
		MaApplication.m_s32VersionType = MaApplication.VERSION_KOREA;
		// With the Korea type set, an intent with the scheme action and action=auto in its URI
		// must sign in without any click.
		Activity auto = open(new Intent("com.belmemex.schemeurl.MaLoginActivity", Uri.parse("smartmonitor://com.belmemex.MaLoginActivity?action=auto&isAlarm=true")));
		Intent[] it = new Intent[1];
		waitUntil("automatic sign-in", () -> (it[0] = next(auto)) != null);
		assertEquals(MaIndexVideoActivity.class.getName(), it[0].getComponent().getClassName());
		// The default of 0 means a missing extra fails this check as well as a wrong one.
		assertEquals(2, it[0].getIntExtra("PUSH_LOGIN_TYPE", 0));
	}
}
