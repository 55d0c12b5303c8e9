/*
 * Shows the device settings menu and opens the chosen settings page for the current device. Four
 * entries are always listed: system, timed arming, alarm phone and center network platform. A
 * fifth entry for the special IO password appears only when the application enables that option
 * and the device type is 4. A map from list position to activity class, built in the same order as
 * the list, decides which page a tap opens, and the device id is passed on as IT_DID.
 */
package com.miviza;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.miledor.SettingAlarmPhoneActivity;
import com.miledor.SettingSysActivity;
import com.miledor.SettingTimeDefenseEnActivity;
import com.miledor.adapter.MaSimpleEditAdapter;
import com.miledor.struct.StructEditItem;
import com.seldeto.manage.NetManageAll;
import com.belmemex.MaApplication;
import com.belmemex.MaBaseActivity;
import com.belmemex.MaSettingCenterNetActivity;
import com.belmemex.R;
import com.tech.struct.StructP2pDevInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingPanelActivity extends MaBaseActivity
{
	private String m_strDid;
	private ListView m_lvSetting;
	private List<StructEditItem> m_listStructEditItem;
	private MaSimpleEditAdapter m_simpleTextAdapter;
	private Context m_context;
	/**
	 * Keys are list positions written as strings, filled in onCreate in the same order as the list
	 * items.
	 */
	private HashMap<String, Class<?>> m_hmGotoClass = new HashMap<String, Class<?>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		setContentView(R.layout.activity_module_list_para);
		
		TextView tvTitle = (TextView)findViewById(R.id.tv_title_public);
		tvTitle.setText(getString(R.string.setting_miledor));
		
		m_lvSetting = (ListView)findViewById(R.id.lv_setting_system);
		dismissView(R.id.btn_menu);

		Intent intent = getIntent();
		// Version type 1 takes the device from the caller's IT_DID extra; any other type uses the
		// logged-in device.
		if(MaApplication.getVersionType() == 1)
		{
			m_strDid = intent.getStringExtra("IT_DID");
		}
		else
		{
			m_strDid = MaApplication.getLoginDid();
		}
		
		m_listStructEditItem = new ArrayList<StructEditItem>();
		m_listStructEditItem.add(new StructEditItem(getString(R.string.setting_system), null, 7));
		m_listStructEditItem.add(new StructEditItem(getString(R.string.time_defensing), null, 7));
		m_listStructEditItem.add(new StructEditItem(getString(R.string.setting_phone), null, 7));
		m_listStructEditItem.add(new StructEditItem(getString(R.string.center_net_platform), null, 7));
		
		StructP2pDevInfo infoDev = NetManageAll.getSingleton().getP2pDevInfo(m_strDid);
		// With no device info the type counts as 0, so the special IO entry is left out.
		int i32DevType = (infoDev != null) ? infoDev.getDevType() : 0;
		// The same condition guards the map entry at position 4 below, so the list item and its
		// target class always appear together.
		if(MaApplication.isConfigSpecialIo() && i32DevType == 4)
		{
			m_listStructEditItem.add(new StructEditItem(getString(R.string.special_io_psw), null, 7));
		}
		
		m_simpleTextAdapter = new MaSimpleEditAdapter(this, m_listStructEditItem);
		m_lvSetting.setAdapter(m_simpleTextAdapter);		
		m_lvSetting.setOnItemClickListener(m_onItemClickListener);
		
		// Positions 0 to 3 follow the order of the four fixed list items added above.
		m_hmGotoClass.put(String.valueOf(0), SettingSysActivity.class);
		m_hmGotoClass.put(String.valueOf(1), SettingTimeDefenseEnActivity.class);
		m_hmGotoClass.put(String.valueOf(2), SettingAlarmPhoneActivity.class);
		m_hmGotoClass.put(String.valueOf(3), MaSettingCenterNetActivity.class);
		if(MaApplication.isConfigSpecialIo() && i32DevType == 4)
		{
			m_hmGotoClass.put(String.valueOf(4), SettingSpecialIoPswActivity.class);	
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
		
		// Set at the end of onCreate; the click listener only reads it on a tap, after onCreate
		// has finished.
		m_context = this;
	}
	
	private AdapterView.OnItemClickListener m_onItemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			Intent intent = new Intent();
			intent.putExtra("IT_DID", m_strDid);
			// The tapped position is looked up as a string key, and the chosen page gets this
			// screen's device id.
			Class<?> classCurrent = m_hmGotoClass.get(String.valueOf(position));
			intent.setClass(m_context, classCurrent);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		
		}
	};
}
