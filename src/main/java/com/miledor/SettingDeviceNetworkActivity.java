/*
 * Shows and edits a device's network parameters. onCreate sends a "GetNetPara" request under
 * "Client" and shows the loading animation. m_handler then turns a successful reply into list rows
 * and stores the reply map in m_mapLabel. Edits from MaEditParaActivity or the adapter callback
 * write into m_mapLabel, and Save sends that map back as "SetNetPara". m_mapLabel stays null until
 * a get reply with Err "00" arrives, so Save does nothing before then.
 */
package com.miledor;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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

public class SettingDeviceNetworkActivity extends MaBaseActivity {

	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
	private String m_strDid;
	private static String m_strThirdLabelGet = "GetNetPara";
	private static String m_strThirdLabelSet = "SetNetPara";
	private static String m_strSecondLabel = "Client";

	private ListView m_lvSettingCenter;
	private AnimationDrawable m_animLoading;
	private ImageView m_ivLoading;
	private Button m_btnSave;

	private List<StructXmlParam> m_listStructXmlParam;
	private AdapterXmlParam m_adapterSetting;
	private String[] m_arrayLabel;
	private String[] m_arrayOption;
	/**
	 * Stays false until a successful get reply, so row clicks before then open no editor.
	 */
	private boolean m_bIsEdit = false;
	/**
	 * Passed as the parameter map of the initial get request; nothing in this class writes to it.
	 */
	private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();
	/**
	 * Holds the parsed get reply keyed by label; edits overwrite entries and Save sends the whole
	 * map.
	 */
	private HashMap<String, String> m_mapLabel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module_list_para);

		// With version type 1 the device id comes from the launching intent's "IT_DID" extra;
		// otherwise the logged-in device id is used.
		if (MaApplication.getVersionType() == 1) {
			Intent intent = getIntent();
			m_strDid = intent.getStringExtra("IT_DID");
		} else {
			m_strDid = MaApplication.getLoginDid();
		}

		((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.setting_net));

		m_ivLoading = (ImageView) findViewById(R.id.loading_icon);
		m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
		m_animLoading = (AnimationDrawable) m_ivLoading.getBackground();

		// m_arrayOption and m_arrayLabel are read by the same index i, so each label's display
		// name sits at the same position in the option array.
		m_arrayOption = getResources().getStringArray(R.array.GetNetParaOption);
		m_arrayLabel = getResources().getStringArray(R.array.GetNetParaLabelOld);
		m_listStructXmlParam = new ArrayList<StructXmlParam>();

		m_lvSettingCenter = (ListView) findViewById(R.id.lv_setting_system);
		m_adapterSetting = new AdapterXmlParam(this, m_listStructXmlParam);
		m_lvSettingCenter.setAdapter(m_adapterSetting);
		m_lvSettingCenter.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (m_bIsEdit) {
					// Only type 1 rows open the editor; the row position is the request code so
					// onActivityResult can find the row again.
					if (m_listStructXmlParam.get(position).getType() == 1) {
						Intent intent = new Intent();
						intent.putExtra("TITLE", m_listStructXmlParam.get(position).getXmlOptionName());
						intent.putExtra("PARA", m_listStructXmlParam.get(position).getXmlVal());
						intent.setClass(SettingDeviceNetworkActivity.this, MaEditParaActivity.class);
						startActivityForResult(intent, position);
					}
				}
			}
		});
		m_adapterSetting.setCallBackListener(new CallBackListener() {

			@Override
			public void onVideoCallBack(int index, int options, String strVideoPara) {
				// Index 0 stores the adapter's new value under the label of the row at position
				// options.
				if (index == 0) {
					m_mapLabel.put(m_listStructXmlParam.get(options).getXmlLabel(), strVideoPara);
				}
			}
		});

		m_btnSave = (Button) findViewById(R.id.btn_save);
		// Save stays hidden until a reply stops the loading state.
		m_btnSave.setVisibility(View.INVISIBLE);
		m_btnSave.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Before a successful get reply m_mapLabel is null, so a press sends nothing.
				if (m_mapLabel != null) {
					NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, m_strThirdLabelSet, m_mapLabel, m_arrayLabel);
					changeState(1);
				}
			}
		});

		findViewById(R.id.btn_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the handler and setting m_bIsActivityFinished makes replies that arrive
				// late get ignored.
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		// The get request uses the GetNetParaLabel array, while Save sends m_arrayLabel loaded
		// from GetNetParaLabelOld.
		NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, m_strThirdLabelGet, m_editMapLabel, R.array.GetNetParaLabel);
		changeState(1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(TAG, "onActivityResult = " + requestCode);
		if (resultCode == RESULT_OK) {
			String strPara = data.getExtras().getString("PARA");
			Log.d(TAG, "strPara = " + strPara);
			// requestCode is the row position given to startActivityForResult, so the row value
			// and the map entry are both updated.
			m_listStructXmlParam.get(requestCode).setXmlVal(strPara);
			m_mapLabel.put(m_listStructXmlParam.get(requestCode).getXmlLabel(), strPara);
			m_adapterSetting.notifyDataSetChanged();
		}
	}

	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Replies after Back are dropped so nothing touches a finishing activity.
			if (!m_bIsActivityFinished) {
				switch (msg.what) {
					case MsgDefined.CMD_XML:
						changeState(0);
						StructDocument structDocument = (StructDocument) msg.obj;

						if (structDocument.getLabel() == null) {
							return false;
						}

						if (structDocument.getLabel().equals(m_strThirdLabelGet)) {
							HashMap<String, String> mapReply = XmlDevice.parseThird(structDocument.getDocument());
							// Only an Err result of "00" rebuilds the list. On any other result
							// the rows stay unchanged and editing stays off, but Save is still
							// shown.
							if (XmlDevice.getLabelResult(mapReply.get("Err")) != null && XmlDevice.getLabelResult(mapReply.get("Err")).equals("00")) {
								m_mapLabel = mapReply;
								m_listStructXmlParam.clear();
								// Rows follow m_arrayLabel order, and labels missing or null in
								// the reply are skipped. So if label 1 is absent, label 2 becomes
								// row 1, and the row position no longer equals i.
								for (int i = 0; i < m_arrayLabel.length; i++) {
									if (m_mapLabel.containsKey(m_arrayLabel[i]) && m_mapLabel.get(m_arrayLabel[i]) != null) {
										StructXmlParam structRpdSetting = new StructXmlParam();
										structRpdSetting.setXmlVal(m_mapLabel.get(m_arrayLabel[i]));
										structRpdSetting.setXmlOptionName(m_arrayOption[i]);
										structRpdSetting.setXmlLabel(m_arrayLabel[i]);
										m_listStructXmlParam.add(structRpdSetting);
									}
								}
								m_adapterSetting.notifyDataSetChanged();
								m_bIsEdit = true;
							}
							m_btnSave.setVisibility(View.VISIBLE);
						} else if (structDocument.getLabel().equals(m_strThirdLabelSet)) {
							// A set reply only produces a toast with its result; the list is not
							// reloaded.
							XmlDevice.showXmlResultToastTips(structDocument);
						}
						break;
					case MsgDefined.CMD_TIME_OUT:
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

	/**
	 * 设置状态
	 * 
	 * @param state
	 *            0表示可以编辑，1表示无法编辑
	 */
	private void changeState(int state) {
		// State 0 ends loading and shows Save, state 1 hides Save and starts the animation, and
		// any other value changes nothing.
		switch (state) {
			case 0:
				m_animLoading.stop();
				m_ivLoading.setVisibility(View.INVISIBLE);
				m_btnSave.setVisibility(View.VISIBLE);
				break;
			case 1:
				m_btnSave.setVisibility(View.INVISIBLE);
				m_ivLoading.setVisibility(View.VISIBLE);
				m_animLoading.start();
				break;
		}
	}

}
