/*
 * Shows one day's alarm log for a device in a pull-to-load-more list, fetching it in pages from
 * the device. Each GetLog request goes through NetManageAll.ReqSimpleSet with m_handler as the
 * reply target. It carries the day's start and end, the ALARM type and an offset equal to the
 * number of entries already held. Replies are parsed by processXmlForLogs and appended to
 * m_stLogEvent, the list shared by the date dialog, onLoad and the handler. Picking a date empties
 * that list and restarts at offset zero. onLoad sends the first request and later pages, and the
 * handler may chain one extra page on its own before showing the list.
 */
package com.belmemex;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.adapter.AdapterLogXml;
import com.database.MsgDefined;
import com.seldeto.manage.NetManageAll;
import com.tech.custom.pullableview.PullableLoadMoreListView;
import com.tech.struct.StructDocument;
import com.tech.struct.StructLogEvent;
import com.tech.struct.StructMuxData;
import com.tech.struct.StructMuxList;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;
import com.util.WheelUtil;

import java.util.Calendar;
import java.util.HashMap;

public class MaLogAlarmActivity extends MaBaseActivity implements PullableLoadMoreListView.OnLoadListener {
	
	private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();

    /**
     * Device id sent with every request: read from the "IT_DID" intent extra when the version type
     * is 1, otherwise the logged-in device id.
     */
    private String m_strDid;
	private Context m_context;
	private PullableLoadMoreListView m_lvSettingLog;
	private AdapterLogXml m_logAdapter;
	private WheelUtil m_wheelUtil;
	
	/**
	 * Reused request map, cleared and refilled before each GetLog request; every value is a "type
	 * spec|value" string.
	 */
	private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();
	
	private Dialog m_winDialog;
	/**
	 * m_strTimeS and m_strTimeE bound one whole day, from 00.00.00 to 23.59.59, and m_strTimeS is
	 * also compared with each reply to drop answers for another day.
	 */
	private String m_strTimeS;
	private String m_strTimeE;
	private int m_s32LogType;
	
	/**
	 * Holds every entry received so far plus the device's total; the size of its list is the
	 * Offset of the next request.
	 */
	private StructLogEvent m_stLogEvent;
	
	/**
	 * Counts follow-up requests the handler has chained since the last request from the dialog or
	 * onLoad; the handler chains one at most.
	 */
	private int m_s32ReqCnt;
	/**
	 * True from sending a request until a reply has been shown.
	 */
	private boolean m_bIsLoading;
	/**
	 * False until onLoad has sent the first request.
	 */
	private boolean m_bIsFirstLoad;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		
		Intent mIntent = getIntent();
		
		if(MaApplication.getVersionType()==1)
		{
			m_strDid=mIntent.getStringExtra("IT_DID");
		}
		else
		{
			m_strDid = MaApplication.getLoginDid();
		}	
		
		setContentView(R.layout.activity_ma_log_pullable_listview);
		setBaseTitle(R.string.title_log);
		changeBackground(R.drawable.replay_search);

		m_lvSettingLog = (PullableLoadMoreListView) findViewById(R.id.lv_list);
		// Created empty; the handler fills it through updateData once a page is complete.
		m_logAdapter = new AdapterLogXml(this, null, 0);
		// 设备类型为0且版本类型为2时不显示zone
		if(NetManageAll.getSingleton().getDevType() == 0 && MaApplication.getVersionType() == 2){
			m_logAdapter.setIsDisplayZone(false);
		}else{
			m_logAdapter.setIsDisplayZone(true);
		}
		m_lvSettingLog.setAdapter(m_logAdapter);
		m_lvSettingLog.setOnLoadListener(this);
		
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		

		findViewById(R.id.btn_menu).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// m_winDialog is assigned further down in onCreate, but this listener can only run
				// after onCreate returns, so it is set by then.
				m_winDialog.show();
			}
		});
		
		View outerView = getLayoutInflater().inflate(R.layout.dialog_time, null);
		m_wheelUtil = new WheelUtil(outerView);
		m_wheelUtil.initDateTimePicker();
		
		((Button) outerView.findViewById(R.id.btn_ok)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				m_winDialog.dismiss();
				

				// The chosen day becomes a full-day window, e.g. month 3, day 7 gives
				// "<year>.03.07.00.00.00" to "<year>.03.07.23.59.59".
				m_strTimeS = String.format("%d.%02d.%02d.00.00.00",
						m_wheelUtil.getYear(), m_wheelUtil.getMonth(), m_wheelUtil.getDay());
				m_strTimeE = String.format("%d.%02d.%02d.23.59.59",
						m_wheelUtil.getYear(), m_wheelUtil.getMonth(), m_wheelUtil.getDay());
				
				if(m_editMapLabel != null)
				{
					m_editMapLabel.clear();
					m_editMapLabel.put("TimeS", "DTA,19|"+m_strTimeS);
					m_editMapLabel.put("TimeE", "DTA,19|"+m_strTimeE);
					m_editMapLabel.put("Type", "TYP,ALARM|0");
					// A newly chosen day always starts at offset 0.
					m_editMapLabel.put("Offset", "S32,0,65535|0");
					
					NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", "GetLog", m_editMapLabel, R.array.GetLogLabel);
				}
				
				
				m_bIsLoading = true;

				// Drops the previous day's entries and total so the reply builds a fresh list, and
				// the counter reset lets the handler chain one follow-up page.
				m_stLogEvent.getM_list().clear();
				m_logAdapter.notifyDataSetChanged();
				
				m_stLogEvent.setTotal(0);
				
				m_lvSettingLog.InitFooterView();
				m_s32ReqCnt = 0;
			}
		});
		
		((Button) outerView.findViewById(R.id.btn_no)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				m_winDialog.dismiss();
			}
		});
		m_winDialog = new Dialog(this, R.style.myDialogTheme);
		m_winDialog.setContentView(outerView);
		
		Calendar mCalendar = Calendar.getInstance();

		int s32Year = mCalendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, hence the +1; the screen starts on today's date.
		int s32Month = mCalendar.get(Calendar.MONTH) + 1;
		int s32Day = mCalendar.get(Calendar.DAY_OF_MONTH);
		
		m_strTimeS = String.format("%d.%02d.%02d.00.00.00", s32Year, s32Month, s32Day);
		m_strTimeE = String.format("%d.%02d.%02d.23.59.59", s32Year, s32Month, s32Day);
		
		m_stLogEvent = new StructLogEvent();
		// With m_bIsFirstLoad false, the first onLoad call sends a request whatever m_bIsLoading
		// holds.
		m_bIsLoading = true;
		m_s32ReqCnt = 0;
		m_bIsFirstLoad = false;
		m_s32LogType = 0;
	}

	@Override
	public void onLoad(final PullableLoadMoreListView pullableListView) {
		// The work is posted through a Handler with a 1 ms delay, so it runs on a later pass of
		// the message loop instead of inside the list's own callback.
		new Handler() {
			public void handleMessage(Message msg) {
				// Requests either the first page or the next one when idle with entries still
				// missing, e.g. 20 held and Total 50 sends Offset 20.
				if(!m_bIsFirstLoad || (!m_bIsLoading && m_stLogEvent.getM_list().size() < m_stLogEvent.getTotal()))
				{
					if(m_editMapLabel != null)
					{
						m_editMapLabel.clear();
						m_editMapLabel.put("TimeS", "DTA,19|"+m_strTimeS);
						m_editMapLabel.put("TimeE", "DTA,19|"+m_strTimeE);
						m_editMapLabel.put("Type", "TYP,ALARM|0");
						m_editMapLabel.put("Offset", "S32,0,65535|"+m_stLogEvent.getM_list().size());
						
						NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", "GetLog", m_editMapLabel, R.array.GetLogLabel);
					}
					m_bIsLoading = true;
					m_s32ReqCnt = 0;
					
					m_bIsFirstLoad = true;
				}
				else
				{
					// Nothing to request: a busy list gets changeState(1), otherwise loading is
					// finished.
					if(m_bIsLoading)
					{
						m_lvSettingLog.changeState(1);
					}else{
						m_lvSettingLog.finishLoading();
						m_bIsLoading = false;
						
					}
				}
			};
		}.sendEmptyMessageDelayed(0, 1);
		
	}
	
	/**
	 * Receives device replies; it returns false in every case.
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg)
		{
			Log.d(TAG, "m_handler 0x"+Integer.toHexString(msg.what));
			
			switch (msg.what)
			{			
			// 0x1234: 设备返回的XML文档
			case MsgDefined.CMD_XML:
			{
				StructDocument stDocument = (StructDocument) msg.obj;
				
				if(stDocument.getLabel() == null)
				{
					return false;
				}
				
				Log.d(TAG, "stDocument.getLabel() = "+stDocument.getLabel());
				if(stDocument.getLabel().equals("GetLog"))
				{
					// A reply that names another day answers a request for a previously chosen day.
					StructMuxData stEcho = XmlDevice.parseMuxDataFour(stDocument.getDocument(), "Client", "GetLog");
					// Replies without a TimeS label are accepted; only a TimeS that differs from
					// the current day is dropped.
					if(stEcho != null && stEcho.getMapLabel() != null && stEcho.getMapLabel().get("TimeS") != null
							&& !m_strTimeS.equals(XmlDevice.getStrResult(stEcho.getMapLabel().get("TimeS"))))
					{
						return false;
					}
					StructLogEvent stLogEvent = processXmlForLogs(stDocument);
					// On a parse failure or nonzero error number, a toast is shown and the list
					// stops offering more loads.
					if (stLogEvent == null || stLogEvent.getErrNum() != 0)	// 发送数据错误
					{
						UiUtil.showToastTips(R.string.device_refresh_fail);
						m_lvSettingLog.finishAllLoading();
					}
					else
					{
						// Entries are appended in arrival order, so the list size stays the offset
						// of the next page.
						m_stLogEvent.getM_list().addAll(stLogEvent.getM_list());	

						m_stLogEvent.setTotal(stLogEvent.getTotal());
						m_stLogEvent.setOffset(stLogEvent.getOffset());
						
						// Chains one more page without user action, e.g. Total 50: the first reply
						// gives 20, counter 0, so Offset 20 is requested; the next reply gives 40
						// with counter 1, so 40 are shown and onLoad fetches the rest.
						if(m_s32ReqCnt < 1 && 
								m_stLogEvent.getM_list().size() < m_stLogEvent.getTotal())
						{
							if(m_editMapLabel != null)
							{
								m_editMapLabel.clear();
								m_editMapLabel.put("TimeS", "DTA,19|"+m_strTimeS);
								m_editMapLabel.put("TimeE", "DTA,19|"+m_strTimeE);
								m_editMapLabel.put("Type", "TYP,ALARM|0");
								m_editMapLabel.put("Offset", "S32,0,65535|"+m_stLogEvent.getM_list().size());
								
								NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", "GetLog", m_editMapLabel, R.array.GetLogLabel);
							}
							m_s32ReqCnt++;
							m_bIsLoading = true;
						}
						else
						{
							m_logAdapter.updateData(m_stLogEvent.getM_list());
							// 通知listView刷新数据
							m_logAdapter.notifyDataSetChanged();
							
							m_lvSettingLog.finishLoading();
							m_bIsLoading = false;
							// Also true for an empty day (Total 0), which ends loading at once.
							if(m_stLogEvent.getTotal() <= m_stLogEvent.getM_list().size())
							{
								m_lvSettingLog.finishAllLoading();
							}		
						}
					}
				}
			}
				break;
			default:
				Log.e(TAG, "CMD = "+msg.what);
				break;
			}

			return false;
		}
	});
	
	/**
	 * Unlike the on-screen back button, this does not call registerHandler(null) or set
	 * m_bIsActivityFinished; keys other than a first back press return false without calling
	 * super.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){

		// 按的物理键?返回键
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
		{
			this.finish();
			overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			return true;
		}
		return false;
	}
	
	/**
	 * Parses the "Client"/"GetLog" reply into a new StructLogEvent: top-level Total, Offset and
	 * Type labels, then one log entry per row of the mux list. Returns null when the reply cannot
	 * be parsed; missing row fields default to null or 0.
	 */
	private StructLogEvent processXmlForLogs(StructDocument stDocument)
	{
		StructMuxData stMod = XmlDevice.parseMuxDataFour(stDocument.getDocument(), "Client", "GetLog");
		
		if (stMod == null)
		{
			return null;
		}
		
		StructLogEvent stSys = new StructLogEvent();
		
		if (stMod.getMapLabel() != null)
		{
			HashMap<String, String> mapContent = stMod.getMapLabel();
			
			if(mapContent.containsKey("Total") && mapContent.get("Total") != null)
			{
				stSys.setTotal(XmlDevice.getS32Value(mapContent.get("Total")));
			}

			if(mapContent.containsKey("Offset") && mapContent.get("Offset") != null)
			{
				stSys.setOffset(XmlDevice.getS32Value(mapContent.get("Offset")));
			}
			
			if(mapContent.containsKey("Type") && mapContent.get("Type") != null)
			{
				stSys.setLogType(XmlDevice.getS32Value(mapContent.get("Type")));
			}
			
			if(mapContent.containsKey("Ln") && mapContent.get("Ln") != null)
			{
				XmlDevice.getS32Value(mapContent.get("Ln"));
			}
		}
		
		if (stMod.getMuxList() != null)
		{
			StructMuxList stMuxList = stMod.getMuxList();
			
			for (int i=0; i< stMuxList.getLabelData().size(); i++)
			{
				@SuppressWarnings("unchecked")
				HashMap<String,String> mapContent = (HashMap<String,String> )stMuxList.getLabelData().get(i);
				if (mapContent != null)
				{
					String time = null;
					if(mapContent.containsKey("Time") && mapContent.get("Time") != null)
					{
						time = XmlDevice.getStrResult(mapContent.get("Time"));
					}

					String cid = null;
					if(mapContent.containsKey("Cid") && mapContent.get("Cid") != null)
					{
						cid = XmlDevice.getStrResult(mapContent.get("Cid"));
					}

					int num = 0;
					if(mapContent.containsKey("Num") && mapContent.get("Num") != null)
					{
						num = XmlDevice.getS32Value(mapContent.get("Num"));
					}
					
					String devName = null;
					if(mapContent.containsKey("DevName") && mapContent.get("DevName") != null)
					{
						devName = XmlDevice.getStrResult(mapContent.get("DevName"));
					}
					
					String areaName = null;
					if(mapContent.containsKey("AreaName") && mapContent.get("AreaName") != null)
					{
						areaName = XmlDevice.getStrResult(mapContent.get("AreaName"));
					}

					int optCode = 0;
					if(mapContent.containsKey("OptCode") && mapContent.get("OptCode") != null)
					{
						optCode = XmlDevice.getS32Value(mapContent.get("OptCode"));
					}
					
					int optType = 0;
					if(mapContent.containsKey("OptType") && mapContent.get("OptType") != null)
					{
						optType = XmlDevice.getS32Value(mapContent.get("OptType"));
					}
					
					String operator = null;
					if(mapContent.containsKey("Operator") && mapContent.get("Operator") != null)
					{
						operator = XmlDevice.getStrResult(mapContent.get("Operator"));
					}
					
					int event = 0;
					if(mapContent.containsKey("Event") && mapContent.get("Event") != null)
					{
						event = XmlDevice.getS32Value(mapContent.get("Event"));
					}
					
					// The argument order differs from the order read: areaName and devName are
					// passed last.
					stSys.addLog(time, cid, num, optCode, optType, operator, event, areaName, devName);
				}
			}
		}
		
		return stSys;
	}
}
