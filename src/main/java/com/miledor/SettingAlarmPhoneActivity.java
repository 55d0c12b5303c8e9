/*
 * Shows a device's alarm phone numbers and related settings as an editable list, talking to the
 * device through NetManageAll requests whose replies come back as messages on m_handler. onCreate
 * builds the list, sends a GetPhone request at offset 0 and enters the waiting state. A CMD_XML
 * reply is parsed into rows: phone entries first, then labelled settings that have display names
 * in the string arrays. Tapping a row opens an editor with the row index as the request code, and
 * onActivityResult stores the new value and sends a SetPhone request. changeState drives the
 * loading animation and a 15-second timer that posts CMD_TIME_OUT if no reply ends the wait.
 */
package com.miledor;

import android.app.Activity;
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
import com.miledor.adapter.AdapterXmlParam;
import com.miledor.struct.StructXmlParam;
import com.seldeto.manage.NetManageAll;
import com.belmemex.MaApplication;
import com.belmemex.MaBaseActivity;
import com.belmemex.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMuxData;
import com.tech.struct.StructMuxList;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SettingAlarmPhoneActivity extends MaBaseActivity{
	private final String 		TAG = "SmartMonitor_" + this.getClass().getSimpleName();
	
	private ListView 			m_lvSettingPhone = null;
	AdapterXmlParam        		m_simpleTextAdapter;
	private List<StructXmlParam> m_listStructXmlParam;		
	/**
	 * Device id sent with every request: the IT_DID extra when the version type is 1, otherwise
	 * the login did.
	 */
	private String 				m_strDid = "";
	private Context 			m_context;
	private String[] 			m_arrayOption;
	private String[] 			m_arrayLabel;	
	/**
	 * Request map reused by getPhone, which clears it before each call so only the Offset entry is
	 * sent.
	 */
	private HashMap<String, String> m_editMapLabel;
	StructMuxData           	mMuxData;
	HashMap<String, String> 	m_mapLabel;
	Button m_btnSave;
	
	private static String m_strSecondLabel = "Client";
	private static String m_strThirdLabelGet = "GetPhone";
	private static String m_strThirdLabelSet = "SetPhone";
	/**
	 * 0 means idle and 1 means waiting for a reply; the timer thread also reads it to decide
	 * whether to post a timeout.
	 */
	private int 				m_state = 0;	
	/**
	 * Stays false until the first GetPhone reply is shown; later replies clear the list before
	 * refilling it so rows are not duplicated.
	 */
	private boolean 			m_isRecvFinshed;
	private AnimationDrawable 	m_animLoad;
	private ImageView 			m_ivLoadingView;
	private Timer 				m_timer;
	private TimerTask 			m_task;	
	/**
	 * Set in onDestroy so that m_handler drops any message that arrives after the screen is gone.
	 */
	private boolean 			m_bIsDestroy = false;
		
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		Intent it = getIntent();
		if(MaApplication.getVersionType() == 1)
		{	
			m_strDid = it.getStringExtra("IT_DID");
		}
		else
		{
			m_strDid = MaApplication.getLoginDid();
		}	
		m_editMapLabel = new HashMap<String, String>();
		m_context = this;
		setContentView(R.layout.activity_module_list_para);
		((TextView)findViewById(R.id.tv_title_public)).setText(getString(R.string.setting_phone));
		m_ivLoadingView = (ImageView) findViewById(R.id.loading_icon);
		m_ivLoadingView.setBackgroundResource(R.drawable.loading_anim);	
		m_animLoad = (AnimationDrawable) m_ivLoadingView.getBackground();
		m_lvSettingPhone = (ListView) findViewById(R.id.lv_setting_system);
		mMuxData = new StructMuxData();
		m_listStructXmlParam = new ArrayList<StructXmlParam>();		
		m_mapLabel = new HashMap<String,String>();
		m_simpleTextAdapter = new AdapterXmlParam(this, m_listStructXmlParam);
		m_simpleTextAdapter.setIsNumberPage(true);
		m_lvSettingPhone.setAdapter(m_simpleTextAdapter);
		m_lvSettingPhone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// type 1: free edit, type 3: selection list
				if (m_listStructXmlParam.get(position).getType() == 1) {
					Intent it = new Intent();
					it.putExtra("TITLE", m_listStructXmlParam.get(position).getXmlOptionName());
					it.putExtra("PARA", m_listStructXmlParam.get(position).getXmlVal());
					it.setClass(SettingAlarmPhoneActivity.this, MaEditParaActivity.class);
					// The row position is the request code, so onActivityResult uses requestCode
					// as the list index; the list must not change order while the editor is open.
					startActivityForResult(it, position);
				} else if (m_listStructXmlParam.get(position).getType() == 3) {
					Intent it = new Intent();
					it.putExtra("TITLE", m_listStructXmlParam.get(position).getXmlOptionName());
					it.putExtra("STRING_LIST",m_listStructXmlParam.get(position).getSelectorNames());
					it.putExtra("SEL_ITEM_POS", m_listStructXmlParam.get(position).getSelPosition());
					it.setClass(m_context, SettingSimpleListActivity.class);
					startActivityForResult(it, position);
				}
			}
		});
		
		m_btnSave = (Button) findViewById(R.id.btn_menu);
		m_btnSave.setVisibility(View.INVISIBLE);
		
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
			}
		});
		m_arrayOption = getResources().getStringArray(R.array.GetPhoneOption);
		m_arrayLabel = getResources().getStringArray(R.array.DisplayGetPhoneLabel);
		// The timeout starts right after the first request, so a device that never answers leaves
		// the spinner on for 15 seconds before the timeout toast.
		getPhone(0);
		changeState(1);
		m_isRecvFinshed = false;
	}	
	
	private void getPhone(int offset) {
		if (m_editMapLabel != null) {
			m_editMapLabel.clear();
			// The offset is appended after the '|' in the Offset value; for example, offset 0
			// gives "S32,0,255|0".
			m_editMapLabel.put("Offset", "S32,0,255|" + offset);
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel,
					m_strThirdLabelGet, m_editMapLabel, R.array.GetPhoneLabel);
		}
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String strPara;
		String strSave;
		HashMap<String, String> mapLabel;
		switch (resultCode) {
		case Activity.RESULT_OK:
			// On RESULT_OK the editor must return extras, or this dereference throws; PARA is
			// shown in the list while PARA_SAVE is what gets sent.
			strPara = data.getExtras().getString("PARA");
			strSave = data.getExtras().getString("PARA_SAVE");
			Log.d(TAG, "strPara = " + strPara);
			m_listStructXmlParam.get(requestCode).setXmlVal(strPara);
			m_mapLabel.put(m_listStructXmlParam.get(requestCode).getXmlLabel(), strPara); 
			m_simpleTextAdapter.notifyDataSetChanged();
			// RepeatCnt is sent as a single field, and any other row is treated as a phone slot.
			if (m_listStructXmlParam.get(requestCode).getXmlLabel().equals("RepeatCnt")) {
				mapLabel = new HashMap<String, String>();
				mapLabel.put("Type",  "TYP,F|0");
				mapLabel.put("RepeatCnt", strSave);
				NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel,
						m_strThirdLabelSet, mapLabel, new String[]{
								"Type",
								"RepeatCnt"
									});
			    changeState(1);
			} else {
				mapLabel = new HashMap<String, String>();
				mapLabel.put("Type",  "TYP,L|1");
				// Phone rows are added before the other settings, so the row index equals the
				// phone slot; for example, tapping the third row sends "S32,0,255|2".
				mapLabel.put("Pos",  "S32,0,255|" + requestCode);
				mapLabel.put("Tel", strSave);
				NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel,
						m_strThirdLabelSet, mapLabel, new String[]{
								"Type",
								"Pos",
								"Tel"
									});
	            changeState(1);
			}
			break;
		case Activity.RESULT_CANCELED:
			break;
		default:
			break;
		}
	}
	private void changeState(int state) {
		switch (state) {
		case 0:
			m_state = 0;
			if(m_timer != null){
				m_timer.cancel();
			}
			if (m_timer != null) {
				m_timer.cancel();
			}
			m_animLoad.stop();
			m_ivLoadingView.setVisibility(View.INVISIBLE);
			break;
		case 1:
			// A second call while already waiting keeps the running timer instead of starting
			// another one.
			if (m_state == 1)
				return;
			m_state = 1;
			m_ivLoadingView.setVisibility(View.VISIBLE);
			m_animLoad.start();		
			m_timer = new Timer();
			m_task = new TimerTask() {
				
				@Override
				public void run() {
					// still waiting after the delay: report a timeout
					if (m_state == 1) {
						m_handler.sendEmptyMessage(MsgDefined.CMD_TIME_OUT);
					}
				}
			};
			// The 15000 ms delay is the reply timeout.
			m_timer.schedule(m_task, 15000);
			
			break;
		default:
			break;
		}
	}	
	/**
	 * Cancels a pending timeout so it cannot post to the handler after the screen is destroyed.
	 */
	protected void onDestroy() {
		m_bIsDestroy = true;
		if (m_timer != null) {
			m_timer.cancel();
		}
		super.onDestroy();
	}
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.d(TAG, "m_handler 0x" + Integer.toHexString(msg.what));
			StructDocument   structDocument = null;	
			// Once the screen is destroyed, late replies and timeouts are ignored.
			if (m_bIsDestroy) {
				return false;
			}
			switch (msg.what) {
			case MsgDefined.CMD_TIME_OUT:
				changeState(0);
				UiUtil.showToastTips(R.string.all_network_timeout);
				break;
			case MsgDefined.CMD_XML:
				// Any XML reply ends the waiting state, even one with no label or one that is not
				// recognised.
				changeState(0);
				structDocument = (StructDocument)msg.obj;
				if(structDocument.getLabel() == null)
					break;
				if(structDocument.getLabel() != null && structDocument.getLabel().equals(m_strThirdLabelGet))	
				{
					mMuxData = XmlDevice.parseMuxDataFour(structDocument.getDocument(),m_strSecondLabel,m_strThirdLabelGet);
					if(m_isRecvFinshed)
					{
						m_listStructXmlParam.clear();
					}
					if(mMuxData.getMuxList() != null) {
						StructMuxList muxList = mMuxData.getMuxList();
						// An entry without Tel is skipped but j still advances, so row names
						// follow the reply index; for example, j=0 gives the phone_telnum text
						// followed by "1:".
						for (int j = 0; j < muxList.getLabelData().size(); j ++) {
							HashMap<String, String> mMapLabel = muxList.getLabelData().get(j);
							StructXmlParam param = new StructXmlParam();
							if (mMapLabel.containsKey("Tel")
									&& mMapLabel.get("Tel") != null) {
								param.setXmlVal(mMapLabel.get("Tel"));
								param.setXmlOptionName(getString(R.string.phone_telnum) + (j + 1) + ":");
								param.setSelPosition(j);
								param.setXmlLabel("Tel");
								m_listStructXmlParam.add(param);
							}
						}
						if(mMuxData.getMapLabel() != null){
							// The reply's map replaces the local one, and onActivityResult later
							// writes edited values back into it.
							m_mapLabel = mMuxData.getMapLabel();
							// An Err result of "00" means success; only then are labelled settings
							// added, taking display names from the parallel m_arrayOption entry
							// with the same index.
							if (XmlDevice.getLabelResult(m_mapLabel.get("Err")) != null && XmlDevice.getLabelResult(m_mapLabel.get("Err")).equals("00")) {
								for (int i = 0; i < m_arrayLabel.length; i++) { 
									if (m_mapLabel.containsKey(m_arrayLabel[i]) && m_mapLabel.get(m_arrayLabel[i]) != null) {
										StructXmlParam param = new StructXmlParam();
										param.setXmlVal(m_mapLabel.get(m_arrayLabel[i]));
										param.setXmlOptionName(m_arrayOption[i]);
										param.setXmlLabel(m_arrayLabel[i]);
										m_listStructXmlParam.add(param);
									}
								}
							}
						}	
						m_simpleTextAdapter.notifyDataSetChanged();
						m_isRecvFinshed = true;
					} else {
						// With no mux list, the rows stay as they were and the save button stays
						// hidden.
						m_btnSave.setVisibility(View.INVISIBLE);
					}						
				}else if(structDocument.getLabel() != null && structDocument.getLabel().equals("SetPhone")){ 
					// A SetPhone reply only produces a toast, success for "00" and failure
					// otherwise; the list already shows the edited value.
					HashMap<String, String> mapResult = XmlDevice.parseThird(structDocument.getDocument());
					if (XmlDevice.getLabelResult(mapResult.get("Err")) != null && XmlDevice.getLabelResult(mapResult.get("Err")).equals("00")) {
						UiUtil.showToastTips(R.string.all_ctrl_success);
					} else {
						UiUtil.showToastTips(R.string.all_ctrl_fail);
					}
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
