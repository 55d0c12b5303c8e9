/*
 * Shows the device's server network parameters as an editable list and writes them back to the
 * device. onCreate sends a "GetServPara" read under "Client" through the NetManageAll singleton,
 * and m_handler builds the rows from the reply. Edits return through onActivityResult or the
 * adapter callback, and both write into m_mapLabel under the row's XML label. The save button
 * sends that map as "SetServPara". changeState swaps the loading animation and the save button
 * around each request, and m_bIsDestroy makes replies that arrive after onDestroy be ignored.
 */
package com.belmemex;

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
import android.widget.TextView;

import com.database.MsgDefined;
import com.miledor.MaEditParaActivity;
import com.miledor.adapter.AdapterXmlParam;
import com.miledor.struct.StructXmlParam;
import com.seldeto.manage.NetManageAll;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDocument;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MaSettingCenterNetActivity extends MaBaseActivity
{
	/**该Act的TAG*/
	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
	
	/**该App的上下文*/
	private Context m_context = null;
	
	/**该设备的序列号*/
	private String m_strDid = "";
	
	/**存储XML的一级标签*/
	private static String m_strSecondLabel = "Client";
	
	/**存储XML的二级标签*/
	private static String m_strThirdLabelGet = "GetServPara";
	private static String m_strThirdLabelSet = "SetServPara";
	
	/**存储项目的名称，枚举在strings.xml中*/
	private String[] m_arrayOption;
	
	/**存储XML的label，枚举在strings.xml中*/
	private String[] m_arrayLabel;
	
	/**存储XML的ITEM列表*/
	private List<StructXmlParam> m_listStructXmlParam;
	
	/**该页面需要显示的ListView*/
	private ListView m_lvSettingCenter = null;
	
	/**XML的适配器*/
	private AdapterXmlParam m_adapterSetting = null;
	
	/**存储XML的XML列表/当前拉流的lable列表*/
	private HashMap<String, String> m_mapLabel;
	
	/**该Activity加载的ImageView*/
	private ImageView m_ivLoadingView;
	
	private AnimationDrawable m_animLoad;
	
	/**保存按钮*/
	private Button m_btnSave;

	/**是否已经销毁*/
	private boolean m_bIsDestroy = false;
	
	/**编辑标志，是否被触发*/
	private boolean m_bIsEdit = false;
	
	/**初始化XML拉流使用*/
	private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();
	
	/**Handler*/
	private Handler m_handler = new Handler(new Handler.Callback(){

		@Override
		public boolean handleMessage(Message msg)
		{
			Log.d(TAG, "m_handler 0x" + Integer.toHexString(msg.what));
			
			// Replies that arrive after onDestroy are dropped, so no view of a destroyed activity
			// is touched.
			if(m_bIsDestroy)
			{
				return false;	
			}
			
			switch (msg.what)
			{
				case MsgDefined.CMD_XML:
				{
					// The loading state ends for every CMD_XML reply, even one that is then
					// discarded for having no label.
					changeState(0);
					StructDocument doc = (StructDocument)msg.obj;
					if(doc.getLabel() == null)
					{
						return false;
					}
					
					if(doc.getLabel().equals(m_strThirdLabelGet))
					{
						// On "00" this map replaces the previous one. The save button sends this same map,
						// so edits made later are written into it.
						HashMap<String, String> mapLabel = XmlDevice.parseThird(doc.getDocument());
						
						// Rows are rebuilt only when the result under "Err" is "00". Otherwise the
						// old map and rows stay and this reply does not enable editing.
						if(XmlDevice.getLabelResult(mapLabel.get("Err")) != null
							   && XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00"))
						{
							m_mapLabel = mapLabel;
							m_listStructXmlParam.clear();
							
							// Rows follow the order of m_arrayLabel, and labels missing or null in
							// the reply are skipped. A row's position can therefore differ from
							// its array index: with three labels and the second missing, rows 0
							// and 1 hold labels 0 and 2. For this reason each row stores its own
							// label.
							for(int i = 0; i < m_arrayLabel.length; i ++)
							{
								if(m_mapLabel.containsKey(m_arrayLabel[i])
									&& m_mapLabel.get(m_arrayLabel[i]) != null)
								{
									StructXmlParam xmlParam = new StructXmlParam();
									xmlParam.setXmlVal(m_mapLabel.get(m_arrayLabel[i]));
									xmlParam.setXmlOptionName(m_arrayOption[i]);
									xmlParam.setXmlLabel(m_arrayLabel[i]);
									m_listStructXmlParam.add(xmlParam);
								}
							}
							m_adapterSetting.notifyDataSetChanged();
							// Item clicks open the editor only after a read has succeeded.
							m_bIsEdit = true;
						}
						// m_mapLabel stays null if no read has succeeded yet, and the save handler
						// checks for this.
						m_btnSave.setVisibility(View.VISIBLE);
					}
					else if(doc.getLabel().equals(m_strThirdLabelSet))
					{
						// A write result is shown only as a toast, and the list is not read again.
						XmlDevice.showXmlResultToastTips(doc);
					}
					break;
				}
				// A timeout ends the loading state for both the read and the write request.
				case MsgDefined.CMD_TIME_OUT:
					changeState(0);
					UiUtil.showToastTips(R.string.all_network_timeout);
					break;
				default:
					Log.e(TAG, "CMD = " + msg.what);
					break;
			}
			return false;
		}
		
	});
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		m_context = this;
		
		// With version type 1 the device ID comes from the "IT_DID" intent extra. Other version
		// types use the login device ID.
		if(MaApplication.getVersionType() == 1)
		{
			m_strDid = getIntent().getStringExtra("IT_DID");
		}
		else
		{
			m_strDid = MaApplication.getLoginDid();
		}
		
		setContentView(R.layout.activity_module_list_para);
		TextView tvTitleIndex = (TextView)this.findViewById(R.id.tv_title_public);
		tvTitleIndex.setText(getString(R.string.center_net_platform));
		
		m_ivLoadingView = (ImageView)findViewById(R.id.loading_icon);
		m_ivLoadingView.setBackgroundResource(R.drawable.loading_anim);
		m_animLoad = (AnimationDrawable)m_ivLoadingView.getBackground();
		
		// The two arrays are parallel: entry i of the option names is the display name for entry i
		// of the XML labels.
		m_arrayOption = getResources().getStringArray(R.array.GetCenterNetAlarmOption);
		m_arrayLabel = getResources().getStringArray(R.array.GetCenterNetAlarmLabel);
		m_listStructXmlParam = new ArrayList<StructXmlParam>();
		
		m_lvSettingCenter = (ListView)findViewById(R.id.lv_setting_system);
		m_adapterSetting = new AdapterXmlParam(this, m_listStructXmlParam);
		m_lvSettingCenter.setAdapter(m_adapterSetting);
		m_lvSettingCenter.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Only rows of type 1 can be edited. The row position is passed as the request
				// code so onActivityResult can find the row again.
				if(m_bIsEdit && m_listStructXmlParam.get(position).getType() == 1)
				{
					Intent toSettingIntent = new Intent();
					toSettingIntent.putExtra("TITLE", m_listStructXmlParam.get(position).getXmlOptionName());
					toSettingIntent.putExtra("PARA", m_listStructXmlParam.get(position).getXmlVal());
					toSettingIntent.setClass(MaSettingCenterNetActivity.this, MaEditParaActivity.class);
					MaSettingCenterNetActivity.this.startActivityForResult(toSettingIntent, position);
				}
			}
			
		});
		
		m_adapterSetting.setCallBackListener(new CallBackListener()
		{

			@Override
			public void onVideoCallBack(int keyType, int jsonType, String strResult)
			{
				// For keyType 0, jsonType is used as the row index and the new value goes only
				// into m_mapLabel. Unlike onActivityResult, the row's stored value is not updated
				// and the list is not refreshed.
				if(keyType == 0)
				{
					m_mapLabel.put(m_listStructXmlParam.get(jsonType).getXmlLabel(), strResult);
				}
			}
			
		});

		m_btnSave = (Button)findViewById(R.id.btn_menu);
		m_btnSave.setVisibility(View.INVISIBLE);
		m_btnSave.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				if(m_mapLabel != null)
				{
					// The whole map is sent together with the full label list, not only the
					// changed entries.
					NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, m_strThirdLabelSet, m_mapLabel , m_arrayLabel);
					changeState(1);
				}
			}
			
		});
		
		//init back button
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v)
			{
				// The handler is unregistered from the singleton before finishing, so it receives
				// no further replies.
				NetManageAll.getSingleton().registerHandler(null);
				MaSettingCenterNetActivity.this.m_bIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		
		//初始化显示状态
		NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, m_strThirdLabelGet, m_editMapLabel , m_arrayLabel);
		changeState(1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		Log.d(TAG, "onActivityResult = " + requestCode);
		// requestCode is the row position set in onItemClick. The new value updates both the row
		// and m_mapLabel, so the next save includes it.
		if(resultCode == RESULT_OK)
		{
			Bundle bundle = intent.getExtras();
			String strPara = bundle.getString("PARA");
			Log.d(TAG, "strPara = " + strPara);
			m_listStructXmlParam.get(requestCode).setXmlVal(strPara);
			m_mapLabel.put(m_listStructXmlParam.get(requestCode).getXmlLabel(), strPara);
			m_adapterSetting.notifyDataSetChanged();
		}
	}
	
	/**
	 * 切换显示状态
	 *
	 *@param n 0结束显示，1开始显示
	 */
	private void changeState(int n)
	{
		// 0 stops the animation and shows save, 1 hides save and starts the animation, and other
		// values do nothing.
		switch(n)
		{
			case 0:		//结束显示
				m_animLoad.stop();
				m_ivLoadingView.setVisibility(View.INVISIBLE);
				m_btnSave.setVisibility(View.VISIBLE);
				break;
			case 1:			//开始显示
				m_btnSave.setVisibility(View.INVISIBLE);
				m_ivLoadingView.setVisibility(View.VISIBLE);
				m_animLoad.start();
				break;
			default:
				break;
		}
	}
	
	@Override
	protected void onDestroy()
	{
		// The flag is set before super.onDestroy so that any later handler message is ignored.
		m_bIsDestroy = true;
		super.onDestroy();
	}
}
