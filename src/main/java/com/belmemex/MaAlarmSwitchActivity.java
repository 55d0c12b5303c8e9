/*
 * Shows one switch for alarm push and, when it changes, stores the setting and sends a "Sync"
 * registration document to the server. reqSync builds that document from the login account,
 * password, platform type, push method, token and the PushEn flag. Each push mode with a stored or
 * fetched token sends Pem equal to the mode; without a token it falls back to a device UUID, Pem
 * 0, and resets the push mode to 0. m_handler receives the server reply, ignoring it once the
 * activity is finished.
 */
package com.belmemex;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.android.SlipButton;
import com.database.MsgDefined;
import com.google.FcmPush;
import com.seldeto.manage.NetManageAll;
import com.tech.other.UuidFactory;
import com.tech.struct.StructDocument;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;

import java.util.HashMap;

public class MaAlarmSwitchActivity extends MaBaseActivity
{
	SlipButton.OnChangedListener m_changedListener = new SlipButton.OnChangedListener()
	{

		@Override
		public void OnChanged(View v, boolean checkState)
		{
			switch (v.getId())
			{
				case R.id.sbtn_alarmSwitch:
				{
					// For the "admin" account the change is neither saved nor synced and the
					// method returns early.
					if (MaApplication.getLoginAccount().equals("admin"))// 用户如果是管理员，则不能修改消息推送开关
					{
						return ;
					}
					MaApplication.saveAlarmSwitch(m_context, checkState);
					reqSync();
					break;
				}
			}
		}
	};

	Handler m_handler = new Handler()
	{
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			if(m_bIsActivityFinished == false)
			{
				switch(msg.what){
					case MsgDefined.CMD_XML:{
						StructDocument structDoc = (StructDocument) msg.obj;
						if(null == structDoc.getLabel())
						{
							return;
						}
						
						// A Sync reply is recognised but changes nothing on screen; other labels
						// pass through unhandled.
						if (structDoc.getLabel().equals("Sync"))
						{
						}
						break;
					}
					default :
						break;
				}
			}
		}
	};
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_alarm_switch);
		setBaseTitle(R.string.setting_other);
		dismissView(R.id.btn_menu);
		((Button)findViewById(R.id.btn_back)).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				MaAlarmSwitchActivity.this.finish();
				
			}
		});
		SlipButton slipButton = (SlipButton) findViewById(R.id.sbtn_alarmSwitch);
		// The switch starts from the state MaApplication reports, and the listener is attached
		// only after setCheck.
		boolean bIsAlarm = MaApplication.isAlarm();// 获取主机上一次保存的状态
		slipButton.setCheck(bIsAlarm);
		slipButton.SetOnChangedListener(m_changedListener);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onStop()
	{

		super.onStop();
	}

	@Override
	protected void onDestroy()
	{

		super.onDestroy();
	}



	/**
	 * 同步数据
	 */
	private void reqSync()
	{
		HashMap<String, String> mapSelfLabelValue = new HashMap<String, String>();
		 //添加注册label
		String strAccount = MaApplication.getLoginAccount();
		mapSelfLabelValue.put("Account", XmlDevice.setStrXmlValue(strAccount));
		String strPassword = MaApplication.getLoginPsw();
		mapSelfLabelValue.put("Psw", XmlDevice.setPwdXmlValue(strPassword));

		mapSelfLabelValue.put("Type", XmlDevice.setStrXmlValue("android"));

		//获取推送方式
		int pushMode = MaApplication.getPushMode();
		// Mode 12 asks FcmPush for a token at sync time, while modes 1, 2 and 5 reuse the UUID
		// already saved in MaApplication.
		if(pushMode == 12){
			String strUuid = FcmPush.getToken();
			if(strUuid != null && strUuid.length() > 0)
			{
				MaApplication.saveUuid(strUuid);
				mapSelfLabelValue.put("Pem", XmlDevice.setStrXmlValue("12"));
				mapSelfLabelValue.put("Uuid", XmlDevice.setStrXmlValue(strUuid));
				MaApplication.savePem("12");
				LogUtil.i("User fcm push");
			}else{
				Log.i("MaMultiLoginActivity", "Fcm push strUuid == null");
				String uuid = new UuidFactory(MaApplication.getContext()).getDeviceUuid();
				MaApplication.saveUuid(uuid);
				mapSelfLabelValue.put("Pem", XmlDevice.setStrXmlValue("0"));
				mapSelfLabelValue.put("Uuid", XmlDevice.setStrXmlValue(uuid));
				// Resetting the mode to 0 sends later syncs straight to the final default branch,
				// which uses the device UUID.
				MaApplication.setPushMode(0);
				MaApplication.savePem("0");
				LogUtil.i("User acme push, not uuid fcm");

			}
		}else if (pushMode == 1){
			String strUuid = MaApplication.getUuid();
			if(strUuid != null && strUuid.length() > 0)
			{
				mapSelfLabelValue.put("Pem", XmlDevice.setStrXmlValue("1"));
				mapSelfLabelValue.put("Uuid", XmlDevice.setStrXmlValue(strUuid));
				MaApplication.savePem("1");
				LogUtil.i("User ge tui push");
			}else{
				Log.i("MaMultiLoginActivity", "Ge tui push strUuid == null");
				String uuid = new UuidFactory(MaApplication.getContext()).getDeviceUuid();
				MaApplication.saveUuid(uuid);
				mapSelfLabelValue.put("Pem", XmlDevice.setStrXmlValue("0"));
				mapSelfLabelValue.put("Uuid", XmlDevice.setStrXmlValue(uuid));
				MaApplication.setPushMode(0);
				MaApplication.savePem("0");
				LogUtil.i("User acme push, not uuid getui");

			}

		}else if(pushMode == 2){
			String strUuid = MaApplication.getUuid();
			if(strUuid != null && strUuid.length() > 0)
			{
				mapSelfLabelValue.put("Uuid", XmlDevice.setStrXmlValue(strUuid));
				mapSelfLabelValue.put("Pem", XmlDevice.setStrXmlValue("2"));
				MaApplication.savePem("2");
				LogUtil.i("User xin ge push");
			}else{
				Log.i("MaMultiLoginActivity", "Xinge push strUuid == null");
				String uuid = new UuidFactory(MaApplication.getContext()).getDeviceUuid();
				MaApplication.saveUuid(uuid);
				mapSelfLabelValue.put("Pem", XmlDevice.setStrXmlValue("0"));
				mapSelfLabelValue.put("Uuid", XmlDevice.setStrXmlValue(uuid));
				MaApplication.setPushMode(0);
				MaApplication.savePem("0");
				LogUtil.i("User acme push, not uuid xinge");
			}

		}else if(pushMode == 5){
			
			String strUuid = MaApplication.getUuid();
			if(strUuid != null && strUuid.length() > 0)
			{
				mapSelfLabelValue.put("Uuid", XmlDevice.setStrXmlValue(strUuid));
				mapSelfLabelValue.put("Pem", XmlDevice.setStrXmlValue("5"));
				MaApplication.savePem("5");
				LogUtil.i("User ji guang push");
			}else{
				Log.i("MaMultiLoginActivity", "Xinge push strUuid == null");
				String uuid = new UuidFactory(MaApplication.getContext()).getDeviceUuid();
				MaApplication.saveUuid(uuid);
				mapSelfLabelValue.put("Pem", XmlDevice.setStrXmlValue("0"));
				mapSelfLabelValue.put("Uuid", XmlDevice.setStrXmlValue(uuid));
				MaApplication.setPushMode(0);
				MaApplication.savePem("0");
				LogUtil.i("User acme push, not uuid xinge");
			}
		}
		else{
			//默认推送，则获取自定义UUID
			String uuid = new UuidFactory(MaApplication.getContext()).getDeviceUuid();
			MaApplication.saveUuid(uuid);
			mapSelfLabelValue.put("Uuid", XmlDevice.setStrXmlValue(uuid));
			MaApplication.savePem("0");
			LogUtil.i("User acme push");
		}


		// PushEn carries the isAlarm() value as a boolean label, read after the switch handler has
		// called saveAlarmSwitch.
		if(MaApplication.isAlarm())
		{
			mapSelfLabelValue.put("PushEn", XmlDevice.setBolXmlValue(true));
		}
		else 
		{
			mapSelfLabelValue.put("PushEn", XmlDevice.setBolXmlValue(false));
		}
		
		// The labels are written into a three-level Reg/Sync document ordered by the GetSyncLabel
		// array, then serialised to bytes.
		byte[] data = XmlDevice.documentToBytes(XmlDevice.createThreeNodeWithPara("Reg", "Sync",
				mapSelfLabelValue, R.array.GetSyncLabel));
		NetManageAll.getSingleton().reqServerXml(m_handler, data);
	
	}
}
