/*
 * Drives the panel's user list, reached as item 3 of the RSD home's left menu, and checks each
 * step against the panel's state read through World.state. Users are added with the create button
 * and are edited or deleted from a long-press popup, where item 0 edits and item 1 deletes. fill
 * writes the shared user dialog and confirms it. User 0 is admin, and the first user added becomes
 * number 1.
 */
package com.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.android.SlipButton;
import com.belmemex.R;
import com.seldeto.api.World;

import org.junit.Test;

/** Job 59: the panel's users, from the RSD home's menu. */
public class PanelUserTest extends SmartTest {
	/**
	 * The panel's stored record for user number no; after a delete it reads as an empty string.
	 */
	private static String user(String no) {
		return World.state(PANEL, "Client/UserList/UserNo=" + no);
	}

	/** Fills the user dialog (name, password, new password; null leaves a field) and confirms. */
	private static void fill(String name, String pwd, String newPwd, boolean bActive) {
		// The password field is always written, so an edit must pass the old password; only the
		// name and the new password can be left as they are.
		if (name != null)
			((EditText) dialog().findViewById(R.id.edt_name)).setText(name);
		((EditText) dialog().findViewById(R.id.edt_pwd)).setText(pwd);
		if (newPwd != null)
			((EditText) dialog().findViewById(R.id.edt_new_pwd)).setText(newPwd);
		((CheckBox) dialog().findViewById(R.id.cb_active)).setChecked(bActive);
		answer(null, "OK");
	}

	/** Job 59: a user added, switched inactive from its row, edited (a wrong old password refused), deleted. */
	@Test
	public void panelUsers() {
		MaMainSlideMenuActivity m = home();
		itemClick((AdapterView<?>) m.findViewById(R.id.lv_leftmenu), 3);
		MaAccountManageActivity a = follow(m, MaAccountManageActivity.class);
		ListView users = a.findViewById(R.id.lv_list);
		AdapterView<?> menu = a.findViewById(R.id.layout_popup).findViewById(R.id.lv_list);
		waitUntil("admin", () -> pos(users, "admin") == 0);
		click(a, R.id.btn_create);
		fill("guest", "1111", null, true);
		waitUntil("guest listed", () -> pos(users, "guest") == 1);
		assertTrue(user("1"), has(user("1"), "<UserId>STR,5|guest<", "<UserPwd>PWD,4|1111<", "TYP,Active|1"));

		((SlipButton) users.getAdapter().getView(1, null, users).findViewById(R.id.sbtn_status)).performClick();
		// Toggling row 1 changes only guest; admin, user 0, must stay active.
		waitUntil("guest inactive", () -> user("1").contains("TYP,Inactive|0"));
		assertTrue(user("0").contains("TYP,Active|1"));
		// The row is built again from the adapter, so the switch shows the refreshed list and not
		// the view that was clicked.
		waitUntil("row shows inactive", () -> !((SlipButton) users.getAdapter().getView(1, null, users).findViewById(R.id.sbtn_status)).isSelect());

		longClick(users, 1);
		itemClick(menu, 0);
		noToast();
		// Old password 9999 does not match guest's 1111, so the panel refuses the edit.
		fill(null, "9999", "2222", true);
		toastIs("Operation failed");
		longClick(users, 1);
		itemClick(menu, 0);
		fill(null, "1111", "2222", true);
		waitUntil("guest edited", () -> has(user("1"), "<UserPwd>PWD,4|2222<", "TYP,Active|1"));

		longClick(users, 1);
		itemClick(menu, 1);
		answer(null, "OK");
		waitUntil("guest deleted", () -> pos(users, "guest") < 0);
		assertTrue(user("1").isEmpty());
	}

	/** Job 59: more users than one reply page (10) are all listed. */
	@Test
	public void moreUsersThanOnePage() {
		MaMainSlideMenuActivity m = home();
		itemClick((AdapterView<?>) m.findViewById(R.id.lv_leftmenu), 3);
		MaAccountManageActivity a = follow(m, MaAccountManageActivity.class);
		ListView users = a.findViewById(R.id.lv_list);
		waitUntil("admin", () -> pos(users, "admin") == 0);
		for (int i = 1; i <= 10; i++) {
			String name = "user" + i;
			click(a, R.id.btn_create);
			fill(name, "1111", null, true);
			waitUntil(name + " listed", () -> pos(users, name) >= 0);
		}
		// Ten added users plus admin give 11 rows, one more than a reply page holds.
		assertEquals(11, users.getAdapter().getCount());
	}
}
