/*
 * Shows one device's center network platform parameters in a list and lets the user edit and save
 * them. onCreate sends a GetServ request through the NetManageAll singleton. The CMD_XML reply
 * reaches m_handler, which parses it into m_mapLabel and builds one StructXmlParam row per label
 * the reply carries. Edits made inline through the adapter callback or in MaEditParaActivity are
 * written back into m_mapLabel, and Save sends that whole map as a SetServ request. changeState
 * switches between the loading spinner and the Save button around each request.
 */
package com.miledor;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.database.MsgDefined;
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

/**
 * 中心网络平台参数设置页面
 * 
 */
public class SettingCenterNetActivity extends MaBaseActivity {
	private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();

	private Context m_context;
	/**
	 * Device id that every request targets: the IT_DID extra when the version type is 1, otherwise
	 * the logged-in device.
	 */
	private String m_strDid;

	/**
	 * Set only after a successful Get reply, so row taps do not open the editor before then.
	 */
	private boolean m_bIsEdit = false;
	/**
	 * Set in onDestroy so that m_handler ignores replies that arrive afterwards.
	 */
	private boolean m_bIsDestroy = false;

	private List<StructXmlParam> m_listStructXmlParam;

	/**
	 * Paired by index with m_arrayOption, which names m_arrayLabel[i] at position i, so the option
	 * array needs at least as many entries as the label array.
	 */
	private String[] m_arrayLabel;
	private String[] m_arrayOption;

	private static String m_strSecondLabel = "Client";
	private static String m_strThirdLabelGet = "GetServ";// 获取设置平台
	private static String m_strThirdLabelSet = "SetServ";// 获取设置平台

	/**
	 * Values from the last successful Get reply, keyed by label. Edits change it in place and Save
	 * sends it.
	 */
	private HashMap<String, String> m_mapLabel;
	/**
	 * Stays empty and is passed as the value map of the Get request.
	 */
	private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();

	private ListView m_lvSettingCenter;

	private AdapterXmlParam m_adapterSetting;

	private ImageView m_ivLoadingView;
	private AnimationDrawable m_animLoad;

	private Button m_btnSave;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_context = this;
		if (MaApplication.getVersionType() == 1) {
			m_strDid = this.getIntent().getStringExtra("IT_DID");
		} else {
			m_strDid = MaApplication.getLoginDid();
		}
		setContentView(R.layout.activity_module_list_para);
		((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.center_net_platform));

		m_ivLoadingView = (ImageView) findViewById(R.id.loading_icon);
		m_ivLoadingView.setBackgroundResource(R.drawable.loading_anim);
		m_animLoad = (AnimationDrawable) m_ivLoadingView.getBackground();

		m_arrayOption = getResources().getStringArray(R.array.GetCenterNetOption);
		m_arrayLabel = getResources().getStringArray(R.array.GetCenterNetLabelOld);

		m_listStructXmlParam = new ArrayList<StructXmlParam>();
		m_lvSettingCenter = (ListView) findViewById(R.id.lv_setting_system);
		// The adapter holds this same list object, so clearing and refilling it and then calling
		// notifyDataSetChanged updates the view.
		m_adapterSetting = new AdapterXmlParam(SettingCenterNetActivity.this, m_listStructXmlParam);
		m_lvSettingCenter.setAdapter(m_adapterSetting);
		m_lvSettingCenter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only type 1 rows open the text editor. The row position is used as the request
				// code so onActivityResult can find the same row again.
				if (m_bIsEdit) {
					if (m_listStructXmlParam.get(position).getType() == 1) {
						Intent it_other_page = new Intent();
						it_other_page.putExtra("TITLE",
								m_listStructXmlParam.get(position).getXmlOptionName());
						it_other_page.putExtra("PARA", m_listStructXmlParam.get(position).getXmlVal());
						it_other_page.setClass(SettingCenterNetActivity.this, MaEditParaActivity.class);
						startActivityForResult(it_other_page, position);
					}
				}
			}
		});
		// An inline edit reports type 0 with the row index in channelNo. The new value replaces
		// that row's label entry in m_mapLabel.
		m_adapterSetting.setCallBackListener(new CallBackListener() {
			@Override
			public void onVideoCallBack(int type, int channelNo, String strXmVal) {
				// 类型0：参数被修改
				if (type == 0) {
					m_mapLabel.put(m_listStructXmlParam.get(channelNo).getXmlLabel(), strXmVal);
				}
			}
		});

		m_btnSave = (Button) findViewById(R.id.btn_menu);
		m_btnSave.setVisibility(View.INVISIBLE);
		m_btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// m_mapLabel stays null until the first "00" Get reply arrives, so Save does nothing
				// before then.
				if (m_mapLabel != null) {
					// 请求保存
					NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, m_strThirdLabelSet,
							m_mapLabel, m_arrayLabel);
					// The spinner stays until m_handler gets the SetServ reply or a timeout.
					changeState(1);
				}
			}
		});

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unregisters from the network manager before finishing, so replies are no longer
				// routed to this handler.
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});

		// The Get request takes its labels from the GetCenterNetLabel resource, while the rows are
		// later built from GetCenterNetLabelOld.
		NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, m_strThirdLabelGet,
				m_editMapLabel, R.array.GetCenterNetLabel);
		changeState(1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "onActivityResult = " + requestCode);
		// Only an OK result is read for its PARA extra. The value updates both the row and
		// m_mapLabel, so the next Save includes it.
		if (resultCode == android.app.Activity.RESULT_OK) {
			String strPara = data.getExtras().getString("PARA");

			Log.d(TAG, "strPara = " + strPara);

			m_listStructXmlParam.get(requestCode).setXmlVal(strPara);
			m_mapLabel.put(m_listStructXmlParam.get(requestCode).getXmlLabel(), strPara);
			m_adapterSetting.notifyDataSetChanged();
		}
	}

	/**
	 * Code 0 means idle (spinner stopped, Save shown) and code 1 means busy (Save hidden, spinner
	 * running). Other codes change nothing.
	 */
	private void changeState(int nCode) {
		switch (nCode) {
		case 0:
			m_animLoad.stop();
			m_ivLoadingView.setVisibility(View.INVISIBLE);
			m_btnSave.setVisibility(View.VISIBLE);
			break;
		case 1:
			m_btnSave.setVisibility(View.INVISIBLE);
			m_ivLoadingView.setVisibility(View.VISIBLE);
			m_animLoad.start();
			break;
		default:
			break;
		}
	}

	/**
	 * Runs on the looper of the thread that created the activity. Every path returns false.
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.d(TAG, "m_handler 0x" + Integer.toHexString(msg.what));
			if (m_bIsDestroy) {
				return false;
			}
			switch (msg.what) {
			case MsgDefined.CMD_XML: // 获取/设置结果
				// Any XML reply ends the busy state, whatever its label or result.
				changeState(0);
				StructDocument structDocument = (StructDocument) msg.obj;
				if (structDocument.getLabel() == null) {
					return false;
				} else if (structDocument.getLabel().equals(m_strThirdLabelGet)) {
					HashMap<String, String> mapLabel = XmlDevice.parseThird(structDocument.getDocument());
					// Only result code "00" replaces m_mapLabel, the map that edits write to and
					// Save sends, and rebuilds the list. On any other code the old map and list
					// stay and editing remains locked.
					if (XmlDevice.getLabelResult(mapLabel.get("Err")) != null
							&& XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00")) {
						m_mapLabel = mapLabel;
						String strTemp;
						m_listStructXmlParam.clear();
						// Rows follow the order of m_arrayLabel and skip labels the reply lacks or
						// maps to null. For example, labels {A,B,C} with a reply holding only A
						// and C give two rows, named m_arrayOption[0] and m_arrayOption[2].
						for (int i = 0; i < m_arrayLabel.length; i++) {
							if (m_mapLabel.containsKey(m_arrayLabel[i])) {
								strTemp = m_mapLabel.get(m_arrayLabel[i]);
								if (strTemp != null) {
									StructXmlParam para = new StructXmlParam();
									para.setXmlVal(m_mapLabel.get(m_arrayLabel[i]));
									para.setXmlOptionName(m_arrayOption[i]);
									para.setXmlLabel(m_arrayLabel[i]);
									m_listStructXmlParam.add(para);
								}
							}
						}
						m_adapterSetting.notifyDataSetChanged();

						m_bIsEdit = true;
					}
					// Save is shown after every GetServ reply, but clicking it sends only once
					// m_mapLabel is set.
					m_btnSave.setVisibility(View.VISIBLE);
				} else if (structDocument.getLabel().equals(m_strThirdLabelSet)) {
					// A SetServ reply only shows a result toast. The list is not reloaded.
					XmlDevice.showXmlResultToastTips(structDocument);
				}
				break;
			case MsgDefined.CMD_TIME_OUT: // 超时
				// After a timeout, the list and m_mapLabel keep whatever they held before.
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

	/**
	 * The flag is set before super.onDestroy, so handler messages processed later are dropped.
	 */
	protected void onDestroy() {
		m_bIsDestroy = true;
		super.onDestroy();
	}
}
