/*
 * Shows a fixed menu of five settings entries and opens the screen for whichever entry is tapped.
 * Rows and target screens are linked only by position: row i is looked up in m_hmGoToClass under
 * the key String.valueOf(i).
 */
package com.miledor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.miledor.adapter.MaSimpleEditAdapter;
import com.miledor.struct.StructEditItem;
import com.seldeto.manage.NetManageAll;
import com.belmemex.MaBaseActivity;
import com.belmemex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingSubFunctionActivity extends MaBaseActivity {

	private ListView m_lvSettingCenter;
	MaSimpleEditAdapter m_simpleTextAdapter;
	private List<StructEditItem> m_listStructXmlParam;
	/**
	 * Maps a row position, written as a decimal string, to the activity it opens. Keys "0" to "4"
	 * match the five rows added in onCreate, in order.
	 */
	private HashMap<String, Class<?>> m_hmGoToClass = new HashMap<String, Class<?>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module_list_para);
		((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.setting_sub_function));
		m_lvSettingCenter = (ListView) findViewById(R.id.lv_setting_system);
		m_listStructXmlParam = new ArrayList<StructEditItem>();

		// Rows are added in the same order as the keys put into m_hmGoToClass below. Adding,
		// removing or reordering a row needs the matching key change there.
		m_listStructXmlParam.add(new StructEditItem(getString(R.string.setting_time), null, 13));
		m_listStructXmlParam.add(new StructEditItem(getString(R.string.setting_pwd), null, 13));
		m_listStructXmlParam.add(new StructEditItem(getString(R.string.setting_default), null, 13));

		m_listStructXmlParam.add(new StructEditItem(getString(R.string.setting_test), null, 13));
		m_listStructXmlParam.add(new StructEditItem(getString(R.string.all_know), null, 13));
		
		m_hmGoToClass.put(String.valueOf(0), SettingTimeActivity.class);
		m_hmGoToClass.put(String.valueOf(1), SettingPasswordActivity.class);
		m_hmGoToClass.put(String.valueOf(2), SettingDefaultFactoryActivity.class);
		m_hmGoToClass.put(String.valueOf(3), SettingTestFunctionActivity.class);
		m_hmGoToClass.put(String.valueOf(4), SettingAboutVersionActivity.class);
		
		
		m_simpleTextAdapter = new MaSimpleEditAdapter(this, m_listStructXmlParam);
		m_lvSettingCenter.setAdapter(m_simpleTextAdapter);
		m_lvSettingCenter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// For example, a tap on position 2 looks up key "2" and starts
				// SettingDefaultFactoryActivity.
				intent.setClass(SettingSubFunctionActivity.this, m_hmGoToClass.get(String.valueOf(position)));
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		});
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the registered network handler and marks the activity finished before
				// closing with the back slide animation.
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
	}

}
