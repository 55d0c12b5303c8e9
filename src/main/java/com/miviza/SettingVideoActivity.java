/*
 * Shows a two-row video settings menu and opens the matching sub-screen for the tapped row,
 * passing the device id on as IT_DID. Row 0 opens SettingVideoChannelActivity and row 1 opens
 * SettingChModeActivity. The back button unregisters the network handler, marks the activity
 * finished and closes it with a slide animation.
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

import com.miledor.adapter.MaSimpleEditAdapter;
import com.miledor.struct.StructEditItem;
import com.seldeto.manage.NetManageAll;
import com.belmemex.MaApplication;
import com.belmemex.MaBaseActivity;
import com.belmemex.R;

import java.util.ArrayList;
import java.util.List;

public class SettingVideoActivity extends MaBaseActivity {
	private Context m_context;
	private String m_strDid;
	
	private ListView m_lvSetting;
	
	MaSimpleEditAdapter m_simpleTextAdapter;	
	private List<StructEditItem> m_listStructXmlParam;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		
		setContentView(R.layout.activity_module_list_para);
		
		TextView textView = (TextView) findViewById(R.id.tv_title_public);
        textView.setText(getString(R.string.setting_video));
        
        m_lvSetting = (ListView) findViewById(R.id.lv_setting_system);
        
        dismissView(R.id.btn_menu);
        
        // The list order sets the positions handled in mItemClickListener, so adding or reordering
        // rows needs a matching case there.
        m_listStructXmlParam = new ArrayList<StructEditItem>();
        m_listStructXmlParam.add(new StructEditItem(getString(R.string.set_video_channel), null, 7));
        m_listStructXmlParam.add(new StructEditItem(getString(R.string.set_channel_mode), null, 7));
        
        m_simpleTextAdapter = new MaSimpleEditAdapter(this, m_listStructXmlParam);
        m_lvSetting.setAdapter(m_simpleTextAdapter);
        m_lvSetting.setOnItemClickListener(mItemClickListener);
        
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
        
        // m_context and m_strDid are set after the listeners are attached; this still works
        // because taps are only delivered after onCreate returns.
        m_context = this;
        
        Intent intent = getIntent();
        // Version type 1 takes the device id from the IT_DID extra; any other type uses the
        // logged-in device id.
        if (MaApplication.getVersionType() == 1)
        	m_strDid = intent.getStringExtra("IT_DID");
        else
        	m_strDid = MaApplication.getLoginDid();
	}
	
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			intent.putExtra("IT_DID", m_strDid);
			// Positions other than 0 and 1 build the intent but start nothing.
			switch (position) {
			case 0:
				intent.setClass(SettingVideoActivity.this.m_context, SettingVideoChannelActivity.class);
				SettingVideoActivity.this.startActivity(intent);
				// The forward slide animation mirrors the reverse slide used by the back button.
				SettingVideoActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				break;
			case 1:
				intent.setClass(SettingVideoActivity.this.m_context, SettingChModeActivity.class);
				SettingVideoActivity.this.startActivity(intent);
				SettingVideoActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				break;
			}
		}
	};

}
