/*
 * Runs the login screen for an account kept in a local account table and hands a successful
 * session to the next screen. The account is taken from push-launch preferences, the remembered
 * row id, the last table row, or the dropdown popup, and is always kept in m_stAccountInfo.
 * loginTask starts a NetManageAll session with those details, and m_handler waits for a "Login"
 * reply document. If the error code is "00", device details are stored and one of three screens is
 * chosen from the version type; any other code shows a toast. Closing the wait dialog acts as
 * cancel: unless login succeeded, a background task stops and closes the net handle.
 */
package com.belmemex;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.adapter.AdapterAccount;
import com.android.LoadingDialog;
import com.control.MaMainSlideMenuActivity;
import com.database.MaDataBase;
import com.database.MsgDefined;
import com.database.UserDataBase;
import com.seldeto.api.NetCore;
import com.seldeto.manage.NetManageAll;
import com.tech.struct.StructAccountInfo;
import com.tech.struct.StructDocument;
import com.tech.struct.StructNetInfo;
import com.tech.struct.StructP2pDevInfo;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.HashMap;

public class MaLoginActivity extends Activity {
	Button m_btnLogin;
	Button m_btnAccount;
	TextView m_tvUserId;
	EditText m_edtPsw;
	LinearLayout m_layoutUserId;
	/**
	 * Rebuilt by initPopuWindow on every tap of the user id row, so it is null until the first
	 * tap.
	 */
	PopupWindow m_popupAccount = null;
	ListView m_listAccout;
	/**
	 * Besides showing progress, its dismissal is the single point where an unfinished login is
	 * torn down.
	 */
	LoadingDialog m_dialogWait = null;

	/**
	 * The account currently selected; every selection path fills it, and loginTask and loginSucess
	 * read it.
	 */
	StructAccountInfo m_stAccountInfo;

	MaDataBase m_dataBase;
	/**
	 * Cursor behind the popup list, kept so updataAdapter can close the previous one before
	 * fetching again.
	 */
	Cursor m_cursorAccount = null;

	/**
	 * Raw query values from the launch URI; they are only forwarded when this launch ends in an
	 * auto login.
	 */
	String m_strPushIsAlarm;
	String m_strPushZoneName;
	String m_strPushCid;

	/**
	 * Set after the first successful Login reply is handled, and on back exit; while true the
	 * dismiss listener skips its teardown.
	 */
	boolean m_bIsLoginSuccess = false;
	/**
	 * True only for an "action=auto" launch made before the index screen exists; it makes onResume
	 * log in at once and makes loginSucess add push extras.
	 */
	boolean m_bIsAutoLogin = false;
	boolean m_bIsLoginning = false;
	/**
	 * True while the teardown task runs, so that a second dismissal does not start another one.
	 */
	boolean m_bIsCancelLogin = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = getWindow();
		// Lets the layout draw under the status bar.
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		LogUtil.d("onCreate()");

		m_stAccountInfo = new StructAccountInfo();
		Intent intent = getIntent();
		if (intent != null) {
			Uri uri = intent.getData();
			if (uri != null) {
				String strAction = uri.getQueryParameter("action");
				m_strPushIsAlarm = uri.getQueryParameter("isAlarm");
				m_strPushZoneName = uri.getQueryParameter("zoneName");
				m_strPushCid = uri.getQueryParameter("cid");
				if (strAction != null && strAction.equals("auto")) {
					// When the index screen already exists, the activity returns straight to it
					// with PUSH_LOGIN_TYPE 1 and does not log in again; for version type 2 the
					// alarming flag is also taken from isAlarm.
					if (MaApplication.isIndexActivityCreated()) {
						Intent i;
						if (MaApplication.getVersionType() == 2) {
							if (m_strPushIsAlarm != null && m_strPushIsAlarm.equals("true")) {
								MaApplication.setIsAlarming(true);
							} else {
								MaApplication.setIsAlarming(false);
							}
							i = new Intent(MaLoginActivity.this, MaIndexVideoActivity.class);
						} else {
							i = new Intent(MaLoginActivity.this, MaIndexActivity.class);
						}
						i.putExtra("PUSH_LOGIN_TYPE", 1);
						startActivity(i);
						finish();
					} else {
						// Reloads the account that loginSucess saved for version type 2; when no
						// port was stored it falls back to 7978.
						m_bIsAutoLogin = true;
						if (m_bIsAutoLogin) {
							SharedPreferences settings = getSharedPreferences(MaApplication.getPreferencesName(), Context.MODE_PRIVATE);
							m_stAccountInfo.setAccount(settings.getString("MA_ACCOUNT_NAME", null));
							m_stAccountInfo.setIp(settings.getString("MA_ACCOUNT_IP", null));
							m_stAccountInfo.setPort(settings.getInt("MA_ACCOUNT_PORT", 7978));
							m_stAccountInfo.setId(settings.getString("MA_ACCOUNT_ID", null));
							m_stAccountInfo.setPsw(settings.getString("MA_ACCOUNT_PWD", null));
							m_stAccountInfo.setType(settings.getInt("MA_ACCOUNT_TYPE", 0));
							m_stAccountInfo.setUid(settings.getString("MA_ACCOUNT_UID", null));
						}
						MaApplication.setAccountInfo(m_stAccountInfo);
					}
				}
			}
		}
		// Clears the session flags for this new instance before any login can start.
		m_bIsLoginning = false;
		m_bIsCancelLogin = false;

		// Must run before onResume, which uses both the views and m_dataBase.
		initView();
		initDatabase();
	}

	private void initView() {
		// Both layouts must provide the same view ids, because the lookups below do not depend on
		// the layout.
		if (MaApplication.getVersionType() == 3) {
			setContentView(R.layout.activity_ma_login_smart);
		} else {
			setContentView(R.layout.activity_ma_login);
		}

		m_layoutUserId = (LinearLayout) findViewById(R.id.layout_userId);
		m_btnLogin = (Button) findViewById(R.id.btn_login);
		m_btnAccount = (Button) findViewById(R.id.btn_account);
		m_tvUserId = (TextView) findViewById(R.id.tv_userId);
		m_edtPsw = (EditText) findViewById(R.id.edv_psw);

		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setText(getString(R.string.all_please_wait));
		// Called on every close of the dialog: after success, after a failed reply, from onStop,
		// or when the user cancels.
		m_dialogWait.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				m_bIsAutoLogin = false;
				m_btnLogin.setClickable(true);
				if (m_bIsLoginSuccess == false) {
					LogUtil.d("Stop");
					if (!m_bIsCancelLogin) {
						m_bIsCancelLogin = true;
						new AsyncTask<Object, Object, Object>() {
							@Override
							protected Object doInBackground(Object... pObject) {
								// The handle is read before resetManageAll so that the old handle
								// can still be stopped and closed after the manager drops it.
								long handle = NetManageAll.getSingleton().getManageAll();

								// Stop and close the net handle off the UI thread
								NetManageAll.getSingleton().resetManageAll();
								NetCore.NAStopRun(handle);
								NetCore.NACloseHandle(handle);
								// Clears the index context so that later code does not treat an
								// index screen as alive.
								MaApplication.setIndexActivityContext(null);
								m_bIsCancelLogin = false;
								m_bIsLoginning = false;
								return null;
							}
						}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				}
			}
		});

		m_btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Versions 0, 2 and 3 need a selected account with a non-empty id; every other
				// version logs in directly.
				switch (MaApplication.getVersionType()) {
				case 0:
				case 2:
				case 3:
					if (m_stAccountInfo.getAccount() == null || m_stAccountInfo.getId() == null || m_stAccountInfo.getId().equals("")) {
						UiUtil.showToastTips(R.string.select_one_tips);
					} else {
						loginTask();
					}
					break;
				default:
					loginTask();
					break;
				}
			}
		});

		m_btnAccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unhooks this screen from net replies while the account screen is open; onResume
				// registers it again on return.
				NetManageAll.getSingleton().registerHandler(null);

				Intent intent = new Intent();
				intent.setClass(MaLoginActivity.this, MaAccountActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});

		m_layoutUserId.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new popup is built on each tap so it takes the row's current width, and then
				// its list is refilled.
				initPopuWindow();
				updataAdapter();
				m_popupAccount.showAsDropDown(m_layoutUserId, 0, 0);
			}
		});
	}

	private void initPopuWindow() {
		View popupWindow = getLayoutInflater().inflate(R.layout.popup_account, null);
		m_listAccout = (ListView) popupWindow.findViewById(R.id.lv_account);

		m_popupAccount = new PopupWindow(popupWindow, m_layoutUserId.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
		m_popupAccount.setOutsideTouchable(true);
		m_popupAccount.setBackgroundDrawable(new BitmapDrawable());
	}

	public void updataAdapter() {
		// Closes the earlier cursor before replacing it, because only the newest cursor is
		// tracked.
		if (m_cursorAccount != null) {
			m_cursorAccount.close();
		}
		Cursor cursor = m_dataBase.fetchAllAccountData();
		m_cursorAccount = cursor;
		if (cursor != null && cursor.getCount() >= 0) {
			// The type column drives the icon and the account column drives the name text.
			String[] from = {MaDataBase.KEY_USER_TYPE, MaDataBase.KEY_USER_ACCOUNT};
			int[] to = {R.id.iv_icon, R.id.tv_name};
			@SuppressWarnings("deprecation")
			AdapterAccount adapterAccount = new AdapterAccount(this, R.layout.item_common_h, cursor, from, to);
			m_listAccout.setAdapter(adapterAccount);
			m_listAccout.setOnItemClickListener(m_itemListener);
		}
	}

	AdapterView.OnItemClickListener m_itemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Closes the popup, then copies the chosen row into m_stAccountInfo and the visible
			// fields.
			m_popupAccount.dismiss();
			ListView listeView = (ListView) parent;
			Cursor cursor = (Cursor) listeView.getItemAtPosition(position);

			// Remembers the row id so that the next onResume restores this account.
			saveLoginId(cursor.getInt(cursor.getColumnIndex(MaDataBase.KEY_ID)));

			m_stAccountInfo.setAccount(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_ACCOUNT)));
			m_stAccountInfo.setId(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_ID)));
			m_stAccountInfo.setPsw(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_PASSWORD)));
			m_stAccountInfo.setRemember(cursor.getInt(cursor.getColumnIndex(MaDataBase.KEY_USER_REMEMBER)));
			m_stAccountInfo.setType(cursor.getInt(cursor.getColumnIndex(MaDataBase.KEY_USER_TYPE)));
			m_stAccountInfo.setIp(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_IP)));
			m_stAccountInfo.setPort(cursor.getInt(cursor.getColumnIndex(MaDataBase.KEY_USER_PORT)));
			m_stAccountInfo.setUid(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_UID)));

			m_tvUserId.setText(m_stAccountInfo.getAccount());
			m_edtPsw.setText(m_stAccountInfo.getPsw());
		}
	};

	/**
	 * Drops the account table when the database version is not 1. It then selects the table and
	 * creates it if missing, so a dropped table is rebuilt empty.
	 */
	public void initDatabase() {
		m_dataBase = new MaDataBase(MaLoginActivity.this);
		if (m_dataBase.getVersion() != 1) {
			LogUtil.d("DB version is not right");
			m_dataBase.deleteTable(UserDataBase.TABLE_ACCOUNT);
		}
		m_dataBase.selectAccountTable(UserDataBase.TABLE_ACCOUNT);
		if (false == m_dataBase.isTableExist(UserDataBase.TABLE_ACCOUNT)) {
			m_dataBase.createTable();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press exits the whole process. Setting m_bIsLoginSuccess first also makes
		// the dismiss listener skip its teardown.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			LogUtil.d("Exit");
			m_bIsLoginSuccess = true;
			MaApplication.saveIsAppCreated(MaApplication.getContext(), "false");

			// Detaches the handler before exit so no reply is delivered during shutdown.
			NetManageAll.getSingleton().registerHandler(null);
			System.exit(0);
			return false;
		} else
			return false;
	}

	/**
	 * A dialog that is already showing means a login is in progress, so repeated taps start no
	 * second session.
	 */
	private void loginTask() {
		if (m_dialogWait != null && !m_dialogWait.isShowing()) {
			m_dialogWait.show();

			StructNetInfo stNetInfo = new StructNetInfo();
			// Maps the account's ip to the domain and its uid to the did.
			stNetInfo.setDomain(m_stAccountInfo.getIp());
			stNetInfo.setPort(m_stAccountInfo.getPort());
			stNetInfo.setId(m_stAccountInfo.getId());
			stNetInfo.setPsw(m_stAccountInfo.getPsw());
			stNetInfo.setType(m_stAccountInfo.getType());
			stNetInfo.setDid(m_stAccountInfo.getUid());

			// The handler is registered before init and startRun so that no reply is missed.
			NetManageAll.getSingleton().registerHandler(m_handler);
			NetManageAll.getSingleton().init();
			NetManageAll.getSingleton().setServer("EBGAEDBDKKJEHBJBEEGEEMEMHJMPGPNLGEENAJCGBPINKELACDBDDNOHHFKMJOKNBKNHLLCAPGNPAFDGIGMKICBFNKOBBJ");
			NetManageAll.getSingleton().setNetInfo(stNetInfo);
			NetManageAll.getSingleton().startRun();
			// Clears the device list, then adds only this account's device with run flag 1.
			NetManageAll.getSingleton().resetList();

			StructP2pDevInfo stDevInfo = new StructP2pDevInfo();
			stDevInfo.setDid(m_stAccountInfo.getUid());
			stDevInfo.setUserId(m_stAccountInfo.getId());
			stDevInfo.setPsw(m_stAccountInfo.getPsw());
			stDevInfo.setRunFlag(1);
			NetManageAll.getSingleton().addDevInfo(stDevInfo);
		}
	}

	/**
	 * Records the logged-in did before leaving, for use by later screens.
	 */
	private void loginSucess() {
		MaApplication.saveLoginDid(m_stAccountInfo.getUid());

		final Intent intent = new Intent();
		// Only version type 2 writes the account to preferences; onCreate reads it back for a
		// later push auto login.
		if (MaApplication.getVersionType() == 2) {
			SharedPreferences settings = getSharedPreferences(MaApplication.getPreferencesName(), Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("MA_ACCOUNT_NAME", m_stAccountInfo.getAccount());
			editor.putString("MA_ACCOUNT_IP", m_stAccountInfo.getIp());
			editor.putInt("MA_ACCOUNT_PORT", m_stAccountInfo.getPort());
			editor.putString("MA_ACCOUNT_ID", m_stAccountInfo.getId());
			editor.putString("MA_ACCOUNT_PWD", m_stAccountInfo.getPsw());
			editor.putInt("MA_ACCOUNT_TYPE", m_stAccountInfo.getType());
			editor.putString("MA_ACCOUNT_UID", m_stAccountInfo.getUid());
			editor.commit();
			intent.setClass(MaLoginActivity.this, MaIndexVideoActivity.class);
		} else if (MaApplication.getVersionType() == 3) {
			intent.setClass(MaLoginActivity.this, MaMainSlideMenuActivity.class);
		} else {
			intent.setClass(MaLoginActivity.this, MaIndexActivity.class);
		}
		// For an auto login the push values are forwarded: PUSH_LOGIN_TYPE is 2 when isAlarm is
		// "true" and 3 otherwise.
		if (m_bIsAutoLogin) {
			intent.putExtra("PUSH_ZONE_NAME", m_strPushZoneName);
			intent.putExtra("PUSH_CID", m_strPushCid);
			if (m_strPushIsAlarm != null && m_strPushIsAlarm.equals("true")) {
				intent.putExtra("PUSH_LOGIN_TYPE", 2);
				MaApplication.setIsAlarming(true);
			} else {
				intent.putExtra("PUSH_LOGIN_TYPE", 3);
				MaApplication.setIsAlarming(false);
			}
		}
		startActivity(intent);
		finish();

		// Unregisters after finish so that later replies do not reach this finishing screen.
		NetManageAll.getSingleton().registerHandler(null);

		m_bIsAutoLogin = false;
		m_bIsCancelLogin = false;

	}

	/**
	 * Created on the main thread, so replies are handled there; only CMD_XML messages are acted
	 * on.
	 */
	Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LogUtil.d("message = " + msg.what);

			switch (msg.what) {
			// reply document from the net layer
			case MsgDefined.CMD_XML: {
				// A reply needs both a label and a document; the document is parsed into a map of
				// tag to raw value.
				StructDocument stDoc = (StructDocument) msg.obj;
				if (stDoc.getLabel() != null && stDoc.getDocument() != null) {
					HashMap<String, String> hashResult = XmlDevice.parseThird(stDoc.getDocument());
					if (stDoc.getLabel() != null) {
						if (stDoc.getLabel().equals("Login")) {
							String strErr = XmlDevice.getLabelResult(hashResult.get("Err"));
							// "00" means success. Each optional field below stays 0 when absent;
							// for example DevType "3" with no Ch gives nDevType 3 and nDevCh 0.
							if (strErr.equals("00")) {
								int nDevStatus = 0;
								int nDevType = 0;
								int nDevVersion = 0;
								int nDevCh = 0;
								int nVideoStatus = 0;
								if (true == hashResult.containsKey("DevStatus")) {
									String strTemp = hashResult.get("DevStatus");
									strTemp = XmlDevice.getLabelResult(strTemp);
									nDevStatus = Integer.parseInt(strTemp);
								}
								if (true == hashResult.containsKey("DevType")) {
									String strTemp = hashResult.get("DevType");
									strTemp = XmlDevice.getLabelResult(strTemp);
									nDevType = Integer.parseInt(strTemp);
								}
								if (true == hashResult.containsKey("Version")) {
									String strTemp = hashResult.get("Version");
									strTemp = XmlDevice.getLabelResult(strTemp);
									nDevVersion = Integer.parseInt(strTemp);
								}
								if (true == hashResult.containsKey("Ch")) {
									String strTemp = hashResult.get("Ch");
									strTemp = XmlDevice.getLabelResult(strTemp);
									nDevCh = Integer.parseInt(strTemp);
								}
								if (true == hashResult.containsKey("VideoStatus")) {
									String strTemp = hashResult.get("VideoStatus");
									strTemp = XmlDevice.getLabelResult(strTemp);
									nVideoStatus = Integer.parseInt(strTemp);
								}

								// A repeated successful Login reply is ignored here, so
								// setLoginInfo and the screen change run once.
								if (false == m_bIsLoginSuccess) {
									NetManageAll.getSingleton().setLoginInfo(nDevStatus, nDevType, nDevVersion, nDevCh, nVideoStatus);

									loginSucess();

									m_bIsLoginSuccess = true;
								}
								// The dismissal comes after m_bIsLoginSuccess is set, so the
								// listener does not tear down the new session.
								if (m_dialogWait != null) {
									m_dialogWait.dismiss();
								}
							} else {
								// Here m_bIsLoginSuccess is still false, so this dismissal also
								// stops and closes the net handle.
								if (m_dialogWait != null) {
									m_dialogWait.dismiss();
								}
								Toast.makeText(MaLoginActivity.this, getString(R.string.login_fail), Toast.LENGTH_SHORT).show();
							}
						}
					}
				}
			}
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();

		// During an alarm the screen shows over the lock screen; onStop clears these flags.
		if (MaApplication.getIsAlarming()) {
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
			params.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
			getWindow().setAttributes(params);
		}

		// An auto login with a complete account fills the fields and logs in at once, skipping the
		// stored-account lookup.
		if (m_bIsAutoLogin && m_stAccountInfo.getAccount() != null && m_stAccountInfo.getId() != null && !m_stAccountInfo.getId().equals("")) {
			m_tvUserId.setText(m_stAccountInfo.getAccount());
			m_edtPsw.setText(m_stAccountInfo.getPsw());
			loginTask();
			return;
		}

		int nFoundId = 0;
		m_bIsAutoLogin = false;

		// Otherwise the account is restored from the remembered row id; 0 means none was saved.
		int accound_id = getLoginId();
		if (accound_id != 0) {
			Cursor cursor = m_dataBase.fetchAccountData(accound_id);
			if (cursor.getCount() > 0) {
				m_stAccountInfo.setAccount(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_ACCOUNT)));
				m_stAccountInfo.setId(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_ID)));
				m_stAccountInfo.setPsw(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_PASSWORD)));
				m_stAccountInfo.setRemember(cursor.getInt(cursor.getColumnIndex(MaDataBase.KEY_USER_REMEMBER)));
				m_stAccountInfo.setType(cursor.getInt(cursor.getColumnIndex(MaDataBase.KEY_USER_TYPE)));
				m_stAccountInfo.setIp(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_IP)));
				m_stAccountInfo.setPort(cursor.getInt(cursor.getColumnIndex(MaDataBase.KEY_USER_PORT)));
				m_stAccountInfo.setUid(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_UID)));

				m_tvUserId.setText(m_stAccountInfo.getAccount());
				m_edtPsw.setText(m_stAccountInfo.getPsw());
				nFoundId = accound_id;
			}
			cursor.close();
		}

		// no stored account found: fall back to the last one in the database
		if (nFoundId == 0) {
			// Saves the fallback row's id so that the next resume finds it directly.
			Cursor cursor = m_dataBase.fetchAllAccountData();
			cursor.moveToLast();
			if (cursor != null && cursor.getCount() > 0) {
				saveLoginId(cursor.getInt(cursor.getColumnIndex(MaDataBase.KEY_ID)));

				m_stAccountInfo.setAccount(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_ACCOUNT)));
				m_stAccountInfo.setId(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_ID)));
				m_stAccountInfo.setPsw(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_PASSWORD)));
				m_stAccountInfo.setRemember(cursor.getInt(cursor.getColumnIndex(MaDataBase.KEY_USER_REMEMBER)));
				m_stAccountInfo.setType(cursor.getInt(cursor.getColumnIndex(MaDataBase.KEY_USER_TYPE)));
				m_stAccountInfo.setIp(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_IP)));
				m_stAccountInfo.setPort(cursor.getInt(cursor.getColumnIndex(MaDataBase.KEY_USER_PORT)));
				m_stAccountInfo.setUid(cursor.getString(cursor.getColumnIndex(MaDataBase.KEY_USER_UID)));

				m_tvUserId.setText(m_stAccountInfo.getAccount());
				m_edtPsw.setText(m_stAccountInfo.getPsw());
			}
			cursor.close();
		}

		// Publishes the chosen account and registers the handler again, undoing the unregistration
		// done when opening the account screen.
		MaApplication.setAccountInfo(m_stAccountInfo);
		NetManageAll.getSingleton().registerHandler(m_handler);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Removes the lock-screen flags that onResume adds during an alarm.
		Window win = getWindow();
		win.clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		win.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		// Leaving the screen closes the dialog, and through the listener this cancels any login
		// that has not succeeded.
		if (m_dialogWait != null && m_dialogWait.isShowing()) {
			m_dialogWait.dismiss();
		}
		LogUtil.d("onStop");
	}

	/**
	 * commit writes synchronously, so getLoginId sees the new id straight away.
	 */
	public void saveLoginId(int id) {
		final SharedPreferences settings = getSharedPreferences(MaApplication.getPreferencesName(), Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("MA_LOGIN_ID", id);
		editor.commit();
	}

	/**
	 * Returns 0 when no account row has been remembered, and onResume treats 0 as none.
	 */
	public int getLoginId() {
		final SharedPreferences settings = getSharedPreferences(MaApplication.getPreferencesName(), Context.MODE_PRIVATE);
		int id = settings.getInt("MA_LOGIN_ID", 0);
		return id;
	}

}
