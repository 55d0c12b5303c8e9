/*
 * Shows a zone list fetched from the device in pages and opens one zone for editing. onCreate
 * sends the first GetZone request at offset 0 through NetManageAll, with m_handler as the reply
 * target. m_handler passes each GetZone reply to processZone, which appends rows and may chain
 * further page requests. onLoad asks for the next page on pull when no request is in flight.
 * Tapping a row opens SettingZoneAreaSingleActivity with that zone's stored map, and
 * onActivityResult writes the saved map back. m_isLoading and m_reqCnt are shared by onCreate,
 * onLoad, processZone and the timeout branch to gate requests.
 */
package com.miledor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.database.MsgDefined;
import com.miledor.adapter.AdapterXmlParam;
import com.miledor.struct.StructXmlParam;
import com.android.LoadingDialog;
import com.seldeto.manage.NetManageAll;
import com.belmemex.MaApplication;
import com.belmemex.MaBaseActivity;
import com.belmemex.R;
import com.tech.custom.pullableview.PullableLoadMoreListView;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMutilList;
import com.tech.struct.StructMuxList;
import com.tech.xml.XmlDevice;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingZoneAreaActivity extends MaBaseActivity implements PullableLoadMoreListView.OnLoadListener {

	private Context m_context;

	/**
	 * True while a GetZone request is outstanding, so onLoad does not send a second one;
	 * processZone clears it when it stops chaining, and the timeout branch clears it too.
	 */
	private boolean m_isLoading;

	private LoadingDialog m_dialogWait = null;

	private int m_zoneNameMaxLen;// 区域名称最大长度

	private String[] m_zoneTypeLocal;

	private String m_strDid;

	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();

	private boolean m_bIsDestroy = false;

	private PullableLoadMoreListView m_lvSettingZone;
	private AdapterXmlParam m_simpleTextAdapter;

	private List<StructXmlParam> m_listStructXmlParam;
	// 每个显示行对应的存储数据下标
	private List<Integer> m_listRowIndex = new ArrayList<Integer>();

	private Button m_btnSave;

	/**
	 * Reused for every GetZone request: it is cleared and refilled with a single Offset entry in
	 * the form "S32,0,65535|<offset>".
	 */
	private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();
	private static String m_strSecondLabel = "Client";
	private static String m_strThirdLabelGet = "GetZone";

	/**
	 * Counts the follow-up requests that processZone chains after a request from onCreate or
	 * onLoad, which reset it to 0. Chaining happens while it is 0 to 4, so one trigger fetches at
	 * most 6 pages.
	 */
	private int m_reqCnt;

	/**
	 * Holds every zone map received so far, including zones without a Name, plus the total and
	 * offset of the latest reply; its size is the offset for the next page.
	 */
	private StructMuxList mMutlHashMapList = new StructMuxList();

	@Override
	protected void onCreate(Bundle arg0) {

		super.onCreate(arg0);
		m_context = this;
		// Version type 1 takes the device id from the IT_DID extra; any other type uses the
		// logged-in device id.
		if (MaApplication.getVersionType() == 1){
			m_strDid = getIntent().getStringExtra("IT_DID");
		} else {
			m_strDid = MaApplication.getLoginDid();
		}

		setContentView(R.layout.activity_setting_pullable_list);
		{
			TextView tvTitle = (TextView) findViewById(R.id.tv_title);
			tvTitle.setText(getString(R.string.setting_zone));
		}

		m_lvSettingZone = (PullableLoadMoreListView) findViewById(R.id.lv_list);

		// 用于界面显示的数据结构
		m_listStructXmlParam = new ArrayList<StructXmlParam>();

		m_zoneTypeLocal = getResources().getStringArray(R.array.ZoneType);

		m_simpleTextAdapter = new AdapterXmlParam(this, m_listStructXmlParam);
		m_lvSettingZone.setAdapter(m_simpleTextAdapter);

		m_lvSettingZone.setOnLoadListener(this);
		m_lvSettingZone
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int nPosition, long arg3) {
						// nPosition is a display row. m_listRowIndex maps it to the index in the
						// stored list, because zones without a Name get no row. The display row is
						// used as the request code so onActivityResult can find the row again.
						int nIndex = m_listRowIndex.get(nPosition);
						Intent intent = new Intent();
						intent.putExtra("TITLE",
								m_listStructXmlParam.get(nPosition)
										.getXmlOptionName());
						intent.putExtra("POSITION", nIndex);
						intent.putExtra(
								"HM_DATA",
								(Serializable) mMutlHashMapList.getLabelData()
										.get(nIndex));
						intent.setClass(SettingZoneAreaActivity.this,
								SettingZoneAreaSingleActivity.class);
						SettingZoneAreaActivity.this.startActivityForResult(
								intent, nPosition);
						overridePendingTransition(R.anim.slide_right_in,
								R.anim.slide_left_out);
					}

				});

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 释放异步消息处理线程
				NetManageAll.getSingleton().registerHandler(null);
				// Flag inherited from the base activity, set before finish.
				m_bIsActivityFinished = true;

				finish();
				overridePendingTransition(R.anim.slide_left_in,
						R.anim.slide_right_out);
			}

		});

		m_btnSave = (Button) findViewById(R.id.btn_save);
		m_btnSave.setVisibility(View.INVISIBLE);

		m_editMapLabel.clear();
		// The first page starts at offset 0.
		m_editMapLabel.put("Offset", "S32,0,65535|" + 0);
		NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid,
				m_strSecondLabel, m_strThirdLabelGet, m_editMapLabel,
				new String[] { "Offset" });

		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setText(getString(R.string.all_please_wait));

		// Marks the first request as in flight so an early pull in onLoad does not duplicate it.
		m_isLoading = true;
		m_reqCnt = 0;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// POSITION from the result is the stored-list index; if it is missing, the row mapping
			// of the request code gives the same index.
			int nPosition = data.getIntExtra("POSITION", m_listRowIndex.get(requestCode));
			HashMap<String, String> hmLabelPara = (HashMap<String, String>) data
					.getSerializableExtra("HM_DATA");
			if (hmLabelPara != null) {
				// Replaces the stored map, so reopening the zone shows the saved values.
				mMutlHashMapList.getLabelData().set(nPosition, hmLabelPara);

				// 当区域名称发生改变后，将存储的XML数据数组同步
				if (hmLabelPara.containsKey("Name")) {
					// requestCode is the display row, so only that row's shown name changes.
					m_listStructXmlParam.get(requestCode).setXmlVal(
							hmLabelPara.get("Name"));
				}

				m_simpleTextAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onLoad(PullableLoadMoreListView pullableListView) {
		// The check runs on a new Handler after a 1 ms delay rather than inside the callback. If
		// idle and fewer zones are stored than the total, it requests the next page. If a request
		// is already in flight, it only sets the list state. Otherwise it ends the pull.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Example: with 20 zones stored and a total of 35, the next request uses offset
				// 20.
				int offset = mMutlHashMapList.getLabelData().size();
				if (!m_isLoading && offset < mMutlHashMapList.getTotal()) {
					// 请求数据
					m_editMapLabel.clear();
					m_editMapLabel.put("Offset", "S32,0,65535|" + offset);
					NetManageAll.getSingleton().ReqSimpleSet(m_handler,
							m_strDid, m_strSecondLabel, m_strThirdLabelGet,
							m_editMapLabel, new String[] { "Offset" });
					m_isLoading = true;
					m_reqCnt = 0;
				} else {
					if (m_isLoading) {
						m_lvSettingZone.changeState(1);
					} else {
						m_lvSettingZone.finishLoading();
						m_isLoading = false;
					}
				}
			}
		}.sendEmptyMessageDelayed(0, 1);
	}

	@Override
	protected void onDestroy() {
		// Makes m_handler ignore replies that arrive after destroy.
		m_bIsDestroy = true;
		super.onDestroy();
	}

	/**
	 * Parses a GetZone reply. A null parse ends all loading. Each zone with a non-null Name gets a
	 * row whose label uses a 1-based number and whose row index is its future stored index.
	 * Example: with 10 stored and i = 2, the stored index is 12 and the label number is 13.
	 */
	private void processZone(StructDocument stDocument) {

		StructMutilList data = XmlDevice.parseMultilList(
				stDocument.getDocument(), m_strSecondLabel, "GetZone");

		if (data == null) {
			m_lvSettingZone.finishAllLoading();
			return;
		}

		for (int i = 0; i < data.getList().size(); i++) {
			HashMap<String, String> hmZone = (HashMap<String, String>) data.getList().get(i);
			if (hmZone.containsKey("Name")) {
				if (hmZone.get("Name") != null) {
					StructXmlParam stXmlParam = new StructXmlParam();
					stXmlParam.setXmlVal(hmZone.get("Name"));

					stXmlParam
							.setXmlOptionName(getString(R.string.zone_id)
									+ String.valueOf(mMutlHashMapList
											.getLabelData().size() + 1 + i)
									+ ":");
					stXmlParam.setXmlLabel("Name");
					m_listStructXmlParam.add(stXmlParam);
					m_listRowIndex.add(mMutlHashMapList.getLabelData().size() + i);
				}
			}
		}

		// Appended only after the loop, because the loop reads the size from before this page to
		// compute the indices.
		mMutlHashMapList.getLabelData().addAll(data.getList());
		mMutlHashMapList.setTotal(data.getTotal());
		mMutlHashMapList.setOffset(data.getOffset());

		// 最多连续发起5次探测 请求
		int nNextOffset = data.getList().size() + data.getOffset();
		if ((m_reqCnt < 5) && (nNextOffset < data.getTotal())) {
			m_editMapLabel.clear();
			m_editMapLabel.put("Offset", "S32,0,65535|" + nNextOffset);
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid,
					m_strSecondLabel, m_strThirdLabelGet, m_editMapLabel,
					new String[] { "Offset" });
			m_reqCnt++;
			m_isLoading = true;
		} else {
			// The adapter is refreshed once, when the chain stops, not after each page.
			m_simpleTextAdapter.updateData(m_listStructXmlParam);
			m_lvSettingZone.finishLoading();

			m_isLoading = false;

			// Once every zone the device reports is stored, further pulls are disabled.
			if (mMutlHashMapList.getTotal() == mMutlHashMapList.getLabelData()
					.size()) {
				m_lvSettingZone.finishAllLoading();
			}
		}
	}

	/**
	 * Receives NetManageAll replies. A GetZone document dismisses the wait dialog and goes to
	 * processZone. A SetZone document shows its result as a toast. Any other label only dismisses
	 * the dialog. A timeout resets the list state and clears m_isLoading so a later pull can
	 * retry. It always returns false.
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.d(TAG, "m_handler 0x" + Integer.toHexString(msg.what));
			if (m_bIsDestroy) {
				return false;
			}
			switch (msg.what) {
			case MsgDefined.CMD_XML: {// 网络请求
				StructDocument stDocument = (StructDocument) msg.obj;
				// A document without a label is dropped.
				if (stDocument.getLabel() == null)
					return false;
				// 请求区域参数
				Log.d(TAG, "stDocument.getLabel() = " + stDocument.getLabel());

				if (stDocument.getLabel().equals("GetZone")) {
					// 取消等待界面
					if (m_dialogWait != null) {
						m_dialogWait.dismiss();
					}

					processZone(stDocument);
				} else if (stDocument.getLabel().equals("SetZone")) {
					XmlDevice.showXmlResultToastTips(stDocument);
				} else {
					// 取消等待界面
					if (m_dialogWait != null) {
						m_dialogWait.dismiss();
					}
				}
			}
				break;
			case MsgDefined.CMD_TIME_OUT: {
				// Clearing m_isLoading here is what lets onLoad send the request again.
				m_lvSettingZone.changeState(0);
				m_isLoading = false;
				Toast.makeText(
						SettingZoneAreaActivity.this,
						SettingZoneAreaActivity.this.getString(R.string.all_network_timeout),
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
