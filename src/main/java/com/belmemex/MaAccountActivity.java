/*
 * Lists stored accounts from a MaDataBase table and opens MaCreateActivity to add or edit one. It
 * passes ACCOUNT_EDIT, which is 0 for a new account and otherwise the row's id, and ACCOUNT_TYPE.
 * onCreate makes sure the account table exists and wires the list. onResume queries the table
 * again, so changes made in MaCreateActivity show on return. A long press asks for confirmation in
 * a MaCustomDialog, then deletes the row and swaps a fresh cursor into the adapter.
 */
package com.belmemex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.adapter.AdapterAccount;
import com.adapter.AdapterAccountMenu;
import com.android.ButtonUtil;
import com.android.MaCustomDialog;
import com.database.MaDataBase;
import com.tech.util.LogUtil;

public class MaAccountActivity extends Activity
{
	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
	
	private MaDataBase m_DataBase;
	private ListView m_lvAccount;
	private ListView m_lvMenu;
	private Button m_btnCreate;
	private PopupWindow m_popup;

	final private int DIALOG_DEL = 0;
	final private int DIALOG_MENU = 1;
	
	AdapterAccount m_adapterAccount;
	MaCustomDialog m_Dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_ma_account);
		
		LogUtil.d("onCreate()");
		
		m_DataBase = new MaDataBase(this);
		// Selects the account table first; createTable takes no table name and runs only when that
		// table is missing.
		m_DataBase.selectAccountTable(MaDataBase.TABLE_ACCOUNT);
		if(!m_DataBase.isTableExist(MaDataBase.TABLE_ACCOUNT))
		{
			m_DataBase.createTable();
		}

		m_lvAccount = (ListView) findViewById(R.id.lv_account);
		m_lvAccount.setOnItemClickListener(m_itemListener);
		m_lvAccount.setOnItemLongClickListener(m_itemLongListener);

		ButtonUtil.setButtonListener(this, R.id.btn_back, m_clickListener);
		m_btnCreate = ButtonUtil.setButtonListener(this, R.id.btn_create, m_clickListener);
		InitPopupSaveWindow();
	}

	/**
	 * Builds the account-type popup once and keeps it in m_popup. Picks from its list reach
	 * m_itemListener, which tells them apart by the id lv_menu.
	 */
	private void InitPopupSaveWindow()
	{
		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.popup_area_menu, null);

		m_lvMenu = (ListView) layout.findViewById(R.id.lv_menu);

		AdapterAccountMenu adapter = new AdapterAccountMenu(this);
		m_lvMenu.setAdapter(adapter);
		m_lvMenu.setOnItemClickListener(m_itemListener);
		m_popup = new PopupWindow(layout);
		m_popup.setFocusable(true);

		// Measuring with 0, 0 (unspecified sizes) lays out the content before it is shown, so the
		// menu layout's measured width can set the popup width.
		m_popup.getContentView().measure(0, 0);
		LinearLayout l = (LinearLayout) layout.findViewById(R.id.layout_menu);
		m_popup.setWidth(l.getMeasuredWidth());
		m_popup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		m_popup.setOutsideTouchable(true);
		// The popup gets a non-null background, which the outside-touch setting needs in order to
		// dismiss it.
		m_popup.setBackgroundDrawable(new BitmapDrawable());

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		Cursor cursor = m_DataBase.fetchAllAccountData();
		if (cursor != null)
		{
			if (cursor.getCount() >= 0)
			{
				String[] from = new String[] { MaDataBase.KEY_USER_TYPE, MaDataBase.KEY_USER_ACCOUNT };
				int[] to = new int[] { R.id.iv_icon, R.id.tv_name };
				// On the first resume there is no adapter yet. Later, the old adapter's cursor is
				// dropped before a new adapter takes the freshly fetched one.
				if (m_adapterAccount != null)
				{
					m_adapterAccount.changeCursor(null);
				}
				m_adapterAccount = new AdapterAccount(this, R.layout.item_common_h, cursor, from, to);

				m_lvAccount.setAdapter(m_adapterAccount);
			}
		}
	}

	/**
	 * Deletion prompt built with a plain AlertDialog. The row id is read from the cursor only when
	 * the user confirms, so the cursor must still point at that row then.
	 */
	public void CreatDialog(final Cursor cursor)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(this);

		builder.setTitle(R.string.all_tips);

		builder.setMessage(getString(R.string.all_del) + cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_ACCOUNT)));
		
		builder.setPositiveButton(R.string.all_decided, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				int id = cursor.getInt(cursor.getColumnIndex(MaDataBase.KEY_ID));
				m_DataBase.deleteAccountData(id);

				// After the delete, the adapter gets a new cursor over the remaining rows and
				// redraws.
				Cursor cursor = m_DataBase.fetchAllAccountData();
				m_adapterAccount.changeCursor(cursor);
				m_adapterAccount.notifyDataSetChanged();

				dialog.dismiss();
			}
		});
		builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				dialog.dismiss();
			}
		});

		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * DIALOG_DEL asks before deleting the cursor's current row. DIALOG_MENU lists account types,
	 * and taps on it reach m_itemListener through lv_list. The dialog is kept in m_Dialog so that
	 * listener can dismiss it, and any other id shows a dialog with no content.
	 */
	public void CreatDialog(int nDialogId , final Cursor cursor)
	{
		MaCustomDialog.Builder builder = new MaCustomDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(this);

		switch (nDialogId)
		{
			case DIALOG_DEL:
			{
				builder.setTitle(R.string.all_tips);
				// The id is copied while the cursor sits on the long-pressed row, because the
				// confirm handler runs later, after the cursor may have moved or been replaced.
				final int delId = cursor.getInt(cursor.getColumnIndex(MaDataBase.KEY_ID));

				builder.setMessage(getString(R.string.all_del) + cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_ACCOUNT)));

				builder.setPositiveButton(R.string.all_decided, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						int id = delId;
						m_DataBase.deleteAccountData(id);

						// The fresh cursor over the remaining rows replaces the adapter's cursor,
						// so the deleted account leaves the list.
						Cursor cursor = m_DataBase.fetchAllAccountData();
						m_adapterAccount.changeCursor(cursor);
						m_adapterAccount.notifyDataSetChanged();

						dialog.dismiss();
					}
				});
				builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int whichButton)
					{
						dialog.dismiss();
					}
				});
				break;
			}
			case DIALOG_MENU:
			{
				builder.setTitle(R.string.all_tips);
				View dialogView = inflater.inflate(R.layout.dialog_list, null);

				builder.setView(dialogView);

				ListView lvList = (ListView) dialogView.findViewById(R.id.lv_list);
				AdapterAccountMenu adapter = new AdapterAccountMenu(this);
				lvList.setAdapter(adapter);
				lvList.setOnItemClickListener(m_itemListener);
				break;
			}

			default:
				break;
		}

		m_Dialog = builder.create();
		m_Dialog.show();

		// Width is set to 80% of the display after show(). For example, a 1080-pixel-wide display
		// gives 864 pixels, and the int cast drops any fraction.
		WindowManager.LayoutParams params = m_Dialog.getWindow().getAttributes();
		params.width = (int) (this.getWindowManager().getDefaultDisplay().getWidth() * 0.8);
		m_Dialog.getWindow().setAttributes(params);
	}

	View.OnClickListener m_clickListener = new View.OnClickListener()
	{
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.btn_back:
					finish();
					MaAccountActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
					break;
				case R.id.btn_create:
				{
					Intent intent = new Intent(MaAccountActivity.this, MaCreateActivity.class);
					// The create button always starts a new account (ACCOUNT_EDIT 0) with account
					// type 4.
					intent.putExtra("ACCOUNT_EDIT", 0);
					intent.putExtra("ACCOUNT_TYPE", 4);
					startActivity(intent);
					MaAccountActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

					break;
				}
			}
		}
	};

	AdapterView.OnItemClickListener m_itemListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// A popup menu row: the row's position becomes the account type, and ACCOUNT_EDIT 0
			// means a new account. The lv_list branch below does the same for the dialog menu, but
			// dismisses m_Dialog instead.
			if (parent.getId() == R.id.lv_menu)
			{
				m_popup.dismiss();
				
				Intent intent = new Intent(MaAccountActivity.this, MaCreateActivity.class);
				intent.putExtra("ACCOUNT_EDIT", 0);
				intent.putExtra("ACCOUNT_TYPE", position);
				startActivity(intent);
				
				MaAccountActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
			else if (parent.getId() == R.id.lv_list)
			{
				m_Dialog.dismiss();
				
				Intent intent = new Intent(MaAccountActivity.this, MaCreateActivity.class);
				intent.putExtra("ACCOUNT_EDIT", 0);
				intent.putExtra("ACCOUNT_TYPE", position);
				startActivity(intent);
				
				MaAccountActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
			else
			{
				// An account list row: getItemAtPosition gives the cursor at that row, and its id
				// and type are passed so MaCreateActivity edits the existing account.
				Cursor c = (Cursor) ((ListView) parent).getItemAtPosition(position);

	            int accountId = c.getInt(c.getColumnIndex(MaDataBase.KEY_ID));
	            int type = c.getInt(c.getColumnIndex(MaDataBase.KEY_USER_TYPE));
	            
				Intent intent = new Intent(MaAccountActivity.this, MaCreateActivity.class);
				intent.putExtra("ACCOUNT_EDIT", accountId);
				intent.putExtra("ACCOUNT_TYPE", type);
				startActivity(intent);
				
				MaAccountActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		}
	};

	AdapterView.OnItemLongClickListener m_itemLongListener = new AdapterView.OnItemLongClickListener()
	{
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
		{
			// The cursor is at the pressed row, so DIALOG_DEL reads that row's id and name.
			Cursor c = (Cursor) ((ListView) parent).getItemAtPosition(position);
			
			CreatDialog(DIALOG_DEL , c);

			// Returning true consumes the long press, so no item click fires for the same touch.
			return true;
		}
	};
}
