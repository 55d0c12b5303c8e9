/*
 * Sends a one-key configuration command to a device and reports the outcome. Pressing the config
 * button sends an "IpcOneKeyConfig" set request for the current device id through the NetManageAll
 * singleton and shows a wait dialog. The XML reply arrives in m_handler, which dismisses the
 * dialog, shows a success or failure toast, and then fires a "GetDoorBell" request. The hardware
 * back key routes to an index screen chosen by the version type.
 */
package com.belmemex;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.android.ButtonUtil;
import com.android.LoadingDialog;
import com.android.SlipButton;
import com.database.MsgDefined;
import com.seldeto.manage.NetManageAll;
import com.tech.struct.StructDocument;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.HashMap;

public class MaIpcOneKeyConfigActivity extends MaBaseActivity {

	private final String TAG = "SmartMonitor_"
			+ getClass().getSimpleName();

	private int m_s32DevType;
	private String m_strDid;

	SlipButton m_sbtnInfraredEnable;

	/**
	 * Sent as the field map of the one-key config request; it is created empty in onCreate.
	 */
	private HashMap<String, String> m_editMapLabel;
	private LoadingDialog m_dialogWait = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_ipc_one_key_config);
		Log.d(TAG, "onCreate()");

		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setText(getString(R.string.all_please_wait));

		m_editMapLabel = new HashMap<String, String>();

		Intent intent = getIntent();
		// Version type 1 takes the device id from the "IT_DID" extra; any other version uses the
		// login device id.
		if (MaApplication.getVersionType() == 1) {
			m_strDid = intent.getStringExtra("IT_DID");
		} else {
			m_strDid = MaApplication.getLoginDid();
		}

		ButtonUtil.setButtonListenerEx(this, R.id.btn_back, m_listener);
		ButtonUtil.setButtonListenerEx(this, R.id.btn_config, m_listener);
		
	}

	View.OnClickListener m_listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				finish();
				MaIpcOneKeyConfigActivity.this.overridePendingTransition(
						R.anim.slide_left_in, R.anim.slide_right_out);
				break;
			case R.id.btn_config:
				// Passing m_handler makes the reply arrive there as a CMD_XML message, which in
				// turn dismisses the dialog shown next.
				NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid,
						"Client", "IpcOneKeyConfig", m_editMapLabel, null);
				m_dialogWait.show();
				break;
			}
		}

	};

	Handler m_handler = new Handler() {
		@SuppressWarnings("deprecation")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MsgDefined.CMD_XML:
				StructDocument structDment = (StructDocument) msg.obj;
				if (structDment.getLabel() == null)
					return;
				// Any reply with a label closes the wait dialog, not only the config reply.
				if (m_dialogWait != null && m_dialogWait.isShowing()) {
					m_dialogWait.dismiss();
				}

				if (structDment.getLabel().equals("IpcOneKeyConfig")) {
					m_dialogWait.dismiss();
					HashMap<String, String> map = XmlDevice.parseThird(structDment.getDocument());
					// Success requires the result derived from "Err" to be exactly "00"; a null
					// result or any other code shows the failure toast.
					if (XmlDevice.getLabelResult(map.get("Err")) != null && XmlDevice.getLabelResult(map.get("Err")).equals("00")) {
						UiUtil.showToastTips(R.string.all_ctrl_success);
					} else {
						UiUtil.showToastTips(R.string.all_ctrl_fail);
					}
					HashMap<String, String> editMap = new HashMap<String, String>();
					// Sent after every config reply, whatever its result, with a null handler, so
					// no reply to it is handled on this screen.
					NetManageAll.getSingleton().ReqSimpleSet(null, m_strDid, "Client", "GetDoorBell", editMap, R.array.GetDoorBell);
				}

				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Only the first key event of a press navigates, so auto-repeats from a held key are
			// ignored; false is returned in every case.
			if (event.getRepeatCount() == 0) {
				backToActivity();
				return false;
			}
			break;
		default:
			break;
		}
		return false;
	}

	private void backToActivity() {
		Intent intent = new Intent();
		// Device type 0 goes to MaIndexVideoActivity for version 2, starts nothing for version 3,
		// and goes to MaIndexActivity otherwise; any other device type goes to MaIndexActivity.
		if (m_s32DevType == 0) {
			if (MaApplication.getVersionType() == 2) {
				intent.setClass(this, MaIndexVideoActivity.class);
				startActivity(intent);
			} else if (MaApplication.getVersionType() == 3) {

			} else {
				intent.setClass(this, MaIndexActivity.class);
				startActivity(intent);
			}
		} else {
			intent.setClass(this, MaIndexActivity.class);
			startActivity(intent);
		}
		// finish runs on every branch, so for version 3 the screen simply closes.
		finish();
		this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
}
