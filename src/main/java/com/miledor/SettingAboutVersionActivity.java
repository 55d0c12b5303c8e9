/*
 * Fetches the device's version details over the network when the screen opens and shows them as a
 * read-only list of name and value rows. onCreate picks the device id, sends the GetVersion
 * request with m_handler as its reply target and starts the loading animation. m_handler stops the
 * animation. On a successful reply it refills m_listStructXmlParam, which the adapter already
 * wraps, and refreshes the list. A timeout stops the animation and shows a toast. The back button
 * registers a null handler and sets the finished flag that makes m_handler ignore later replies.
 */
package com.miledor;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.database.MsgDefined;
import com.miledor.adapter.AdapterXmlParam;
import com.miledor.adapter.MaSimpleEditAdapter;
import com.miledor.struct.StructXmlParam;
import com.seldeto.manage.NetManageAll;
import com.belmemex.MaApplication;
import com.belmemex.MaBaseActivity;
import com.belmemex.R;
import com.tech.struct.StructDocument;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingAboutVersionActivity extends MaBaseActivity
{
    private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
    
    /**
     * The same label is used as the request label and to recognise the matching reply.
     */
    private static String m_strThirdLabelGet = "GetVersion";
    private String m_strDid;
    
    private ListView m_lvAboutVersion;
    
    /**
     * Tag-to-value map parsed from the latest GetVersion reply.
     */
    private HashMap<String, String> m_mapLabel;
    
    private boolean m_bIsDestroy = false;
    
    private AdapterXmlParam m_adapterSetting;
    
    private List<StructXmlParam> m_listStructXmlParam;
    
    // 加载数据
    private ImageView m_ivLoadingView;
    
    private AnimationDrawable m_animLoad;
    
    MaSimpleEditAdapter m_simpleTextAdapter;
    
    private Context m_context;
    
    /**
     * Display names, index-aligned with m_arrayLabel: the name at index i titles the value found
     * under label i, so this array must be at least as long as the label array.
     */
    private String[] m_arrayOption;
    
    private String[] m_arrayLabel = null;
    
    /**
     * Passed to the request as an empty map; nothing here adds entries to it.
     */
    private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        m_context = this;
        // 获取当前登录did
        if (MaApplication.getVersionType() == 1)
        {
            Intent intent = getIntent();
            m_strDid = intent.getStringExtra("IT_DID");
        }
        else
        {
            m_strDid = MaApplication.getLoginDid();
        }
        setContentView(R.layout.activity_module_list_para);
        TextView tvTitle = (TextView)findViewById(R.id.tv_title);
        // 设置主标题
        tvTitle.setText(getString(R.string.all_know));
        
        m_ivLoadingView = (ImageView)findViewById(R.id.loading_icon);
        m_ivLoadingView.setBackgroundResource(R.drawable.loading_anim);
        m_animLoad = (AnimationDrawable)m_ivLoadingView.getBackground();
        m_arrayOption = getResources().getStringArray(R.array.GetVersionOption);
        m_arrayLabel = getResources().getStringArray(R.array.GetVersionLabel);
        m_listStructXmlParam = new ArrayList<StructXmlParam>();
        m_lvAboutVersion = (ListView)findViewById(R.id.lv_setting_system);
        // The adapter wraps the same list that the handler refills, so notifyDataSetChanged is
        // enough to show the new rows.
        m_adapterSetting = new AdapterXmlParam(this, m_listStructXmlParam);
        m_adapterSetting.setContentEditMode(false);
        m_adapterSetting.setTextDisplayFull(true);
        m_lvAboutVersion.setAdapter(m_adapterSetting);
        
        findViewById(R.id.btn_save).setVisibility(View.INVISIBLE);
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
        // The request is sent only after the list and the loading view exist, because the handler
        // touches both.
        NetManageAll.getSingleton()
            .ReqSimpleSet(m_handler, m_strDid, "Client", m_strThirdLabelGet, m_editMapLabel, R.array.GetVersionLabel);
        changeState(1);
    }
    
    /**
     * Created as a field initialiser, so it already exists when onCreate passes it to the request.
     */
    private Handler m_handler = new Handler(new Handler.Callback()
    {
        @SuppressWarnings("static-access")
        @Override
        public boolean handleMessage(Message msg)
        {
            Log.d(TAG, "m_handler 0x" + Integer.toHexString(msg.what));
            StructDocument structDocument = null;
            if (m_bIsActivityFinished == true)
            {
                return false;
            }
            switch (msg.what)
            {
                // 收到XML数据
                case MsgDefined.CMD_XML:{
                    changeState(0);
                    structDocument = (StructDocument)msg.obj;
                    // A reply for another label still stops the loading animation but changes
                    // nothing else.
                    if (structDocument.getLabel() != null && structDocument.getLabel().equals(m_strThirdLabelGet))
                    {
                        m_mapLabel = XmlDevice.parseThird(structDocument.getDocument());
                        // Only an Err result of "00" rebuilds the list; any other result, or no
                        // result, leaves the old rows in place.
                        if (XmlDevice.getLabelResult(m_mapLabel.get("Err")) != null && XmlDevice.getLabelResult(m_mapLabel.get("Err")).equals("00"))
                        {
                            // 更新界面
                            m_listStructXmlParam.clear();
                            for (int i = 0; i < m_arrayLabel.length; i++)
                            {
                                // Labels that are missing from the reply or mapped to null are
                                // skipped, so rows are not index-aligned with the labels. If only
                                // labels 0 and 2 are present, the list has two rows titled with
                                // options 0 and 2.
                                if (m_mapLabel.containsKey(m_arrayLabel[i]) && m_mapLabel.get(m_arrayLabel[i]) != null)
                                {
                                    StructXmlParam xmlParam = new StructXmlParam();
                                    xmlParam.setXmlVal(m_mapLabel.get(m_arrayLabel[i]));
                                    xmlParam.setXmlOptionName(m_arrayOption[i]);
                                    m_listStructXmlParam.add(xmlParam);
                                }
                            }
                            m_adapterSetting.notifyDataSetChanged();
                        }
                    }
                }
                    break;
                // 网络超时
                case MsgDefined.CMD_TIME_OUT:
                    changeState(0);
                    Toast.makeText(SettingAboutVersionActivity.this, getString(R.string.all_network_timeout), Toast.LENGTH_SHORT)
                        .show();
                    break;
                default:
                    break;
            }
            return false;
        }
    });
    
    /**
     * State 0 stops and hides the loading animation, and state 1 shows and starts it; any other
     * value does nothing.
     */
    private void changeState(int state)
    {
        switch (state)
        {
            case 0:
                m_animLoad.stop();
                m_ivLoadingView.setVisibility(View.INVISIBLE);
                break;
            case 1:
                m_ivLoadingView.setVisibility(View.VISIBLE);
                m_animLoad.start();
                break;
            
            default:
                break;
        }
    }
}
