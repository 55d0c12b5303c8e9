package com.miviza;

import static org.junit.Assert.*;

import android.app.Activity;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.belmemex.MaApplication;
import com.belmemex.MaSplashActivity;
import com.belmemex.R;
import com.database.MaDataBase;
import com.seldeto.manage.NetManageAll;
import com.tech.struct.StructP2pDevInfo;

import com.seldeto.api.World;

import org.junit.Test;
import org.robolectric.shadows.ShadowApplication;

/** Jobs 1-5 and 8: start, cloud and offline sign-in, register, password recovery, sign out. */
public class SignInJobsTest extends JobTest {

	/** Job 2: refused inputs, then demo signs in; its devices are stored and listed with their state. */
	@Test
	public void cloudSignIn() throws Exception {
		Activity login = open(next(open(new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), MaSplashActivity.class))));
		assertTrue(login instanceof MaMultilLoginActivity);
		type(login, R.id.edt_name, "");
		click(login, R.id.btn_login);
		assertEquals("Account cannot be empty", toast());
		type(login, R.id.edt_name, "demo");
		type(login, R.id.edt_psw, "wrong");
		click(login, R.id.btn_login);
		waitUntil("refusal", () -> "Login failed".equals(toast()));
		assertNull(next(login));
		type(login, R.id.edt_psw, "demo123");
		click(login, R.id.btn_login);
		MaMainTabActivity tabs = (MaMainTabActivity) follow(login);
		assertTrue(MaApplication.isAppLogin());
		assertEquals(5, new MaDataBase(tabs).fetchAllDeviceData().size());
		MaDeviceActivity dev = devices(tabs, 5);
		ListView lv = dev.findViewById(R.id.lv_device);
		assertEquals(6, lv.getAdapter().getCount());
		assertEquals("DVR", text(row(lv, 1), R.id.tv_did));
		assertEquals("Disarmed", text(row(lv, 3), R.id.tv_online));
	}

	/** Job 1: signed in, a new start of the app goes from the splash to the main tabs with the stored devices. */
	@Test
	public void startSignedIn() throws Exception {
		signIn("demo", "demo123");
		freshProcess();
		MaSplashActivity splash = start(MaSplashActivity.class);
		MaMainTabActivity tabs = (MaMainTabActivity) follow(splash);
		devices(tabs, 5);
	}

	/** Job 3: admin with no password signs in offline; the devices come from the local table. */
	@Test
	public void adminSignIn() throws Exception {
		StructP2pDevInfo d = new StructP2pDevInfo();
		d.setDid(IPC);
		d.setUserId("admin");
		d.setPsw("123456");
		new MaDataBase(org.robolectric.RuntimeEnvironment.getApplication()).insertLocalDeviceOneData(d, false);
		MaMainTabActivity tabs = signIn("admin", "");
		devices(tabs, 1);
		assertEquals(IPC, NetManageAll.getSingleton().getP2pDevInfo(0).getDid());
		assertEquals("admin", MaApplication.getLoginAccount());
	}

	/** Job 8: quit from the help tab signs out at the server; the next start offers the remembered account. */
	@Test
	public void signOut() throws Exception {
		MaMainTabActivity tabs = signIn("demo", "demo123");
		Activity help = tab(tabs, "Help");
		click(help, R.id.layout_quit);
		press("OK");
		waitUntil("signed out", () -> help.isFinishing());
		assertFalse(MaApplication.isAppLogin());
		Activity login = open(next(open(new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), MaSplashActivity.class))));
		type(login, R.id.edt_name, "");
		click(login, R.id.iv_spinner);
		PopupWindow pop = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView lv = pop.getContentView().findViewById(R.id.lv_account);
		assertEquals(1, lv.getAdapter().getCount());
		lv.performItemClick(null, 0, 0);
		assertEquals("demo", text(login, R.id.edt_name));
		assertEquals("demo123", text(login, R.id.edt_psw));
	}

	/** Job 4: a new account registered by mail comes back to the login screen and signs in. */
	@Test
	public void register() throws Exception {
		Activity login = open(next(open(new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), MaSplashActivity.class))));
		click(login, R.id.btn_reg);
		Activity reg = open(next(login));
		assertTrue(reg instanceof MaMultiRegisterAccount);
		type(reg, R.id.edt_name, "eve@example.org");
		type(reg, R.id.edt_pwd, "eve-1234");
		click(reg, R.id.btn_register);
		waitUntil("registered", () -> reg.isFinishing());
		back(login, reg);
		assertEquals("eve@example.org", text(login, R.id.edt_name));
		click(login, R.id.btn_login);
		follow(login);
		assertEquals("eve@example.org", MaApplication.getLoginAccount());
	}

	/** Job 5: a mail is sent for a known account; by phone, a code resets the password, which then signs in. */
	@Test
	public void recoverPassword() throws Exception {
		Activity login = open(next(open(new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), MaSplashActivity.class))));
		click(login, R.id.btn_find);
		Activity find = open(next(login));
		type(find, R.id.edt_name, "demo");
		click(find, R.id.btn_sure);
		waitUntil("mail", () -> "An email has been sent to demo".equals(toast()));
		MaApplication.setIsChina(true);
		click(login, R.id.btn_find);
		Activity phone = open(next(login));
		assertTrue(phone instanceof MaMultiFindPwdPhoneActivity);
		type(phone, R.id.edt_name, "13800000000");
		click(phone, R.id.btn_code);
		waitUntil("code", () -> "Verification code sent".equals(toast()));
		type(phone, R.id.edt_code, World.smsCode("13800000000"));
		type(phone, R.id.edt_pwd, "new-pass");
		type(phone, R.id.edt_pwdAgain, "new-pass");
		click(phone, R.id.btn_modify);
		waitUntil("reset", () -> phone.isFinishing());
		back(login, phone);
		assertEquals("new-pass", text(login, R.id.edt_psw));
		click(login, R.id.btn_login);
		follow(login);
		assertEquals("13800000000", MaApplication.getLoginAccount());
	}
}
