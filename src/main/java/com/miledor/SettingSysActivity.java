/*
 * Loads the device's system parameters with a GetSysPara request as soon as the screen opens,
 * shows them as list rows, and sends edited values back with SetSysPara. A successful GetSysPara
 * reply replaces m_mapLabel and rebuilds the rows, and only then does m_bIsEdit make rows
 * editable. Each edit, whether from a child screen or an adapter callback, is written into
 * m_mapLabel, which Save sends in full. changeState shows the loading animation while a request is
 * out and shows Save once a reply or timeout arrives.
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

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

public class SettingSysActivity extends MaBaseActivity {
	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
	private Context m_context;
	private Button m_btnSave;
	private ImageView m_ivLoadingView;
	private AnimationDrawable m_animLoad;
	private String m_strDid;
	/**
	 * Set true only by a successful GetSysPara reply. Until then, taps on rows do nothing.
	 */
	private boolean m_bIsEdit = false;
	private String[] m_arrayOption;
	private String[] m_arrayLabel;
	private AdapterXmlParam m_adapterSetting;
	private List<StructXmlParam> m_listStructXmlParam;
	private String m_strSecondLabel = "Client";
	private HashMap<String, String> m_mapLabel;
	private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();
	private ListView m_lvSettingSystem;
	/**
	 * The Set and Get command names, also matched against reply labels in m_handler to tell the
	 * two replies apart.
	 */
	private String m_strThirdLabelSet = "SetSysPara";
	private String m_strThirdLabelGet = "GetSysPara";

	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Log.d(TAG, "m_handler 0x" + Integer.toHexString(msg.what));
			// Messages that arrive after the back button sets m_bIsActivityFinished are logged but
			// otherwise dropped.
			if (!m_bIsActivityFinished) {
				switch (msg.what) {
				case MsgDefined.CMD_XML: // 通用设置/获取反馈
					changeState(0);
					StructDocument stDocument = (StructDocument) msg.obj;
					if (stDocument.getLabel() == null)
						return false;
					if (stDocument.getLabel().equals(m_strThirdLabelGet)) {
						// Each "00" GetSysPara reply replaces m_mapLabel entirely. Edits made before it
						// arrives are lost.
						HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
						// Rows are rebuilt and editing enabled only when the Err result is "00".
						// Otherwise the map and list stay as they were.
						if (XmlDevice.getLabelResult(mapLabel.get("Err")) != null
								&& XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00")) {
							m_mapLabel = mapLabel;
							m_listStructXmlParam.clear();
							// Only labels present in the map with a non-null value become rows, so
							// row and label indexes can differ. Option names are read at the label
							// index, so m_arrayOption must be at least as long as m_arrayLabel.
							for (int i = 0; i < m_arrayLabel.length; i++) {
								if (m_mapLabel.containsKey(m_arrayLabel[i]) && m_mapLabel.get(m_arrayLabel[i]) != null) {
									StructXmlParam paramFirst = new StructXmlParam();
									paramFirst.setXmlVal(m_mapLabel.get(m_arrayLabel[i]));
									paramFirst.setXmlOptionName(m_arrayOption[i]);
									paramFirst.setXmlLabel(m_arrayLabel[i]);
									// The LineLoss row gets the selector names that a list-choice
									// tap passes on as STRING_LIST.
									if (m_arrayLabel[i].equals("LineLoss")) {
										paramFirst.setSelectorNames(getResources().getStringArray(R.array.LineCutAlarmType));
									}
									m_listStructXmlParam.add(paramFirst);
								}
							}
							m_adapterSetting.notifyDataSetChanged();
							m_bIsEdit = true;
						}
					} else if (stDocument.getLabel().equals(m_strThirdLabelSet)) {
						XmlDevice.showXmlResultToastTips(stDocument);
					}
					break;
				// A timeout clears the spinner and shows Save but leaves m_bIsEdit unchanged, so
				// if the first load times out, the rows stay locked.
				case MsgDefined.CMD_TIME_OUT: // request timed out
					changeState(0);
					UiUtil.showToastTips(R.string.all_network_timeout);
					break;
				default:
					Log.e(TAG, "CMD = " + msg.what);
					break;
				}
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		Intent intent = getIntent();
		// Version type 1 takes the device id from the launching intent's IT_DID, and any other
		// type uses the logged-in device id.
		if (MaApplication.getVersionType() == 1) {
			m_strDid = intent.getStringExtra("IT_DID");
		} else {
			m_strDid = MaApplication.getLoginDid();
		}
		m_context = this;
		setContentView(R.layout.activity_module_list_para);
		m_ivLoadingView = (ImageView) findViewById(R.id.loading_icon);
		m_ivLoadingView.setBackgroundResource(R.drawable.loading_anim);
		m_animLoad = (AnimationDrawable) m_ivLoadingView.getBackground();
		changeToSave();
		setBaseTitle(R.string.setting_system_set);

		m_arrayOption = getResources().getStringArray(R.array.GetSysNames);
		m_arrayLabel = getResources().getStringArray(R.array.GetMileDorSystemSettingLabel);
		m_listStructXmlParam = new ArrayList<StructXmlParam>();
		m_lvSettingSystem = (ListView) findViewById(R.id.lv_setting_system);
		m_adapterSetting = new AdapterXmlParam(this, m_listStructXmlParam);
		m_adapterSetting.setIsNumberPage(true);
		m_lvSettingSystem.setAdapter(m_adapterSetting);
		m_lvSettingSystem.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row type picks the child screen: 1 opens a text editor with the current
				// value, 3 opens a list chooser with the row's selector names and selected index,
				// and 21 opens a bit setting screen with 8 bits and the current value. Other types
				// ignore the tap. In each case the row position is the request code.
				if (m_bIsEdit) {
					if (m_listStructXmlParam.get(position).getType() == 1) { // 编辑框
						Intent intent = new Intent();
						intent.putExtra("TITLE", m_listStructXmlParam.get(position).getXmlOptionName());
						intent.putExtra("PARA", m_listStructXmlParam.get(position).getXmlVal());
						intent.setClass(m_context, MaEditParaActivity.class);
						startActivityForResult(intent, position);
					} else if (m_listStructXmlParam.get(position).getType() == 3) { // 列表选择
						Intent intent = new Intent();
						intent.putExtra("TITLE", m_listStructXmlParam.get(position).getXmlOptionName());
						intent.putExtra("STRING_LIST", m_listStructXmlParam.get(position).getSelectorNames()); // 列表元素
						intent.putExtra("SEL_ITEM_POS", m_listStructXmlParam.get(position).getSelPosition()); // 被选元素下标
						intent.setClass(m_context, SettingSimpleListActivity.class);
						startActivityForResult(intent, position);
					} else if (m_listStructXmlParam.get(position).getType() == 21) {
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
		// A first argument of 0 stores the third argument in m_mapLabel under the label of the row
		// whose index is the second argument. Other values are ignored.
		m_adapterSetting.setCallBackListener(new CallBackListener() {

			@Override
			public void onVideoCallBack(int voice, int resolutionId, String info) {
				if (voice == 0) {
					m_mapLabel.put(m_listStructXmlParam.get(resolutionId).getXmlLabel(), info);
				}
			}
		});
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		m_btnSave = (Button) findViewById(R.id.btn_menu);
		// Save starts hidden, and changeState(0) shows it when the first reply or a timeout
		// arrives.
		m_btnSave.setVisibility(View.INVISIBLE);
		m_btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// m_mapLabel is null until the first "00" GetSysPara reply arrives, so Save does
				// nothing before then. The whole map is sent, keyed by m_arrayLabel.
				if (m_mapLabel != null) {
					NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, m_strThirdLabelSet, m_mapLabel,
							m_arrayLabel);
					changeState(1);
				}
			}
		});

		// Emptied so the GetSysPara request carries no values. The reply is handled in m_handler's
		// CMD_XML case.
		if (m_editMapLabel != null) {
			m_editMapLabel.clear();
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, m_strThirdLabelGet, m_editMapLabel,
					R.array.GetMileDorSystemSettingLabel);
		}
		changeState(1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			String strPara = data.getExtras().getString("PARA");
			Log.d(TAG, "strPara = " + strPara);
			m_listStructXmlParam.get(requestCode).setXmlVal(strPara);
			m_mapLabel.put(m_listStructXmlParam.get(requestCode).getXmlLabel(), strPara);
			m_adapterSetting.notifyDataSetChanged();
		}
	}

	/**
	 * State 1 hides Save and runs the loading animation, and state 0 stops it and shows Save.
	 * Other values do nothing.
	 */
	private void changeState(int state) {
		switch (state) {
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
}
