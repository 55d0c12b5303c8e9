/*
 * Edits one zone's parameters and saves them with a SetZone request. onCreate takes the title, the
 * stored-list index and the zone map from the intent and builds one row for each display label
 * that the map holds with a non-null value. Row taps open an editor or a list chooser, and their
 * results, like inline adapter edits, are written into m_mapLabel. Save sends the map with a Pos
 * entry. On a successful reply, m_handler returns the map with RESULT_OK and finishes. m_isSaving
 * blocks a second save until a reply or a timeout arrives.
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
import android.widget.Toast;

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

public class SettingZoneAreaSingleActivity extends MaBaseActivity {

	private Context m_context;

	private ListView m_lvSetSingleZoneArea;

	private AnimationDrawable m_animLoad;
	private ImageView m_ivLoadingView;

	private String[] mArrayDisplayLabel;
	private String[] m_arrayOption;
	private String[] m_zoneTypeSelectors;
	/**
	 * True from a save click until the SetZone reply or a timeout; it blocks repeated saves.
	 */
	private boolean m_isSaving;
	private String m_strDid;
	/**
	 * The zone's parameter map from the list screen. Every edit is written here, and the same map
	 * is sent to the device and returned as HM_DATA.
	 */
	private HashMap<String, String> m_mapLabel;
	private String m_tile;
	/**
	 * Index of the zone in the list screen's stored list, not its display row; it defaults to 0.
	 */
	private int m_position;

	private AdapterXmlParam m_simpleTextAdapter;

	private List<StructXmlParam> m_listStructXmlParam;

	private Button m_btnSave;

	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();

	private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();

	private boolean m_bIsDestroy = false;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);

		m_context = this;
		if (MaApplication.getVersionType() == 1){
			m_strDid = getIntent().getStringExtra("IT_DID");
		} else {
			m_strDid = MaApplication.getLoginDid();
		}

		final Intent intent = getIntent();
		m_tile = intent.getStringExtra("TITLE");
		m_position = intent.getIntExtra("POSITION", 0);
		m_mapLabel = (HashMap<String, String>) intent
				.getSerializableExtra("HM_DATA");
		// Without a map there is nothing to edit, so the activity finishes and returns before
		// building any view.
		if (m_mapLabel == null) {
			finish();
			return;
		}

		m_zoneTypeSelectors = getResources().getStringArray(R.array.ZoneType);

		setContentView(R.layout.activity_module_list_para);
		{
			TextView tvTitle = (TextView) findViewById(R.id.tv_title);
			tvTitle.setText(m_tile);
		}
		m_ivLoadingView = (ImageView) findViewById(R.id.loading_icon);

		m_ivLoadingView
				.setBackgroundResource(R.drawable.loading_anim);
		m_animLoad = (AnimationDrawable) m_ivLoadingView
				.getBackground();

		m_lvSetSingleZoneArea = (ListView) findViewById(R.id.lv_setting_system);
		mArrayDisplayLabel = getResources().getStringArray(
				R.array.DisplaySingleZoneAreaLabel);
		m_arrayOption = getResources().getStringArray(
				R.array.SingleZoneAreaOption);

		// 用于界面显示数据结构
		m_listStructXmlParam = new ArrayList<StructXmlParam>();

		// mArrayDisplayLabel and m_arrayOption are parallel: label i is shown with option name i.
		// Rows are made only for labels present with non-null values, so a row index can differ
		// from an array index.
		for (int i = 0; i < mArrayDisplayLabel.length; i++) {
			if (m_mapLabel.containsKey(mArrayDisplayLabel[i])) {
				if (m_mapLabel.get(mArrayDisplayLabel[i]) != null) {
					StructXmlParam stXmlParam = new StructXmlParam();

					stXmlParam.setXmlVal(m_mapLabel.get(mArrayDisplayLabel[i]));
					stXmlParam.setXmlOptionName(m_arrayOption[i]);
					stXmlParam.setXmlLabel(mArrayDisplayLabel[i]);
					// Only the Type row gets the zone type names as its choices.
					if (mArrayDisplayLabel[i].equals("Type")) {
						stXmlParam.setSelectorNames(m_zoneTypeSelectors);
					}
					m_listStructXmlParam.add(stXmlParam);
				}
			}
		}

		m_simpleTextAdapter = new AdapterXmlParam(this, m_listStructXmlParam);
		// nRet 0 means the adapter edited row nOption inline; the value goes into the map under
		// that row's label, and the row itself is not changed here.
		m_simpleTextAdapter.setCallBackListener(new CallBackListener() {

			@Override
			public void onVideoCallBack(int nRet, int nOption, String strVal) {
				if (nRet == 0) {// 将值保存到HashMap
					m_mapLabel.put(m_listStructXmlParam.get(nOption).getXmlLabel(), strVal);
				}
			}
		});
		m_lvSetSingleZoneArea.setAdapter(m_simpleTextAdapter);

		m_lvSetSingleZoneArea
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int nPosition, long arg3) {

						// Type 1 rows open a text editor and type 3 rows open a list chooser;
						// other types do nothing. The row index is the request code so the result
						// goes back to this row.
						if (m_listStructXmlParam.get(nPosition).getType() == 1) {
							Intent intent = new Intent();
							intent.putExtra("TITLE", m_listStructXmlParam
									.get(nPosition).getXmlOptionName());
							intent.putExtra("PARA", m_listStructXmlParam
									.get(nPosition).getXmlVal());
							intent.setClass(m_context, MaEditParaActivity.class);
							startActivityForResult(intent, nPosition);
						} else if (m_listStructXmlParam.get(nPosition)
								.getType() == 3) {
							Intent intent = new Intent();
							intent.putExtra("POSITION", nPosition);
							intent.putExtra("TITLE", m_listStructXmlParam
									.get(nPosition).getXmlOptionName());
							intent.putExtra("STRING_LIST", m_listStructXmlParam
									.get(nPosition).getSelectorNames());
							intent.putExtra("PARA", m_listStructXmlParam
									.get(nPosition).getXmlVal());
							intent.setClass(m_context,
									SimpleListActivity.class);
							startActivityForResult(intent, nPosition);
						}
					}
				});

		m_btnSave = (Button) findViewById(R.id.btn_save);
		m_btnSave.setVisibility(View.VISIBLE);
		m_btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!m_isSaving && m_mapLabel != null) {
					// Pos carries the zone's index in the list screen's stored list. It is removed right after
					// the call, so the map returned in HM_DATA does not include it.
					m_mapLabel.put("Pos", "S32,0,255|" + m_position);
					// Sends the whole map, with the field list taken from R.array.SetZoneLabel.
					NetManageAll.getSingleton().ReqSimpleSet(m_handler,
							m_strDid, "Client", "SetZone",
							m_mapLabel, R.array.SetZoneLabel);
					m_mapLabel.remove("Pos");
					// Hides the save button and runs the loading animation until a reply or a
					// timeout.
					changeState(STATE_EDIT);
					m_isSaving = true;
				}

			}
		});

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 释放异步消息处理线程
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;

				finish();
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
			}

		});

		m_isSaving = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			Bundle bundle = data.getExtras();
			// The value is stored both in the row, for display, and in the map, for the next save.
			String strPara = bundle.getString("PARA");
			Log.d(TAG, "strPara = " + strPara);
			m_listStructXmlParam.get(requestCode).setXmlVal(strPara);
			m_mapLabel.put(
					m_listStructXmlParam.get(requestCode)
							.getXmlLabel(), strPara);

			m_simpleTextAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * States for changeState: STATE_LOADED shows the save button, STATE_EDIT shows the loading
	 * animation; any other value does nothing.
	 */
	private final static int STATE_LOADED = 0;
	private final static int STATE_EDIT = 1;

	private void changeState(int nState) {
		switch (nState) {
		case STATE_LOADED: {
			m_animLoad.stop();
			m_ivLoadingView.setVisibility(View.INVISIBLE);
			m_btnSave.setVisibility(View.VISIBLE);
			break;
		}
		case STATE_EDIT: {
			m_btnSave.setVisibility(View.INVISIBLE);
			m_ivLoadingView.setVisibility(View.VISIBLE);
			m_animLoad.start();
			break;
		}
		}
	}

	/**
	 * Skipped once the back button has set m_bIsActivityFinished. Any XML reply or timeout
	 * restores the save button. A successful SetZone returns POSITION and the edited map to the
	 * caller and finishes. A failed one shows a tip and allows another save.
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.d(TAG, "m_handler 0x" + Integer.toHexString(msg.what));
			if (m_bIsActivityFinished) {
				return false;
			}
			switch (msg.what) {
			case MsgDefined.CMD_XML: {// 网络请求
				changeState(STATE_LOADED);
				StructDocument stDocument = (StructDocument) msg.obj;
				if (stDocument.getLabel() == null)
					return false;
				Log.d(TAG, "stDocument.getLabel() = " + stDocument.getLabel());
				// 设置区域参数
				if (stDocument.getLabel() != null && stDocument.getLabel().equals("SetZone")) {
					// 解析接口是否成功
					boolean isSuccess = XmlDevice.parseSetIsSuccess(
							stDocument.getDocument(),
									"Client", "SetZone");
					if (isSuccess) {
						UiUtil.showToastTips(R.string.all_ctrl_success);
						m_isSaving = false;


						Intent intent = new Intent();
						intent.putExtra("POSITION", m_position);
						// The map no longer holds Pos, since the save click removed it right after
						// sending.
						intent.putExtra("HM_DATA", m_mapLabel);

						SettingZoneAreaSingleActivity.this.setResult(
								RESULT_OK, intent);

						finish();
						overridePendingTransition(R.anim.slide_left_in,
								R.anim.slide_right_out);
					} else {
						m_isSaving = false;
						UiUtil.showToastTips(R.string.all_ctrl_fail);
					}
				}
			}
				break;
			case MsgDefined.CMD_TIME_OUT: {
				changeState(STATE_LOADED);
				// Clears the flag so the user can press save again after a timeout.
				m_isSaving = false;
				Toast.makeText(
						SettingZoneAreaSingleActivity.this,
						SettingZoneAreaSingleActivity.this.getString(R.string.all_network_timeout),
						Toast.LENGTH_SHORT).show();
			}
				break;
			default:
				Log.e(TAG, "CMD = " + msg.what);
				break;
			}

			return false;
		}
	});
}
