/*
 * Shows the status of one wireless device slot without allowing edits. onCreate reads POSITION and
 * TITLE from the caller's intent, sends a "Client"/"GetDevSta" request for that slot through
 * NetManageAll, and starts the loading animation. m_handler stops the animation on a reply. On a
 * matching reply whose Err result is "00", it rebuilds the list from the labels found in the
 * reply. Each row pairs a reply value with the display name at the same index.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.database.MsgDefined;
import com.miledor.adapter.AdapterXmlParam;
import com.miledor.adapter.MaSimpleEditAdapter;
import com.miledor.struct.StructXmlParam;
import com.seldeto.manage.NetManageAll;
import com.belmemex.MaApplication;
import com.belmemex.MaBaseActivity;
import com.belmemex.R;
import com.tech.struct.StructDocument;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingWirelessDeviceStatusSingleActivity extends MaBaseActivity {
    private static String m_strSecondLabel = "Client";
	private static String m_strThirdLabelGet = "GetDevSta";
	private List<StructXmlParam> m_listStructXmlParam;
	private ListView m_lvAboutVersion;
	private String m_strDid;
	/**
	 * Parallel to m_arrayOption by index. The option array must be at least as long, or building a
	 * row fails.
	 */
	private String[] m_arrayLabel;
	private String[] m_arrayOption;
	private Context m_context;
	private ImageView m_ivLoadingView;
	private AnimationDrawable m_animLoad;
	private boolean m_bIsDestroy = false;
	private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();
	private HashMap<String, String> m_mapLabel;
	private String[] m_devTypes;
	private AdapterXmlParam m_adapterSetting;
	MaSimpleEditAdapter m_simpleTextAdapter;
	/**
	 * Slot index passed by the list screen. It is sent as ZoneNum in the request.
	 */
	private int m_position ;

	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();

	private Handler m_handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			Log.d(TAG, "m_handler " + "0x" + Integer.toHexString(msg.what));
			if (m_bIsActivityFinished)
				return false;
			switch (msg.what)
			{
				case MsgDefined.CMD_XML:
					// The loading animation stops on any CMD_XML reply, even one with another
					// label or an error result.
					changeState (0);
					StructDocument stDocument = (StructDocument)msg.obj;

					if(stDocument.getLabel () == null)
						return false;

					if (stDocument.getLabel ().equals (m_strThirdLabelGet))
					{
						m_mapLabel = XmlDevice.parseThird(stDocument.getDocument ());
						// Only an Err result equal to "00" goes on. A missing or different result
						// leaves the previous rows as they were.
						if(XmlDevice.getLabelResult(m_mapLabel.get ("Err")) == null || !(XmlDevice.getLabelResult(m_mapLabel.get ("Err")).equals ("00")))
							break;
						// The list is cleared only after a successful reply, so a failed reply
						// does not blank the screen.
						m_listStructXmlParam.clear();
						for (int iIndex = 0; iIndex < m_arrayLabel.length; iIndex++) {
							// Labels absent or null in the reply are skipped, so the list can be
							// shorter than the label array but keeps its order.
							if (!m_mapLabel.containsKey(m_arrayLabel[iIndex]) || m_mapLabel.get(m_arrayLabel[iIndex]) == null)
								continue;

							StructXmlParam structXmlParam = new StructXmlParam();
							structXmlParam.setXmlVal(m_mapLabel.get(m_arrayLabel[iIndex]));
							structXmlParam.setXmlOptionName(m_arrayOption[iIndex]);
							structXmlParam.setXmlLabel(m_arrayLabel[iIndex]);
							if (m_arrayLabel[iIndex].equals("DevType")) {
								// DevType rows get the device-type names as their selector names.
								structXmlParam.setSelectorNames(m_devTypes);
							}

							if (m_arrayLabel[iIndex].equals("Voltage")) {
								// Voltage rows are flagged for number scaling with a factor of 10.
								structXmlParam.setIsNumScale(true);
								structXmlParam.setNumScale(10);
							}

							m_listStructXmlParam.add(structXmlParam);
						}
						// The adapter was built on this same list object, so notifying it is
						// enough to redraw.
						m_adapterSetting.notifyDataSetChanged();
					}

					break;

				case MsgDefined.CMD_TIME_OUT:
					// 网络连接异常
					changeState(0);
					UiUtil.showToastTips (R.string.all_network_timeout);
					break;
			}
			return false;
		}
	});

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
		Intent intent = getIntent ();
		// Defaults to slot 0 when the caller sends no POSITION.
		m_position = intent.getIntExtra ("POSITION" , 0);
		tvTitle.setText(intent.getStringExtra ("TITLE"));
		m_ivLoadingView = (ImageView) findViewById(R.id.loading_icon);
		m_ivLoadingView.setBackgroundResource(R.drawable.loading_anim);
		m_animLoad = (AnimationDrawable) m_ivLoadingView.getBackground();

		m_arrayOption = getResources().getStringArray(R.array.GetWirelessStatusOption);
		m_arrayLabel = getResources().getStringArray(R.array.GetWirelessStatusDisplayLabel);
		m_devTypes = getResources().getStringArray(R.array.WirelessDevType);
		m_listStructXmlParam = new ArrayList<StructXmlParam>();
		m_lvAboutVersion = (ListView) findViewById(R.id.lv_setting_system);
		m_adapterSetting = new AdapterXmlParam(this,m_listStructXmlParam);
		// Rows are shown as read-only.
		m_adapterSetting.setContentEditMode(false);
		m_adapterSetting.setIsNumberPage(true);
		m_lvAboutVersion.setAdapter(m_adapterSetting);

		//保存键初始化
		findViewById(R.id.btn_save).setVisibility (View.INVISIBLE);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Unregisters the handler and sets the flag so that replies still pending are
				// ignored after leaving.
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				finish();
			}
		});

		m_editMapLabel.clear ();
		// The number after the bar is the slot index being queried.
		m_editMapLabel.put ("ZoneNum", "S32,0,65535|" + m_position );
		// The labels to request come from a resource array here, where the list screen passes an
		// inline array.
		NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, m_strThirdLabelGet, m_editMapLabel, R.array.GetWirelessStatusLabel);
		changeState (1);
	}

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

	@Override
	protected void onDestroy()
	{
		m_bIsDestroy = true;
		super.onDestroy();
	}
}
