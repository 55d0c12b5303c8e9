/*
 * Registers an account: it checks that the name and password are not empty and sends them to the
 * registration server as a "Reg"/"Account" XML request through the NetManageAll singleton. The
 * singleton is started against the registration server address when getManageAll() returns 0.
 * m_bIsDoingWork blocks repeat sends until the wait dialog is dismissed. m_handler reads the reply
 * and, on success with a Name and Psw, returns both to the caller as the activity result and
 * finishes. Leaving sets m_bIsActivityFinished so that later replies are dropped.
 */
package com.miviza;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.LoadingDialog;
import com.database.MsgDefined;
import com.seldeto.manage.NetManageAll;
import com.belmemex.MaApplication;
import com.belmemex.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructNetInfo;
import com.tech.util.LogUtil;
import com.tech.util.StringUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.HashMap;

//注册
public class MaMultiRegisterAccount extends Activity {
	private EditText m_etName;
	private EditText m_etPwd;

	private Context m_context;
	private LoadingDialog m_dialogWait = null;
	/**
	 * True from a send until the wait dialog is dismissed; the dismiss listener in initView clears
	 * it.
	 */
	private boolean m_bIsDoingWork = false;
	/**
	 * Set on leaving and in jumpToLoginPage; m_handler ignores every message once it is true.
	 */
	private boolean m_bIsActivityFinished = false;
	// ===========================================================
	// Activity
	// ===========================================================
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	// 强制为竖屏
		//设置透明状态栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_ma_multi_register);
		m_context = this;
		initView();
		m_bIsActivityFinished = false;
	}

	private void initView() {
		((TextView) findViewById(R.id.tv_title_public)).setText(getString(R.string.all_register));
		m_etName = (EditText) findViewById(R.id.edt_name);
		m_etPwd = (EditText) findViewById(R.id.edt_pwd);

		ViewUtil.setViewListener(this, R.id.btn_back, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.btn_register, m_onClickListener);
		
		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setText(getString(R.string.all_please_wait));
		// m_handler dismisses the dialog on each reply, so this listener re-enables sending
		// whatever the reply contained.
		m_dialogWait.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				m_bIsDoingWork = false;
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
	    case KeyEvent.KEYCODE_BACK:
	    	// The first press finishes the screen but still returns false, so the key is not
	    	// reported as consumed, unlike the two password screens.
	    	if (event.getRepeatCount() == 0){
	    		NetManageAll.getSingleton().registerHandler(null);
				MaMultiRegisterAccount.this.m_bIsActivityFinished = true;
	    		finish();
	    		return false;
	    	}
	        return false;
	    }
	    return false;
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
				MaMultiRegisterAccount.this.m_bIsActivityFinished = true;
				finish();
				break;
			case R.id.btn_register:
				String strName = m_etName.getEditableText().toString();
				String strPwd = m_etPwd.getEditableText().toString();
				// 校验是否为空
				if (StringUtil.isTextEmpty(strName)) {
					UiUtil.showToastTips(getString(R.string.create_account)+" "+getString(R.string.tips_cannot_empty));
					return;
				}
				if (StringUtil.isTextEmpty(strPwd)) {
					UiUtil.showToastTips(getString(R.string.create_psw)+" "+getString(R.string.tips_cannot_empty));
					return;
				}
				// Taps while a request is pending are ignored without a message.
				if(!m_bIsDoingWork){
					// 打包并发送
					HashMap<String, String> map = new HashMap<String, String>();
					map.clear();
					map.put("Name", XmlDevice.setStrXmlValue(strName));
					// The password goes through setPwdXmlValue, and the name through
					// setStrXmlValue.
					map.put("Psw", XmlDevice.setPwdXmlValue(strPwd));
					map.put("Mode", "TYP,EMAIL|0");
					// Serialises a "Reg"/"Account" document whose element labels come from
					// R.array.RegNewAccountLabel.
					byte[] sendData = XmlDevice.documentToBytes(XmlDevice
							.createThreeNodeWithPara(
									"Reg",
									"Account", map,
									R.array.RegNewAccountLabel));

					// When getManageAll() returns 0, the singleton gets the registration server
					// domain and port from MaApplication and is started before reqServerXml queues
					// the bytes.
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
				// The dialog is closed before the label is read, so even an unrelated reply frees
				// the busy flag.
				if (m_dialogWait != null) {
					if (m_dialogWait.isShowing())
						m_dialogWait.dismiss();
				}
				StructDocument structDoc = (StructDocument) msg.obj;
				String label[] = XmlDevice.getXmlLabel(structDoc.getDocument());// 获取xml标签

				// label[2] is the third-level label; only "Account" is acted on here.
				if (label[2] == null) {
					break;
				}
				if (label[2].equals("Account")) {
					m_bIsDoingWork = false;
					HashMap<String, String> map = XmlDevice.parseThird(structDoc.getDocument());

					// Success needs the Err result to be exactly "00"; anything else shows
					// tips_account_exist.
					if (XmlDevice.getLabelResult(map.get("Err")) != null
							&& XmlDevice.getLabelResult(map.get("Err")).equals("00")) {
						String strPwd = XmlDevice.getStrResult(map,"Psw"); // 获取密码

						String strName = XmlDevice.getStrResult(map, "Name");// 获取账号
						
						// A success reply without Psw or Name is treated as a failure and the
						// screen stays open.
						if(strPwd == null || strName == null){
							UiUtil.showToastTips(R.string.all_ctrl_fail);
							break;
						} else {
							UiUtil.showToastTips(R.string.all_ctrl_success);
						}
						jumpToLoginPage(strName, strPwd);// 新注册跳转到登录界面
					} else {
						UiUtil.showToastTips(R.string.tips_account_exist);
					}
				} else {
					// Any other label is only logged.
					LogUtil.d("xmlLabel[2] = "+label[2]);
				}

				break;
			// Both codes show a tip and dismiss the wait dialog.
			case MsgDefined.CMD_RECV_DATA_WRONG:	// 控制失败
			// A receive error or a timeout closes the dialog, which clears the busy flag, and
			// shows the failure tip.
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
	 * Hands "NAME" and "PWD" back with RESULT_OK; the flag set first makes m_handler drop anything
	 * still queued.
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

}
