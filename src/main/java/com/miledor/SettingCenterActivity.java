/*
 * Shows a fixed menu of four center settings; the first three rows open their own activities with
 * a slide animation, and the fourth sends a Reboot request to the device. The device id comes from
 * the IT_DID extra when the version type is 1, otherwise from the login did. Replies to the reboot
 * go to m_handler, which acts on no message code.
 */
package com.miledor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.miledor.adapter.MaSimpleEditAdapter;
import com.miledor.struct.StructEditItem;
import com.seldeto.manage.NetManageAll;
import com.belmemex.MaApplication;
import com.belmemex.MaBaseActivity;
import com.belmemex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingCenterActivity extends MaBaseActivity {
	
	private Context m_context;
	private ListView m_lvSettingCenter;
	private String m_strDid = "";
	
	MaSimpleEditAdapter        m_simpleTextAdapter; 
	private List<StructEditItem> m_listStructXmlParam;	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_context = this;
		if(MaApplication.getVersionType() == 1){
			m_strDid = getIntent().getStringExtra("IT_DID");
	    }else{
	    	m_strDid = MaApplication.getLoginDid();
	    }
		setContentView(R.layout.activity_module_list_para);
		((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.setting_center));
		m_lvSettingCenter = (ListView) findViewById(R.id.lv_setting_system);
		m_listStructXmlParam = new ArrayList<StructEditItem>();			
		// Every row uses type 7, and the order of the rows must match the position cases in the
		// click listener below.
		m_listStructXmlParam.add(new StructEditItem(getString(R.string.center_net_platform), null, 7));
		m_listStructXmlParam.add(new StructEditItem("Manage Password", null, 7));
		m_listStructXmlParam.add(new StructEditItem("Factory Default", null, 7));
		m_listStructXmlParam.add(new StructEditItem("Reboot Test", null, 7));
		m_simpleTextAdapter = 	new MaSimpleEditAdapter(this, m_listStructXmlParam);
		m_lvSettingCenter.setAdapter(m_simpleTextAdapter);
		m_lvSettingCenter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				switch (position) {
				case 0:
					intent.setClass(SettingCenterActivity.this, SettingCenterNetActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
					break;
				case 1:
					intent.setClass(SettingCenterActivity.this, SettingPasswordActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
					break;
				case 2:
					intent.setClass(SettingCenterActivity.this, SettingDefaultFactoryActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
					break;
				case 3:
					// The reboot carries no parameters: an empty map and no label list, under
					// second label Client and command Reboot.
					HashMap<String, String> map = new HashMap<String, String>();
					NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client",
							"Reboot", map, null);
					break;

				default:
					break;
				}
			}
		});
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Passes null to registerHandler before finishing, the same way the other settings
				// screens leave.
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in,R.anim.slide_right_out);
			}
		});
	}	
	
	/**
	 * The switch has no cases, so every reply, including the reboot result, is ignored and nothing
	 * is shown to the user.
	 */
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			}
			return false;
		}
	});
}
