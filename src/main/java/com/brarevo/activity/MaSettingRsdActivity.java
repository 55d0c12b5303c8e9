/*
 * Device settings screen with an alarm switch and links to the Wi-Fi settings and about screens.
 * It also runs firmware update checks, updates and factory resets as simple-set requests through
 * NetManageAll for device m_strDid. Replies reach m_handler, which dismisses the wait dialog. It
 * then shows the update dialog for CheckUpdate or a result toast for Update, and a timeout toast
 * when no reply comes. After the back button sets m_bIsActivityFinished, the handler drops every
 * message. All requests reuse m_editMapLabel, which is cleared before each send.
 */
package com.brarevo.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.database.MsgDefined;
import com.miledor.SettingDeviceWifiActivity;
import com.android.ButtonUtil;
import com.android.LoadingDialog;
import com.android.SlipButton;
import com.seldeto.manage.NetManageAll;
import com.belmemex.MaAboutActivity;
import com.belmemex.MaApplication;
import com.belmemex.MaBaseActivity;
import com.belmemex.R;
import com.tech.custom.CustomDialog;
import com.tech.struct.StructDocument;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MaSettingRsdActivity extends MaBaseActivity {
	/**
	 * Built from the runtime class, so a subclass logs under its own name.
	 */
	private final String	TAG					= "SmartMonitor_" + getClass().getSimpleName();

	private Context			m_context;

	private LoadingDialog	m_dialogWait		= null;
	/**
	 * Debounce flag for checkUpdate. It is set after a request is sent and cleared by a timer two
	 * seconds later.
	 */
	private boolean			m_bIsSetting		= false;

	/**
	 * Shared label map for every request, cleared before each use so that no labels carry over
	 * between commands.
	 */
	private HashMap<String, String>	m_editMapLabel		= new HashMap<String, String>();

	private String			m_strDid;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_context = this;
		setContentView(R.layout.activity_rsd_setting_rsd);
		Log.d(TAG, "onCreate()");

		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setText(getString(R.string.all_please_wait));

		ButtonUtil.setButtonListener(this, R.id.btn_back, m_onClickListener);

		SlipButton	sbtnAlarm = (SlipButton) findViewById(R.id.sbtn_alarmSwitch);
		sbtnAlarm.setCheck(MaApplication.isAlarm());
		sbtnAlarm.SetOnChangedListener(m_onChangedListener);

		ViewUtil.setViewListener(this, R.id.layout_hw_update, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.layout_wifi, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.layout_reset, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.layout_version, m_onClickListener);

		TextView	tvVersion = (TextView) findViewById(R.id.tv_version);

		PackageManager manager = getPackageManager();
		try {
			// Reads the version of the package named by getPreferencesName(). If that package is
			// not found, the stack trace is printed and the text view keeps its layout text.
			PackageInfo info = manager.getPackageInfo(MaApplication.getPreferencesName(), 0);
			tvVersion.setText(info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// With version type 1, the device id comes from the IT_DID intent extra, which is null if
		// the caller did not set it. Otherwise the logged-in device id is used.
		if (MaApplication.getVersionType() == 1) {
			m_strDid = getIntent().getStringExtra("IT_DID");
		}
		else {
			m_strDid = MaApplication.getLoginDid();
		}
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press closes the screen; held-down repeats do nothing. Both branches
		// return false, so the key is reported as unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			return false;
		} else {
			return false;
		}

	}


	SlipButton.OnChangedListener	m_onChangedListener	= new SlipButton.OnChangedListener() {
		@Override
		public void OnChanged(View v, boolean checkState) {
			int		id = v.getId();
			if (id == R.id.sbtn_alarmSwitch) {
				// The new state is saved right away on every toggle.
				MaApplication.saveAlarmSwitch(m_context, checkState);
			}
		}
	};

	View.OnClickListener				m_onClickListener		= new View.OnClickListener() {
		public void onClick(View v) {
			int id = v.getId();
			// Created on every click but used only by the Wi-Fi and version cases.
			Intent intent = new Intent();
			switch (id) {
				case R.id.btn_back:
					// Passing null detaches this screen from NetManageAll. The flag set next makes
					// m_handler ignore replies that are still queued.
					NetManageAll.getSingleton().registerHandler(null);

					m_bIsActivityFinished = true;
					finish();
					overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
					break;

				case R.id.layout_hw_update:
					checkUpdate();
					break;

				case R.id.layout_wifi:
					intent.setClass(m_context, SettingDeviceWifiActivity.class);
					m_context.startActivity(intent);
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
					break;

				case R.id.layout_reset:
					showResetDialog();
					break;

				case R.id.layout_version:
					intent.setClass(m_context, MaAboutActivity.class);
					m_context.startActivity(intent);
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
					break;
			}
		}
	};

	private	 Handler	m_handler				= new Handler(new Handler.Callback() {
		public boolean handleMessage(Message msg) {
			// Once the screen is marked finished, every message is dropped and false is returned.
			if (!m_bIsActivityFinished) {
				switch (msg.what) {
					// simple-set reply
					case MsgDefined.CMD_XML:
						StructDocument doc = (StructDocument) msg.obj;
						// A reply without a document or label is ignored.
						if (doc == null || doc.getLabel() == null) {
							return false;
						}

						if (m_dialogWait != null && m_dialogWait.isShowing()) {
							m_dialogWait.dismiss();
						}

						if (doc.getLabel().equals("CheckUpdate")) {
							// Parses the reply into a label map. Only an Update result equal to
							// "T" offers the upgrade. A missing label, a null result or any other
							// value such as "F" shows the no-update dialog.
							HashMap<String, String> mapLabel = XmlDevice.parseThird(doc
								.getDocument());
							if (XmlDevice.getLabelResult(mapLabel.get("Update")) != null
								&& XmlDevice.getLabelResult(mapLabel.get("Update")).equals("T")) {
								showUpdateDialog(true);
							} else {
								showUpdateDialog(false);
							}
						} else if (doc.getLabel().equals("Update")) {
							// The Update reply is only reported to the user as a toast.
							XmlDevice.showXmlResultToastTips(doc);
						}
						else if (doc.getLabel().equals("LoadDefault")) {

						}
						break;

					// network timeout
					case MsgDefined.CMD_TIME_OUT:
						// On timeout the wait dialog is closed and a network-timeout toast is
						// shown.
						if (m_dialogWait != null && m_dialogWait.isShowing()) {
							m_dialogWait.dismiss();
						}
						UiUtil.showToastTips(R.string.all_network_timeout);
						break;

					default:
						break;
				}
			}
			return false;
		}
	});


	/**
	 * Calls made while m_bIsSetting is true are ignored. Taps within two seconds of a request
	 * therefore send nothing more, whether or not a reply has arrived.
	 */
	private void checkUpdate() {
		if (!m_bIsSetting) {
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					m_bIsSetting = false;
				}
			};
			// Timer(true) runs on a daemon thread, so m_bIsSetting is cleared off the UI thread
			// after 2000 ms.
			new Timer(true).schedule(task, 2000);
			if (m_editMapLabel != null) {
				m_editMapLabel.clear();
				NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", "CheckUpdate",
					m_editMapLabel, new String[] { "Update" });
				m_dialogWait.show();
			}
			m_bIsSetting = true;
		}
	}


	/**
	 * Sends the Update command with an empty map and no reply labels. Unlike checkUpdate, it has
	 * no debounce.
	 */
	private void reqUpdate() {
		if (m_editMapLabel != null) {
			m_editMapLabel.clear();
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", "Update", m_editMapLabel,
				null);
			m_dialogWait.show();
		}

	}


	/**
	 * When bIsUpgrade is true, confirming sends reqUpdate and cancelling just closes the dialog.
	 * When it is false, the dialog has only an OK button that closes it.
	 */
	public void showUpdateDialog(boolean bIsUpgrade) {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.all_tips);
		if (bIsUpgrade) {
			builder.setMessage(getString(R.string.soft_update_info));
			// Confirm is placed on the negative button and cancel on the positive button, the same
			// layout showResetDialog uses.
			builder.setNegativeButton(R.string.all_sure, new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					reqUpdate();
				}
			});
			builder.setPositiveButton(R.string.all_cancel, new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
		} else {
			builder.setMessage(getString(R.string.soft_update_no));
			builder.setPositiveButton(R.string.all_sure, new android.content.DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
		}
		builder.create().show();
	}


	/**
	 * Confirming clears the map and sends LoadDefault with ClrWlsDev set to true, then shows the
	 * wait dialog. Cancelling only closes the dialog.
	 */
	public void showResetDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.all_tips);
		builder.setMessage(getString(R.string.rsd_setting_rsd_sure_reset));
		builder.setNegativeButton(R.string.all_sure, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				m_editMapLabel.clear();
				m_editMapLabel.put("ClrWlsDev", XmlDevice.setBolXmlValue(true));
				NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", "LoadDefault",
					m_editMapLabel, null);
				m_dialogWait.show();
				dialog.cancel();
			}
		});
		builder.setPositiveButton(R.string.all_cancel, new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}

}
