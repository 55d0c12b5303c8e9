/*
 * Edits one zone group's parameters, passed in as a label-to-value map under "HM_DATA", and saves
 * them to the device with a SetOverlapZone request. onCreate turns the map into list rows. Child
 * edit screens and adapter callbacks write changes back into that same map, and Save sends it. On
 * a successful reply the edited map and its "POSITION" go back to the caller as the activity
 * result, while m_isSaving and changeState keep Save hidden and blocked until a reply or timeout
 * arrives.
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

public class SettingSingleZoneGroupActivity extends MaBaseActivity {

	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
	private Context m_context;
	private Button m_btnSave;
	private AdapterXmlParam m_simpleTextAdapter;
	private ImageView m_ivLoadingView;
	private AnimationDrawable m_animLoad;
	private ListView m_lvSetSingleZoneGroup;
	private String[] m_arrayLabel;
	private String[] m_arrayOption;
	private String[] m_arraySendLabel;
	private List<StructXmlParam> m_listStructXmlParam;
	private String m_tile;
	private boolean m_isEnable;
	private int m_time;
	private String m_strDid;
	private int m_zone1;
	private int m_zone2;
	private int m_position;
	private boolean m_isSaving;
	private HashMap<String, String> m_mapLabel;
	private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();
	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (!m_bIsActivityFinished) {
				Log.d(TAG, "m_handler 0x" + Integer.toHexString(msg.what));
				switch (msg.what) {
				case MsgDefined.CMD_XML: // document reply
					changeState(0);
					StructDocument stDocument = (StructDocument) msg.obj;
					if (stDocument.getLabel() == null)
						return false;
					Log.d(TAG, "stDocument.getLabel() = " + stDocument.getLabel());
					// Only a SetOverlapZone reply ends the save. On success the caller gets the
					// map with the same position so it can replace that entry, and the activity
					// closes. On failure it stays open with the edits kept for a retry.
					if (stDocument.getLabel().equals("SetOverlapZone")) {
						m_isSaving = false;
						if (XmlDevice.parseSetIsSuccess(stDocument.getDocument(), "Client", "SetOverlapZone")) {
							UiUtil.showToastTips(R.string.all_ctrl_success);
							Intent intent = new Intent();
							intent.putExtra("POSITION", m_position);
							intent.putExtra("HM_DATA", m_mapLabel);
							setResult(RESULT_OK, intent);
							finish();
							overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
						} else {
							UiUtil.showToastTips(R.string.all_ctrl_fail);
						}

					}
					break;
				case MsgDefined.CMD_TIME_OUT: // request timed out
					m_isSaving = false;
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
		m_context = this;
		if (MaApplication.getVersionType() == 1) {
			m_strDid = getIntent().getStringExtra("IT_DID");
		} else {
			m_strDid = MaApplication.getLoginDid();
		}
		Intent intent = getIntent();
		m_tile = intent.getStringExtra("TITLE");
		m_position = intent.getIntExtra("POSITION", 0);
		m_mapLabel = (HashMap<String, String>) intent.getSerializableExtra("HM_DATA");
		// Without a map there is nothing to show or send, so the activity closes before any view
		// is set up.
		if (m_mapLabel == null) {
			finish();
			return;
		}
		setContentView(R.layout.activity_module_list_para);
		((TextView) findViewById(R.id.tv_title)).setText(m_tile);
		m_ivLoadingView = (ImageView) findViewById(R.id.loading_icon);
		m_ivLoadingView.setBackgroundResource(R.drawable.loading_anim);
		m_animLoad = (AnimationDrawable) m_ivLoadingView.getBackground();
		m_arrayLabel = getResources().getStringArray(R.array.RelatedZoneGroupLabel);
		m_arrayOption = getResources().getStringArray(R.array.RelatedGroupOption);
		m_arraySendLabel = getResources().getStringArray(R.array.SingleZoneGroupSendLabel);
		m_lvSetSingleZoneGroup = (ListView) findViewById(R.id.lv_setting_system);
		m_listStructXmlParam = new ArrayList<StructXmlParam>();
		// Only labels present in the map with a non-null value become rows, so a row index may
		// differ from its label index: with labels A, B, C and a map holding A and C, row 0 is A
		// and row 1 is C. Option names are read at the label index, so the option array must be at
		// least as long as the label array.
		for (int i = 0; i < m_arrayLabel.length; i++) {
			if (m_mapLabel.containsKey(m_arrayLabel[i]) && m_mapLabel.get(m_arrayLabel[i]) != null) {

				StructXmlParam paramFirst = new StructXmlParam();
				paramFirst.setXmlVal(m_mapLabel.get(m_arrayLabel[i]));
				paramFirst.setXmlOptionName(m_arrayOption[i]);
				paramFirst.setXmlLabel(m_arrayLabel[i]);
				m_listStructXmlParam.add(paramFirst);
			}
		}
		m_simpleTextAdapter = new AdapterXmlParam(this, m_listStructXmlParam);
		m_simpleTextAdapter.setIsNumberPage(true);
		// When the first argument is 0, the second is taken as a row index and the third as that
		// row's new value, stored in the map under the row's label. The row object itself is not
		// updated here.
		m_simpleTextAdapter.setCallBackListener(new CallBackListener() {
			@Override
			public void onVideoCallBack(int voice, int resolutionId, String info) {
				if (voice == 0) {
					m_mapLabel.put(m_listStructXmlParam.get(resolutionId).getXmlLabel(), info);
				}
			}
		});
		m_lvSetSingleZoneGroup.setAdapter(m_simpleTextAdapter);
		m_lvSetSingleZoneGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only type 1 rows open the text editor. The row position is the request code, so
				// onActivityResult can find the row again.
				if (m_listStructXmlParam.get(position).getType() == 1) {
					Intent intent = new Intent();
					intent.putExtra("TITLE", m_listStructXmlParam.get(position).getXmlOptionName());
					intent.putExtra("PARA", m_listStructXmlParam.get(position).getXmlVal());
					intent.setClass(SettingSingleZoneGroupActivity.this, MaEditParaActivity.class);
					startActivityForResult(intent, position);
				}
			}
		});
		m_btnSave = (Button) findViewById(R.id.btn_save);
		m_btnSave.setVisibility(View.VISIBLE);
		m_btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// m_isSaving blocks a second request until a SetOverlapZone reply or a timeout clears it.
				if (!m_isSaving && m_mapLabel != null) {
					// The position is added under "Pos" for this request only; for example,
					// position 3 gives "S32,0,255|3". m_arraySendLabel lists the keys sent.
					m_mapLabel.put("Pos", "S32,0,255|" + m_position);
					NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", "SetOverlapZone", m_mapLabel, m_arraySendLabel);
					// Removing Pos right after the call keeps it out of the map that a successful
					// reply hands back to the caller.
					m_mapLabel.remove("Pos");
					m_isSaving = true;
					changeState(1);
				}
			}
		});
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Marking the activity finished makes m_handler ignore any reply that arrives
				// later.
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		m_isSaving = false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			String strPara = data.getExtras().getString("PARA");
			Log.d(TAG, "strPara = " + strPara);
			m_listStructXmlParam.get(requestCode).setXmlVal(strPara);
			m_mapLabel.put(m_listStructXmlParam.get(requestCode).getXmlLabel(), strPara);
			m_simpleTextAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * State 1 hides Save and runs the loading animation while a request is out, and state 0
	 * reverses this. Other values do nothing.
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
