/*
 * Loads a device's GSM settings into an editable list, lets the user change values and sends them
 * back. onCreate requests GetGsmStatus under Client, and m_handler rebuilds the list from a
 * successful reply, keeps the reply map in m_mapLabel and enables editing. Row taps open an editor
 * chosen by the row type, with the row position as the request code. onActivityResult writes the
 * returned value into the row and into m_mapLabel, and switch toggles arrive through the adapter
 * callback and write into the map too. Save sends the whole map as SetGsmStatus, and changeState
 * swaps the Save button for a spinner while a request is pending.
 */
package com.miviza;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.database.MsgDefined;
import com.miledor.MaEditParaActivity;
import com.miledor.SettingSimpleListActivity;
import com.miledor.SimpleBitSettingActivity;
import com.miledor.adapter.AdapterXmlParam;
import com.miledor.struct.StructXmlParam;
import com.seldeto.manage.NetManageAll;
import com.belmemex.MaApplication;
import com.belmemex.MaBaseActivity;
import com.belmemex.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDocument;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingGsmActivity extends MaBaseActivity {
	private final String 			TAG = "SmartMonitor_" + getClass().getSimpleName();
	private String					m_strDid = null;	//设备DID
	private Button					m_btnSave;
	
	private Context                 m_context;	
	private ListView 				m_lvSettingSystem;
	private AdapterXmlParam 		m_adapterSetting;
	private List<StructXmlParam>	m_listStructXmlParam;
	private ImageView 				m_ivLoadingView;
	
	private AnimationDrawable		m_animLoad;
	
	private HashMap<String, String> 	m_editMapLabel;
	/**
	 * Holds the device's GSM values. It stays null until a successful GetGsmStatus reply is received,
	 * and each successful reply replaces it. Switch toggles and editor results write into it, and Save sends it.
	 */
	private HashMap<String, String> 	m_mapLabel;
	/**
	 * Parallel resource arrays matched by index: m_arrayOption[i] is the display name of the value
	 * stored under m_arrayLabel[i].
	 */
	private String[] 				m_arrayOption;
	private String[] 				m_arrayLabel;
	/**
	 * Stays false until a successful read, so row taps do nothing before data has loaded.
	 */
	private boolean 				m_bIsEdit;
	
	/**
	 * Client is the second-level label for both requests; the Get label reads the values and the
	 * Set label writes them.
	 */
	private String					m_strSecondLabel;
	private String					m_strThirdLabelSet;
	private String					m_strThirdLabelGet;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// 状态栏颜色透明处理
		getWindow().addFlags(WindowManager.LayoutParams.
                FLAG_TRANSLUCENT_STATUS);
		
		m_bIsEdit = false;		
		m_editMapLabel = new HashMap<String, String>();
		
		m_strSecondLabel = "Client";
		m_strThirdLabelSet = "SetGsmStatus";
		m_strThirdLabelGet = "GetGsmStatus";

		Intent intent = getIntent();
		if (MaApplication.getVersionType() == 1) {
			m_strDid = intent.getStringExtra("IT_DID");
		} else {
			m_strDid = MaApplication.getLoginDid();
		}
		
		m_context = this;
		setContentView(R.layout.activity_module_list_para);
		
		// The loading_anim background is cast to AnimationDrawable; changeState starts and stops
		// it.
		m_ivLoadingView = (ImageView) findViewById(R.id.loading_icon);
		m_ivLoadingView.setBackgroundResource(R.drawable.loading_anim);
		m_animLoad = (AnimationDrawable) m_ivLoadingView.getBackground();
		
		changeToSave();
		setBaseTitle(R.string.setting_gsm);
		
		m_arrayOption = getResources().getStringArray(R.array.GetGsm);
		m_arrayLabel = getResources().getStringArray(R.array.GetGsmLabel);	
		
		m_listStructXmlParam = new ArrayList<StructXmlParam>();
		m_lvSettingSystem = (ListView)findViewById(R.id.lv_setting_system);
		m_adapterSetting = new AdapterXmlParam(this,m_listStructXmlParam);
		m_adapterSetting.setIsNumberPage(true);
		m_lvSettingSystem.setAdapter(m_adapterSetting);	
		
		
		/**
		 *item click,Select the modify parameters 
		 */
		m_lvSettingSystem.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {				
				if (m_bIsEdit) {		
					// 输入参数
					if (m_listStructXmlParam.get(position).getType() == 1) {// Input parameters
						Intent intent = new Intent();		
						intent.putExtra("TITLE", m_listStructXmlParam.get(position).getXmlOptionName());
						intent.putExtra("PARA", m_listStructXmlParam.get(position).getXmlVal());					
						intent.setClass(m_context, MaEditParaActivity.class);						
						startActivityForResult(intent, position);	
					// 选择参数							
					} else if (m_listStructXmlParam.get(position).getType() == 3) { // Select parameter
						Intent intent = new Intent();		
						intent.putExtra("TITLE", m_listStructXmlParam.get(position).getXmlOptionName());
						intent.putExtra("STRING_LIST", m_listStructXmlParam.get(position).getSelectorNames());
						intent.putExtra("SEL_ITEM_POS", m_listStructXmlParam.get(position).getSelPosition());
						intent.setClass(m_context, SettingSimpleListActivity.class);					
						startActivityForResult(intent, position);
					} else if (m_listStructXmlParam.get(position).getType() == 21) { // 当形参为  任意位码时
						Intent intent = new Intent();		
						intent.putExtra("TITLE", m_listStructXmlParam.get(position).getXmlOptionName());
						intent.putExtra("BIT_LENGTH", 8);
						intent.putExtra("PRE_NAME", getString(R.string.wireless_remote_id));
						intent.putExtra("PARA", m_listStructXmlParam.get(position).getXmlVal());					
						intent.setClass(m_context, SimpleBitSettingActivity.class);						
						startActivityForResult(intent, position);	
					}		
				} 
			}		
		});
		
		m_adapterSetting.setCallBackListener(new CallBackListener() {
			@Override
			public void onVideoCallBack(int id , int videoIndex , String rePara) {
				switch (id)
				{
					case 0: // 开关
						// Id 0 is a switch change: videoIndex is the row position and rePara is
						// the new value, stored under that row's label. Other ids are ignored.
						m_mapLabel.put(m_listStructXmlParam.get(videoIndex).getXmlLabel(), rePara);
						break;
				}
			}
		});
	
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				SettingGsmActivity.this.finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		
		m_btnSave = (Button)findViewById(R.id.btn_menu);	
		// Save stays hidden until the first reply or timeout calls changeState(0).
		m_btnSave.setVisibility(View.INVISIBLE);
		m_btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// m_mapLabel is set only by a successful read, so nothing is sent before one. Save
				// sends the full map with every label, and the button turns into the spinner until
				// the reply arrives.
				if (m_mapLabel != null) {
					NetManageAll.getSingleton().ReqSimpleSet(
						m_handler, m_strDid, m_strSecondLabel, m_strThirdLabelSet, m_mapLabel, m_arrayLabel);
					changeState(1);
				}				
			}
		});
		
		// 获取数据
		if (m_editMapLabel != null) {
			m_editMapLabel.clear();
			// Initial read sends an empty map and uses the GetGsmLabel array as the label list.
			NetManageAll.getSingleton().ReqSimpleSet(
				m_handler, m_strDid, m_strSecondLabel, m_strThirdLabelGet, m_editMapLabel, R.array.GetGsmLabel);
		}		
		
		changeState(1);
	}
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is the row position from onItemClick, so the value goes to that row and into
		// the map under the row's label; a cancelled result changes neither.
		if(resultCode == RESULT_OK) {
			String strPara = data.getExtras().getString("PARA");
			Log.d(TAG, "strPara = " + strPara);
			m_listStructXmlParam.get(requestCode).setXmlVal(strPara);
			m_mapLabel.put(m_listStructXmlParam.get(requestCode).getXmlLabel(), strPara);		
			
			m_adapterSetting.notifyDataSetChanged();
		}		
	}

	private Handler m_handler = new Handler(new Handler.Callback(){
		@Override
		public boolean handleMessage(Message msg) {
			Log.d(TAG, "m_handler 0x" + Integer.toHexString(msg.what));
			if (!m_bIsActivityFinished) {
				switch (msg.what) {
					case MsgDefined.CMD_TIME_OUT:
						// A timeout brings Save back so the user can try again.
						changeState(0);
						UiUtil.showToastTips(R.string.all_network_timeout);
						break;
					case MsgDefined.CMD_XML:
						// Any XML reply restores the Save button before its label is checked.
						changeState(0);
						
						StructDocument response = (StructDocument)(msg.obj);
						if (response.getLabel() == null) {
							return false;
						}
						if (response.getLabel().equals(m_strThirdLabelGet)) {
							// The map is replaced only when Err is "00". Otherwise the map and list
							// are kept and edit mode is not enabled.
							HashMap<String, String> mapLabel = XmlDevice.parseThird(response.getDocument());
							if ((XmlDevice.getLabelResult(mapLabel.get("Err")) != null) 
								&& XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00")) {
								m_mapLabel = mapLabel;
									
								// Rows are rebuilt in resource order, skipping labels that are
								// absent or null in the reply. Example: with labels A, B, C and a
								// reply holding only A and C, the list has two rows, so a row's
								// position no longer equals its array index.
								m_listStructXmlParam.clear();
								for (int i = 0; i < m_arrayLabel.length; i ++) {			
									if (m_mapLabel.containsKey(m_arrayLabel[i]) && m_mapLabel.get(m_arrayLabel[i]) != null) {
										StructXmlParam structXmlParam = new StructXmlParam();
										structXmlParam.setXmlVal(m_mapLabel.get(m_arrayLabel[i]));
										structXmlParam.setXmlOptionName(m_arrayOption[i]);
										structXmlParam.setXmlLabel(m_arrayLabel[i]);								
										// Only the LineLoss row gets picker choices, taken from
										// LineCutAlarmType.
										if (m_arrayLabel[i].equals("LineLoss")) {
											structXmlParam.setSelectorNames(getResources().getStringArray(R.array.LineCutAlarmType));
										}
										m_listStructXmlParam.add(structXmlParam);
									}	
								}

								m_adapterSetting.notifyDataSetChanged();
								m_bIsEdit = true;
							}
						} else if (response.getLabel().equals(m_strThirdLabelSet)) {
							// A reply to Save only shows the device's result as a toast; the list
							// is left as it is.
							XmlDevice.showXmlResultToastTips(response);
						}
						
						break;
					default:
						// Unknown message codes are only logged.
						Log.e(TAG, "CMD = " + msg.what);
						break;
				}
			}
			return false;
		}
	});
	
	/**
	 * 改变保存按钮状态
	 * @param state : 0 可操作，显示"保存"， 1 不可操作，显示 loading
	 */
	private void changeState(int state) {
		// State 0 stops the spinner and shows Save, state 1 does the reverse, and any other value
		// does nothing.
		switch (state)
		{
			case 0: // 可操作
				m_animLoad.stop();
				
				m_ivLoadingView.setVisibility(View.INVISIBLE);	
				m_btnSave.setVisibility(View.VISIBLE);
				break;
			
			case 1: // 不可操作
				m_btnSave.setVisibility(View.INVISIBLE);		
				
				m_ivLoadingView.setVisibility(View.VISIBLE);
				m_animLoad.start();				
				break;
		}
	}
}
