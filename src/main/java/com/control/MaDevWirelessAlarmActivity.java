/*
 * Shows one wireless alarm device and lets the user query its status and send control commands
 * through the NetManageAll singleton. onCreate resolves the DID and device number, sends the first
 * GetDevStatus request and shows a wait dialog. The click listener sends later status or CtrlDev
 * requests. m_handler receives the XML replies, dismisses the dialog and routes each reply by its
 * document label, either to the status text or to processCtrlOperation. Every request reuses
 * m_editMapLabel, which is cleared and refilled before each send.
 */
package com.control;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.ButtonUtil;
import com.android.LoadingDialog;
import com.database.MsgDefined;
import com.seldeto.manage.NetManageAll;
import com.seldeto.manage.SmartDeviceManage;
import com.belmemex.MaApplication;
import com.belmemex.MaBaseActivity;
import com.belmemex.R;
import com.tech.struct.StructDevice;
import com.tech.struct.StructDeviceAction;
import com.tech.struct.StructDocument;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.HashMap;

public class MaDevWirelessAlarmActivity extends MaBaseActivity {
	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();

	// Fields
	private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();
	/**
	 * Still null if onCreate closes early on a missing device number, which is why each dismiss is
	 * null-checked.
	 */
	private LoadingDialog m_dialogWait;

	private int m_s32DevNo;
	private int m_s32CmdAlarm;
	private int m_s32CmdSilence;
	private int m_s32CmdWilCode;
	private String m_strDid;
	private String[] m_arrayGetDevActLabel;
	private String[] m_arrayCtrlSendLabel;
	private String[] m_arrayGasStatus;

	private Context m_context;
	private TextView m_tvCurrentStatusTips;
	private TextView m_tvGasStatus;
	private View m_viewCircle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		m_context = this;

		// IT_DID
		if (MaApplication.getVersionType() == 1) {
			// With version type 1 the DID comes from the caller's IT_DID extra; any other version
			// type uses the logged-in DID.
			m_strDid = getIntent().getStringExtra("IT_DID");
		} else {
			m_strDid = MaApplication.getLoginDid();
		}

		// View
		setContentView(R.layout.activity_dev_wl_alarm);
		TextView textView = (TextView) findViewById(R.id.tv_title);
		textView.setText(getString(R.string.dev_title_wlalarm));
		// The refresh button gets the listener but is set to visibility 4 (View.INVISIBLE), so it
		// keeps its layout space; tapping view_circle re-queries instead.
		ButtonUtil.setButtonListener(this, R.id.btn_refresh, m_listener).setVisibility(4);

		findViewById(R.id.layout_status).setVisibility(4);
		LinearLayout layout = (LinearLayout) findViewById(R.id.layout_code);
		m_tvCurrentStatusTips = (TextView) findViewById(R.id.tv_current_status);
		m_tvCurrentStatusTips.setVisibility(View.VISIBLE);
		m_tvCurrentStatusTips.setText(getString(R.string.all_update_data));

		m_tvGasStatus = (TextView) findViewById(R.id.tv_gas_status);

		m_arrayGasStatus = getResources().getStringArray(R.array.WifiGasStatusOption);

		ButtonUtil.setButtonListener(this, R.id.btn_back, m_listener);
		ButtonUtil.setButtonListener(this, R.id.btn_alarm, m_listener);
		ButtonUtil.setButtonListener(this, R.id.btn_silence, m_listener);
		ButtonUtil.setButtonListener(this, R.id.btn_code, m_listener);

		m_viewCircle = ViewUtil.setViewListener(this, R.id.view_circle, m_listener);

		// DEVICE_NUMBER
		m_s32DevNo = getIntent().getIntExtra("DEVICE_NUMBER", -1);
		// Without a device number there is nothing to query, so the activity closes before any
		// request is sent or the wait dialog is created.
		if (m_s32DevNo == -1) {
			finish();
			return;
		}

		StructDevice stDevice = SmartDeviceManage.getSingleton().getDeviceByNo(m_s32DevNo);
		if (stDevice != null) {
			// Only sub type 1 makes the code row visible; other sub types or an unknown device
			// number leave it as laid out.
			if (stDevice.getSubType() == 1) {
				layout.setVisibility(View.VISIBLE);
			}
		}

		m_arrayGetDevActLabel = getResources().getStringArray(R.array.GetDevActionLabel);
		m_arrayCtrlSendLabel = getResources().getStringArray(R.array.SmartDeviceCtrlLabel);

		getStatus();

		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setText(getString(R.string.all_please_wait));
		m_dialogWait.show();
	}

	private void getStatus() {
		if (m_editMapLabel != null) {
			m_editMapLabel.clear();
			// The value packs a type tag, a range and the number, so device 5 becomes
			// "S32,0,255|5".
			m_editMapLabel.put("DevNo", "S32,0,255|" + m_s32DevNo);
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "GetDevStatus", m_editMapLabel,
					m_arrayGetDevActLabel);
		}
	}

	// Sends a control command (alarm, silence, code) for the device
	public void reqCtrlDev(int devno, int warmStatus, int index) {
		if (m_editMapLabel != null) {
			m_editMapLabel.clear();
			// Every caller in this class passes Index 0; the alarm button passes warmStatus 1,
			// silence passes 2 and the code button passes m_s32CmdWilCode.
			m_editMapLabel.put("Index", XmlDevice.setS32XmlValue(index));
			m_editMapLabel.put("DevNo", XmlDevice.setS32XmlValue(devno));
			m_editMapLabel.put("WarmStatus", XmlDevice.setS32XmlValue(warmStatus));
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "CtrlDev", m_editMapLabel,
					m_arrayCtrlSendLabel);
		}
	}

	// Handles the result of a device control request
	private void processCtrlOperation(HashMap<String, String> map) {
		// A reply with no Err, or with any code other than 00, shows the failure toast. Code 00
		// shows success only when the echoed DevNo parses and equals this screen's device. A
		// missing or unparsable DevNo shows nothing.
		if (XmlDevice.getLabelResult(map.get("Err")) != null) {
			if (XmlDevice.getLabelResult(map.get("Err")).equals("00")) {
				if (map.containsKey("DevNo")) {
					int s32DevNo = -1;
					try {
						s32DevNo = Integer.parseInt(XmlDevice.getLabelResult(map.get("DevNo")));
					} catch (NumberFormatException e) {
						return;
					}
					if (s32DevNo == m_s32DevNo) {
						UiUtil.showToastTips(R.string.all_ctrl_success);
					}
				}
			} else {
				UiUtil.showToastTips(R.string.all_ctrl_fail);
			}
		} else {
			UiUtil.showToastTips(R.string.all_ctrl_fail);
		}
	}

	Handler m_handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Ignore messages once the activity has been closed
			if (m_bIsActivityFinished) {
				return;
			}

			msg.getData();
			switch (msg.what) {
			case MsgDefined.CMD_XML:
				// Any XML reply ends the wait, whatever its label.
				if (m_dialogWait != null) {
					m_dialogWait.dismiss();
				}

				StructDocument stDocument = (StructDocument) msg.obj;
				if (stDocument.getLabel() == null) {
					return;
				}

				Log.d(TAG, "stDocument.getLabel() = " + stDocument.getLabel());
				if (stDocument.getLabel().equals("GetDevStatus")) {
					StructDeviceAction action = XmlDevice.parseDeviceInfoList(stDocument.getDocument(),
							"GetDevStatus");
					if (action != null && action.getErrNo() != null) {
						// A status reply with any other error code leaves the updating text in
						// place, and no error is shown.
						if (action.getErrNo().equals("00")) {
							m_tvCurrentStatusTips.setText(getString(R.string.all_update_scuess));
						}
					}
				}
				// CtrlDev
				else if (stDocument.getLabel().equals("CtrlDev")) {
					HashMap<String, String> map = XmlDevice.parseThird(stDocument.getDocument());
					processCtrlOperation(map);
				}

				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onStop() {
		if (m_dialogWait != null) {
			m_dialogWait.dismiss();
		}

		super.onStop();
	}

	// Listener
	View.OnClickListener m_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_back:
				if (m_dialogWait != null) {
					m_dialogWait.dismiss();
				}
				NetManageAll.getSingleton().registerHandler(null);
				// Once this flag is set, m_handler drops any reply that arrives while the screen
				// is closing.
				m_bIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				break;
			case R.id.btn_refresh:
				getStatus();

				m_dialogWait.show();
				break;
			case R.id.btn_alarm:
				reqCtrlDev(m_s32DevNo, 1, 0);
				break;
			case R.id.btn_silence:
				reqCtrlDev(m_s32DevNo, 2, 0);
				break;
			case R.id.btn_code:
				reqCtrlDev(m_s32DevNo, m_s32CmdWilCode, 0);
				break;
			case R.id.view_circle:
				// The circle resets the tips to the updating text and re-queries without showing
				// the wait dialog.
				m_tvCurrentStatusTips.setText(getString(R.string.all_update_data));
				getStatus();
				break;
			default:
				break;
			}
		}
	};

}
