/*
 * Lists the network settings pages available for one device and opens the chosen page for that
 * device. The device type from NetManageAll decides which items appear: a basic entry and a GPRS
 * entry are always listed, Wi-Fi only for type 1 and GSM only for type 4. A map from list position
 * to activity class is built in the same order as the list, so a tapped position opens the
 * matching page with the device id passed on as IT_DID.
 */
package com.miviza;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.miledor.SettingDeviceWifiActivity;
import com.miledor.SettingGprsActivity;
import com.miledor.adapter.MaSimpleEditAdapter;
import com.miledor.struct.StructEditItem;
import com.seldeto.manage.NetManageAll;
import com.belmemex.MaApplication;
import com.belmemex.MaBaseActivity;
import com.belmemex.MaSettingNetActivity;
import com.belmemex.R;
import com.tech.struct.StructP2pDevInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingNetworkActivity extends MaBaseActivity
{
	private Context m_context;
	private ListView m_lvSetting;
	private List<StructEditItem> m_listStructEditItem;
	private MaSimpleEditAdapter m_simpleTextAdapter;
	private String m_strDid;
	/**
	 * Keys are list positions written as strings; each key must point at the page whose item sits
	 * at that position in the list.
	 */
	private HashMap<String, Class<?>> m_hmGoToClass;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		m_context = this;

		Intent intent = getIntent();
		if(MaApplication.getVersionType() == 1)
		{
			m_strDid = intent.getStringExtra("IT_DID");
		}
		else
		{
			m_strDid = MaApplication.getLoginDid();
		}
		StructP2pDevInfo infoDev = NetManageAll.getSingleton().getP2pDevInfo(m_strDid);
		// With no device info the type counts as 0, which lists only the basic and GPRS entries.
		int i32DevType = (infoDev != null) ? infoDev.getDevType() : 0;
		
		setContentView(R.layout.activity_module_list_para);
		setBaseTitle(R.string.setting_net);
		dismissView(R.id.btn_menu);
		
		m_lvSetting = (ListView)findViewById(R.id.lv_setting_system);
		m_listStructEditItem = new ArrayList<StructEditItem>();
		m_listStructEditItem.add(new StructEditItem(getString(R.string.set_net_basic), null, 7));
		// The optional entries are inserted between or after the fixed ones, so list order and the
		// position map below must be changed together.
		if(i32DevType == 1)
		{
			m_listStructEditItem.add(new StructEditItem(getString(R.string.setting_wifi), null, 7));
		}
		m_listStructEditItem.add(new StructEditItem(getString(R.string.set_net_gprs), null, 7));
		if(i32DevType == 4)
		{
			m_listStructEditItem.add(new StructEditItem(getString(R.string.setting_gsm), null, 7));
		}
		m_simpleTextAdapter = new MaSimpleEditAdapter(this, m_listStructEditItem);
		m_lvSetting.setAdapter(m_simpleTextAdapter);
		m_lvSetting.setOnItemClickListener(m_onItemClickListener);
		
		// Map list positions to the activities they open
		m_hmGoToClass = new HashMap<String, Class<?>>();
		m_hmGoToClass.put(String.valueOf(0), MaSettingNetActivity.class);
		int i32Index = 1;
		// Example: type 1 gives 0 basic, 1 Wi-Fi, 2 GPRS; type 4 gives 0 basic, 1 GPRS, 2 GSM; any
		// other type gives 0 basic, 1 GPRS.
		if(i32DevType == 1)
		{
			m_hmGoToClass.put(String.valueOf(1), SettingDeviceWifiActivity.class);
			i32Index = 2;
		}
		// The post-increment uses the current index for GPRS and then advances it, so GSM takes
		// the next position.
		m_hmGoToClass.put(String.valueOf(i32Index++), SettingGprsActivity.class);
		if(i32DevType == 4)
		{
			m_hmGoToClass.put(String.valueOf(i32Index++), SettingGsmActivity.class);
		}

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				// Clearing the registered handler before finishing stops further replies from
				// reaching this screen.
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out); 
			}
		});
	}
	
	private AdapterView.OnItemClickListener m_onItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id)
		{
			Intent intent = new Intent();
			intent.putExtra("IT_DID", m_strDid);
			// The tapped position is turned into the same string key the map was built with, and
			// the chosen page gets this screen's device id.
			Class<?> classCurrent = m_hmGoToClass.get(String.valueOf(position));
			intent.setClass(m_context, classCurrent);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		}
	};
}
