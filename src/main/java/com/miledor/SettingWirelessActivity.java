/*
 * Shows a one-row list for wireless settings. Tapping that row opens
 * SettingWirelessDeviceStatusActivity with a slide animation. The back button detaches the network
 * handler and closes the screen.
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

public class SettingWirelessActivity extends MaBaseActivity
{

    /**
     * Holds the single device-status row; item positions in the listener below index into this
     * list.
     */
    private List<StructEditItem> m_listStructXmlParam;
    private ListView m_lvSettingCenter;
    private MaSimpleEditAdapter m_simpleTextAdapter;
    /** 页面初始化 */
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

    
        setContentView(R.layout.activity_module_list_para);
        
        TextView tvTitle = (TextView)findViewById(R.id.tv_title);
        tvTitle.setText(getString(R.string.setting_wireless));
        
        m_lvSettingCenter = (ListView) findViewById(R.id.lv_setting_system);
        
        m_listStructXmlParam = new ArrayList<StructEditItem>();
        
        // The row is built from the wireless-device-status title with a null second value and type
        // 7, which MaSimpleEditAdapter uses when drawing the row.
        StructEditItem structSetting = new StructEditItem(getString(R.string.wireless_device_status), null, 7);
        m_listStructXmlParam.add(structSetting);
        
        m_simpleTextAdapter = new MaSimpleEditAdapter(this, m_listStructXmlParam);
        m_lvSettingCenter.setAdapter(m_simpleTextAdapter);

        m_lvSettingCenter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) 
            {
                Intent intent = new Intent();
                // Only position 0 starts an activity; a tap on any other position builds the
                // Intent and leaves it unused.
                if(position == 0)
                {   
                    intent.setClass(SettingWirelessActivity.this, SettingWirelessDeviceStatusActivity.class);
                    SettingWirelessActivity.this.startActivity(intent);
                    SettingWirelessActivity.this.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                }
            }
        });
        
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Clears the network manager's registered handler before finishing, the same as
                // other setting screens do, and marks the activity as finished for the base class.
                NetManageAll.getSingleton().registerHandler(null);
                m_bIsActivityFinished = true;
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });
    }
}
