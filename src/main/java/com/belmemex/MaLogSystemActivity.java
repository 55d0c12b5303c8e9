/*
 * Shows one day of a device's system log in a list that loads more entries as the user pulls for
 * them. Each request goes through NetManageAll.ReqSimpleSet as "Client"/"GetLog" with TimeS,
 * TimeE, Type and Offset labels. Replies come back to m_handler as CMD_XML documents;
 * processXmlForLogs parses them and the entries are appended to m_stLogEvent, which the adapter
 * shows. Offset is always the number of entries already held, so each request continues where the
 * last one ended. Picking a day in the dialog clears the list and starts again from offset zero,
 * and onLoad asks for the next page.
 */
package com.belmemex;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.adapter.AdapterLogXml;
import com.database.MsgDefined;
import com.seldeto.manage.NetManageAll;
import com.tech.custom.pullableview.PullableLoadMoreListView;
import com.tech.struct.StructDocument;
import com.tech.struct.StructLogEvent;
import com.tech.struct.StructMuxData;
import com.tech.struct.StructMuxList;
import com.tech.xml.XmlDevice;
import com.util.WheelUtil;

import java.util.Calendar;
import java.util.HashMap;

public class MaLogSystemActivity extends MaBaseActivity implements PullableLoadMoreListView.OnLoadListener {
	private final String TAG = "SmartMonitor_" + MaLogSystemActivity.this.getClass().getSimpleName();
	
	private PullableLoadMoreListView m_lvSettingLog;
	private WheelUtil m_wheelUtil;
	private Dialog m_winDialog;
	private String m_strDid;
	private AdapterLogXml m_logAdapter;
	/**
	 * Start and end of the chosen day as year.month.day.hour.minute.second; month 3 and day 7 give
	 * ".03.07.00.00.00" here and ".03.07.23.59.59" in m_strTimeE.
	 */
	private String m_strTimeS;
	private String m_strTimeE;
	private int m_logType;
	/**
	 * Counts follow-up requests the handler sends on its own after a reply. Every request the user
	 * starts resets it to 0, so the handler chains at most one extra page.
	 */
	private int m_reqCnt;
	/**
	 * True while a GetLog reply is awaited, so onLoad does not send a duplicate request.
	 */
	private boolean m_isLoading;
	/**
	 * Stays false until onLoad has sent once, so the first onLoad always sends even though
	 * m_isLoading starts out true.
	 */
	private boolean m_isFirstLoad;
	
	/**
	 * Holds every entry received for the current day across pages. It is created in onCreate, and
	 * the handler needs it to exist.
	 */
	private StructLogEvent m_stLogEvent;
	
	/**
	 * Reused for every request and cleared first, so no label from an earlier request carries
	 * over.
	 */
	private HashMap<String, String> m_mapLabel = new HashMap<String, String>();
	
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.d(TAG, "m_handler 0x" + Integer.toHexString(msg.what));
			
			switch (msg.what) {
			case MsgDefined.CMD_XML:
				StructDocument stDocument = (StructDocument) msg.obj;
				if(stDocument.getLabel() == null) {
					return false;
				}
				Log.d(TAG, "stDocument.getLabel() = " + stDocument.getLabel());
				if(stDocument.getLabel().equals("GetLog")) {
					// A reply that names another day answers a request for a previously chosen day.
					StructMuxData stEcho = XmlDevice.parseMuxDataFour(stDocument.getDocument(), "Client", "GetLog");
					// The echoed TimeS is stripped with getStrResult before it is compared. A
					// reply without a TimeS label is accepted.
					if(stEcho != null && stEcho.getMapLabel() != null && stEcho.getMapLabel().get("TimeS") != null
							&& !m_strTimeS.equals(XmlDevice.getStrResult(stEcho.getMapLabel().get("TimeS")))) {
						return false;
					}
					// Null means the reply could not be parsed, so the footer stops loading
					// instead of waiting.
					StructLogEvent structLog = processXmlForLogs(stDocument);
					if(structLog == null) {
						Toast.makeText(MaLogSystemActivity.this,
								getString(R.string.device_refresh_fail),
								Toast.LENGTH_SHORT).show();
						m_lvSettingLog.finishAllLoading();
					} else {
						// The page is appended, while total and offset are overwritten with the
						// latest reply's values.
						m_stLogEvent.getM_list().addAll(structLog.getM_list());
						m_stLogEvent.setTotal(structLog.getTotal());
						m_stLogEvent.setOffset(structLog.getOffset());
						// After a user-started request, a short first page triggers one more
						// request at once, before the list is refreshed. For example, with total
						// 50 and 20 entries received, offset 20 is sent and m_reqCnt becomes 1;
						// when 20 more arrive, 40 < 50 but m_reqCnt is 1, so the 40 entries are
						// shown and onLoad fetches the rest.
						if(m_reqCnt < 1 && m_stLogEvent.getM_list().size() < m_stLogEvent.getTotal()) {
							if (m_mapLabel != null) {
								m_mapLabel.clear();
								m_mapLabel.put("TimeS", "DTA,19|" + m_strTimeS);
								m_mapLabel.put("TimeE", "DTA,19|" + m_strTimeE);
								m_mapLabel.put("Type", "TYP,SYSTEM|2");
								m_mapLabel.put("Offset", "S32,0,65535|" + m_stLogEvent.getM_list().size());
								NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid,
										"Client", "GetLog", m_mapLabel,
										R.array.GetLogLabel);
							}
							m_reqCnt = m_reqCnt + 1;
							m_isLoading = true;
						} else {
							m_logAdapter.updateData(m_stLogEvent.getM_list());
							m_logAdapter.notifyDataSetChanged();
							
							m_lvSettingLog.finishLoading();
							m_isLoading = false;
							// Once every entry the device reports is held, the footer is told no
							// more can be loaded.
							if(m_stLogEvent.getTotal() <= m_stLogEvent.getM_list().size()) {
								m_lvSettingLog.finishAllLoading();
							}
						}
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
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Window window = this.getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		
		Intent intent = getIntent();
		// Version type 1 takes the device id from the launching intent; other versions use the
		// logged-in device.
		if(MaApplication.getVersionType() == 1) {
			m_strDid = intent.getStringExtra("IT_DID");
		} else {
			m_strDid = MaApplication.getLoginDid();
		}
		
		setContentView(R.layout.activity_ma_log_pullable_listview);
		setBaseTitle(R.string.title_log);
		changeBackground(R.drawable.replay_search);
		
		m_lvSettingLog = (PullableLoadMoreListView) findViewById(R.id.lv_list);
		m_logAdapter = new AdapterLogXml(this, null, 2);
		// The zone column is hidden only for device type 0 on version type 2.
		if(NetManageAll.getSingleton().getDevType() == 0 && MaApplication.getVersionType() == 2) {
			m_logAdapter.setIsDisplayZone(false);
		} else {
			m_logAdapter.setIsDisplayZone(true);
		}
		m_lvSettingLog.setAdapter(m_logAdapter);
		m_lvSettingLog.setOnLoadListener(this);
		
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The shared network manager stops delivering replies to this screen before it
				// closes.
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				MaLogSystemActivity.this.finish();
				MaLogSystemActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});

		findViewById(R.id.btn_menu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_winDialog.show();
			}
		});
		
		View view = getLayoutInflater().inflate(R.layout.dialog_time, null);
		m_wheelUtil = new WheelUtil(view);
		m_wheelUtil.initDateTimePicker();
		
		((Button)view.findViewById(R.id.btn_ok)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_winDialog.dismiss();
				
				m_strTimeS = String.format("%d.%02d.%02d.00.00.00", m_wheelUtil.getYear(), m_wheelUtil.getMonth(), m_wheelUtil.getDay());
				m_strTimeE = String.format("%d.%02d.%02d.23.59.59", m_wheelUtil.getYear(), m_wheelUtil.getMonth(), m_wheelUtil.getDay());
				
				// The request goes out before the list is cleared. This order is fine because
				// m_handler was created on the main thread and runs its reply only after this
				// click handler returns.
				if (m_mapLabel != null) {
					m_mapLabel.clear();
					m_mapLabel.put("TimeS", "DTA,19|" + m_strTimeS);
					m_mapLabel.put("TimeE", "DTA,19|" + m_strTimeE);
					m_mapLabel.put("Type", "TYP,SYSTEM|2");
					m_mapLabel.put("Offset", "S32,0,65535|0");
					NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid,
							"Client", "GetLog", m_mapLabel,
							R.array.GetLogLabel);
				}
				//本地列表清空，更新adapter
				m_stLogEvent.getM_list().clear();
				m_logAdapter.notifyDataSetChanged();
				
				// m_reqCnt is reset to 0 so the first reply for the new day may chain one
				// follow-up request.
				m_isLoading = true;
				m_lvSettingLog.InitFooterView();
				m_reqCnt = 0;
			}
		});
		((Button)view.findViewById(R.id.btn_no)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_winDialog.dismiss();
			}
		});
		
		m_winDialog = new Dialog(this, R.style.myDialogTheme);
		m_winDialog.setContentView(view);
		
		// Until a day is picked, the log covers today. Calendar.MONTH counts from 0, so 1 is
		// added.
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH)+1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		m_strTimeS = String.format("%d.%02d.%02d.00.00.00", year, month, day);
		m_strTimeE = String.format("%d.%02d.%02d.23.59.59", year, month, day);
		m_stLogEvent = new StructLogEvent();
		m_isLoading = true;
		m_reqCnt = 0;
		m_isFirstLoad = false;
		m_logType = 2;
	}
	
	@Override
	public void onLoad(final PullableLoadMoreListView view) {
		// The work runs on a new Handler bound to the calling thread's looper, 1 ms later, so it
		// happens after the list's current callback returns.
		new Handler(){
			public void handleMessage(android.os.Message msg) {
				if(m_isFirstLoad) { //不是第一次加载
					//正在加载，或者已经加载到底了
					if(m_isLoading || (m_stLogEvent.getM_list().size() >= m_stLogEvent.getTotal())) {
						if(m_isLoading) {
							m_lvSettingLog.changeState(1);
						} else {
							m_lvSettingLog.finishLoading();
							m_isLoading = false;
						}
						return;
					}
				}
				//发送指令 加载
				if (m_mapLabel != null) {
					m_mapLabel.clear();
					m_mapLabel.put("TimeS", "DTA,19|" + m_strTimeS);
					m_mapLabel.put("TimeE", "DTA,19|" + m_strTimeE);
					m_mapLabel.put("Type", "TYP,SYSTEM|2");
					m_mapLabel.put("Offset", "S32,0,65535|" + m_stLogEvent.getM_list().size());
					NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid,
							"Client", "GetLog", m_mapLabel,
							R.array.GetLogLabel);
				}
				m_isLoading = true;
				// Resetting m_reqCnt lets the reply to this page chain one more page if it is
				// still short.
				m_reqCnt = 0;
				
				//接受成功指令 更新列表
				//实现在m_handler中
				
				m_isFirstLoad = true;
			};
		}.sendEmptyMessageDelayed(0,1);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		// Only the first press is handled, so auto-repeat events from a held key fall through and
		// return false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			return true;
		}
		return false;
	}
	
	/**
	 * Returns null only when the document yields no GetLog data. Otherwise it returns a
	 * StructLogEvent holding Total, Offset and Type and one entry for each non-null row. A missing
	 * or null field leaves that entry's value at 0 or null.
	 */
	private StructLogEvent processXmlForLogs(StructDocument stDocument) {
		StructMuxData stMuxData = XmlDevice.parseMuxDataFour(stDocument.getDocument(), "Client", "GetLog");
		if(stMuxData == null) {
			return null;
		}
		
		StructLogEvent stLog = new StructLogEvent();
		//pagecontrol中的参数
		if(stMuxData.getMapLabel() != null) {
			HashMap<String, String> map = stMuxData.getMapLabel();
			if(map.containsKey("Total")) {
				if(map.get("Total") != null) {
					stLog.setTotal(XmlDevice.getS32Value(map.get("Total")));
				}
			}
			if(map.containsKey("Offset")) {
				if(map.get("Offset") != null) {
					stLog.setOffset(XmlDevice.getS32Value(map.get("Offset")));
				}
			}
			if(map.containsKey("Type")) {
				if(map.get("Type") != null) {
					stLog.setLogType(XmlDevice.getS32Value(map.get("Type")));
				}
			}
			if(map.containsKey("Ln")) {
				if(map.get("Ln") != null) {
					XmlDevice.getS32Value(map.get("Ln"));
				}
			}
		}
		//日志信息
		if(stMuxData.getMuxList() != null) {
			StructMuxList structMuxList = stMuxData.getMuxList();
			
			// Rows are read in order, so entries keep the device's order within a page.
			for(int i = 0; i < structMuxList.getLabelData().size(); i++) {
				HashMap<String, String> map = (HashMap<String, String>)structMuxList.getLabelData().get(i);
				if(map != null) {
					String strTime = null;
					String strCid = null;
					int nNum = 0;
					int nOptCode = 0;
					int nOptType = 0;
					String strOperator = null;
					int nEvent = 0;
					String strUserTime = null;
					String strDid = null;
					
					if(map.containsKey("Time")) {
						if(map.get("Time") != null) {
							strTime = XmlDevice.getStrResult(map.get("Time"));
						}
					}
					if(map.containsKey("Cid")) {
						if(map.get("Cid") != null) {
							strCid = XmlDevice.getStrResult(map.get("Cid"));
						}
					}
					if(map.containsKey("Num")) {
						if(map.get("Num") != null) {
							nNum = XmlDevice.getS32Value(map.get("Num"));
						}
					}
					if(map.containsKey("OptCode")) {
						if(map.get("OptCode") != null) {
							nOptCode = XmlDevice.getS32Value(map.get("OptCode"));
						}
					}
					if(map.containsKey("OptType")) {
						if(map.get("OptType") != null) {
							nOptType = XmlDevice.getS32Value(map.get("OptType"));
						}
					}
					if(map.containsKey("Operator")) {
						if(map.get("Operator") != null) {
							strOperator = XmlDevice.getStrResult(map.get("Operator"));
						}
					}
					if(map.containsKey("Event")) {
						if(map.get("Event") != null) {
							nEvent = XmlDevice.getS32Value(map.get("Event"));
						}
					}
					// strUserTime and strDid are never set here, so every entry gets null for
					// them.
					stLog.addLog(strTime, strCid, nNum, nOptCode, nOptType, strOperator, nEvent, strUserTime, strDid);
				}
			}
		}
		
		return stLog;
	}
}
