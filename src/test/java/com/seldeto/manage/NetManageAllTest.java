/*
 * Runs NetManageAll against the in-memory devices and registration server, as the app's own
 * screens would use it. Covers five cases: device login from a deep link, an arm command reaching
 * the device list, a set followed by a get, a log read in pages, and the server's password check.
 * Requests go out through NetManageAll. Replies come back as messages to a Handler, so each check
 * waits with waitUntil.
 */
package com.seldeto.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.belmemex.MaApplication;
import com.belmemex.MaIndexActivity;
import com.belmemex.MaLoginActivity;
import com.belmemex.OnlineDevTest;
import com.belmemex.R;
import com.miviza.MaDeviceActivity;
import com.seldeto.api.World;
import com.tech.struct.StructDocument;
import com.tech.xml.XmlDevice;

import java.util.HashMap;

import org.junit.Test;

/** The NetCore stand-in as the app's own NetManageAll uses it. */
public class NetManageAllTest extends OnlineDevTest {

	@Test
	public void deviceLoginFillsLoginInfo() {
		// Version type 0 and the stored account preferences prepare the single-device auto login
		// to pick the fisheye device.
		MaApplication.m_s32VersionType = 0;
		MaApplication.m_indexActivityContext = null;
		MaApplication.getContext().getSharedPreferences(MaApplication.getPreferencesName(), Context.MODE_PRIVATE).edit()
				.putString("MA_ACCOUNT_NAME", "fisheye").putString("MA_ACCOUNT_IP", "").putString("MA_ACCOUNT_ID", "admin")
				.putString("MA_ACCOUNT_PWD", "123456").putInt("MA_ACCOUNT_TYPE", 2).putString("MA_ACCOUNT_UID", FISH).commit();
		// Clears the cached login info to -1, so the wait below can only pass once a new login
		// reply has filled it.
		NetManageAll.getSingleton().setLoginInfo(-1, -1, -1, -1, -1);
		// The deep link with action=auto makes the login screen sign in by itself, with no click.
		MaLoginActivity a = start(MaLoginActivity.class, new Intent(Intent.ACTION_VIEW,
				Uri.parse("smartmonitor://com.belmemex.MaLoginActivity?action=auto")));
		waitUntil("login", () -> NetManageAll.getSingleton().getDevType() == 4);
		assertEquals(1, NetManageAll.getSingleton().getCh());
		assertEquals(1, NetManageAll.getSingleton().getDevStatus());
		assertEquals(1, NetManageAll.getSingleton().getVideoStatus());
		assertEquals(MaIndexActivity.class.getName(), next(a).getComponent().getClassName());
		assertEquals(FISH, MaApplication.getLoginDid());
	}

	@Test
	public void armChangesStatusInDeviceList() {
		online();
		MaDeviceActivity a = start(MaDeviceActivity.class);
		ListView lv = (ListView) a.findViewById(R.id.lv_device);
		// The row is looked up by the device's position in NetManageAll. The wrapped adapter is
		// read because the list's own adapter also counts header rows.
		int pos = NetManageAll.getSingleton().getP2pDevInfoPosition(PANEL);
		assertTrue(texts(((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getView(pos, null, lv)).contains("Disarmed"));
		HashMap<String, String> map = new HashMap<String, String>();
		// Status 0 is the arm state, as World.keypad numbers the states.
		map.put("DevStatus", "TYP,ARM|0");
		// what MaDeviceActivity sends from its arm menu, to its own handler
		NetManageAll.getSingleton().ReqSimpleSet(NetManageAll.getSingleton().m_handler, PANEL, "Client", "SetAlarmStatus",
				map, new String[] { "DevStatus" });
		waitUntil("armed in the list", () -> texts(((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter()
				.getView(pos, null, lv)).contains("Armed|"));
		// The cached device info is updated too, not only the row's text.
		assertEquals(0, NetManageAll.getSingleton().getP2pDevInfo(PANEL).getDevStatus());
	}

	@Test
	public void setThenGetReturnsNewValue() {
		online(PANEL);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Name", XmlDevice.setStrXmlValue("Hall panel"));
		// An Err of "00" is the success answer; any other value would fail the round trip.
		assertEquals("00", val(ask(PANEL, "Client", "SetDevName", map, "Name"), "Err"));
		HashMap<String, String> r = ask(PANEL, "Client", "GetDevName", null, "Name");
		assertEquals("00", val(r, "Err"));
		assertEquals("Hall panel", XmlDevice.getStrResult(r.get("Name")));
	}

	@Test
	public void pagedListArrivesInPages() {
		online(PANEL);
		// Twelve alarms give twelve log entries, which is more than one page holds.
		for (int i = 0; i < 12; i++)
			World.alarm(PANEL, "1130", 1);
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Type", "TYP,ALARM|0");
		map.put("Offset", "S32,0,65535|0");
		HashMap<String, String> r = ask(PANEL, "Client", "GetLog", map, getArray(R.array.GetLogLabel));
		assertEquals("12", val(r, "Total"));
		assertEquals("10", val(r, "Ln"));
		// The first page, from offset 0, reports Total 12 but carries only ten items, L0 to L9.
		assertTrue(r.containsKey("L9") && !r.containsKey("L10"));
		map.clear();
		map.put("Type", "TYP,ALARM|0");
		// Asking again from offset 10 returns the remaining two items, L0 and L1, which adds up to
		// 10 + 2 = 12.
		map.put("Offset", "S32,0,65535|10");
		r = ask(PANEL, "Client", "GetLog", map, getArray(R.array.GetLogLabel));
		assertEquals("10", val(r, "Offset"));
		assertEquals("2", val(r, "Ln"));
		assertTrue(r.containsKey("L1") && !r.containsKey("L2"));
	}

	@Test
	public void serverLoginChecksPassword() {
		online(PANEL);
		assertEquals("00", regLogin("demo", "demo123"));
		assertEquals("01", regLogin("demo", "wrong"));
		// A wrong password and an unknown account get the same "01" answer.
		assertEquals("01", regLogin("nobody", "demo123"));
	}

	private static String[] getArray(int id) {
		return MaApplication.getContext().getResources().getStringArray(id);
	}

	/** Reg/Login as MaMultilLoginActivity builds it; the Err the registration server answers. */
	private static String regLogin(String strAccount, String strPsw) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Account", XmlDevice.setStrXmlValue(strAccount));
		// The password is encoded with setPwdXmlValue, while the other fields are encoded as plain
		// strings.
		map.put("Psw", XmlDevice.setPwdXmlValue(strPsw));
		map.put("Type", XmlDevice.setStrXmlValue("android"));
		final StructDocument[] reply = new StructDocument[1];
		// The handler keeps only the Login reply on message 4660 and consumes every other message
		// it gets.
		Handler h = new Handler(Looper.getMainLooper(), msg -> {
			if (msg.what == 4660 && "Login".equals(((StructDocument) msg.obj).getLabel()))
				reply[0] = (StructDocument) msg.obj;
			return true;
		});
		// Builds the Reg/Login document in the field order of LoginServerLabel and sends it to the
		// server as bytes.
		NetManageAll.getSingleton().reqServerXml(h, XmlDevice.documentToBytes(
				XmlDevice.createThreeNodeWithPara("Reg", "Login", map, R.array.LoginServerLabel)));
		waitUntil("Reg/Login", () -> reply[0] != null);
		return XmlDevice.getLabelResult(XmlDevice.parseThird(reply[0].getDocument()).get("Err"));
	}
}
