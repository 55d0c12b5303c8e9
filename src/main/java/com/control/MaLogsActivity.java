/*
 * Lists the device's logs and events for one day, fetched over NetManageAll as paged GetLog
 * requests whose Offset is the number of entries already held. The list's load callback onLoad
 * sends the first request and later pages, and the date dialog restarts the query for a chosen
 * day. m_handler parses each reply through processXmlForLogs and appends it to m_stLogEvent. It
 * then either shows the list or sends one follow-up request. The shared flags m_isLoading,
 * m_reqCnt and m_isFirstLoad decide whether another request may go out, and all requests reuse
 * m_editMapLabel.
 */
package com.control;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.adapter.AdapterLogXml;
import com.database.MsgDefined;
import com.seldeto.manage.NetManageAll;
import com.belmemex.MaApplication;
import com.belmemex.MaBaseActivity;
import com.belmemex.R;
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

/********************************************************************
 类名： MaLogsActivity
 功能： 日志界面
 ********************************************************************/
public class MaLogsActivity extends MaBaseActivity implements PullableLoadMoreListView.OnLoadListener {
	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
	// Fields
	private PullableLoadMoreListView m_lvSettingLog;
	private AdapterLogXml m_logAdapter;
	private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();
	/**
	 * Accumulates every page received for the current day; its list feeds the adapter and its size
	 * is the Offset of the next request.
	 */
	private StructLogEvent m_stLogEvent;
	private Context m_context;
	private Dialog m_winDialog;
	private WheelUtil m_wheelUtil;
	/**
	 * Start and end of the queried day; m_handler drops GetLog replies whose echoed TimeS differs
	 * from m_strTimeS.
	 */
	private String m_strTimeS;
	private String m_strTimeE;
	private String m_strDid;
	private boolean m_isLoading;// 存在底部加载查询
	private int m_reqCnt;// 防止多次重复发送某一条命令
	/**
	 * False until the first onLoad call, which sends the initial request without checking the
	 * other flags.
	 */
	private boolean m_isFirstLoad;
	private int m_logType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// IT_DID
		if (MaApplication.getVersionType() == 1) {
			m_strDid = intent.getStringExtra("IT_DID");
		} else {
			m_strDid = MaApplication.getLoginDid();
		}

		this.setContentView(R.layout.activity_ma_log_pullable_listview);

		m_lvSettingLog = (PullableLoadMoreListView) this.findViewById(R.id.lv_list);
		m_logAdapter = new AdapterLogXml(this, null, 3);
		// Zones are hidden only for device type 0 under version type 2; every other combination
		// shows them.
		if (NetManageAll.getSingleton().getDevType() == 0 && MaApplication.getVersionType() == 2) {
			m_logAdapter.setIsDisplayZone(false);
		} else {
			m_logAdapter.setIsDisplayZone(true);
		}
		m_lvSettingLog.setAdapter(m_logAdapter);

		m_lvSettingLog.setOnLoadListener(this);

		this.findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				MaLogsActivity.this.finish();
				MaLogsActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});

		this.findViewById(R.id.btn_menu).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_winDialog.show();
			}
		});

		View view_time = getLayoutInflater().inflate(R.layout.dialog_time, null);
		m_wheelUtil = new WheelUtil(view_time);
		m_wheelUtil.initDateTimePicker();

		Button btn_ok = (Button) view_time.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Month and day are zero-padded, so month 3 and day 9 yield
				// "<year>.03.09.00.00.00"; the end string covers the same day up to 23.59.59.
				String format = "%d.%02d.%02d.00.00.00";
				m_winDialog.dismiss();
				m_strTimeS = String.format(format, m_wheelUtil.getYear(), m_wheelUtil.getMonth(), m_wheelUtil.getDay());
				m_strTimeE = String.format("%d.%02d.%02d.23.59.59", m_wheelUtil.getYear(), m_wheelUtil.getMonth(),
						m_wheelUtil.getDay());// 查询到23:59:59

				if (m_editMapLabel != null) {
					m_editMapLabel.clear();
					m_editMapLabel.put("TimeS", "DTA,19|" + m_strTimeS);
					m_editMapLabel.put("TimeE", "DTA,19|" + m_strTimeE);
					m_editMapLabel.put("Type", "TYP,ALL|3");// 返回日志和事件
					// A newly chosen day always starts at offset 0.
					m_editMapLabel.put("Offset", "S32,0,65535|" + 0);
					NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", "GetLog", m_editMapLabel,
							R.array.GetLogLabel);
				}
				// Marking a load as pending makes onLoad only show its loading state while the
				// reply is awaited. The cleared list, zero total and reset footer start the day
				// from empty, and m_reqCnt 0 allows one automatic follow-up page.
				m_isLoading = true;
				m_stLogEvent.getM_list().clear();;
				m_logAdapter.notifyDataSetChanged();
				m_stLogEvent.setTotal(0);
				m_lvSettingLog.InitFooterView();
				m_reqCnt = 0;
			}
		});
		Button btn_no = (Button) view_time.findViewById(R.id.btn_no);
		btn_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				m_winDialog.dismiss();
			}
		});
		m_winDialog = new Dialog(this, R.style.myDialogTheme);
		m_winDialog.setContentView(view_time);

		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based, hence the +1; the initial range is today.
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DATE);
		m_strTimeS = String.format("%d.%02d.%02d.00.00.00", year, month, day);
		m_strTimeE = String.format("%d.%02d.%02d.23.59.59", year, month, day);
		m_stLogEvent = new StructLogEvent();
		m_isLoading = true;
		m_reqCnt = 0;
		m_isFirstLoad = false;
		m_logType = 0;
	}

	/**
	 * Returning false from the callback passes each message on to Handler.handleMessage, which
	 * this plain Handler leaves empty.
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {

		public boolean handleMessage(Message msg) {
			Log.d(TAG, "m_handler 0x" + Integer.toHexString(msg.what));

			switch (msg.what) {
			case MsgDefined.CMD_XML:
				StructDocument stDocument = (StructDocument) msg.obj;
				if (stDocument.getLabel() == null) {
					return false;
				}

				Log.d(TAG, "stDocument.getLabel() = " + stDocument.getLabel());
				if (stDocument.getLabel().equals("GetLog")) {
					// A reply that names another day answers a request for a previously chosen day.
					StructMuxData stEcho = XmlDevice.parseMuxDataFour(stDocument.getDocument(), "Client", "GetLog");
					if (stEcho != null && stEcho.getMapLabel() != null && stEcho.getMapLabel().get("TimeS") != null
							&& !m_strTimeS.equals(XmlDevice.getStrResult(stEcho.getMapLabel().get("TimeS")))) {
						return false;
					}
					// A null result means no GetLog payload could be parsed; the handler shows the
					// refresh failure toast, calls finishAllLoading and appends nothing.
					StructLogEvent stLogEvent = processXmlForLogs(stDocument);

					if (stLogEvent == null) {
						UiUtil.showToastTips(R.string.device_refresh_fail);
						m_lvSettingLog.finishAllLoading();
						break;
					}

					// Pages are appended, while Total and Offset are overwritten with the latest
					// reply's values.
					m_stLogEvent.getM_list().addAll(stLogEvent.getM_list());

					m_stLogEvent.setTotal(stLogEvent.getTotal());
					m_stLogEvent.setOffset(stLogEvent.getOffset());
					// The list is shown once every entry is held, or after one automatic
					// follow-up. Example: Total 50 with a first page of 20 and m_reqCnt 0 sends
					// Offset 20 and sets m_reqCnt to 1. A second page of 20 gives 40 entries,
					// shown via finishLoading without finishAllLoading since 40 < 50. An empty day
					// with Total 0 is shown at once and marked all loaded.
					if ((m_reqCnt >= 1)
							|| (m_stLogEvent.getM_list().size() >= m_stLogEvent.getTotal())) {// 防止多次重复发送某一条命令
						m_logAdapter.updateData(m_stLogEvent.getM_list());
						m_logAdapter.notifyDataSetChanged();
						m_lvSettingLog.finishLoading();
						m_isLoading = false;
						if (m_stLogEvent.getTotal() <= m_stLogEvent.getM_list().size()) {
							m_lvSettingLog.finishAllLoading();
						}
					} else {
						if (m_editMapLabel != null) {
							m_editMapLabel.clear();
							m_editMapLabel.put("TimeS", "DTA,19|" + m_strTimeS);
							m_editMapLabel.put("TimeE", "DTA,19|" + m_strTimeE);
							m_editMapLabel.put("Type", "TYP,ALL|3");// 返回日志和事件
							// Offset is the count already held, so the next page continues where
							// the appended list ends.
							m_editMapLabel.put("Offset",
									"S32,0,65535|" + m_stLogEvent.getM_list().size());
							NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", "GetLog",
									m_editMapLabel, R.array.GetLogLabel);
						}
						m_reqCnt++;
						m_isLoading = true;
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

	/**
	 * The work is posted through a new Handler on the calling thread's looper with a 1 ms delay,
	 * so it runs after this load callback has returned.
	 */
	@Override
	public void onLoad(final PullableLoadMoreListView view) {
		// 加载更多
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The first call requests the current range from the current list size, 0 on a
				// fresh screen. It resets m_reqCnt so m_handler may chain one follow-up page.
				if (!m_isFirstLoad) {
					if (m_editMapLabel != null) {
						m_editMapLabel.clear();
						m_editMapLabel.put("TimeS", "DTA,19|" + m_strTimeS);
						m_editMapLabel.put("TimeE", "DTA,19|" + m_strTimeE);
						m_editMapLabel.put("Type", "TYP,ALL|3");// 返回日志和事件
						m_editMapLabel.put("Offset", "S32,0,65535|" + m_stLogEvent.getM_list().size());
						NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", "GetLog", m_editMapLabel,
								R.array.GetLogLabel);
					}
					m_isLoading = true;
					m_reqCnt = 0;
					m_isFirstLoad = true;
				} else {
					// Later calls send nothing while a request is pending (changeState(1) is
					// called instead) or when every entry is already held; otherwise they fetch
					// the next page.
					if ((m_isLoading)
							|| (m_stLogEvent.getM_list().size() >= m_stLogEvent.getTotal())) {
						if (m_isLoading) {
							m_lvSettingLog.changeState(1);
						} else {
							m_lvSettingLog.finishLoading();
							m_isLoading = false;
						}
					} else {
						// Continuing the example, with 40 of 50 held this asks for Offset 40, and
						// a reply of 10 reaches 50, which shows the list and calls
						// finishAllLoading.
						if (m_editMapLabel != null) {
							m_editMapLabel.clear();
							m_editMapLabel.put("TimeS", "DTA,19|" + m_strTimeS);
							m_editMapLabel.put("TimeE", "DTA,19|" + m_strTimeE);
							m_editMapLabel.put("Type", "TYP,ALL|3");// 返回日志和事件
							m_editMapLabel.put("Offset",
									"S32,0,65535|" + m_stLogEvent.getM_list().size());
							NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", "GetLog",
									m_editMapLabel, R.array.GetLogLabel);
						}
						m_isLoading = true;
						// Resetting m_reqCnt lets this page also trigger one automatic follow-up
						// in m_handler if it does not complete the list.
						m_reqCnt = 0;
					}
				}
			}
		}.sendEmptyMessageDelayed(0, 1);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a back press is handled; repeats and other keys return false
		// so the system processes them.
		if (KeyEvent.KEYCODE_BACK == keyCode && event.getRepeatCount() == 0) {
			this.finish();
			this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			return true;
		} else {
			return false;
		}
	}

	private StructLogEvent processXmlForLogs(StructDocument doc) {
		StructMuxData stMuxdata = XmlDevice.parseMuxDataFour(doc.getDocument(), "Client", "GetLog");
		// Without a parsable GetLog payload the caller gets null and treats the reply as a
		// failure.
		if (stMuxdata == null) {
			return null;
		}

		StructLogEvent stLogEvent = new StructLogEvent();

		if (stMuxdata.getMapLabel() != null) {
			HashMap<String, String> mapLabel = stMuxdata.getMapLabel();

			// Header labels that are absent or null leave the new event's defaults in place.
			if (mapLabel.containsKey("Total")) {
				if (mapLabel.get("Total") != null) {
					stLogEvent.setTotal(XmlDevice.getS32Value(mapLabel.get("Total")));
				}
			}

			if (mapLabel.containsKey("Offset")) {
				if (mapLabel.get("Offset") != null) {
					stLogEvent.setOffset(XmlDevice.getS32Value(mapLabel.get("Offset")));
				}
			}

			if (mapLabel.containsKey("Type")) {
				if (mapLabel.get("Type") != null) {
					stLogEvent.setLogType(XmlDevice.getS32Value(mapLabel.get("Type")));
				}
			}

			if(mapLabel.containsKey("Ln")){
				if(mapLabel.get("Ln") != null){
					XmlDevice.getS32Value(mapLabel.get("Ln"));
				}
			}
		}

		if (stMuxdata.getMuxList() != null) {
			StructMuxList stMuxList = stMuxdata.getMuxList();
			// Each non-null row becomes one log entry; fields missing from a row stay null for
			// strings and 0 for numbers, so partial rows are still added.
			for (int i = 0; i < stMuxList.getLabelData().size(); i++) {
				HashMap<String, String> mapValue = stMuxList.getLabelData().get(i);
				if (mapValue != null) {
					String time = null;
					String cid = null;
					int optType = 0;
					String devName = null;
					String areaName = null;
					int num = 0;
					int optCode = 0;
					String operator = null;
					int event = 0;

					if (mapValue.containsKey("Time")) {
						if (mapValue.get("Time") != null) {
							time = XmlDevice.getStrResult(mapValue.get("Time"));
						}
					}

					if (mapValue.containsKey("Cid")) {
						if (mapValue.get("Cid") != null) {
							cid = XmlDevice.getStrResult(mapValue.get("Cid"));
						}
					}

					if (mapValue.containsKey("Num")) {
						if (mapValue.get("Num") != null) {
							num = XmlDevice.getS32Value(mapValue.get("Num"));
						}
					}

					if (mapValue.containsKey("DevName")) {
						if (mapValue.get("DevName") != null) {
							devName = XmlDevice.getStrResult(mapValue.get("DevName"));
						}
					}
					if (mapValue.containsKey("AreaName")) {
						if (mapValue.get("AreaName") != null) {
							areaName = XmlDevice.getStrResult(mapValue.get("AreaName"));
						}
					}

					if (mapValue.containsKey("OptCode")) {
						if (mapValue.get("OptCode") != null) {
							optCode = XmlDevice.getS32Value(mapValue.get("OptCode"));
						}
					}

					if (mapValue.containsKey("OptType")) {
						if (mapValue.get("OptType") != null) {
							optType = XmlDevice.getS32Value(mapValue.get("OptType"));
						}
					}

					if (mapValue.containsKey("Operator")) {
						if (mapValue.get("Operator") != null) {
							operator = XmlDevice.getStrResult(mapValue.get("Operator"));
						}
					}

					if (mapValue.containsKey("Event")) {
						if (mapValue.get("Event") != null) {
							event = XmlDevice.getS32Value(mapValue.get("Event"));
						}
					}

					stLogEvent.addLog(time, cid, num, optCode, optType, operator, event, areaName, devName);
				}
			}
		}

		// The result holds only this reply's rows; m_handler appends them to the accumulated list.
		return stLogEvent;
	}
}
