package com.belmemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.control.MaAlarmControlActivity;
import com.miviza.MaDeviceActivity;
import com.seldeto.api.World;
import com.seldeto.manage.NetManageAll;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 28–29: arm, disarm, stay and clear from the device list and the single-device home screens. */
public class PanelArmTest extends PanelBase {
	static final String STATUS = "Client/CurrentStatus/DevStatus";

	/** Job 28: the device list's circle menu (version type 1) sends SetAlarmStatus; the row shows the new state. */
	@Test
	public void deviceListCircleMenuArmsAndDisarms() {
		online(1);
		MaDeviceActivity a = start(MaDeviceActivity.class);
		ListView lv = (ListView) a.findViewById(R.id.lv_device);
		int pos = lv.getHeaderViewsCount() + NetManageAll.getSingleton().getP2pDevInfoPosition(PANEL);
		assertTrue(row(lv, pos), row(lv, pos).contains(str(R.string.all_system_disarm)));
		String[] menu = { "1", "3", "2", "0" };
		for (int i : new int[] { 3, 2, 0 }) {
			lv.getAdapter().getView(pos, null, lv).findViewById(R.id.btn_arm).performClick();
			ViewGroup circle = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.id_menulayout);
			circle.getChildAt(1 + i).performClick();
			expect(STATUS, menu[i]);
			int s32Text = i == 3 ? R.string.all_system_arm : i == 2 ? R.string.all_system_stay : R.string.all_system_disarm;
			waitUntil("row shows " + str(s32Text), () -> row(lv, pos).contains(str(s32Text)));
		}
		// The centre of the menu opens the alarm log of that device.
		lv.getAdapter().getView(pos, null, lv).findViewById(R.id.btn_arm).performClick();
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.id_menulayout)).getChildAt(0).performClick();
		assertEquals(PANEL, next(a).getStringExtra("IT_DID"));
	}

	/** Job 29: MaIndexActivity (version type 0) arms, stays and disarms; the status line follows CurrentStatus. */
	@Test
	public void singleDeviceIndexArms() {
		online(0);
		MaIndexActivity a = start(MaIndexActivity.class);
		TextView tv = (TextView) a.findViewById(R.id.tv_status);
		assertTrue(tv.getText().toString().endsWith(str(R.string.all_system_disarm)));
		click(a, R.id.btn_leaveDefense);
		expect(STATUS, "0");
		waitUntil("armed shown", () -> tv.getText().toString().endsWith(str(R.string.all_system_arm)));
		click(a, R.id.btn_stayDefense);
		expect(STATUS, "2");
		waitUntil("stay shown", () -> tv.getText().toString().endsWith(str(R.string.all_system_stay)));
		click(a, R.id.btn_cancelDefense);
		expect(STATUS, "1");
		waitUntil("disarmed shown", () -> tv.getText().toString().endsWith(str(R.string.all_system_disarm)));
		// The panel menu: detectors, alarm log, gesture lock, settings.
		assertEquals(4, ((ListView) a.findViewById(R.id.lv_module)).getAdapter().getCount());
	}

	/** Job 29: MaAlarmControlActivity (RSD, version type 3). */
	@Test
	public void rsdAlarmControlArms() {
		online(3);
		MaAlarmControlActivity a = start(MaAlarmControlActivity.class);
		TextView tv = (TextView) a.findViewById(R.id.tv_status);
		click(a, R.id.btn_stayDefense);
		expect(STATUS, "2");
		waitUntil("stay shown", () -> tv.getText().toString().endsWith(str(R.string.all_system_stay)));
		click(a, R.id.btn_cancelDefense);
		expect(STATUS, "1");
		waitUntil("disarmed shown", () -> tv.getText().toString().endsWith(str(R.string.all_system_disarm)));
	}
}
