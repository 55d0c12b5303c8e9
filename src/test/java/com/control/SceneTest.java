/*
 * Exercises the RSD home's scene screens and the link from a sensor to a scene in the device list.
 * Each step is confirmed by a toast and then by the panel's state read through World.state. scenes
 * opens the scene list and a scene's long-press menu, whose items 0, 1 and 2 lead to the action,
 * timer and trigger screens. follow picks up each screen that opens, and result hands a finished
 * child's result back to its parent. Scene Home is number 1 and Away is number 2 in the panel's
 * state.
 */
package com.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.android.SlipButton;
import com.belmemex.R;
import com.seldeto.api.World;

import org.junit.Test;

/** Jobs 55 to 58: a scene's actions, timer and triggers, from the RSD scene list; a sensor linked to a scene. */
public class SceneTest extends SmartTest {
	/** The scene list, from the RSD home's menu, with the scene's menu opened on it. */
	private static MaSceneControlActivity scenes(MaMainSlideMenuActivity m, String scene, int s32Menu) {
		// Item 0 of the left menu opens the scene list.
		itemClick((AdapterView<?>) m.findViewById(R.id.lv_leftmenu), 0);
		MaSceneControlActivity sc = follow(m, MaSceneControlActivity.class);
		ListView lv = sc.findViewById(R.id.lv_scene);
		waitUntil("scenes", () -> pos(lv, scene) >= 0);
		// A long press on the scene's row opens its menu list lv_list, and s32Menu picks the
		// entry.
		longClick(lv, pos(lv, scene));
		itemClick((AdapterView<?>) sc.findViewById(R.id.lv_list), s32Menu);
		return sc;
	}

	/**
	 * Reads the panel's state at Home/part/key; part is a list name such as ScenceList,
	 * ScenceTimer or ScenceTriggerList.
	 */
	private static String scene(String part, String key) {
		return World.state(PANEL, "Home/" + part + "/" + key);
	}

	/** Job 55: the socket's "on" picked for scene Away in the action picker, saved with the scene. */
	@Test
	public void sceneActions() {
		MaMainSlideMenuActivity m = home();
		MaSceneControlActivity sc = scenes(m, "Away", 0);
		MaSceneSetActionActivity edit = follow(sc, MaSceneSetActionActivity.class);
		click(edit, R.id.btn_add_scene_content);
		MaSceneSelectActionActivity pick = follow(edit, MaSceneSelectActionActivity.class);
		AdapterView<?> devs = pick.findViewById(R.id.lv_device), acts = pick.findViewById(R.id.gv_action);
		dev(devs, "Light").findViewById(R.id.layout_icon).performClick();
		// The action grid fills in only after the device is chosen, and the socket offers two
		// actions.
		waitUntil("actions", () -> acts.getAdapter() != null && acts.getAdapter().getCount() == 2);
		itemClick(acts, pos(acts, R.id.item_name, "On", false));
		// The picked action reaches the edit screen only through this result, which the row count
		// checked below depends on.
		result(pick, edit);
		ListView lv = edit.findViewById(R.id.scene_listview);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("Light", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.tv_name)).getText().toString());
		noToast();
		click(edit, R.id.btn_save);
		toastIs("Operation succeeded");
		String state = scene("ScenceList", "ScenceNo=2");
		assertTrue(state, state.contains("<Name>STR,16|Away</Name>")
				&& state.contains("<DevNo>S32,0,255|1</DevNo><Fun>STR,7|plug_on</Fun><DevActionNo>S32,0,255|1</DevActionNo>"));
		result(edit, sc);
	}

	/** Job 56: scene Home's timer read (18:00 on weekdays), set to 07:30 every day and enabled. */
	@Test
	public void sceneTimer() {
		MaMainSlideMenuActivity m = home();
		MaSceneSetTimerActivity t = follow(scenes(m, "Home", 1), MaSceneSetTimerActivity.class);
		TextView tvHour = t.findViewById(R.id.tv_hour);
		waitUntil("timer", () -> tvHour.getText().toString().equals("18:00"));
		click(t, R.id.layout_edit_timer);
		((NumberPicker) dialog().findViewById(R.id.hour)).setValue(7);
		((NumberPicker) dialog().findViewById(R.id.min)).setValue(30);
		// The timer starts on weekdays and ends as 1111111, so these two taps turn on the two days
		// it lacked.
		dialog().findViewById(R.id.iv_num6).performClick();
		dialog().findViewById(R.id.iv_num7).performClick();
		dialog().findViewById(R.id.btn_ok).performClick();
		// The label takes the dialog's time as soon as OK is pressed, before anything is saved.
		assertEquals("07:30", tvHour.getText().toString());
		((SlipButton) t.findViewById(R.id.sbtn_enable)).performClick();
		noToast();
		click(t, R.id.btn_save);
		toastIs("Operation succeeded");
		String state = scene("ScenceTimer", "ScenceNo=1");
		// Time is minutes since midnight: 7 × 60 + 30 = 450.
		assertTrue(state, state.contains("<EnTimer>BOL|T</EnTimer><Time>S32,0,2147483647|450</Time><WorkDay>BIT,7|1111111</WorkDay>"));
	}

	/** Job 57: scene Away's trigger list: the door sensor's trigger disabled, moved to scene Home, then deleted. */
	@Test
	public void sceneTriggers() {
		MaMainSlideMenuActivity m = home();
		MaSceneTriggerListActivity list = follow(scenes(m, "Away", 2), MaSceneTriggerListActivity.class);
		ListView lv = list.findViewById(R.id.lv_scene);
		waitUntil("triggers", () -> pos(lv, "Door sensor") == 0);
		noToast();
		((SlipButton) lv.getAdapter().getView(0, null, lv).findViewById(R.id.sbtn_enable)).performClick();
		toastIs("Operation succeeded");
		// DevNo=12 is the door sensor's trigger; the switch alone saves the change, as the success
		// toast shows.
		assertTrue(scene("ScenceTriggerList", "DevNo=12").contains("<EnTrigger>BOL|F</EnTrigger>"));
		longClick(lv, 0);
		itemClick((AdapterView<?>) list.findViewById(R.id.lv_list), 0);
		MaSceneEditTrigger edit = follow(list, MaSceneEditTrigger.class);
		AdapterView<?> devs = edit.findViewById(R.id.lv_dev), scenes = edit.findViewById(R.id.lv_scene);
		waitUntil("scenes", () -> pos(scenes, "Home") >= 0);
		itemClick(scenes, pos(scenes, "Home"));
		// The trigger's device is shown chosen and is saved without being tapped again.
		int s32Sensor = pos(devs, "Door sensor");
		waitUntil("trigger device chosen", () -> devs.getAdapter().getView(s32Sensor, null, devs).findViewById(R.id.iv_select).getVisibility() == android.view.View.VISIBLE);
		noToast();
		click(edit, R.id.btn_save);
		toastIs("Operation succeeded");
		// The trigger now points at scene 1, Home, and the save enables it again.
		assertTrue(scene("ScenceTriggerList", "DevNo=12").contains("<ScenceNo>S32,0,255|1</ScenceNo><EnTrigger>BOL|T</EnTrigger>"));
		result(edit, list);
		longClick(lv, 0);
		// Menu item 1 deletes, and the confirm dialog's OK carries the delete out.
		itemClick((AdapterView<?>) list.findViewById(R.id.lv_list), 1);
		answer(null, "OK");
		waitUntil("trigger deleted", () -> lv.getAdapter().getCount() == 0);
		// A deleted trigger leaves nothing at its key, so its state reads as an empty string.
		assertEquals("", scene("ScenceTriggerList", "DevNo=12"));
	}

	/** Job 58: the door sensor, tapped in the device list's smart screen, linked to scene Home. */
	@Test
	public void sensorToScene() {
		login(PANEL);
		// This path runs with the default version type 1 and starts the panel's device list for
		// its did.
		com.belmemex.MaDeviceConfigActivity a = start(com.belmemex.MaDeviceConfigActivity.class, did(PANEL));
		ListView lv = a.findViewById(R.id.lv_device);
		waitUntil("door sensor", () -> dev(lv, "Door sensor") != null);
		dev(lv, "Door sensor").findViewById(R.id.layout_icon).performClick();
		MaSceneSetTriggerActivity t = follow(a, MaSceneSetTriggerActivity.class);
		android.widget.Spinner sp = t.findViewById(R.id.spinner_scene);
		// The spinner is ready once both scenes, Home and Away, are loaded.
		waitUntil("scenes", () -> sp.getAdapter() != null && sp.getAdapter().getCount() == 2);
		((SlipButton) t.findViewById(R.id.sbtn_enable)).performClick();
		noToast();
		click(t, R.id.btn_save);
		toastIs("Operation succeeded");
		String state = scene("ScenceTriggerList", "DevNo=12");
		assertTrue(state, state.contains("<ScenceNo>S32,0,255|1</ScenceNo><EnTrigger>BOL|T</EnTrigger>")
				&& state.contains("<Name>STR,11|Door sensor</Name>"));
		// A successful save also closes the trigger screen.
		assertTrue(t.isFinishing());
	}
}
