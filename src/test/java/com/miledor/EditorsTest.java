/*
 * Drives the wireless, sub-function and preference settings screens, and three value editors,
 * through the helpers of OnlineDevTest. Each test starts a screen with start and acts on it with
 * tap or click. It then checks the result through next, which gives the activity the screen
 * launched, or through the result intent and the last toast. The first test checks that each menu
 * row launches the expected screen. The second checks that each editor refuses bad input and
 * returns its value and the caller's POSITION.
 */
package com.miledor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.belmemex.MaApplication;
import com.belmemex.MaPreferencesActivity;
import com.belmemex.OnlineDevTest;
import com.belmemex.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;

/** The editors and menus that the settings screens start, or nothing starts: each opens and does its job. */
public class EditorsTest extends OnlineDevTest {

	@Test
	public void menusOpenTheirScreens() {
		online(PANEL);
		SettingWirelessActivity w = start(SettingWirelessActivity.class);
		tap((ListView) w.findViewById(R.id.lv_setting_system), 0);
		// Only the launched component's class name is compared; extras on the launched intent are
		// not checked here.
		assertEquals(SettingWirelessDeviceStatusActivity.class.getName(), next(w).getComponent().getClassName());
		SettingSubFunctionActivity s = start(SettingSubFunctionActivity.class);
		ListView lv = (ListView) s.findViewById(R.id.lv_setting_system);
		// The array order is the row order of the sub-function list: row i must launch cls[i], so
		// adding or moving a row means changing this array to match.
		Class<?>[] cls = { SettingTimeActivity.class, SettingPasswordActivity.class, SettingDefaultFactoryActivity.class,
				SettingTestFunctionActivity.class, SettingAboutVersionActivity.class };
		for (int i = 0; i < cls.length; i++) {
			tap(lv, i);
			// next(s) is read right after each tap, so each comparison sees the screen launched by
			// that tap only.
			assertEquals(cls[i].getName(), next(s).getComponent().getClassName());
		}
		MaPreferencesActivity p = start(MaPreferencesActivity.class);
		// The preference screen must keep its values in the shared preferences file named
		// "com.smart", not the default one.
		assertEquals("com.smart", p.getPreferenceManager().getSharedPreferencesName());
	}

	@Test
	public void simpleEditorsCheckAndReturnTheirValue() {
		online(PANEL);
		SimpleEditActivity e = start(SimpleEditActivity.class, new Intent().putExtra("TITLE", "Server").putExtra("POSITION", 3)
				.putExtra("TXTCONTENT", "").putExtra("INPUT_REG_TYPE", 1));
		((EditText) e.findViewById(R.id.edt_content)).setText("10.0.0");
		click(e, R.id.btn_save);
		// A refused value leaves the editor open and only shows the format error toast.
		assertFalse(e.isFinishing());
		assertEquals(e.getString(R.string.all_set_format_err), toast());
		((EditText) e.findViewById(R.id.edt_content)).setText("10.0.0.2");
		click(e, R.id.btn_save);
		assertTrue(e.isFinishing());
		// Once the editor finishes, the accepted text comes back as CONTENT beside the echoed
		// POSITION.
		Intent r = Shadows.shadowOf(e).getResultIntent();
		assertEquals("10.0.0.2", r.getStringExtra("CONTENT"));
		assertEquals(3, r.getIntExtra("POSITION", -1));
		// the time wheel: 07:05 picked
		SimpleTimeWheelActivity t = start(SimpleTimeWheelActivity.class, new Intent().putExtra("POSITION", 1));
		// The time wheel lives in a dialog, so its pickers and OK button are looked up in the
		// latest dialog rather than in the activity.
		Dialog d = ShadowDialog.getLatestDialog();
		((NumberPicker) d.findViewById(R.id.hour)).setValue(7);
		((NumberPicker) d.findViewById(R.id.min)).setValue(5);
		d.findViewById(R.id.btn_ok).performClick();
		assertTrue(t.isFinishing());
		// Hour 7 and minute 5 come back zero-padded as "07:05".
		assertEquals("07:05", Shadows.shadowOf(t).getResultIntent().getStringExtra("CONTENT"));
		// the phone's Wi-Fi networks for an SSID field
		Shadows.shadowOf((WifiManager) MaApplication.getContext().getSystemService(Context.WIFI_SERVICE)).setScanResults(
				Arrays.asList(ShadowScanResult.newInstance("HomeNet", "00:11:22:33:44:55", "[WPA2-PSK]", -50, 2412),
						ShadowScanResult.newInstance("Office", "00:11:22:33:44:56", "[WPA-PSK]", -70, 2437)));
		// PARA holds a type and a declared length before the bar and the current value after it.
		MaSearchWifiSsidActivity s = start(MaSearchWifiSsidActivity.class, new Intent().putExtra("PARA", "STR,32|HomeNet"));
		ListView lv = (ListView) s.findViewById(R.id.lv_setting_system);
		assertEquals("HomeNet,Office", titles(lv));
		tap(lv, 1);
		// The two extras differ in length: PARA_SAVE carries the picked name's own length, 6 for
		// "Office", while PARA keeps the field's declared 32.
		assertEquals("STR,6|Office", Shadows.shadowOf(s).getResultIntent().getStringExtra("PARA_SAVE"));
		assertEquals("STR,32|Office", Shadows.shadowOf(s).getResultIntent().getStringExtra("PARA"));
	}
}
