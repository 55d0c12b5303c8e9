/*
 * Lists the wireless devices registered on a device, fetched from the network in pages. onCreate
 * sends a "Client"/"GetAllDev" request with offset 0 through NetManageAll and passes m_handler,
 * which sends each CMD_XML reply with that label to processGetDev. processGetDev adds each page to
 * mMutlHashMapList and the visible list. Until the count of rows received reaches the reported
 * total, it requests the next page from that count. After the last page it titles the rows,
 * refreshes the adapter and hides the loading animation. Tapping a row opens
 * SettingWirelessDeviceStatusSingleActivity with that row's title and slot position.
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
import com.tech.struct.StructDocument;
import com.tech.struct.StructMuxList;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingWirelessDeviceStatusActivity extends MaBaseActivity {

	private static String m_strSecondLabel = "Client";
	private static String m_strThirdLabelGet = "GetAllDev";
	private List<StructXmlParam> m_listStructXmlParam;
	private ListView m_lvSettingSensor;
	private Context m_context;
	private String m_strDid;
	private ImageView m_ivLoadingView;
	private AnimationDrawable m_animLoad;
	private String[] m_devTypes;
	/**
	 * Holds the parameters of one request. It is cleared and refilled before each request, because
	 * the first page and every later page share it.
	 */
	private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();
	private Button m_btnSave;
	private AdapterXmlParam m_adapterSetting;
	/**
	 * Raw rows of all pages received so far, empty slots included. Its size is the offset of the
	 * next page and the base for slot positions.
	 */
	private StructMuxList mMutlHashMapList = new StructMuxList();
	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();

	private Handler m_handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			Log.d(TAG, "m_handler " + "0x" + Integer.toHexString(msg.what));
			// Once back has been pressed, replies that are still pending are ignored.
			if (m_bIsActivityFinished)
				return false;
			switch (msg.what)
			{
				case MsgDefined.CMD_XML:
					StructDocument stDocument = (StructDocument)msg.obj;

					// A reply with no label cannot be matched to a request, so it is dropped.
					if(stDocument.getLabel () == null)
						return false;

					Log.d(TAG, "stDocument.getLabel() = " + stDocument.getLabel());
					if (stDocument.getLabel ().equals (m_strThirdLabelGet))
					{
						processGetDev (stDocument);
					}

					break;

				case MsgDefined.CMD_TIME_OUT:
					// 网络连接异常
					UiUtil.showToastTips (R.string.all_network_timeout);
					break;

				default:
					Log.e (TAG, "CMD = " + msg.what);
					break ;
			}
			return false;
		}
	});

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		m_context = this;
		// With version type 1 the device ID comes from the "IT_DID" extra; in any other case it is
		// the ID used at login.
		if(MaApplication.getVersionType () == 1)
		{
			m_strDid = getIntent().getStringExtra("IT_DID");
		}
		else
		{
			m_strDid = MaApplication.getLoginDid();
		}
		setContentView(R.layout.activity_module_list_para);

		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(getString(R.string.setting_wireless));
        m_devTypes = getResources().getStringArray(R.array.WirelessDevType);

		m_lvSettingSensor = (ListView) findViewById(R.id.lv_setting_system);
		m_ivLoadingView = (ImageView) findViewById(R.id.loading_icon);
		m_ivLoadingView.setBackgroundResource(R.drawable.loading_anim);
		// The animation is read back from the background set on the line above, so the two lines
		// must stay in this order.
		m_animLoad = (AnimationDrawable) m_ivLoadingView.getBackground();
		m_listStructXmlParam = new ArrayList<StructXmlParam>();
		m_adapterSetting = new AdapterXmlParam(this,m_listStructXmlParam);
		m_lvSettingSensor.setAdapter(m_adapterSetting);

		m_lvSettingSensor.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick (AdapterView<?> parent, View view, int position, long id)
			{
				Intent intent = new Intent();
				intent.putExtra("TITLE", m_listStructXmlParam.get(position).getTitle ());
				intent.putExtra("POSITION", m_listStructXmlParam.get(position).getSelPosition ());
				intent.setClass (SettingWirelessDeviceStatusActivity.this, SettingWirelessDeviceStatusSingleActivity.class);
				// POSITION is the device's slot index, not the row index, because empty slots get
				// no row. If slot 0 is empty and slot 1 holds a device, row 0 sends POSITION 1.
				startActivityForResult(intent, position);
			}
		});


		//保存键初始化
		m_btnSave = (Button) findViewById(R.id.btn_save);
		m_btnSave.setVisibility (View.INVISIBLE);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Unregisters the handler so the network manager stops delivering to this screen,
				// and the flag makes any message already queued be ignored.
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}

		});

		m_editMapLabel.clear ();
		// The number after the bar is the offset. The first request asks from row 0.
		m_editMapLabel.put ("Offset", "S32,0,65535|" + "0");
		NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, m_strThirdLabelGet, m_editMapLabel, new String[]{"Offset"});
		changeState (1);
	}

	/**
	 * 0 stops and hides the loading animation, and 1 shows and starts it. Any other value does
	 * nothing.
	 */
	private void changeState (int n)
	{
		switch (n)
		{
			case 0:
			{
				m_animLoad.stop ();
				m_ivLoadingView.setVisibility (View.INVISIBLE);
			}
			break;
			case 1:
			{
				m_ivLoadingView.setVisibility (View.VISIBLE);
				m_animLoad.start ();
			}
			break;
		}
	}

	private void processGetDev(StructDocument stDocument)
	{
		int iIndex = 0;

		// If parsing fails, the method returns without requesting more pages, so the loading
		// animation keeps running.
		StructMuxList multHashmapTmp = XmlDevice.parseListDataFourLabelLn(stDocument.getDocument(), m_strSecondLabel, m_strThirdLabelGet);
		if(multHashmapTmp == null)
		{
			return;
		}

		// An offset of 0 marks a fresh first page, so earlier rows are dropped and a repeated
		// first page is not added twice.
		if(multHashmapTmp.getOffset() == 0) {
			m_listStructXmlParam.clear();
			mMutlHashMapList.getLabelData().clear();
		}

		// iIndex counts every row of this page, including rows with no DevID and empty slots, so
		// slot position = rows from earlier pages + index in this page. With 10 earlier rows, the
		// third row here gets position 12.
		for (HashMap<String,String> eMapTmp : multHashmapTmp.getLabelData()) {
			StructXmlParam structXmlParam = new StructXmlParam();

			// A row without DevID adds no list item but still advances iIndex at the loop's end.
			if (!eMapTmp.containsKey("DevID") || eMapTmp.get("DevID") == null) {
				/* nothing to do */
			} else {
				String DevIDTmp = XmlDevice.getStrResult(eMapTmp.get("DevID"));
				// an all-zero ID marks an empty slot
				if(DevIDTmp == null || DevIDTmp.equals("000000000000000")) {
					iIndex++;
					continue;
				}

				if (eMapTmp.containsKey("DevType") && eMapTmp.get("DevType") != null)
					structXmlParam.setDevType(XmlDevice.getStringIntValue(eMapTmp.get("DevType")));

				structXmlParam.setType(29);
				structXmlParam.setContent(DevIDTmp);
				structXmlParam.setSelPosition(mMutlHashMapList.getLabelData().size() + iIndex);
				m_listStructXmlParam.add(structXmlParam);
			}
			iIndex++;
		}
		// Every row is appended, including empty slots, so the count measures slots received, not
		// devices shown.
		mMutlHashMapList.getLabelData().addAll(multHashmapTmp.getLabelData());
		mMutlHashMapList.setTotal (multHashmapTmp.getTotal ());
		mMutlHashMapList.setOffset (multHashmapTmp.getOffset ());
		int iCount = mMutlHashMapList.getLabelData().size();

		// If the first reply holds 16 of 32 rows, iCount is 16 and the next request asks from
		// offset 16. Titles and the adapter wait for the last page.
		if(iCount < multHashmapTmp.getTotal ())
		{
			m_editMapLabel.clear ();
			m_editMapLabel.put ("Offset", "S32,0,65535|" + iCount);
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, m_strThirdLabelGet, m_editMapLabel, new String[]{"Offset"});
			return;
		}
		else
		{
			// number the devices of each type; type 0 takes the last name in the list
			int iTmp = 1;
			// Within each type index, devices are numbered in list order from 1. Two devices of
			// type 2 become name[2](1) and name[2](2), while type 0 takes the last name
			// unnumbered. A device whose type falls outside the array keeps no title.
			for(int iType = 0; iType < m_devTypes.length; iType++)
			{
				iTmp = 1;
				for(int iCur = 0; iCur < m_listStructXmlParam.size(); iCur++) {
					StructXmlParam structXmlParam = m_listStructXmlParam.get(iCur);
					if (structXmlParam.getDevType() == iType) {
						structXmlParam.setTitle(iType > 0 ? (m_devTypes[iType] + "(" + (iTmp++) + ")") : (m_devTypes[m_devTypes.length - 1]));
						m_listStructXmlParam.set(iCur, structXmlParam);
					}
				}
			}

		}
		// The adapter is refreshed and the loading animation stopped only once all pages have
		// arrived.
		m_adapterSetting.updateData(m_listStructXmlParam);
		changeState (0);
	}
}
