/*
 * Menu screen with two fixed entries, zone settings and zone relation. Tapping position 0 opens
 * SettingZoneAreaActivity and position 1 opens SettingZoneGroupActivity, each with a slide-in
 * transition. Back clears the network handler and closes the screen.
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
import java.util.List;

public class SettingZoneActivity extends MaBaseActivity {

	private List<StructEditItem> m_listStructXmlParam;
	private ListView m_lvSettingCenter;
	MaSimpleEditAdapter m_simpleTextAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_module_list_para);

		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		tvTitle.setText(getString(R.string.setting_zone));

		m_lvSettingCenter = (ListView) findViewById(R.id.lv_setting_system);

		m_listStructXmlParam = new ArrayList<StructEditItem>();
		// The order of these entries fixes the positions matched in the click switch below, so an
		// added entry needs a matching case.
		m_listStructXmlParam.add(new StructEditItem(getString(R.string.setting_zone), null, 7));
		m_listStructXmlParam.add(new StructEditItem(getString(R.string.relation_zone), null, 7));
		m_simpleTextAdapter = new MaSimpleEditAdapter(this, m_listStructXmlParam);
		m_lvSettingCenter.setAdapter (m_simpleTextAdapter);

		m_lvSettingCenter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				Intent intent = new Intent ();
				// Positions other than 0 and 1 do nothing.
				switch (position)
				{
					case 0:
					{
						intent.setClass(SettingZoneActivity.this, SettingZoneAreaActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
					}
					break;

					case 1:
					{
						intent.setClass(SettingZoneActivity.this, SettingZoneGroupActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
					}
					break;
				}
			}
		});

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the handler registered with the network manager and sets the flag before
				// finishing.
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				finish();
				// The exit slide runs opposite to the entry slide used when opening the
				// subscreens.
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
	}

}
