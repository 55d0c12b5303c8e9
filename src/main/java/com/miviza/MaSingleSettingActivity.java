/*
 * Settings menu for one device identified by a device id, taken from the "IT_DID" extra or from
 * the logged-in account depending on the application's version type. The click listener handles
 * back and delete directly and opens a settings screen for each other row, but only while the
 * device info reports it online. Deleting asks for confirmation first. The "admin" account removes
 * the device locally at once. Any other account sends a ListDel XML request to the server and
 * waits. m_handler receives the server's reply and completes the removal when the reply reports
 * success.
 */
package com.miviza;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;

import com.android.LoadingDialog;
import com.database.MaDataBase;
import com.database.MsgDefined;
import com.lidroid.xutils.util.LogUtils;
import com.seldeto.manage.NetManageAll;
import com.belmemex.MaApplication;
import com.belmemex.MaBaseActivity;
import com.belmemex.MaLogMainTabActivity;
import com.belmemex.R;
import com.tech.custom.CustomDialog;
import com.tech.struct.StructDocument;
import com.tech.struct.StructP2pDevInfo;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import org.w3c.dom.Document;

import java.util.HashMap;

public class MaSingleSettingActivity extends MaBaseActivity {

	private Context m_context;
	private String m_strDid;
	private LoadingDialog m_dialogWait;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_ma_single_setting);
		setBaseTitle(R.string.all_settings);
		dismissView(R.id.btn_menu);
		
		
		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setText(getString(R.string.all_please_wait));
		
		
		Intent intent = getIntent();
		// Version type 1 takes the device id from the "IT_DID" extra; any other type uses the
		// device id of the logged-in account.
		if (MaApplication.getVersionType() == 1) {
			m_strDid = intent.getStringExtra("IT_DID");
		}
		else {
			m_strDid = MaApplication.getLoginDid();
		}
		
		// When no device info is found, devType falls back to 0, which keeps the video row
		// clickable; any non-zero type hides that row.
		StructP2pDevInfo in = NetManageAll.getSingleton().getP2pDevInfo(m_strDid);
        int devType = (in != null) ? in.getDevType() : 0;
		
		ViewUtil.setViewListenerEx(this, R.id.btn_back, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.layout_log, m_onClickListener);
		if (devType == 0) {
			ViewUtil.setViewListener(this, R.id.layout_video, m_onClickListener);
		} else {
			findViewById(R.id.layout_video).setVisibility(View.GONE);
	    }
		ViewUtil.setViewListener(this, R.id.layout_miledor, m_onClickListener);
		
		ViewUtil.setViewListener(this, R.id.layout_net, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.layout_info, m_onClickListener);
		ViewUtil.setViewListener(this, R.id.layout_del, m_onClickListener);
		m_context = this;
	}
	
	/** 
	 * 返回键及各设置项点击响应 
	 */ 
	public final View.OnClickListener m_onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			// Back clears the handler registered with the network manager and sets
			// m_bIsActivityFinished, which makes m_handler ignore any reply that still arrives.
			case R.id.btn_back:
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				finish();
				break;
			// Delete is handled before the online check, so it is offered even for an offline
			// device.
			case R.id.layout_del:
				showDelDialog(m_strDid);
				break;
			default:
				// Every other row needs the device's info; with none found, the click does
				// nothing.
				StructP2pDevInfo in = NetManageAll.getSingleton().getP2pDevInfo(m_strDid);
				if (in == null ) {
					return;
				}
				int runFlag = in.getRunFlag();
				// runFlag 0, or any value above 2, counts as online. A value of 1 or 2 shows the
				// offline toast and stops: runFlag 3 opens the page, while runFlag 2 does not.
				if (runFlag == 0 || runFlag > 2) {//在线
					;
				} else {
					UiUtil.showToastTips(R.string.all_offline);
					return;
				}
				
				// Maps the tapped row to its settings screen; an id that is not listed returns
				// without starting anything, and the chosen screen receives the device id as
				// "IT_DID".
				switch (v.getId()) {
					case R.id.layout_net:
						intent.setClass(m_context, SettingNetworkActivity.class);
						break;
					case R.id.layout_info:
						intent.setClass(m_context, SettingDeviceInfoActivity.class);
						break;
					case R.id.layout_video:
						intent.setClass(m_context, SettingVideoActivity.class);
						break;
					case R.id.layout_miledor:
						intent.setClass(m_context, SettingPanelActivity.class);
						break;
					case R.id.layout_log:
						intent.setClass(m_context, MaLogMainTabActivity.class);
						break;
					default:
						return;
				}
				intent.putExtra("IT_DID", m_strDid);
				startActivity(intent);
				break;
			}
		}
	};
	
	/**
	 * Receives the server XML replies requested by showDelDialog. Only a CMD_XML message labelled
	 * "ListDel" is acted on, and nothing is done once the activity has been marked finished.
	 */
	Handler m_handler = new Handler() {
		@Override  
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (m_bIsActivityFinished) {
				return;
			}
			switch (msg.what) {
			case MsgDefined.CMD_XML:
				StructDocument structDoc = (StructDocument) msg.obj;
				if (structDoc.getLabel() == null) {
					return;
				}
				// 显示解析server返回的数据
				if (structDoc.getLabel().equals("ListDel")) {
					// The wait dialog is closed for any ListDel reply, so after a failed delete
					// the user stays on this screen with the device kept.
					if (m_dialogWait != null && m_dialogWait.isShowing()) {
						m_dialogWait.dismiss();
					}
					
					HashMap<String, String> result = XmlDevice.parseThird(structDoc.getDocument());
					// Err "00" is treated as success: the returned device id is removed from the
					// network manager's list and from the local database, and the screen closes.
					if (XmlDevice.getLabelResult(result.get("Err")) != null
							&& XmlDevice.getLabelResult(result.get("Err")).equals("00")) {
						String did = XmlDevice.getStrResult(result.get("Did"));
						NetManageAll.getSingleton().delDevInfo(did);
						MaDataBase base = new MaDataBase(m_context);
						base.deleteDeviceOneData(did);
						m_dialogWait.dismiss();
						finish();
					}
				}
				break;
			}
		}
	};
	/**
	 * Asks for confirmation before removing the device. The negative button carries the confirm
	 * label and performs the deletion; the positive button carries the cancel label and only
	 * closes the dialog.
	 */
	public void showDelDialog(final String strDid) {
		LogUtils.i("strDid:" + strDid);
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.all_tips);
		builder.setMessage(getString(R.string.setting_del));
		builder.setNegativeButton(R.string.all_sure, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// The "admin" account deletes at once without contacting the server. It
						// removes the device from the manager's list and from the local store,
						// passing MaApplication.isChina() to the database call.
						if (MaApplication.getLoginAccount().equals("admin")) {
							NetManageAll.getSingleton().delDevInfo(strDid);
							MaDataBase base = new MaDataBase(m_context);
							base.deleteLocalDeviceOneData(strDid, MaApplication.isChina());
							finish();
						} else {
							// Other accounts send a ListDel request built from the account, the
							// password and the device id. The reply arrives on m_handler, which
							// completes the deletion, and the wait dialog stays up until then.
							HashMap<String, String> map = new HashMap<String, String>();
							map.clear();
							map.put("Account", XmlDevice.setStrXmlValue(MaApplication.getLoginAccount()));
							map.put("Psw", XmlDevice.setPwdXmlValue(MaApplication.getLoginPsw()));
							map.put("Did", XmlDevice.setStrXmlValue(strDid));
							Document doc = XmlDevice.createThreeNodeWithPara("Reg", "ListDel", map, R.array.DelDevToServerLabel);
							byte[] strParam = XmlDevice.documentToBytes(doc);
							NetManageAll.getSingleton().reqServerXml(m_handler, strParam);
							m_dialogWait.show();
						}
					}
				});
		builder.setPositiveButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}

}
