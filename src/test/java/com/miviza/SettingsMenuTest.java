package com.miviza;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.belmemex.MaLogMainTabActivity;
import com.belmemex.OnlineDevTest;
import com.belmemex.R;

import org.junit.Test;

/** Job 62: the device settings menu opens the screens of the device's type, each with IT_DID. */
public class SettingsMenuTest extends OnlineDevTest {

	@Test
	public void menuRoutesByDeviceType() {
		online();
		MaSingleSettingActivity a = start(MaSingleSettingActivity.class, did(DVR));
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_video).getVisibility());
		click(a, R.id.layout_video);
		assertEquals(SettingVideoActivity.class.getName(), next(a).getComponent().getClassName());
		click(a, R.id.layout_log);
		assertEquals(MaLogMainTabActivity.class.getName(), next(a).getComponent().getClassName());
	}
}
