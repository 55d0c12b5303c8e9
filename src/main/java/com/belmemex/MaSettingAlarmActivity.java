/*
 * Shows the alarm settings menu as a list and opens a sub-screen for the tapped row. onCreate
 * builds the rows, binds them to the list through MaSimpleEditAdapter, and wires the row and
 * back-button listeners. The row position picks the next activity, so the order in which rows are
 * added must match the switch cases in the click listener.
 */
package com.belmemex;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.miledor.adapter.MaSimpleEditAdapter;
import com.miledor.struct.StructEditItem;
import com.seldeto.manage.NetManageAll;
import com.tech.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class MaSettingAlarmActivity extends MaBaseActivity {
    private final String TAG = "SmartMonitor_" + getClass().getSimpleName();

    private ListView m_lvSettingCenter;
    private List<StructEditItem> m_listStructXmlParam;
    private MaSimpleEditAdapter m_simpleTextAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d("onCreate()");
        setContentView(R.layout.activity_module_list_para);
        setBaseTitle(R.string.setting_alarm);
        m_lvSettingCenter = (ListView) findViewById(R.id.lv_setting_system);

        m_listStructXmlParam = new ArrayList<>();
        // The alarm sound row is added first, so it is reached at position 0. The 7 is the item
        // type passed to StructEditItem, and both rows use it.
        m_listStructXmlParam.add(new StructEditItem(getString(R.string.alarm_sound_name), null, 7));
        // 根据版本信息来判断
        if(NetManageAll.getSingleton().getDevType() == 0 && MaApplication.getVersionType() == 2) {
            m_listStructXmlParam.add(new StructEditItem(getString(R.string.alarm_type_settings), null, 7));
        }

        m_simpleTextAdapter = new MaSimpleEditAdapter(this, m_listStructXmlParam);
        m_lvSettingCenter.setAdapter(m_simpleTextAdapter);
        m_lvSettingCenter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Positions map to rows by insertion order: 0 opens the sound screen and 1 opens
                // the per-event settings screen. Any other position does nothing.
                switch (position) {
                    case 0:
                        intent.setClass(MaSettingAlarmActivity.this, MaSettingAlarmSoundActivity.class);
                        MaSettingAlarmActivity.this.startActivity(intent);
                        // This slide pair is used for forward navigation, and the back button uses
                        // the mirrored pair.
                        MaSettingAlarmActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                        break;
                    case 1:
                        intent.setClass(MaSettingAlarmActivity.this, MaSettingAlarmEventActivity.class);
                        MaSettingAlarmActivity.this.startActivity(intent);
                        MaSettingAlarmActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                        break;
                    default:
                        break;
                }
            }
        });

        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Before finishing, the handler registered with the shared NetManageAll singleton
                // is cleared by passing null, and the base class flag m_bIsActivityFinished is
                // set.
                NetManageAll.getSingleton().registerHandler(null);
                m_bIsActivityFinished = true;
                MaSettingAlarmActivity.this.finish();
                MaSettingAlarmActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });
    }

}
