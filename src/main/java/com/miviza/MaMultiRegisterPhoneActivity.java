/*
 * Registers a new account by phone code: btn_code asks the server for a code for the entered name,
 * and btn_register sends name, password and code. Both requests are built as XML by XmlDevice and
 * sent through the NetManageAll singleton, with m_handler receiving the reply. m_bIsDoingWork
 * blocks a second request while one is pending; it is cleared by a reply, a failure, or dismissal
 * of the wait dialog. Replies are told apart by a label in the reply document: an "Account"
 * success returns name and password to the caller, and a "CodeRegister" success starts the
 * ResendHandler countdown on btn_code.
 */
package com.miviza;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.ButtonUtil;
import com.android.LoadingDialog;
import com.database.MsgDefined;
import com.seldeto.manage.NetManageAll;
import com.belmemex.MaApplication;
import com.belmemex.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructNetInfo;
import com.tech.util.StringUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.HashMap;

public class MaMultiRegisterPhoneActivity extends Activity {
	private LoadingDialog m_dialogWait = null;
	private EditText m_etName, m_etPwd, m_etPwdAgain, m_etCode;
	private Context m_context;
	private Button m_btnCode;
	private ResendHandler m_resendHandler;
	/**
	 * Seconds left in the resend countdown; ResendHandler shows it, decrements it each tick and
	 * sets it back to 120 once it drops below 0.
	 */
	private int m_s32Time = 120;
	/**
	 * True from sending a request until its reply, a failure, or dismissal of the wait dialog;
	 * while set, both request buttons do nothing.
	 */
	private boolean m_bIsDoingWork = false;
	/**
	 * Once set, m_handler drops every message, so replies that arrive while the screen is closing
	 * cannot touch its views.
	 */
	private boolean m_bIsActivityFinished = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.activity_ma_register_phone);
		m_context = this;
		initView();
		m_bIsActivityFinished = false;
	}

	@Override
	protected void onDestroy() {
		// Drops all pending countdown ticks, so ResendHandler does not update btn_code after the
		// screen is destroyed.
		if (m_resendHandler != null) {
			m_resendHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press detaches this screen from NetManageAll before closing, like
		// btn_back.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Only the first press acts; auto-repeat events from a held key return false and are
			// left to the system.
			if (event.getRepeatCount() == 0) {
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				finish();
				return true;
			}
			return false;
		}
		return false;
	}

	View.OnClickListener m_onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				MaMultiRegisterPhoneActivity.this.finish();
				break;
			case R.id.btn_register: {
				String strName, strPwd, strPwdAgain, strCode;
				strName = m_etName.getEditableText().toString();
				strPwd = m_etPwd.getEditableText().toString();
				strPwdAgain = m_etPwdAgain.getEditableText().toString();
				strCode = m_etCode.getEditableText().toString();

				// Checks run in order and the first failure shows a toast and stops. An empty
				// confirmation field is caught by the equality check, unless the password is also
				// empty.
				if (StringUtil.isTextEmpty(strName)) {
					UiUtil.showToastTips(getString(R.string.create_account) + " "
							+ getString(R.string.tips_cannot_empty));
					return;
				}
				if (StringUtil.isTextEmpty(strPwd)) {
					UiUtil.showToastTips(getString(R.string.create_psw) + " "
							+ getString(R.string.tips_cannot_empty));
					return;
				}
				if (StringUtil.isTextEmpty(strCode)) {
					UiUtil.showToastTips(getString(R.string.create_code) + " "
							+ getString(R.string.tips_cannot_empty));
					return;
				}
				if (!strPwd.equals(strPwdAgain)) {
					UiUtil.showToastTips(getString(R.string.tips_psw_not_the_same));
					return;
				}
				// While a request is pending, the tap is ignored without any message.
				if (!m_bIsDoingWork) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.clear();
					map.put("Name", XmlDevice.setStrXmlValue(strName));
					map.put("Psw", XmlDevice.setPwdXmlValue(strPwd));
					map.put("Mode", "TYP,PHONE|1");
					map.put("Code", XmlDevice.setStrXmlValue(strCode));

					byte[] byXml = XmlDevice.documentToBytes(XmlDevice.createThreeNodeWithPara("Reg", "Account", map,
							R.array.RegNewAccountLabel));
					// When getManageAll() returns 0, the singleton is given the registration
					// server address and started before the request. The order is init, then
					// setNetInfo, then startRun.
					if (NetManageAll.getSingleton().getManageAll() == 0) {
						StructNetInfo netInfo = new StructNetInfo();
						netInfo.setDomain(MaApplication.getRegServerIp());
						netInfo.setPort(MaApplication.getRegServerPort());
						NetManageAll.getSingleton().init();
						NetManageAll.getSingleton().setNetInfo(netInfo);
						NetManageAll.getSingleton().startRun();
					}
					// The reply comes back to m_handler. The flag and the wait dialog are set
					// after the request call, in this order.
					NetManageAll.getSingleton().reqServerXml(m_handler, byXml);
					m_bIsDoingWork = true;
					m_dialogWait.show();
				}
			}
				break;
			case R.id.btn_code: {
				String strUserName;

				strUserName = m_etName.getEditableText().toString();
				if (StringUtil.isTextEmpty(strUserName)) {
					UiUtil.showToastTips(getString(R.string.create_account) + " "
							+ getString(R.string.tips_cannot_empty));
					return;
				}

				if (!m_bIsDoingWork) {
					HashMap<String, String> map = new HashMap<String, String>();
					map.clear();
					map.put("Name", XmlDevice.setStrXmlValue(strUserName));
					map.put("Mode", "TYP,PHONE|1");

					// The code request carries only the name and mode, under
					// R.array.RegNewCodeLabel instead of the account label set.
					byte[] byXml = XmlDevice.documentToBytes(XmlDevice.createThreeNodeWithPara("Reg", "CodeRegister",
							map, R.array.RegNewCodeLabel));
					if (NetManageAll.getSingleton().getManageAll() == 0) {
						StructNetInfo netInfo = new StructNetInfo();
						netInfo.setDomain(MaApplication.getRegServerIp());
						netInfo.setPort(MaApplication.getRegServerPort());
						NetManageAll.getSingleton().init();
						NetManageAll.getSingleton().setNetInfo(netInfo);
						NetManageAll.getSingleton().startRun();
					}
					NetManageAll.getSingleton().reqServerXml(m_handler, byXml);
					m_bIsDoingWork = true;
					m_dialogWait.show();
				}
			}
				break;
			}
		}
	};

	/**
	 * @brief Sets up the title, input fields, buttons and the wait dialog.
	 */
	private void initView() {
		TextView tvTitle = (TextView) findViewById(R.id.tv_title_public);
		tvTitle.setText(getString(R.string.all_register));

		m_etName = (EditText) findViewById(R.id.edt_name);
		m_etPwd = (EditText) findViewById(R.id.edt_pwd);
		m_etPwdAgain = (EditText) findViewById(R.id.edt_pwdAgain);
		m_etCode = (EditText) findViewById(R.id.edt_code);

		ViewUtil.setViewListener(this, R.id.btn_back, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.btn_register, m_onClickListener);
		m_btnCode = ButtonUtil.setButtonListenerEx(this, R.id.btn_code, m_onClickListener);

		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setText(getString(R.string.all_please_wait));
		// Dismissing the dialog in any way clears the busy flag, so m_handler's own dismiss on a
		// reply also allows new requests.
		m_dialogWait.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				m_bIsDoingWork = false;
			}
		});
	}

	/**
	 * @brief Returns the registered account to the calling page and closes this one.
	 * @param strUser
	 * @param strPwd
	 */
	private void jumpToLoginPage(final String strUser, final String strPwd) {
		m_bIsDoingWork = false;
		// Set before finish so any reply still in flight is ignored by m_handler.
		m_bIsActivityFinished = true;
		Intent intent = new Intent();
		// The caller receives the name and password under "NAME" and "PWD" with RESULT_OK, as the
		// server returned them.
		intent.putExtra("NAME", strUser);
		intent.putExtra("PWD", strPwd);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * @brief deal with the information which from server.
	 */
	Handler m_handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (m_bIsActivityFinished) {
				return;
			}
			switch (msg.what) {
			case MsgDefined.CMD_XML: // server XML reply
				if (m_dialogWait != null
						&& m_dialogWait.isShowing() == true) {
					m_dialogWait.dismiss();
				}
				StructDocument structDoc = (StructDocument) msg.obj;
				String strLabel[] = XmlDevice.getXmlLabel(structDoc.getDocument());
				// strLabel[2] is compared with the node names passed to createThreeNodeWithPara
				// ("Account" or "CodeRegister") to match the reply to its request; a null label
				// ends handling.
				if (strLabel[2] == null) {
					return;
				}

				if (strLabel[2].equals("Account")) {
					m_bIsDoingWork = false;
					HashMap<String, String> hmapResult = XmlDevice.parseThird(structDoc.getDocument());
					// Only an Err result of exactly "00" counts as success; a missing or different
					// value is reported as an existing account.
					if (XmlDevice.getLabelResult(hmapResult.get("Err")) == null
							|| XmlDevice.getLabelResult(hmapResult.get("Err")).equals("00") == false) {

						UiUtil.showToastTips(R.string.tips_account_exist);
					} else {
						String strPwd = XmlDevice.getStrResult(hmapResult, "Psw");
						String strName = XmlDevice.getStrResult(hmapResult, "Name");
						// A success reply that lacks Psw or Name is shown as a failure, and the
						// screen stays open.
						if (strPwd == null || strName == null) {
							UiUtil.showToastTips(R.string.all_ctrl_fail);
						} else {
							UiUtil.showToastTips(R.string.all_ctrl_success);
							jumpToLoginPage(strName, strPwd);
						}
					}
				} else if (strLabel[2].equals("CodeRegister")) {
					// This branch does not clear m_bIsDoingWork itself; the dialog dismissal above
					// clears it through the dismiss listener.
					HashMap<String, String> codeMap = XmlDevice.parseThird(structDoc.getDocument());
					if (XmlDevice.getLabelResult(codeMap.get("Err")) == null
							|| !XmlDevice.getLabelResult(codeMap.get("Err")).equals("00")) {
						UiUtil.showToastTips(R.string.all_ctrl_fail);
						break;
					}
					Toast.makeText(MaMultiRegisterPhoneActivity.this, getString(R.string.tips_code_success), Toast.LENGTH_LONG).show();
					// The first tick runs right away and disables btn_code.
					m_resendHandler = new ResendHandler();
					m_resendHandler.sendEmptyMessage(0);
				}

				break;
			// Malformed data and timeouts are handled the same way: close the dialog, allow
			// retries, show a failure toast.
			case MsgDefined.CMD_RECV_DATA_WRONG: // request failed
			case MsgDefined.CMD_TIME_OUT:
				if (m_dialogWait != null && m_dialogWait.isShowing()) {
					m_dialogWait.dismiss();
				}
				m_bIsDoingWork = false;
				UiUtil.showToastTips(R.string.all_ctrl_fail);
				break;
			}
		}
	};

	/**
	 * Counts down on btn_code once per second. From 120 the button shows 120 down to 0 over 121
	 * ticks. The next tick finds -1, resets the count to 120 and enables the button again, so it
	 * stays disabled for about two minutes.
	 */
	private class ResendHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				if (m_s32Time >= 0) {
					m_btnCode.setText(m_s32Time + getString(R.string.tips_code_time_resend));
					m_btnCode.setTextColor(Color.LTGRAY);
					m_btnCode.setEnabled(false);
					m_s32Time--;
					m_resendHandler.sendEmptyMessageDelayed(0, 1000);
				} else {
					m_s32Time = 120;
					m_btnCode.setText(getString(R.string.tips_code_resend));
					m_btnCode.setTextColor(Color.WHITE);
					m_btnCode.setEnabled(true);
				}
			}
		}
	}
}
