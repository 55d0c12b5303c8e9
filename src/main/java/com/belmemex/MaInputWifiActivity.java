/*
 * Collects the Wi-Fi network name and password for a device and hands them to WifiConnectActivity.
 * On each resume, the SSID field is filled from the network the phone is connected to. A checkbox
 * switches the password field between masked and plain text. On confirm, the device id, username
 * and password received in the starting intent are forwarded unchanged, together with the entered
 * Wi-Fi name and password. Back and the failure dialog both return to MaMipcaCaptureActivity and
 * finish this screen.
 */
package com.belmemex;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import com.android.LoadingDialog;
import com.database.MsgDefined;
import com.miviza.WifiConnectActivity;
import com.tech.custom.CustomDialog;
import com.tech.struct.StructDocument;
import com.tech.util.LogUtil;
import com.tech.util.ViewUtil;

public class MaInputWifiActivity extends MaBaseActivity {

	private final String TAG = "SmartMonitor_"
			+ getClass().getSimpleName();

	EditText m_etPsw;
	EditText m_etSsid;
	/**
	 * Read from the "IT_DID", "USERNAME" and "PSW" extras in onCreate and passed on as they are;
	 * any of them may be null if the caller left it out.
	 */
	String m_strDid;
	String m_strPsw;
	String m_username;
	CheckBox m_cbShowPsw;
	
	/**
	 * Connected network name with any surrounding quotes removed; only written in onResume.
	 */
	private String m_ConnectedSsid;
	private WifiManager m_WifiManager;

	ListView m_lvList;
	private LoadingDialog m_dialogWait;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		LogUtil.d("onCreate");

		setContentView(R.layout.activity_input_wifi);

		m_lvList = (ListView) findViewById(R.id.lv_list);

		ViewUtil.setViewListenerEx(this, R.id.btn_back, m_clickListener);
		ViewUtil.setViewListenerEx(this, R.id.btn_sure, m_clickListener);

		m_etSsid = (EditText) findViewById(R.id.et_ssid);
		m_etPsw = (EditText) findViewById(R.id.et_psw);
		m_cbShowPsw = (CheckBox) findViewById(R.id.cb_showPsw);
		m_cbShowPsw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// setInputType replaces the whole type, so TYPE_CLASS_TEXT has to be combined with
				// the variation on both branches or the field would stop acting as text input.
				if (isChecked) {
					m_etPsw.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					m_etPsw.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}

			}
		});

		Intent intent = getIntent();
		m_strDid = intent.getStringExtra("IT_DID");
		m_username = intent.getStringExtra("USERNAME");
		m_strPsw = intent.getStringExtra("PSW");
		Log.d(TAG, "m_strDid = " + m_strDid);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every resume, so a network joined while this screen was in the background
		// replaces the SSID text. If Wi-Fi is disabled, the field keeps whatever it already holds.
		m_WifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		if (m_WifiManager.isWifiEnabled()) {
			WifiInfo info = m_WifiManager.getConnectionInfo();
			// Not connected to any network leaves the field as it was.
			if (info.getNetworkId() == -1) {
				return;
			}
			m_ConnectedSsid = info.getSSID();
			int len = m_ConnectedSsid.length();
			// An empty SSID also leaves the field untouched, and the length is needed below to
			// strip the quotes.
			if (len == 0) {
				return;
			}

			// the system reports the SSID wrapped in quotes
			if (m_ConnectedSsid.startsWith("\"")
					&& m_ConnectedSsid.endsWith("\"")) {
				// For example, a reported value of "abc" with quotes has length 5, and
				// substring(1, 4) yields abc.
				m_ConnectedSsid = m_ConnectedSsid.substring(1, len - 1);
			}
			
			m_etSsid.setText(m_ConnectedSsid);
			
			Log.d("SmartConnection", "SSID = " + m_ConnectedSsid);
		}
	}

	@Override
	protected void onPause() {
		LogUtil.d("onPause()");
		super.onPause();
	}

	public final View.OnClickListener m_clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent intent = new Intent();

			switch (v.getId()) {
			case R.id.btn_back:
				// Back opens the capture screen as a new activity and closes this one instead of
				// popping the stack.
				intent.setClass(MaInputWifiActivity.this,
						MaMipcaCaptureActivity.class);
				MaInputWifiActivity.this.startActivity(intent);
				finish();
				break;
			case R.id.btn_sure:
				// Both the password and the SSID must be non-empty; otherwise the tap does nothing
				// and shows no message.
				if (m_etPsw.getText().toString() != null
						&& !m_etPsw.getText().toString().equals("")) {
					if (m_etSsid.getText().toString() != null
							&& !m_etSsid.getText().toString().equals("")) {
						intent.setClass(MaInputWifiActivity.this,
								WifiConnectActivity.class);

						intent.putExtra("IT_DID", m_strDid);
						intent.putExtra("USERNAME", m_username);
						// "PSW" carries the password from the starting intent, not the Wi-Fi
						// password, which goes under "WIFI_PSW".
						intent.putExtra("PSW", m_strPsw);
						intent.putExtra("WIFI_SSID", m_etSsid.getText()
								.toString());
						intent.putExtra("WIFI_PSW", m_etPsw.getText()
								.toString());

						MaInputWifiActivity.this.startActivity(intent);
						finish();

					}
				}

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

				break;
			default:
				break;
			}
		}
	};

	/**
	 * Shows a dialog whose title and message are both all_ctrl_fail; confirming opens the capture
	 * screen, finishes this activity, then cancels the dialog.
	 */
	public void showWrongDialog() {
		CustomDialog.Builder dailog = new CustomDialog.Builder(
				MaInputWifiActivity.this);
		LayoutInflater in = LayoutInflater.from(MaInputWifiActivity.this);
		dailog.setTitle(getString(R.string.all_ctrl_fail));
		dailog.setMessage(getString(R.string.all_ctrl_fail));
		dailog.setPositiveButton(R.string.all_sure,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent();
						intent.setClass(MaInputWifiActivity.this,
								MaMipcaCaptureActivity.class);
						MaInputWifiActivity.this.startActivity(intent);
						finish();
						dialog.cancel();
					}
				});
		dailog.create().show();

	}
}
