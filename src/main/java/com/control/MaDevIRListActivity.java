/*
 * Lists the remote-control devices known to SmartDeviceManage, grouped by type, and passes the one
 * the user picks to MaDevRemoteSecletTypeActivity. The list is built once in onCreate: the
 * manager's remote device list is classified before it is handed to AdapterSmartDevice. Item taps
 * resolve the row through the adapter's getDev.
 */
package com.control;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.AdapterSmartDevice;
import com.seldeto.manage.NetManageAll;
import com.seldeto.manage.SmartDeviceManage;
import com.belmemex.MaBaseActivity;
import com.belmemex.R;
import com.tech.struct.StructDevice;
import com.tech.struct.StructDeviceClassify;
import com.tech.util.ViewUtil;

import java.util.List;

/* 遥控器列表放置  */
public class MaDevIRListActivity extends MaBaseActivity
{
    private List<StructDeviceClassify> mDevList;
    private Context m_context;
    private ListView m_listView;
    private AdapterSmartDevice m_adapterSmartDevice;

    /**
     * Rows for which getDev returns null are ignored. A device row opens the type selection screen
     * with its device and area numbers. This list then finishes, so going back from that screen
     * does not return here.
     */
    AdapterView.OnItemClickListener m_itemListener = new AdapterView.OnItemClickListener()
    {  
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {           
            if(m_adapterSmartDevice != null)
            {
                StructDevice dev = m_adapterSmartDevice.getDev(position);
                if(dev != null)
                {
                    Intent intent = new Intent();
                    intent.setClass(m_context, MaDevRemoteSecletTypeActivity.class);
                    intent.putExtra("DEVICE_NUMBER", dev.getDevNo());
                    intent.putExtra("AREA_NUMBER", dev.getAreaNo());
                    startActivity(intent);
                    finish();
                }
            }
        
        }      
    };
    
    View.OnClickListener m_listener = new View.OnClickListener()
    {
        
        @Override
        public void onClick(View v)
        {
            switch(v.getId())
            {
            case R.id.btn_back:
                // Passes null to registerHandler and marks the activity finished before it closes
                // with the slide-out animation.
                NetManageAll.getSingleton().registerHandler(null);
                m_bIsActivityFinished = true;
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                break;

            default:
                break;
            }
            
        }
    };
    
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        m_context = this;
        setContentView(R.layout.activity_type_list_with_add);
        
        TextView textView = (TextView)findViewById(R.id.tv_title);
        textView.setText(getString(R.string.device_sel_ir_repeater));
        
        m_listView = (ListView)findViewById(R.id.listview);
        List<StructDevice> list = SmartDeviceManage.getSingleton().getRemoteDeviceList();
        mDevList = SmartDeviceManage.getSingleton().classifyDeviceByType(list);

        m_adapterSmartDevice = new AdapterSmartDevice(m_context, mDevList);
        m_listView.setAdapter(m_adapterSmartDevice);
        m_listView.setOnItemClickListener(m_itemListener);

        ViewUtil.setViewListener(this, R.id.btn_back, m_listener);
        // The shared layout includes an add button, which this screen hides. It still has the
        // listener attached, but its id falls to the default case, so a press would do nothing.
        Button button = (Button)ViewUtil.setViewListener(this, R.id.btn_add, m_listener);
        button.setVisibility(View.INVISIBLE);
    }
}
