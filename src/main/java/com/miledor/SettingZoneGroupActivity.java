/*
 * Loads a device's overlap-zone list page by page over the network and shows one numbered row per
 * entry; tapping a row opens a detail screen whose result replaces that entry. A pull on the list
 * calls onLoad, which sends the first request with the current entry count as offset. The handler
 * appends each reply's entries and rows, then chains follow-up requests while fewer than the
 * reported total have been read. The adapter is refreshed only when the chain stops. The entry
 * list in m_stSettingZoneGroup and the row list m_listStructXmlParam grow in step, so a row
 * position indexes the same entry in both.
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
import com.miledor.adapter.MaSimpleEditAdapter;
import com.miledor.struct.StructEditItem;
import com.seldeto.manage.NetManageAll;
import com.belmemex.MaApplication;
import com.belmemex.MaBaseActivity;
import com.belmemex.R;
import com.tech.custom.pullableview.PullableLoadMoreListView;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMutilList;
import com.tech.xml.XmlDevice;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingZoneGroupActivity extends MaBaseActivity implements
		PullableLoadMoreListView.OnLoadListener {
	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
	private Context m_context;
	private boolean m_bIsDestroy = false;
	private PullableLoadMoreListView m_lvSettingZone;
	private List<StructEditItem> m_listStructXmlParam;
	private MaSimpleEditAdapter m_simpleTextAdapter;
	private String m_strDid;
	private Button m_btnSave;
	/**
	 * Used both as request labels and to match and parse replies, so the send calls and the reply
	 * check stay in agreement.
	 */
	private static String m_strSecondLabel = "Client";
	private static String m_strThirdLabelGet = "GetOverlapZone";
	/**
	 * Shared parameter map, cleared before each request so only the Offset key is sent.
	 */
	private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();
	/**
	 * True from sending a request until the chain ends or times out; onLoad checks it so a second
	 * pull does not start a parallel chain.
	 */
	private boolean m_isLoading;
	/**
	 * Stays false until onLoad has sent its first request, so the first pull always sends, even
	 * before any total is known.
	 */
	private boolean m_isFirstLoad;
	private StructMutilList m_stSettingZoneGroup;
	/**
	 * Follow-ups sent in the current chain; onLoad resets it, so one pull sends at most six
	 * requests: the first plus five follow-ups.
	 */
	private int m_reqCnt;
	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			Log.d(TAG, "m_handler 0x" + Integer.toHexString(msg.what));
			// Messages that arrive after the back button was pressed are dropped.
			if (m_bIsActivityFinished) {
				return false;
			}
			int nCMD = msg.what;
			switch (nCMD) {
			case MsgDefined.CMD_TIME_OUT:
				Toast.makeText(SettingZoneGroupActivity.this,
						getString(R.string.all_network_timeout), Toast.LENGTH_SHORT)
						.show();
				// A timeout closes the loading state so the next pull can retry from the current
				// offset.
				m_lvSettingZone.finishLoading();
				m_isLoading = false;
				break;
			case MsgDefined.CMD_XML:
				StructDocument stDocument = (StructDocument) msg.obj;
				if (stDocument.getLabel() == null) {
					return false;
				}
				Log.d(TAG, "stDocument.getLabel() = " + stDocument.getLabel());
				if (stDocument.getLabel().equals(m_strThirdLabelGet)) {
					StructMutilList stMultilList = XmlDevice
							.parseMultilList(
									stDocument.getDocument(),
									m_strSecondLabel,
									SettingZoneGroupActivity.m_strThirdLabelGet);
					// A reply that cannot be parsed is treated as the end of the data, and the
					// list stops offering more.
					if (stMultilList == null) {
						m_lvSettingZone.finishAllLoading();
					} else {
						for (int i = 0; i < stMultilList.getList().size(); i++) {
							// Row numbers continue from the entries already held: with 10 held and
							// 3 new entries, the rows are numbered 11, 12 and 13. This works only
							// because the entries are appended after this loop.
							StructEditItem stEditItem = new StructEditItem(
									getString(R.string.relation_zone)
											+ String.valueOf(m_stSettingZoneGroup
													.getList().size() + 1 + i)
											+ ":", "", 9);
							m_listStructXmlParam.add(stEditItem);
						}
						m_stSettingZoneGroup.getList().addAll(
								stMultilList.getList());
						m_stSettingZoneGroup.setOffset(stMultilList.getOffset());
						m_stSettingZoneGroup.setTotal(stMultilList.getTotal());

						// The count read so far becomes the next offset: with a total of 25 and
						// pages of 10, the follow-ups ask for offsets 10 and 20.
						int readNum = m_stSettingZoneGroup.getList().size();
						if (m_reqCnt < 5
								&& readNum < m_stSettingZoneGroup.getTotal()) {
							m_editMapLabel.clear();
							String strOffSetRange = "S32"
									+ ",0,65535";
							m_editMapLabel.put("Offset", strOffSetRange + "|"
									+ (readNum));

							NetManageAll.getSingleton().ReqSimpleSet(m_handler,
									m_strDid, m_strSecondLabel,
									m_strThirdLabelGet, m_editMapLabel, new String[] { "Offset" });
							m_reqCnt++;
							m_isLoading = true;
						} else {
							// The adapter only sees new rows once the request chain stops. If
							// nothing has been read, only the loading state is closed.
							if (m_stSettingZoneGroup.getList().size() > 0) {
								m_simpleTextAdapter
										.updateData(m_listStructXmlParam);
								m_simpleTextAdapter.notifyDataSetChanged();
								m_lvSettingZone.finishLoading();
								m_isLoading = false;
								// Once every entry is held, the list stops offering to load more.
								if (m_stSettingZoneGroup.getTotal() == m_stSettingZoneGroup
										.getList().size()) {
									m_lvSettingZone.finishAllLoading();
								}
							} else {
								m_lvSettingZone.finishLoading();
								m_isLoading = false;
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
		m_context = this;
		// Version type 1 takes the device id from the launching intent; other types use the login
		// device.
		if (MaApplication.getVersionType() == 1) {
			m_strDid = getIntent().getStringExtra("IT_DID");
		} else {
			m_strDid = MaApplication.getLoginDid();
		}
		setContentView(R.layout.activity_setting_pullable_list);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(getString(R.string.relation_zone));
		m_lvSettingZone = (PullableLoadMoreListView) findViewById(R.id.lv_list);
		m_listStructXmlParam = new ArrayList<StructEditItem>();
		m_simpleTextAdapter = new MaSimpleEditAdapter(this,
				m_listStructXmlParam);
		m_lvSettingZone.setAdapter(m_simpleTextAdapter);
		m_lvSettingZone.setOnLoadListener(this);
		m_lvSettingZone.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				StructEditItem stEditItem = m_listStructXmlParam
						.get(position);
				// Only rows of type 9 open the detail screen. The position is used as the request
				// code and passed as POSITION, together with the entry map at the same index.
				if (stEditItem.getType() == 9) {
					Intent it = new Intent();
					it.putExtra("TITLE", m_listStructXmlParam.get(position)
							.getTitle());
					it.putExtra("POSITION", position);
					it.putExtra("HM_DATA",
							(Serializable) m_stSettingZoneGroup.getList()
									.get(position));
					it.setClass(SettingZoneGroupActivity.this,
							SettingSingleZoneGroupActivity.class);
					startActivityForResult(it, position);
				}
			}

		});

		findViewById(R.id.btn_back).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						// The handler is unregistered from the shared manager, and the flag is set
						// so that queued replies are ignored after finish.
						NetManageAll.getSingleton().registerHandler(null);
						m_bIsActivityFinished = true;
						finish();
						overridePendingTransition(R.anim.slide_left_in,
								R.anim.slide_right_out);
					}
				});

		m_btnSave = (Button) findViewById(R.id.btn_save);
		// The save button is hidden because this screen sends no changes itself.
		m_btnSave.setVisibility(View.INVISIBLE);
		m_isLoading = false;
		m_reqCnt = 0;
		m_stSettingZoneGroup = new StructMutilList();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// If POSITION is missing, the request code is used, which was set to the same
			// position.
			int nPos = data.getIntExtra("POSITION", requestCode);
			HashMap<String, String> hm = (HashMap<String, String>) data
					.getSerializableExtra("HM_DATA");
			// The entry is replaced in place. Row titles depend only on position, so they stay
			// valid.
			m_stSettingZoneGroup.getList().set(nPos, hm);
			m_simpleTextAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onLoad(PullableLoadMoreListView listView) {
		// The check and the request run from a message posted 1 ms later, not directly inside the
		// load callback.
		Handler handler = new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				// After the first load, no request is sent while a chain is running or once all
				// entries are held. A running chain only changes the list state; otherwise the
				// loading indicator is closed.
				if (m_isFirstLoad
						&& (m_isLoading || m_stSettingZoneGroup.getList()
								.size() >= m_stSettingZoneGroup.getTotal())) {
					if (m_isLoading) {
						m_lvSettingZone.changeState(1);
					} else {
						m_lvSettingZone.finishLoading();
						m_isLoading = false;
					}
				} else {
					m_editMapLabel.clear();
					String strOffSetRange = "S32" + ",0,65535";
					// The offset is the number of entries held, so the first pull asks from 0.
					m_editMapLabel.put("Offset", strOffSetRange + "|"
							+ (m_stSettingZoneGroup.getList().size()));
					NetManageAll.getSingleton().ReqSimpleSet(
							m_handler, m_strDid, m_strSecondLabel,
							m_strThirdLabelGet, m_editMapLabel, new String[] { "Offset" });

					m_isLoading = true;
					m_reqCnt = 0;
					m_isFirstLoad = true;
				}
			}
		};
		handler.sendEmptyMessageDelayed(0, 1);

	}

	@Override
	protected void onDestroy() {
		m_bIsDestroy = true;
		super.onDestroy();
	}
}
