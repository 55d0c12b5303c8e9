/*
 * Lists the alarm event kinds from the AlarmEvent string array and opens a detail screen for the
 * one tapped. onCreate builds the rows from that array, skipping its first entry, and hands them
 * to the adapter. Tapping a row of type 9, which every row built here is, starts
 * SettingSingleAlarmInfoActivity with the row's title and its list position. The back button
 * registers a null network handler before finishing with a slide-out.
 */
package com.miledor;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.miledor.adapter.MaSimpleEditAdapter;
import com.miledor.struct.StructEditItem;
import com.seldeto.manage.NetManageAll;
import com.belmemex.MaBaseActivity;
import com.belmemex.R;

import java.util.ArrayList;
import java.util.List;

public class SettingAlarmInfoActivity extends MaBaseActivity
{
    private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
    
    private ListView m_lvAlarmEvents;
    
    private List<StructEditItem> m_listEvent;
    
    private Button m_btnSave;
    
    private String[] m_alarmEvents;
    
    private MaSimpleEditAdapter m_simpleTextAdapter;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_module_list_para);
        TextView tvTitle = (TextView)findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.alarm_system));
        
        m_lvAlarmEvents = (ListView)findViewById(R.id.lv_setting_system);
        m_listEvent = new ArrayList<StructEditItem>();
        // The adapter is given the same list object that is filled further down, before any rows
        // exist.
        m_simpleTextAdapter = new MaSimpleEditAdapter(this, m_listEvent);
        m_lvAlarmEvents.setAdapter(m_simpleTextAdapter);
        m_lvAlarmEvents.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                if (m_listEvent.get(position).getType() == 9)
                {
                    Intent intent = new Intent();
                    intent.putExtra("TITLE", m_listEvent.get(position).getTitle());
                    // POSITION is the list index, which is one less than the AlarmEvent index
                    // because entry 0 is skipped: tapping the first row sends 0 for
                    // m_alarmEvents[1].
                    intent.putExtra("POSITION", position);
                    intent.setClass(SettingAlarmInfoActivity.this, SettingSingleAlarmInfoActivity.class);
                    startActivity(intent);
                }
            }
        });
        
        // 设置事件
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // 关闭网络请求监听
                NetManageAll.getSingleton().registerHandler(null);
                m_bIsActivityFinished = true;
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });
        
        m_btnSave = (Button)findViewById(R.id.btn_save);
        // The save button is hidden, because nothing on this screen is edited or saved.
        m_btnSave.setVisibility(View.INVISIBLE);
        
        m_alarmEvents = getResources().getStringArray(R.array.AlarmEvent);
        // Starting at 1 leaves out the array's first entry; an array with one entry or none gives
        // an empty list.
        for (int i = 1; i < m_alarmEvents.length; i++)
        {
            StructEditItem item = new StructEditItem(m_alarmEvents[i], "", 9);
            m_listEvent.add(item);
        }
        
        // 刷新Adapter
        m_simpleTextAdapter.updateData(m_listEvent);
        m_simpleTextAdapter.notifyDataSetChanged();
    }
}
