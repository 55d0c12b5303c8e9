/*
 * Shows and changes the infrared enable switch for the doorbell channel of a device. The device id
 * comes from the IT_DID extra when the version type is 1; otherwise it is the login id, replaced
 * in onResume by the first P2P device id. onResume sends GetInfraredSetting and the switch
 * listener sends SetInfraredSetting; both replies reach m_handler as CMD_XML messages and are told
 * apart by their label. Back, by key or button, finishes the activity with a slide animation.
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

public class MaInfraredSettingActivity extends MaBaseActivity {

	private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();
	
	private String m_strDid;	
	private HashMap<String, String> m_editMapLabel;

	private LoadingDialog m_dialogWait = null;
	private int m_s32DevType;
	
	SlipButton m_sbtnInfraredEnable;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_infrared_setting);
	
		Log.d(TAG, "onCreate()");

		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setText(getString(R.string.all_please_wait));
		
		//红外
		m_sbtnInfraredEnable = (SlipButton) findViewById(R.id.sbtn_infraredEnable);
		m_sbtnInfraredEnable.SetOnChangedListener(m_changedListener);	
		
		//设备处理
		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setText(getString(R.string.all_please_wait));
		m_dialogWait.show();
		
		m_editMapLabel = new HashMap<String, String>();
		
		//获得intent
		Intent intent = getIntent();

		//设备信息
		if (MaApplication.getVersionType() == 1) {
			m_strDid = intent.getStringExtra("IT_DID");
		}
		else {
			m_strDid = MaApplication.getLoginDid();			
		}
		
		//初始化按钮
		ButtonUtil.setButtonListenerEx(this, R.id.btn_back, m_listener);		
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		if (MaApplication.getVersionType() != 1) {
			m_strDid = NetManageAll.getSingleton().getP2pDevInfo(0).getDid();
		}
		
		// The doorbell channel is sent as the Ch field so the reply concerns that channel.
		m_editMapLabel.put("Ch", XmlDevice.setS32XmlValue(MaApplication.getDoorBellCh()));
		NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", "GetInfraredSetting", m_editMapLabel, R.array.GetInfraredSetting);
	}
	
	/**
	 * 点击事件
	 */
	View.OnClickListener m_listener = new View.OnClickListener() {		
		public void onClick(View view) {
			//返回键处理
			if (view.getId() == R.id.btn_back) {
				//设置反注册
		    	NetManageAll.getSingleton().registerHandler(null);
			
				MaInfraredSettingActivity.this.m_bIsActivityFinished = true;
				finish();
				MaInfraredSettingActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		} // onClick(View view)
	};// OnClickListener
	
	// 下面的sb发生改变
	SlipButton.OnChangedListener m_changedListener = new SlipButton.OnChangedListener() {
		public void OnChanged(View view, boolean bEnable) {
			if (view.getId() == R.id.sbtn_infraredEnable) {
				// Clearing the shared map makes the set request carry only Ch and Enable.
				m_editMapLabel.clear();
				m_editMapLabel.put("Ch", XmlDevice.setS32XmlValue(MaApplication.getDoorBellCh()));
				m_editMapLabel.put("Enable", XmlDevice.setBolXmlValue(bEnable));
				NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid,
						"Client", "SetInfraredSetting", m_editMapLabel, R.array.SetInfraredSetting);
			}
		}
	};
	
	Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MsgDefined.CMD_XML) {
				StructDocument strcDocument = (StructDocument) msg.obj;
				// A reply without a label is ignored and leaves the wait dialog showing.
				if (strcDocument.getLabel() == null) {
					return;
				}
				if (m_dialogWait != null && m_dialogWait.isShowing()) {
					m_dialogWait.dismiss();
				}
				if (strcDocument.getLabel().equals("GetInfraredSetting")) {					
					HashMap<String, String> map = XmlDevice.parseThird(strcDocument.getDocument());
					// An Err of "00" means success; then Enable "T" checks the switch, and any
					// other result leaves it unchecked.
					if (XmlDevice.getLabelResult(map.get("Err")) != null 
							&& XmlDevice.getLabelResult(map.get("Err")).equals("00")) {
						if (XmlDevice.getStrResult(map.get("Enable")).equals("T")) {
							m_sbtnInfraredEnable.setCheck(true);							
						}
						else {
							m_sbtnInfraredEnable.setCheck(false);							
						}
					}
					else {
						m_sbtnInfraredEnable.setCheck(false);		
					}			
					
					m_dialogWait.dismiss();
				}
				else if (strcDocument.getLabel().equals("SetInfraredSetting")) {
					HashMap<String, String> map = XmlDevice.parseThird(strcDocument.getDocument());
					// Only the toast reports the result; the switch keeps the state the user set
					// even when the set fails.
					if (XmlDevice.getLabelResult(map.get("Err")) != null && XmlDevice.getLabelResult(map.get("Err")).equals("00")) {
						UiUtil.showToastTips(R.string.all_ctrl_success);
					}
					else {
						UiUtil.showToastTips(R.string.all_ctrl_fail);
					}
				}
			}
		}
	};	
	
	/**
	 * 检测按键，back返回上一级
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Other keys also return false without reaching the default key handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {			
			backToActivity();
			return false;
		}
		
		return false;
	}	
	
	private void backToActivity() {
		Intent intent = new Intent();
		
		// With device type 0, version 2 opens MaIndexVideoActivity, version 3 opens nothing and
		// just finishes, and other versions open MaIndexActivity.
		if (m_s32DevType == 0) {
			if (MaApplication.getVersionType() == 2) {
				intent.setClass(this, MaIndexVideoActivity.class);
				startActivity(intent);
			}
			else if (MaApplication.getVersionType() != 3) {
				intent.setClass(this, MaIndexActivity.class);
				startActivity(intent);
			}		
		}
		else {
			intent.setClass(this, MaIndexActivity.class);
			startActivity(intent);
		}
		
		finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
		
	}
}
