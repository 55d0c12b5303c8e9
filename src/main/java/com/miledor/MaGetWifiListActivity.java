/*
 * Fetches the Wi-Fi networks a device reports, page by page, and returns the one the user taps to
 * the caller. reqWifiList sends a Client/GetWiFiList request at offset 0 through NetManageAll,
 * with m_mHandler as the callback. Each CMD_XML reply goes to processGetWifiList, which appends
 * entries that have an SSID to both m_stMuxList and the adapter list and requests the next offset
 * until offset plus page size reaches the total. A tap reads the same position from m_stMuxList
 * and returns its Ssid and AuthMode with RESULT_OK. The refresh button starts again from offset 0.
 */
package com.miledor;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.database.MsgDefined;
import com.miledor.adapter.AdapterXmlParam;
import com.miledor.struct.StructXmlParam;
import com.android.LoadingDialog;
import com.seldeto.manage.NetManageAll;
import com.belmemex.MaApplication;
import com.belmemex.MaBaseActivity;
import com.belmemex.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMutilList;
import com.tech.struct.StructMuxList;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * wifi列表
 * */
public class MaGetWifiListActivity extends MaBaseActivity
{
	private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();
	
	/**
	 * Device id for every request: the "IT_DID" extra under version type 1, otherwise the
	 * logged-in device.
	 */
	private String m_strDid = null;
    private ListView m_lvSimpleList = null;
    private List<StructXmlParam> m_listStructXmlParam = null;
    private AdapterXmlParam m_adapterXmlParam = null;

    // 数据
    private LoadingDialog m_dialogWait = null;
    private static String m_strSecondLabel = "Client";
    private static String m_strThirdLabelGet = "GetWiFiList";
    /**
     * Reused for every page request; the offset uses the same "S32,min,max|value" descriptor form
     * that MaEditParaActivity parses.
     */
    private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();
    /**
     * Holds the raw entry maps in the same order as the adapter rows, so a row position indexes it
     * directly.
     */
    private StructMuxList m_stMuxList = new StructMuxList();
    /**
     * Counts follow-up page requests since the last page that started at offset 0.
     */
    private int m_s32ReqCnt = 0;
    
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		
		if(MaApplication.getVersionType() == 1)
		{
			m_strDid = this.getIntent().getStringExtra("IT_DID");
		}
		else
		{
			m_strDid = MaApplication.getLoginDid();
		}
		setContentView(R.layout.activity_module_list_para);
		
		TextView tvPublicTitle = (TextView)findViewById(R.id.tv_title_public);
		
		m_lvSimpleList = (ListView)findViewById(R.id.lv_setting_system);
		
		tvPublicTitle.setText(this.getString(R.string.all_wifi_list));
		
		Button btnMenu = (Button)findViewById(R.id.btn_menu);
		btnMenu.setText(this.getString(R.string.all_refresh));
		btnMenu.setVisibility(View.VISIBLE);
		btnMenu.setBackgroundDrawable(null);
		btnMenu.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v)
			{
				reqWifiList();
			}});
		
		//返回
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent = new Intent();
				MaGetWifiListActivity.this.setResult(RESULT_CANCELED,intent);
				MaGetWifiListActivity.this.finish();
			}
		});

        m_listStructXmlParam = new ArrayList<StructXmlParam>();
        m_adapterXmlParam = new AdapterXmlParam(this, m_listStructXmlParam);
        m_lvSimpleList.setAdapter(m_adapterXmlParam);
        m_lvSimpleList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id)
			{
				Intent intent = new Intent();
				// Correct only because processGetWifiList adds to this list and to the adapter
				// list together, skipping the same entries.
				HashMap<String, String> hashMap = (HashMap<String, String>) m_stMuxList.getLabelData().get(position);
				if(hashMap.containsKey("Ssid"))
				{
					// The plain SSID is returned under both keys, not as a "header|value"
					// descriptor.
					intent.putExtra(MaEditParaActivity.ACTION_SAVE, hashMap.get("Ssid"));
					intent.putExtra(MaEditParaActivity.ACTION_EDIT, hashMap.get("Ssid"));
				}
				if(hashMap.containsKey("AuthMode"))
				{
					intent.putExtra("AUTH_MODE", hashMap.get("AuthMode"));
				}
				
                MaGetWifiListActivity.this.setResult(RESULT_OK, intent);
                MaGetWifiListActivity.this.finish();
			}
        });

    	m_dialogWait = new LoadingDialog(this);
        m_dialogWait.setText(getString(R.string.all_please_wait));
        
        reqWifiList();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}
	
	private void reqWifiList()
	{
		m_editMapLabel.clear();
		// Always starts at offset 0; the reply for that page clears earlier results.
		m_editMapLabel.put("Offset", "S32,0,65535|" + "0");
		
		NetManageAll.getSingleton().ReqSimpleSet(this.m_mHandler, m_strDid, m_strSecondLabel, m_strThirdLabelGet, m_editMapLabel, new String[]{"Offset"});
		
		
		// The wait dialog is shown after the request is sent and is dismissed on the last page, on
		// a parse failure or on a timeout.
		if (m_dialogWait != null && !m_dialogWait.isShowing())
        {
			m_dialogWait.show();
        }
	}

    private void processGetWifiList(StructDocument stResultVal)
    {
    	StructMutilList stSimpleList = XmlDevice.parseMultilList(stResultVal.getDocument(), m_strSecondLabel, m_strThirdLabelGet);
    	// A reply that does not parse closes the dialog and keeps whatever rows are already
    	// listed.
    	if (stSimpleList == null)
    	{
    		if(m_dialogWait != null && m_dialogWait.isShowing())
            {
            	m_dialogWait.dismiss();
            }
    		return ;
    	}

        // A page at offset 0 means a fresh listing, so earlier entries are dropped and a refresh
        // does not duplicate rows.
        if (stSimpleList.getOffset() == 0)
        {
        	m_s32ReqCnt = 0;
            m_stMuxList.getLabelData().clear();
            m_listStructXmlParam.clear();
            m_adapterXmlParam.notifyDataSetChanged();
        }
        
        for (int i = 0; i < stSimpleList.getList().size(); i++)
        {
			HashMap<String, String> stMapLabelVal = (HashMap<String, String>)stSimpleList.getList().get(i);
			
			// Entries without an SSID are neither shown nor kept in m_stMuxList, so rows and
			// m_stMuxList stay aligned.
			if(!stMapLabelVal.containsKey("Ssid") || stMapLabelVal.get("Ssid") == null)
			{
				continue;
			}
			m_stMuxList.getLabelData().add(stSimpleList.getList().get(i));
            StructXmlParam stXmlParam = new StructXmlParam();
			stXmlParam.setType(32);
			stXmlParam.setMapLabel(stMapLabelVal);
			m_listStructXmlParam.add(stXmlParam);
        }

        m_stMuxList.setTotal(stSimpleList.getTotal());
        m_stMuxList.setOffset(stSimpleList.getOffset());

        // 未取完则从当前位置继续请求下一页
        int s32CurNum = stSimpleList.getList().size() + stSimpleList.getOffset();
        // Example: total 25 and a first page of 10 at offset 0 request the next page at offset 10.
        // The dialog stays up until the last page or a timeout.
        if (s32CurNum < stSimpleList.getTotal())
        {
            m_s32ReqCnt++;
            m_editMapLabel.clear();
            m_editMapLabel.put("Offset", "S32,0,65535|" + s32CurNum);
            NetManageAll.getSingleton().ReqSimpleSet(this.m_mHandler, m_strDid, m_strSecondLabel, m_strThirdLabelGet, m_editMapLabel, new String[]{"Offset"});
        }
        else
        {
        	if(m_dialogWait != null && m_dialogWait.isShowing())
            {
            	m_dialogWait.dismiss();
            }
            
            // The adapter gets the full list only after the last page has arrived.
            m_adapterXmlParam.updateData(m_listStructXmlParam);
            m_adapterXmlParam.notifyDataSetChanged();
        }
    }
    
    private Handler m_mHandler = new Handler(new Handler.Callback()
    {
        public boolean handleMessage(Message msg)
        {
            Log.d(TAG, "mHandler " + "0x" + Integer.toHexString(msg.what));

            // Replies that arrive after the screen has finished are ignored.
            if (m_bIsActivityFinished)
            {
                return false;
            }

            switch (msg.what)
            {
			case MsgDefined.CMD_TIME_OUT:		// 网络超时
				if(m_dialogWait != null && m_dialogWait.isShowing())
				{
					m_dialogWait.dismiss();
				}
				// After a timeout the rows already collected stay in the lists, and no further
				// page is requested.
				Toast.makeText(m_context, getString(R.string.all_network_timeout), Toast.LENGTH_SHORT).show();
				break;
				
			case MsgDefined.CMD_XML:		// 请求应答
				{
					StructDocument stResultVal = (StructDocument) msg.obj;
					if (stResultVal.getLabel() == null)
					{
						return false;
					}
					Log.d(TAG, "stDocument.getLabel() = " + stResultVal.getLabel());
					// Replies for any other label are logged and dropped.
					if (stResultVal.getLabel().equals(m_strThirdLabelGet))
					{
						processGetWifiList(stResultVal);
					}
				}
				break;
			
            default:
            {
                Log.e(TAG, "CMD = " + msg.what);
            }
            }

            return false;
        }
    });
}
