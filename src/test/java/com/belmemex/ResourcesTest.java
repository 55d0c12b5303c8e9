package com.belmemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.widget.ListView;

import com.miviza.SettingGsmActivity;

import java.io.InputStream;

import org.junit.Test;

/** Values: the raw sounds the code names by number; a label array driving a settings request and its reply. */
public class ResourcesTest extends OnlineDevTest {

	@Test
	public void soundsNamedByNumber() throws Exception {
		Resources res = MaApplication.getContext().getResources();
		// as in FcmMessagingService, JiGuangPushReceiver, XinGeReceiver and BackRunReceiver
		int[] ids = { 2131492865, 2131492866, 2131492868, 2131492870 };
		String[] names = { "arm", "arm_sound", "disarm", "stay" };
		for (int i = 0; i < ids.length; i++) {
			assertEquals("com.belmemex:raw/" + names[i], res.getResourceName(ids[i]));
			try (InputStream in = res.openRawResource(ids[i])) {
				byte[] head = new byte[12];
				assertEquals(12, in.read(head));
				assertEquals("RIFFWAVE", new String(head, 0, 4, "US-ASCII") + new String(head, 8, 4, "US-ASCII"));
			}
		}
		assertEquals(R.raw.arm_sound, MaApplication.ALARM_SOUND);
	}

	@Test
	public void labelArrayDrivesRequestAndReply() {
		online(FISH);
		SettingGsmActivity a = start(SettingGsmActivity.class, did(FISH));
		ListView lv = (ListView) a.findViewById(R.id.lv_setting_system);
		waitUntil("reply", () -> lv.getAdapter().getCount() > 0);
		// one row per GetGsmLabel item that the device's reply carried, named by GetGsm, shown from the device's values
		String[] labels = a.getResources().getStringArray(R.array.GetGsmLabel);
		assertEquals(labels.length, lv.getAdapter().getCount());
		assertEquals(String.join(",", a.getResources().getStringArray(R.array.GetGsm)), titles(lv));
		assertTrue(texts(row(lv, 1)).contains(a.getResources().getStringArray(R.array.LineCutAlarmType)[0]));
		assertEquals("5", texts(row(lv, 2)).split("\\|")[1]);
	}
}
