/*
 * Lists the SSIDs from the phone's most recent Wi-Fi scan and returns the one the user taps to the
 * calling activity. onCreate splits the caller's PARA extra once, and its first part is echoed
 * back when an SSID is chosen. onResume and the refresh button both run updateWifiList, which
 * reads the scan results and hands the SSIDs to updateAdapter. updateAdapter rebuilds the shared
 * item list and replaces the adapter and click listener on each call, so the click handler reads
 * the list built by the latest refresh. The back button finishes with RESULT_CANCELED and an empty
 * intent.
 */
package com.miledor;

import android.app.Activity;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.miledor.adapter.MaSimpleEditAdapter;
import com.miledor.struct.StructEditItem;
import com.belmemex.MaBaseActivity;
import com.belmemex.R;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.List;

public class MaSearchWifiSsidActivity extends MaBaseActivity
{
    private String m_tile;
    /**
     * Holds the caller's PARA split on '|' in exactly two slots; it stays null when no PARA extra
     * was passed.
     */
    private String[] m_arrayPara;
    private WifiManager m_WifiManager;
    private List<ScanResult> m_localList;
    
    private List<StructEditItem> m_listStructXmlParam;
    private MaSimpleEditAdapter m_simpleTextAdapter;
    private ListView m_lvSimpleList;
    private String[] m_ssidArray;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_module_list_para);
        
        TextView tvTitle = (TextView)findViewById(R.id.tv_title);
        m_lvSimpleList = (ListView)findViewById(R.id.lv_setting_system);
        Intent intent = getIntent();
        // 取得标题
        
        tvTitle.setText(getString(R.string.all_wifi_list));
        
        // 获取参数
        String strPara = intent.getStringExtra("PARA");
        if(null != strPara)
        {
            m_arrayPara = new String[2];
            String[] arrayPara = strPara.split("\\|");
            // A single part, such as "Ssid" or "Ssid|" (split drops trailing empty strings),
            // leaves the second slot as an empty string; with more than two parts only the first
            // two are kept.
            if (arrayPara.length == 1)
            {
                m_arrayPara[0] = arrayPara[0];
                m_arrayPara[1] = "";
            }
            else
            {
                m_arrayPara[0] = arrayPara[0];
                m_arrayPara[1] = arrayPara[1];
            }
        }
        
        // 初始化数据
        m_listStructXmlParam= new ArrayList<StructEditItem>();
        
        // The layout's save button is reused here as the refresh button.
        Button btnRefresh = (Button)findViewById(R.id.btn_save);
        btnRefresh.setText(getString(R.string.all_refresh));
        btnRefresh.setVisibility(View.VISIBLE);
        btnRefresh.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                updateWifiList();
            }
        });
        
        // 设置事件
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent();
                setResult(Activity.RESULT_CANCELED, intent);
                finish();
            }
        });
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        updateWifiList();
    }
    
    private void updateWifiList()
    {
        m_WifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        // Wi-Fi is switched on when it is off, and the same call then reads the scan results
        // without waiting.
        if (!m_WifiManager.isWifiEnabled())
        {
            m_WifiManager.setWifiEnabled(true);
        }
        // getScanResults returns the results of the last scan the system ran; nothing here starts
        // a new scan, so the list can be empty right after Wi-Fi is switched on.
        m_localList = m_WifiManager.getScanResults();

        int localCount = m_localList.size();

        if (localCount > 0)
        {
            m_ssidArray = new String[localCount];
            // SSIDs are copied in scan order, and repeated SSIDs are kept as separate rows.
            for (int index = 0; index < localCount; index++)
            {
                ScanResult result = m_localList.get(index);
                m_ssidArray[index] = result.SSID;
            }
            updateAdapter(m_ssidArray);
        }
        else
        {
            UiUtil.showToastTips(R.string.all_ctrl_fail);
            // 列表尚未创建时无需清空
            if (m_simpleTextAdapter != null)
            {
                m_simpleTextAdapter.clearData();
            }
        }
    }
    
    /**
     * 更新界面
     * @param arrayPara
     */
    private void updateAdapter(String[] arrayPara)
    {
        // 设置数据
        m_listStructXmlParam.clear();
        StructEditItem item;
        for (int i = 0; i < arrayPara.length; i++)
        {
            item = new StructEditItem(arrayPara[i], "",8);
            m_listStructXmlParam.add(item);
        }
        
        // A new adapter and a new click listener are set on each refresh, replacing the earlier
        // ones.
        m_simpleTextAdapter = new MaSimpleEditAdapter(MaSearchWifiSsidActivity.this, m_listStructXmlParam);
        m_lvSimpleList.setAdapter(m_simpleTextAdapter);
        m_lvSimpleList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Intent intent = new Intent();
                // PARA_SAVE carries the SSID prefixed with its length, so tapping "Home" gives
                // "STR,4|Home". PARA gives the caller's first part plus "|Home", and the result is
                // sent as RESULT_OK.
                intent.putExtra("PARA_SAVE", "STR," + (m_listStructXmlParam.get(position).getTitle()).length() 
                        + "|" + m_listStructXmlParam.get(position).getTitle());
                intent.putExtra("PARA", m_arrayPara[0] + "|" + m_listStructXmlParam.get(position).getTitle());
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

}
