package com.belmemex;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.widget.ListView;

import com.database.MaDataBase;
import com.miviza.JobTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Jobs that read a QR picture with the camera stand-in (real bitmaps: native graphics). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanJobsTest extends JobTest {

	/** Job 7: a device account is added from a QR code, edited with a device found on the LAN, and deleted. */
	@Test
	public void deviceAccounts() throws Exception {
		MaApplication.m_s32VersionType = MaApplication.VERSION_NORMAL;
		Activity accounts = open(new Intent(RuntimeEnvironment.getApplication(), MaAccountActivity.class));
		click(accounts, R.id.btn_create);
		Activity create = open(next(accounts));
		click(create, R.id.layout_code_scan);
		Activity capture = open(next(create));
		qrPicture("{\"P2PID\":\"" + IPC + "\",\"DefPwd\":\"123456\",\"DefUser\":\"admin\"}");
		camera(capture);
		press("OK");
		create = open(next(capture));
		assertEquals(IPC, text(create, R.id.edt_uid));
		assertEquals("123456", text(create, R.id.edt_psw));
		type(create, R.id.edt_account, "Porch camera");
		type(create, R.id.edt_id, "admin");
		click(create, R.id.btn_save);
		resume(accounts);
		ListView lv = accounts.findViewById(R.id.lv_account);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("Porch camera", text(row(lv, 0), R.id.tv_name));

		lv.performItemClick(null, 0, 0);
		Activity edit = open(next(accounts));
		assertEquals("Porch camera", text(edit, R.id.edt_account));
		click(edit, R.id.layout_search_dev);
		ListView found = edit.findViewById(R.id.lv_list);
		waitUntil("LAN devices", () -> found.getAdapter().getCount() == 2);
		found.performItemClick(null, 1, 1);
		assertEquals("FOUS-000005-IPCAB", text(edit, R.id.edt_uid));
		type(edit, R.id.edt_psw, "");
		click(edit, R.id.btn_save);
		Cursor c = new MaDataBase(accounts).fetchAllAccountData();
		assertTrue(c.moveToFirst());
		assertEquals("FOUS-000005-IPCAB", c.getString(c.getColumnIndex(MaDataBase.KEY_USER_UID)));

		resume(accounts);
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		press("OK");
		assertEquals(0, lv.getAdapter().getCount());
	}
}
