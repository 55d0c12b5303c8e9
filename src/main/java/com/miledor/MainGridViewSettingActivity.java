/*
 * Shows a grid of settings entries and opens the settings screen that matches the tapped cell,
 * sliding it in from the right. The back button and the back key close this screen with the
 * reverse slide. Cells map to screens through m_hmGoToClass, which is keyed by the cell position
 * as a string. The grid adapter's cell order must therefore match the keys 0 to 8 that are filled
 * at the end of onCreate.
 */
package com.miledor;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.miledor.adapter.MaSettingGridViewAdapter;
import com.belmemex.MaBaseActivity;
import com.belmemex.R;

import java.util.HashMap;

public class MainGridViewSettingActivity extends MaBaseActivity
{
    /**
     * Maps the position strings "0" to "8" to the activity class that each grid cell opens.
     */
    HashMap<String, Class<?>> m_hmGoToClass;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_model_gridview);
        
        GridView gvSetting = (GridView)findViewById(R.id.gv_setting);
        gvSetting.setAdapter(new MaSettingGridViewAdapter(this));
        
        // 去掉点击背景
        gvSetting.setSelector(new ColorDrawable(0));
        gvSetting.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent intent = new Intent();
                // The position is turned into its string key: tapping cell 4 looks up "4" and
                // opens SettingZoneActivity.
                intent.setClass(MainGridViewSettingActivity.this, m_hmGoToClass.get(String.valueOf(position)));
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        });
        
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MainGridViewSettingActivity.this.finish();
                MainGridViewSettingActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });
        // The map is filled after the click listener is set, but still inside onCreate, so it
        // exists before any tap can arrive.
        m_hmGoToClass = new HashMap<String, Class<?>>();
        
        m_hmGoToClass.put(String.valueOf(0), SettingCenterNetActivity.class);
        m_hmGoToClass.put(String.valueOf(1), SettingSystemActivity.class);
        m_hmGoToClass.put(String.valueOf(2), SettingPhoneActivity.class);
        m_hmGoToClass.put(String.valueOf(3), SettingWirelessDeviceStatusActivity.class);
        m_hmGoToClass.put(String.valueOf(4), SettingZoneActivity.class);
        m_hmGoToClass.put(String.valueOf(5), SettingAlarmInfoActivity.class);
        m_hmGoToClass.put(String.valueOf(6), SettingGprsActivity.class);
        m_hmGoToClass.put(String.valueOf(7), SettingTimeDefenseActivity.class);
        m_hmGoToClass.put(String.valueOf(8), SettingSubFunctionActivity.class);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the first back-key event is acted on, so holding the key does not call finish
        // repeatedly. False is returned in every case, so no key is reported as handled.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0)
        {
            finish();
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            return false;
        }
        return false;
    }
}
