/*
 * Drives the sign-in, registration, account-list and quit screens through the JobTest helpers and
 * checks the refusal toasts and the branches each input takes. Several tests change static state
 * on MaApplication (the China switch, the version type, the login flag) before opening a screen or
 * clicking. The order of steps matters: a switch only takes effect for screens opened after it is
 * set. Checks made right after a click need no server round trip. Checks that wait on a server
 * answer go through waitUntil.
 */
package com.miviza;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;

import com.belmemex.MaApplication;
import com.belmemex.MaLoginActivity;
import com.belmemex.MaSplashActivity;
import com.belmemex.R;
import com.database.MaDataBase;
import com.seldeto.api.World;
import com.tech.struct.StructAccountInfo;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/** Refusals and branches of the sign-in and account screens. */
public class SignInRulesTest extends JobTest {

	/**
	 * Opens the splash, takes the intent it started and opens that activity, so the result is
	 * whatever screen the splash leads to in the current state.
	 */
	static Activity loginScreen() throws Exception {
		return open(next(open(new Intent(RuntimeEnvironment.getApplication(), MaSplashActivity.class))));
	}

	/** Phone registration (the China switch): empty name, unequal passwords, a wrong code and a taken name are refused. */
	@Test
	public void registerRefusals() throws Exception {
		// Mail registration comes first, with the China switch still at its starting value.
		Activity login = loginScreen();
		click(login, R.id.btn_reg);
		Activity mail = open(next(login));
		type(mail, R.id.edt_name, "demo");
		type(mail, R.id.edt_pwd, "x1");
		click(mail, R.id.btn_register);
		// A name the server already knows is refused, and the registration screen stays open so
		// the user can change the name.
		waitUntil("taken", () -> "The account already exists".equals(toast()));
		assertFalse(mail.isFinishing());

		// With the switch on, the same register button now leads to the phone registration screen.
		MaApplication.setIsChina(true);
		click(login, R.id.btn_reg);
		Activity phone = open(next(login));
		assertTrue(phone instanceof MaMultiRegisterPhoneActivity);
		click(phone, R.id.btn_code);
		// The empty name is refused on the spot, without waiting, so the check runs before any
		// code is requested.
		assertEquals("Account cannot be empty", toast());
		type(phone, R.id.edt_name, "13900000001");
		click(phone, R.id.btn_code);
		waitUntil("code", () -> "Verification code sent".equals(toast()));
		// The code is read from the in-memory registration server, keyed by the phone number it
		// was sent to.
		String strCode = World.smsCode("13900000001");
		type(phone, R.id.edt_pwd, "p-1");
		type(phone, R.id.edt_pwdAgain, "p-2");
		type(phone, R.id.edt_code, strCode);
		click(phone, R.id.btn_register);
		// Unequal passwords are refused at once, before the code is checked.
		assertEquals("The passwords do not match", toast());
		type(phone, R.id.edt_pwdAgain, "p-1");
		// Derives a code that always differs from the real one but keeps six digits: 123456
		// becomes 123457, and 999999 becomes 1000000 % 1000000 = 0, printed as 000000.
		type(phone, R.id.edt_code, String.format("%06d", (Integer.parseInt(strCode) + 1) % 1000000));
		click(phone, R.id.btn_register);
		waitUntil("wrong code", () -> "The account already exists".equals(toast()));
		type(phone, R.id.edt_code, strCode);
		click(phone, R.id.btn_register);
		// Only the real code lets the screen finish; the login screen then shows the new number.
		waitUntil("registered", () -> phone.isFinishing());
		back(login, phone);
		assertEquals("13900000001", text(login, R.id.edt_name));
	}

	/** Without a network only admin signs in (offline, from the local table); others and registering are refused. */
	@Test
	public void noNetwork() throws Exception {
		Activity login = loginScreen();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network is removed after the login screen is open, so the check happens on the click
		// and not when the screen starts.
		Shadows.shadowOf(cm).setActiveNetworkInfo(null);
		type(login, R.id.edt_name, "demo");
		type(login, R.id.edt_psw, "demo123");
		click(login, R.id.btn_login);
		assertEquals("No network connection", toast());
		click(login, R.id.btn_reg);
		// With no network, the register button starts no screen at all.
		assertNull(next(login));
		type(login, R.id.edt_name, "admin");
		type(login, R.id.edt_psw, "secret");
		click(login, R.id.btn_login);
		// The admin case is checked through the intent's class name, since the main tabs are never
		// opened here.
		assertTrue(next(login).getComponent().getClassName().endsWith("MaMainTabActivity"));
		assertTrue(MaApplication.isAppLogin());
	}

	/** A remembered account can be deleted from the login screen's account list. */
	@Test
	public void forgetAccount() throws Exception {
		signIn("demo", "demo123");
		// The account stays stored but the login flag is cleared, so the next start shows the
		// login screen and its account list.
		MaApplication.saveIsAppLogin(false);
		Activity login = loginScreen();
		click(login, R.id.iv_spinner);
		ListView lv = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_account);
		// Tapping the delete icon of the first remembered account and confirming with OK starts
		// the removal; waitUntil then polls the account table until it is empty.
		row(lv, 0).findViewById(R.id.iv_delete).performClick();
		press("OK");
		waitUntil("forgotten", () -> new MaDataBase(login).fetchAllAccountData().getCount() == 0);
	}

	/** Single-device login: without an account it asks for one; a wrong device password is refused. */
	@Test
	public void singleDeviceRefusals() throws Exception {
		// Normal version type, with the device login screen opened directly rather than through
		// the splash.
		MaApplication.m_s32VersionType = MaApplication.VERSION_NORMAL;
		Activity login = open(new Intent(RuntimeEnvironment.getApplication(), MaLoginActivity.class));
		click(login, R.id.btn_login);
		// No account row exists yet, so the click asks the user to pick one.
		assertEquals("Please select an item", toast());
		StructAccountInfo acc = new StructAccountInfo();
		acc.setAccount("Panel");
		acc.setId("admin");
		acc.setPsw("654321");
		acc.setUid(PANEL);
		acc.setType(4);
		acc.setIp("");
		// The stored password differs from the 123456 that quitOtherScreens signs in with, and the
		// device refuses it.
		new MaDataBase(login).insertAccountData(acc);
		// Resumes the screen after the insert, before clicking login again with the new account.
		resume(login);
		click(login, R.id.btn_login);
		waitUntil("refused", () -> "Login failed".equals(toast()));
		assertNull(next(login));
	}

	/** Quitting elsewhere: admin signs out of the help tab locally; the RSD home quits on a second back; the index menu signs out. */
	@Test
	public void quitOtherScreens() throws Exception {
		Activity help = tab(signIn("admin", ""), "Help");
		click(help, R.id.layout_quit);
		press("OK");
		// Admin was signed in offline, so the quit finishes the help screen at once, with no
		// server round trip to wait for.
		assertTrue(help.isFinishing());
		assertFalse(MaApplication.isAppLogin());

		StructAccountInfo acc = new StructAccountInfo();
		acc.setAccount("Panel");
		acc.setId("admin");
		acc.setPsw("123456");
		acc.setUid(PANEL);
		acc.setIp("");
		acc.setType(4);
		new MaDataBase(help).insertAccountData(acc);
		// Both version types use the same stored account. RSD quits on a second back press, with a
		// toast after the first. Normal signs out through the menu, which starts MaLoginActivity
		// again.
		for (int t : new int[] { MaApplication.VERSION_RSD, MaApplication.VERSION_NORMAL }) {
			MaApplication.m_s32VersionType = t;
			Activity login = open(new Intent(RuntimeEnvironment.getApplication(), MaLoginActivity.class));
			click(login, R.id.btn_login);
			Activity main = follow(login);
			if (t == MaApplication.VERSION_RSD) {
				main.onBackPressed();
				assertEquals("Press back again to exit", toast());
				assertFalse(main.isFinishing());
				main.onBackPressed();
			} else {
				Shadows.shadowOf(main).clickMenuItem(R.id.action_unlogin);
				assertEquals(MaLoginActivity.class.getName(), next(main).getComponent().getClassName());
			}
			assertTrue(main.isFinishing());
		}
	}
}
