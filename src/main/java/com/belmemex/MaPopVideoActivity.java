/*
 * Shows an alarm pop-up that waits for its device to log in before opening the alarm's video
 * screen and pushing a notification. onCreate marks the app as alarming, reads the alarm details
 * from the IT_ALARM_INFO extra, as XML when IT_ACTION is "ACTION_ALARM_XML" and otherwise as JSON
 * with the short keys d, c, t and n, then registers m_handler with NetManageAll. The handler acts
 * only on a successful Login reply and looks up the device through NetManageAll. The cancel button
 * clears the alarming flag and closes the screen.
 */
package com.belmemex;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.database.MsgDefined;
import com.miviza.MaAlarmIvsActivity;
import com.miviza.MaAlarmVideoManageMultiDevActivity;
import com.miviza.MaMainTabActivity;
import com.seldeto.manage.NetManageAll;
import com.tech.custom.PushAlertNotify;
import com.tech.struct.StructDocument;
import com.tech.struct.StructP2pDevInfo;
import com.tech.util.LogUtil;
import com.tech.util.StringUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;

import java.io.ByteArrayInputStream;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Use for pop up video.
 * 
 * 
 */

public class MaPopVideoActivity extends MaBaseActivity {
	private String m_strDid;
	/**
	 * IT_DESTROY extra, true when absent, passed on unchanged to the screen started after login.
	 */
	private boolean m_bIsDestroy;
	private boolean m_bIsScreenStarted;
	/**
	 * Alarm details filled in onCreate and forwarded to PushAlertNotify; the JSON path sets only
	 * device ID, Cid, time and alarm name, so zone, zone name, device type, device name and area
	 * name keep these defaults there.
	 */
	int m_s32Zone;
	String m_strZoneName = "";
	String m_strCid = "";
	String m_strTime = "";
	int m_s32DevType = 0;
	String m_strDevName = "";
	String m_strAreaName = "";
	String m_strAlarmName = "";

	/** 点击事件监听 */
	public final View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_cancel:
				// Clears the alarming flag that onCreate set.
				MaApplication.setIsAlarming(false);
				finish();
				break;
			default:
				break;
			}
		}
	};

	/** 用于接收p2p相关的消息 */
	Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LogUtil.e("handleMessage()");
			// Activity销毁后，不处理事件
			if (m_bIsActivityFinished) {
				return;
			}

			switch (msg.what) {
			case MsgDefined.CMD_P2P_INIT_FINISHED: // P2P 初始化完成
				LogUtil.d("MsgDefined.CMD_P2P_INIT_FINISHED:\u2ffd");
				break;
			case MsgDefined.CMD_XML: // 设备回复的数据
				StructDocument structDoc_output = (StructDocument) msg.obj;
				// Replies without a label or document are dropped.
				if (null == structDoc_output.getLabel()
						|| null == structDoc_output.getDocument()) {
					return;
				}
				HashMap<String, String> mapMessage = XmlDevice.parseThird(structDoc_output
						.getDocument());
				// Only Login replies are acted on; any other label is parsed and then ignored.
				if (structDoc_output.getLabel() != null
						&& structDoc_output.getLabel().equals("Login")) {
					String str = XmlDevice.getLabelResult(mapMessage
							.get("Err"));
					// "00" in Err means the login succeeded. Only then does the alarm get pushed, and
					// the alarm's screen opens once that device is online.
					if (str.equals("00")) {
						StructP2pDevInfo p2pDevInfo = NetManageAll
								.getSingleton().getP2pDevInfo(m_strDid);
						int s32DevType = p2pDevInfo.getDevType();
						int runFlag = p2pDevInfo.getRunFlag();
						LogUtil.d("s32DevType:" + s32DevType);
						// Stays MaMainTabActivity when the device is online (run flag 0) but is
						// neither type 4 nor has video channels, so that screen is the one
						// started.
						Intent intent = new Intent();
						intent.setClass(MaPopVideoActivity.this,
								MaMainTabActivity.class);
						// Once the alarm's camera is online (run flag 0) its alarm video opens instead, as the
						// device list opens live video: type 4 on the IVS screen, others with video channels on
						// the multi-channel screen, with the extras this screen received.
						if (runFlag == 0 && s32DevType == 4) {
							intent.setClass(MaPopVideoActivity.this, MaAlarmIvsActivity.class);
						} else if (runFlag == 0 && p2pDevInfo.getVideoCh() > 0) {
							intent.setClass(MaPopVideoActivity.this, MaAlarmVideoManageMultiDevActivity.class);
						}
						intent.putExtra("IT_DID", m_strDid);
						intent.putExtra("IT_DESTROY", m_bIsDestroy);
						// One screen for one alarm: the first login after which the alarm's device is online.
						if (runFlag == 0 && !m_bIsScreenStarted) {
							m_bIsScreenStarted = true;
							startActivity(intent);
						}
						
						// Without app permission only a toast is shown; no notification is pushed
						// and m_bIsAlarm stays set.
						if (MaApplication
								.isGetAppPermiss(MaPopVideoActivity.this)) {
							// Clearing the global flag allows one notification per time it is set,
							// even if several Login replies arrive.
							if (MaApplication.m_bIsAlarm) {
								MaApplication.m_bIsAlarm = false;
								new PushAlertNotify(MaPopVideoActivity.this)
										.pushNotify(m_s32Zone, m_strZoneName,
												m_strCid, m_strTime, m_strDid,
												m_s32DevType, m_strDevName,
												m_strAreaName, m_strAlarmName);
							}
						}
						else {
							Toast.makeText(MaPopVideoActivity.this,
									R.string.alarm_Floating_window_permissions,
									Toast.LENGTH_LONG).show();
						}
					}

				}
				break;
			}
		}
	};

	/**
	 * 界面创建
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		MaApplication.setIsAlarming(true);
		setContentView(R.layout.activity_ma_pop_video);
		LogUtil.d("onCreate()");

		Intent intent = getIntent();
		m_strDid = intent.getStringExtra("IT_DID");
		m_bIsDestroy = intent.getBooleanExtra("IT_DESTROY", true);

		String m_strAction = intent.getStringExtra("IT_ACTION");

		// IT_ACTION selects the payload format.
		if (m_strAction.equals("ACTION_ALARM_XML")) {
			String m_strAlarmInfo = intent.getStringExtra("IT_ALARM_INFO");

			// The XML string becomes a document, parseThird flattens it into a map, and each tag
			// present overrides its default; a Did tag replaces the IT_DID extra.
			byte[] buff = m_strAlarmInfo.getBytes();
			HashMap<String, String> mapMessage = XmlDevice.parseThird(
					XmlDevice.parseInStreamToDoc(new ByteArrayInputStream(buff)));

			if (mapMessage.containsKey("Name")) {
				m_strAlarmName = XmlDevice.getLabelResult(mapMessage
						.get("Name")); // 措施名称
			}
			if (mapMessage.containsKey("DevName")) {
				m_strDevName = XmlDevice.getLabelResult(mapMessage
						.get("DevName")); // 设备名称
			}
			if (mapMessage.containsKey("AreaName")) {
				m_strAreaName = XmlDevice.getLabelResult(mapMessage
						.get("AreaName")); // 区域名称
			}

			if (mapMessage.containsKey("Did")) {
				m_strDid = XmlDevice.getLabelResult(mapMessage
						.get("Did"));
			}
			if (mapMessage.containsKey("Cid")) {
				m_strCid = XmlDevice.getLabelResult(mapMessage
						.get("Cid"));
			}
			if (mapMessage.containsKey("Zone")) {
				m_s32Zone = XmlDevice.getS32Value(mapMessage
						.get("Zone"));
			}
			if (mapMessage.containsKey("ZoneName")) {
				m_strZoneName = XmlDevice.getLabelResult(mapMessage
						.get("ZoneName"));
			}
			if (mapMessage.containsKey("Time")) {
				m_strTime = XmlDevice.getLabelResult(mapMessage
						.get("Time"));
				// The raw Time value is reformatted by StringUtil.formatDateTime before it is
				// stored.
				m_strTime = StringUtil.formatDateTime(m_strTime);
			}
			if (mapMessage.containsKey("DevType")) {
				m_s32DevType = XmlDevice.getS32Value(mapMessage
						.get("DevType"));
			}

		} else {
			String m_strInfo = intent.getStringExtra("IT_ALARM_INFO");
			try {
				// Keys that are missing or null keep their defaults; a malformed string is only
				// logged, leaving m_strDid as taken from IT_DID.
				JSONObject infoJson = new JSONObject(m_strInfo);

				if (infoJson.isNull("d")) {
				} else {
					m_strDid = infoJson.getString("d");
				}
				if (infoJson.isNull("c")) {
				} else {
					m_strCid = infoJson.getString("c");
				}
				if (infoJson.isNull("t")) {
				} else {
					m_strTime = infoJson.getString("t");
				}
				if (infoJson.isNull("n")) {
				} else {
					m_strAlarmName = infoJson.getString("n");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		LogUtil.i("m_strDid = " + m_strDid);
		// Login replies reach m_handler through this registration, and the device lookup then uses
		// m_strDid as resolved above.
		NetManageAll.getSingleton().registerHandler(m_handler);

		ViewUtil.setViewListenerEx(this, R.id.btn_cancel, m_onClickListener);

		// The same window flags are added again in onResume on API level 13 and up.
		if (Build.VERSION.SDK_INT >= 13) {
			getWindow().addFlags(0x600080);
		}

	};

	/**
	 * 界面显示
	 */
	@Override
	protected void onResume() {
		LogUtil.d("onResume()");
		super.onResume();
		if (Build.VERSION.SDK_INT >= 13) {
			getWindow().addFlags(0x600080);
		}
	}

	/**
	 * 界面暂停
	 */
	@Override
	public void onPause() {
		LogUtil.i("onPause()");
		super.onPause();
	}

}
