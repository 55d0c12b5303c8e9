/*
 * Resets an account password in two requests to the registration server, both sent through the
 * NetManageAll singleton. btn_code sends "Reg"/"CodeForget" with the name. btn_modify checks the
 * name, password, code and confirmation, then sends "Reg"/"PwdForget". m_bIsDoingWork blocks a
 * second send while the wait dialog is up, and the dialog's dismiss listener clears it again.
 * m_handler tells the replies apart by their third-level label. A successful code reply starts
 * ResendHandler's countdown on the code button. A successful reset returns the name and password
 * to the caller as the activity result and closes the screen.
 */
package com.miviza;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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

//修改密码
public class MaMultiFindPwdPhoneActivity extends Activity {
	private Context m_context;
	private EditText m_etName;
	private EditText m_etPwd;
	private EditText m_etPwdAgain;
	private EditText m_etCode;
	private LoadingDialog m_dialogWait = null;

	/**
	 * Stays null until the first successful CodeForget reply, which is why onDestroy checks it.
	 */
	private ResendHandler m_resendHandler;
	/**
	 * Seconds left in the countdown, shown on the code button. Starting from 120, the button shows
	 * 120 down to 0 over 121 one-second ticks; on the next tick the value is -1, so it resets to
	 * 120 and the button is enabled again.
	 */
	private int m_s32Time = 120;
	private Button m_btnCode;
	/**
	 * True from a send until the wait dialog is dismissed; every dismissal clears it through the
	 * listener set in initView.
	 */
	private boolean m_bIsDoingWork = false;
	/**
	 * Set when leaving or after a successful reset; m_handler drops every message once it is true.
	 */
	private boolean m_bIsActivityFinished = false;

	// ===========================================================
	// Activity
	// ===========================================================
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	// 强制为竖屏
		setContentView(R.layout.activity_ma_find_password_phone);
		m_context = this;
		initView();
		m_bIsActivityFinished = false;
	}

	@Override
	protected void onDestroy() {
		if (m_resendHandler != null) {
			// Drops queued countdown ticks, so none runs against the button after the activity is
			// destroyed.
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

	private void initView() {
		((TextView) findViewById(R.id.tv_title_public)).setText(getString(R.string.all_modify));
		m_etName = (EditText) findViewById(R.id.edt_name);
		m_etPwd = (EditText) findViewById(R.id.edt_pwd);
		m_etPwdAgain = (EditText) findViewById(R.id.edt_pwdAgain);
		m_etCode = (EditText) findViewById(R.id.edt_code);

		ViewUtil.setViewListener(this, R.id.btn_back, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.btn_modify, m_onClickListener);
		m_btnCode = ButtonUtil.setButtonListenerEx(this, R.id.btn_code, m_onClickListener);
		
		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setText(getString(R.string.all_please_wait));
		// Each reply dismisses the dialog in m_handler, so this listener is what allows the next
		// tap to send again.
		m_dialogWait.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				m_bIsDoingWork = false;
			}
		});
	}

	// ===========================================================
	// Button
	// ===========================================================
	View.OnClickListener m_onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch (id) {
			case R.id.btn_back:
				NetManageAll.getSingleton().registerHandler(null);
				MaMultiFindPwdPhoneActivity.this.m_bIsActivityFinished = true;
				finish();
				break;
			case R.id.btn_code:
				// 获取输入的账号, 校验
				String strName = m_etName.getEditableText().toString();

				// A code request needs only the name; the password fields are not checked on this
				// path.
				if (StringUtil.isTextEmpty(strName)) {
					UiUtil.showToastTips(getString(R.string.create_account)+" "+getString(R.string.tips_cannot_empty));
					return;
				}
				
				// Taps while a request is pending are ignored without a message.
				if(!m_bIsDoingWork){
					HashMap<String,String> map = new HashMap<String,String>();
					map.clear();
					map.put("Name", XmlDevice.setStrXmlValue(strName));
					// The "Mode" value is the same fixed literal in both requests on this screen.
					map.put("Mode", "TYP,PHONE|1");
					
					// Serialises a "Reg"/"CodeForget" document whose element labels come from
					// R.array.RegNewCodeLabel.
					byte[] sendData = XmlDevice.documentToBytes(
							XmlDevice.createThreeNodeWithPara(
									"Reg", 
									"CodeForget", 
									map, 
									R.array.RegNewCodeLabel));
					// Starts the singleton against the registration server only when
					// getManageAll() returns 0, as the other send path does.
					if (NetManageAll.getSingleton().getManageAll() == 0) {
						StructNetInfo tStructNet = new StructNetInfo();
						tStructNet.setDomain(MaApplication.getRegServerIp());
						tStructNet.setPort(MaApplication.getRegServerPort());
						NetManageAll tNetManageInfo;
						tNetManageInfo = NetManageAll.getSingleton();

						tNetManageInfo.init();
						tNetManageInfo.setNetInfo(tStructNet);
						tNetManageInfo.startRun();
					}
					// 设置发送
					NetManageAll.getSingleton().reqServerXml(m_handler, sendData);
					m_bIsDoingWork = true;
					m_dialogWait.show();
				}
				
				break;
			case R.id.btn_modify:
				String strNameM = m_etName.getEditableText().toString();
				String strPwd = m_etPwd.getEditableText().toString();
				String strPwdAgain = m_etPwdAgain.getEditableText().toString();
				String strCode = m_etCode.getEditableText().toString();
				// 校验是否为空
				if (StringUtil.isTextEmpty(strNameM)) {
					UiUtil.showToastTips(getString(R.string.create_account)+" "+getString(R.string.tips_cannot_empty));
					return;
				}
				if (StringUtil.isTextEmpty(strPwd)) {
					UiUtil.showToastTips(getString(R.string.create_psw)+" "+getString(R.string.tips_cannot_empty));
					return;
				}
				if (StringUtil.isTextEmpty(strCode)) {
					UiUtil.showToastTips(getString(R.string.create_code)+" "+getString(R.string.tips_cannot_empty));
					return;
				}
				if (!strPwd.equals(strPwdAgain)) {
					UiUtil.showToastTips(getString(R.string.tips_psw_not_the_same));
					return;
				}
				if(!m_bIsDoingWork){
					// 打包并发送
					HashMap<String, String> map = new HashMap<String, String>();
					map.clear();
					map.put("Name", XmlDevice.setStrXmlValue(strNameM));
					// The password goes through setPwdXmlValue, while the name and code go through
					// setStrXmlValue.
					map.put("Psw", XmlDevice.setPwdXmlValue(strPwd));
					map.put("Mode", "TYP,PHONE|1");
					map.put("Code", XmlDevice.setStrXmlValue(strCode));

					// Uses R.array.RegNewAccountLabel, the same label array the registration
					// screen uses for its request.
					byte[] sendData = XmlDevice.documentToBytes(XmlDevice
							.createThreeNodeWithPara(
									"Reg",
									"PwdForget", map,
									R.array.RegNewAccountLabel));

					if (NetManageAll.getSingleton().getManageAll() == 0) {
						StructNetInfo tStructNet = new StructNetInfo();
						tStructNet.setDomain(MaApplication.getRegServerIp());
						tStructNet.setPort(MaApplication.getRegServerPort());
						NetManageAll tNetManageInfo;
						tNetManageInfo = NetManageAll.getSingleton();

						tNetManageInfo.init();
						tNetManageInfo.setNetInfo(tStructNet);
						tNetManageInfo.startRun();
					}
					// 设置发送
					NetManageAll.getSingleton().reqServerXml(m_handler,sendData);
					m_bIsDoingWork = true;
					m_dialogWait.show();
				}
				
				break;
			}
		}
	};

	Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(m_bIsActivityFinished){
				return;
			}
			switch (msg.what) {
			case MsgDefined.CMD_XML:	// 注册服务器返回的数据
				// The dialog is closed for every CMD_XML reply before the label is checked, and
				// its listener clears m_bIsDoingWork even for labels ignored below.
				if (m_dialogWait != null) {
					if (m_dialogWait.isShowing())
						m_dialogWait.dismiss();
				}
				StructDocument structDoc = (StructDocument) msg.obj;
				// label[2] is the third-level label, which tells which request this reply answers;
				// any label other than "PwdForget" or "CodeForget" is ignored.
				String label[] = XmlDevice.getXmlLabel(structDoc.getDocument());// 获取xml标签
				if (label[2] == null) {
					break;
				}
				if (label[2].equals("PwdForget")) {
					m_bIsDoingWork = false;
					
					HashMap<String, String> map = XmlDevice.parseThird(structDoc.getDocument());

					if (XmlDevice.getLabelResult(map.get("Err")) != null
							&& XmlDevice.getLabelResult(map.get("Err")).equals("00")) {
						String strPwd = XmlDevice.getStrResult(map, "Psw"); // 获取密码

						String strName = XmlDevice.getStrResult(map, "Name");// 获取账号

						// Even with Err "00", a reply without Psw or Name counts as a failure and
						// the screen stays open.
						if (strPwd == null || strName == null) {
							UiUtil.showToastTips(R.string.all_ctrl_fail);
							break;
						} else {
							UiUtil.showToastTips(R.string.all_ctrl_success);
						}
						jumpToLoginPage(strName, strPwd);// 跳转到登录界面
					} else {
						UiUtil.showToastTips(R.string.tips_account_exist);
					}
				} else if (label[2].equals("CodeForget")) {
					HashMap<String, String> codeMap = XmlDevice.parseThird(structDoc.getDocument());
					// A CodeForget reply fails when its Err result is missing or not "00"; the
					// countdown then does not start.
					if (XmlDevice.getLabelResult(codeMap.get("Err")) == null
							|| !XmlDevice.getLabelResult(codeMap.get("Err")).equals("00")) {
						UiUtil.showToastTips(R.string.all_ctrl_fail);
						break;
					}
					Toast.makeText(MaMultiFindPwdPhoneActivity.this, getString(R.string.tips_code_success), Toast.LENGTH_LONG).show();
					// Each successful code reply creates a new ResendHandler and starts the
					// countdown right away, without a delay.
					m_resendHandler = new ResendHandler();
					m_resendHandler.sendEmptyMessage(0);
					
				}

				break;
			// Both codes show a tip and dismiss the wait dialog.
			case MsgDefined.CMD_RECV_DATA_WRONG:	// 控制失败
			case MsgDefined.CMD_TIME_OUT:
				if (m_dialogWait != null && m_dialogWait.isShowing()) {
					m_dialogWait.dismiss();
				}
				UiUtil.showToastTips(R.string.all_ctrl_fail);
				break;
			}

		}
	};

	/**
	 * Sets m_bIsActivityFinished first so that queued replies are dropped, then hands back "NAME"
	 * and "PWD" with RESULT_OK to the activity that started this one.
	 */
	private void jumpToLoginPage(String strName, String strPwd) {
		m_bIsDoingWork = false;
		m_bIsActivityFinished = true;
		Intent intent = new Intent();
		intent.putExtra("NAME", strName);
		intent.putExtra("PWD", strPwd);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Drives the countdown by posting message 0 to itself once a second until m_s32Time goes below
	 * zero.
	 */
	private class ResendHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 0){
				if (m_s32Time >= 0) {
					m_btnCode.setText(m_s32Time
							+ getString(R.string.tips_code_time_resend));
					m_btnCode.setTextColor(Color.LTGRAY);
					m_btnCode.setEnabled(false);
					m_s32Time--;
					// Reschedules through the m_resendHandler field rather than this, so the next
					// tick goes to whichever handler the field holds now.
					m_resendHandler.sendEmptyMessageDelayed(0, 1000);

				} else {
					// Resets to 120 so that the next successful code reply starts a full
					// countdown.
					m_s32Time = 120;
					m_btnCode.setText(getString(R.string.tips_code_resend));
					m_btnCode.setTextColor(Color.WHITE);
					m_btnCode.setEnabled(true);
				}
			}
		}
	}

}
