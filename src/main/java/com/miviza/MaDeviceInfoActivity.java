/*
 * Fetches the information fields of one device and shows them as a read-only name and value list.
 * onCreate picks the DID, binds AdapterXmlParam to m_listStructXmlParam, sends a P2pDevInfo
 * request and starts the loading animation. m_handler stops the animation on any XML reply or
 * timeout. On a successful P2pDevInfo reply it rebuilds the list by pairing reply values with
 * display names by array index. Once onDestroy sets m_bIsDestroy, later replies are dropped.
 */
package com.miviza;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.database.MsgDefined;
import com.miledor.adapter.AdapterXmlParam;
import com.miledor.struct.StructXmlParam;
import com.seldeto.manage.NetManageAll;
import com.belmemex.MaApplication;
import com.belmemex.MaBaseActivity;
import com.belmemex.R;
import com.tech.struct.StructDocument;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MaDeviceInfoActivity extends MaBaseActivity
{
    private Context m_context;
    /**
     * The same label names the outgoing request and matches the incoming reply in m_handler.
     */
    private static String m_thirdLabelGet;
    /**
     * Parallel arrays: m_arrayLabel[i] is the reply key and m_arrayOption[i] is its display name,
     * so both resources must keep the same length and order.
     */
    private String[] m_arrayOption, m_arrayLabel;
    private ListView m_lvAboutVersion;
    private List<StructXmlParam> m_listStructXmlParam;
    private AdapterXmlParam m_adapterSetting;
    private HashMap<String, String> m_mapLabel;
    private HashMap<String, String> m_editMapLabel;
    private String m_strDid;
    /**
     * Set in onDestroy so replies arriving after destruction are ignored by m_handler.
     */
    private boolean m_bIsDestroy = false;
    private ImageView m_ivLoading;
    private AnimationDrawable m_animLoad;
    
    static
    {
        m_thirdLabelGet = "P2pDevInfo";
    }
    
    /**
     * The map is created here, so the null check in onCreate is always passed.
     */
    public MaDeviceInfoActivity()
    {
        m_editMapLabel = new HashMap<String, String>();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // 透明状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        
        Intent intent = this.getIntent();
        // Version type 1 reads the DID from the IT_DID extra; any other version uses the login DID
        // and ignores the extra.
        if (MaApplication.getVersionType() == 1)
        {
            this.m_strDid = intent.getStringExtra("IT_DID");
        }
        else
        {
            this.m_strDid = MaApplication.getLoginDid();
        }
        
        setContentView(R.layout.activity_module_list_para);
        
        TextView tvTitle = (TextView) findViewById(R.id.tv_title_public);
        tvTitle.setText(this.getString(R.string.all_know));
        
        m_ivLoading = (ImageView)findViewById(R.id.loading_icon);
        m_ivLoading.setBackgroundResource(R.drawable.loading_anim);
        m_animLoad = (AnimationDrawable)m_ivLoading.getBackground();
        
        m_arrayOption = getResources().getStringArray(R.array.GetP2PDevInfoOption);
        m_arrayLabel = getResources().getStringArray(R.array.GetP2PDevInfoLabel);
        m_listStructXmlParam = new ArrayList<StructXmlParam>();
        
        m_lvAboutVersion = (ListView) findViewById(R.id.lv_setting_system);
        m_adapterSetting = new AdapterXmlParam(this, m_listStructXmlParam);
        // The adapter is read-only and shows full text, since this screen only displays values.
        m_adapterSetting.setContentEditMode(false);
        m_adapterSetting.setTextDisplayFull(true);
        m_lvAboutVersion.setAdapter(m_adapterSetting);
        
        View rightBtn = (View) findViewById(R.id.btn_menu);
        // The title bar's menu button is hidden because this screen has no menu action.
        rightBtn.setVisibility(View.INVISIBLE);
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                // Leaving passes null to registerHandler and marks the activity finished before
                // finishing with a slide-out animation.
                NetManageAll.getSingleton().registerHandler(null);
                m_bIsActivityFinished = true;
                MaDeviceInfoActivity.this.finish();
                overridePendingTransition(R.anim.slide_left_in,
                                          R.anim.slide_right_out);
            }
        });
        
        // The request goes out with an empty value map; R.array.GetP2PDevInfoLabel names the
        // fields to fetch, and the reply comes back labelled P2pDevInfo.
        if (m_editMapLabel != null)
        {
            m_editMapLabel.clear();
            NetManageAll.getSingleton()
                        .ReqSimpleSet(m_handler, m_strDid, "Client",
                        		m_thirdLabelGet,
                                      m_editMapLabel,
                                      R.array.GetP2PDevInfoLabel);
        }

        // The loading animation runs until a reply or a timeout reaches m_handler.
        changeState(1);

    }
    
    @Override
    protected void onDestroy()
    {
        m_bIsDestroy = true;
        super.onDestroy();
    }
    
    /**
     * The callback always returns false, so Handler's own handleMessage also runs after it.
     */
    private Handler m_handler = new Handler(new Handler.Callback()
                              {
                                  @Override
                                  public boolean handleMessage(Message message)
                                  {
                                      LogUtil.d("m_handler 0x"
                                                + Integer.toHexString(message.what));
                                      if (m_bIsDestroy)
                                      {
                                          return false;
                                      }
                                      switch (message.what)
                                      {
                                          case MsgDefined.CMD_XML:
                                          {
                                              // Any XML reply stops the loading animation,
                                              // including replies whose label does not match
                                              // P2pDevInfo.
                                              changeState(0);
                                              StructDocument document = (StructDocument) message.obj;
                                              if (document.getLabel() == null)
                                              {
                                                  return false;
                                              }
                                              else if (document.getLabel()
                                                               .equals(MaDeviceInfoActivity.m_thirdLabelGet))
                                              {
                                                  m_mapLabel = XmlDevice.parseThird(document.getDocument());
                                                  if ((XmlDevice.getLabelResult(m_mapLabel.get("Err")) != null)
                                                      && XmlDevice.getLabelResult(m_mapLabel.get("Err"))
                                                                   .equals("00"))
                                                  {
                                                      // The list is cleared before refilling so a repeated
                                                      // reply does not duplicate rows.
                                                      m_listStructXmlParam.clear();
                                                      // Labels missing from the reply or holding null are
                                                      // skipped, and the remaining rows still get their
                                                      // own names because index i is used for both arrays.
                                                      // For example, if label 2 is missing, option 3 is
                                                      // still paired with label 3.
                                                      for (int i = 0; i < m_arrayLabel.length; i++)
                                                      {
                                                          if (m_mapLabel.containsKey(m_arrayLabel[i])
                                                              && m_mapLabel.get(m_arrayLabel[i]) != null)
                                                          {
                                                              StructXmlParam structXmlTemp = new StructXmlParam();
                                                              structXmlTemp.setXmlVal(m_mapLabel.get(m_arrayLabel[i]));
                                                              structXmlTemp.setXmlOptionName(m_arrayOption[i]);
                                                              m_listStructXmlParam.add(structXmlTemp);
                                                          }
                                                      }
                                                      
                                                      m_adapterSetting.notifyDataSetChanged();
                                                  }
                                              }
                                          }
                                              break;
                                          case MsgDefined.CMD_TIME_OUT:
                                          {
                                              changeState(0);
                                              UiUtil.showToastTips(R.string.all_network_timeout);
                                          }
                                              break;
                                      }
                                      
                                      return false;
                                  }
                              });
    
    /**
     * State 0 stops and hides the loading icon, 1 shows and starts it, and any other value is
     * ignored.
     */
    private void changeState(int state)
    {
        switch (state)
        {
            case 0:
            	m_animLoad.stop();
            	m_ivLoading.setVisibility(View.INVISIBLE);
            	break;
            case 1:
            	m_ivLoading.setVisibility(View.VISIBLE);
            	m_animLoad.start();
            	break;
            default:
            	break;
        }
    }
}
