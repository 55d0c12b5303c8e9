package com.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.belmemex.MaDeviceConfigActivity;
import com.belmemex.R;
import com.seldeto.api.World;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

/** Jobs 47 to 53: the control screens of the panel's smart devices, opened from the device list's smart screen. */
public class DeviceScreenTest extends SmartTest {
	private MaDeviceConfigActivity m_list;

	/** Opens the control screen of a device of the panel, as a tap on its icon in the smart device list does. */
	private <T extends Activity> T open(Class<T> cls, String name) {
		if (m_list == null) {
			login(PANEL);
			m_list = start(MaDeviceConfigActivity.class, did(PANEL));
		}
		ListView lv = m_list.findViewById(R.id.lv_device);
		waitUntil("device " + name, () -> dev(lv, name) != null);
		dev(lv, name).findViewById(R.id.layout_icon).performClick();
		T a = follow(m_list, cls);
		settle(300);
		return a;
	}

	/** The state point 0 of device s32DevNo holds now. */
	private static String point(int s32DevNo) {
		return World.state(PANEL, "Home/DevList/DevNo=" + s32DevNo + "/S0");
	}

	private static void waitState(int s32DevNo, String part) {
		waitUntil("device " + s32DevNo + " holds " + part + " (" + point(s32DevNo) + ")", () -> point(s32DevNo).contains(part));
	}

	/** A tap on a custom view laid out at 400 x 400. */
	private static void touch(View v, float x, float y) {
		v.layout(0, 0, 400, 400);
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
	}

	private static View child(ViewGroup g, Class<?> cls) {
		for (int i = 0; i < g.getChildCount(); i++)
			if (cls.isInstance(g.getChildAt(i)))
				return g.getChildAt(i);
		return null;
	}

	/** Job 47: a colour lamp switched on, dimmed and coloured; a tunable white lamp set to a colour temperature. */
	@Test
	public void lights() {
		MaDevLedActivity led = open(MaDevLedActivity.class, "LED lamp");
		click(led, R.id.btn_open);
		waitState(5, "<OnOffStatus>S32,0,2|1</OnOffStatus>");
		((SeekBar) led.findViewById(R.id.sb_light)).setProgress(60);
		touch(child(led.findViewById(R.id.ll_layout), com.view.HSVColorWheel.class), 392, 200);
		waitState(5, "<moveToLevel>S32,0,255|153</moveToLevel>");
		waitState(5, "<Hue>S32,0,255|0</Hue><Saturation>S32,0,255|255</Saturation>");
		click(led, R.id.btn_close);
		waitState(5, "<OnOffStatus>S32,0,2|2</OnOffStatus>");

		MaDevColorTempLedActivity warm = open(MaDevColorTempLedActivity.class, "Warm lamp");
		click(warm, R.id.btn_open);
		waitState(6, "<OnOffStatus>S32,0,2|1</OnOffStatus>");
		touch(child(warm.findViewById(R.id.ll_layout), com.view.ColorWarmView.class), 8, 200);
		waitState(6, "<ColorTemp>S32,0,65535|370</ColorTemp>");
		// two brightness steps at once: the second, inside the 50 ms window, is sent when it ends
		SeekBar bar = (SeekBar) warm.findViewById(R.id.sb_light);
		bar.setProgress(20);
		bar.setProgress(60);
		waitState(6, "<moveToLevel>S32,0,255|153</moveToLevel>");
	}

	/** Job 48: the curtain opened; the device reports it open, which a new curtain screen shows. */
	@Test
	public void curtain() {
		MaDevCurtainActivity c = open(MaDevCurtainActivity.class, "Curtain");
		noToast();
		click(c, R.id.btn_open);
		toastIs("Operation succeeded");
		waitState(2, "<Fun>STR,12|curtain_open</Fun>");
		click(c, R.id.btn_back);
		c = open(MaDevCurtainActivity.class, "Curtain");
		Object view = ReflectionHelpers.getField(c, "m_innerCurtainView");
		waitUntil("curtain shown open", () -> (Integer) ReflectionHelpers.getField(view, "m_s32Percent") == 20);
	}

	/** Job 49: the door lock opened with its password; a wrong password is refused by the device and the door stays open. */
	@Test
	public void doorLock() {
		MaDevDoorActivity d = open(MaDevDoorActivity.class, "Door lock");
		assertEquals(Boolean.FALSE, ReflectionHelpers.getField(d, "m_bIsOpen"));
		noToast();
		click(d, R.id.btn_open);
		answer(null, "OK");
		toastIs("Operation succeeded");
		waitState(3, "<LockStatus>S32,0,1|1</LockStatus>");
		assertEquals(Boolean.TRUE, ReflectionHelpers.getField(d, "m_bIsOpen"));
		noToast();
		click(d, R.id.btn_close);
		answer("654321", "OK");
		toastIs("Operation failed");
		assertTrue(point(3).contains("<LockStatus>S32,0,1|1</LockStatus>"));
		assertEquals(Boolean.TRUE, ReflectionHelpers.getField(d, "m_bIsOpen"));
		// The door button on the open door: a cancelled password dialog leaves the direction, so it closes.
		click(d, R.id.btn_door);
		answer(null, "Cancel");
		click(d, R.id.btn_door);
		answer(null, "OK");
		waitState(3, "<LockStatus>S32,0,1|0</LockStatus>");
	}

	/** Job 50: the gas detector's status and temperature; a self test and monitoring off, each read back from the device. */
	@Test
	public void gas() {
		MaDevGasActivity g = open(MaDevGasActivity.class, "Gas");
		TextView tvStatus = g.findViewById(R.id.tv_gas_status), tvNow = g.findViewById(R.id.tv_current_status);
		waitUntil("status", () -> tvStatus.getText().toString().equals("Status:Normal, Temperature:26"));
		noToast();
		click(g, R.id.btn_on);
		toastIs("Operation succeeded");
		click(g, R.id.view_circle);
		waitUntil("alarm shown", () -> tvNow.getText().toString().equals("Gas alarm"));
		click(g, R.id.btn_off);
		click(g, R.id.btn_refresh);
		waitUntil("monitoring off shown", () -> tvNow.getText().toString().equals("Monitoring off"));
		assertTrue(point(7).contains("<StatusInt>S32,0,65535|3</StatusInt><GasStatus>S32,0,1|1</GasStatus>"));
	}

	/**
	 * Job 51 (RSD home, Bedroom): a gang of the three-gang wall switch turned on from its row, the row then showing
	 * what the device reports; the thermometer's screen showing the temperature the device reads.
	 */
	@Test
	public void switchesAndTemperature() {
		rsd();
		MaMainSlideMenuActivity m = start(MaMainSlideMenuActivity.class);
		View f = m.getSupportFragmentManager().getFragments().get(1).getView();
		AdapterView<?> areas = f.findViewById(R.id.gv_area), devs = f.findViewById(R.id.area_frame_listView);
		waitUntil("areas", () -> pos(areas, R.id.item_name, "Bedroom", false) >= 0);
		itemClick(areas, pos(areas, R.id.item_name, "Bedroom", false));
		waitUntil("wall switch", () -> dev(devs, "Wall switch") != null);
		dev(devs, "Wall switch").findViewById(R.id.layout_icon).performClick();
		ViewGroup gangs = dev(devs, "Wall switch").findViewById(R.id.layout_dev_ctrl);
		noToast();
		itemClick((AdapterView<?>) gangs.getChildAt(0), 1);
		toastIs("Operation succeeded");
		assertTrue(World.state(PANEL, "Home/DevList/DevNo=13/S1").contains("<OnOffStatus>S32,0,2|1</OnOffStatus>"));
		int s32Row = pos(devs, R.id.tv_name, "Wall switch", true);
		waitUntil("gang 2 shown on", () -> ((java.util.List<java.util.HashMap<String, String>>) ((com.tech.struct.StructDeviceClassify) devs
				.getAdapter().getItem(s32Row)).getDevMap().get("Sn")).get(1).get("OnOffStatus").endsWith("|1"));

		dev(devs, "Thermometer").findViewById(R.id.layout_icon).performClick();
		MaDevTempActivity t = follow(m, MaDevTempActivity.class);
		TextView tv = t.findViewById(R.id.tv_status);
		waitUntil("temperature", () -> tv.getText().toString().equals("Current temperature: 23.50 °C"));
	}

	/** Job 52: the wireless siren sounded and silenced. */
	@Test
	public void wirelessSiren() {
		MaDevWirelessAlarmActivity s = open(MaDevWirelessAlarmActivity.class, "Siren");
		TextView tv = s.findViewById(R.id.tv_current_status);
		waitUntil("status read", () -> tv.getText().toString().equals("Update succeeded"));
		noToast();
		click(s, R.id.btn_silence);
		toastIs("Operation succeeded");
		waitState(8, "<WarmStatus>S32,0,2|2</WarmStatus>");
		click(s, R.id.btn_alarm);
		waitState(8, "<WarmStatus>S32,0,2|1</WarmStatus>");
	}

	/**
	 * Job 53: TV remote keys (a learned key sent; an unlearned one learned, tested and saved, then sent), the air
	 * conditioner's power key, and a TV remote added on the IR blaster from the RSD home's remote list.
	 */
	@Test
	public void irRemotes() {
		MaDevRemoteTvActivity tv = open(MaDevRemoteTvActivity.class, "TV");
		noToast();
		click(tv, R.id.ch_add);
		toastIs("Operation succeeded");
		noToast();
		click(tv, R.id.vol_add);
		waitUntil("not learned", () -> dialog().isShowing() && texts(dialog().getWindow().getDecorView()).contains("not been learned"));
		answer(null, "OK");
		waitUntil("test tip", () -> dialog().isShowing() && texts(dialog().getWindow().getDecorView()).contains("Test"));
		answer(null, "OK");
		waitUntil("save tip", () -> dialog().isShowing() && texts(dialog().getWindow().getDecorView()).contains("Save"));
		answer(null, "OK");
		toastIs("Operation succeeded");
		waitState(9, "<Keys>STR,3|0,1</Keys>");
		noToast();
		click(tv, R.id.vol_add);
		toastIs("Operation succeeded");

		MaDevRmAirConditioningAcitvity ac = open(MaDevRmAirConditioningAcitvity.class, "Air conditioner");
		noToast();
		click(ac, R.id.power);
		toastIs("Operation succeeded");
		waitState(10, "<StatusInt>S32,0,65535|1</StatusInt>");

		rsd();
		MaMainSlideMenuActivity m = start(MaMainSlideMenuActivity.class);
		View f = m.getSupportFragmentManager().getFragments().get(1).getView();
		waitUntil("devices", () -> dev((AdapterView<?>) f.findViewById(R.id.area_frame_listView), "TV") != null);
		f.findViewById(R.id.area_frame_menu_edit_btn).performClick();
		itemClick((AdapterView<?>) popup().findViewById(R.id.popup_edit_area_listview), 2);
		MaDevIRListActivity ir = follow(m, MaDevIRListActivity.class);
		ListView lv = ir.findViewById(R.id.listview);
		itemClick(lv, pos(lv, "IR blaster"));
		MaDevRemoteSecletTypeActivity type = follow(ir, MaDevRemoteSecletTypeActivity.class);
		noToast();
		itemClick((AdapterView<?>) type.findViewById(R.id.gv_dev), 0);
		toastIs("Operation succeeded");
		String state = World.state(PANEL, "Home/DevList/DevNo=14");
		assertTrue(state, state.contains("<IrDevNo>S32,0,65535|11</IrDevNo>") && state.contains("<DevType>TYP,IR_REMOTE|24</DevType>"));
	}
}
