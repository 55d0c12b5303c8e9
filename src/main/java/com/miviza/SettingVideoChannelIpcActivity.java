/*
 * Lets the user set up a network camera on one video channel of a device and send those settings
 * to the device. onCreate builds the rows in m_listStructXmlParam in the same order as the label
 * and option arrays. Rows are edited in MaEditParaActivity or filled from
 * SettingChOnvifSearchActivity, and onActivityResult writes the results back by row index. The
 * adapter's save callback turns the rows into m_editMapLabel and sends it through NetManageAll.
 * m_handler then waits for a CMD_XML reply tagged EDIT_LABEL and closes with RESULT_OK when the
 * reply reports success.
 */
package com.miviza;

import android.content.Context;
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

import com.database.MsgDefined;
import com.miledor.MaEditParaActivity;
import com.miledor.adapter.AdapterXmlParam;
import com.miledor.struct.StructXmlParam;
import com.android.LoadingDialog;
import com.seldeto.manage.NetManageAll;
import com.belmemex.MaApplication;
import com.belmemex.MaBaseActivity;
import com.belmemex.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDocument;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingVideoChannelIpcActivity extends MaBaseActivity
{
    private final String TAG = "SmartMonitor_"+this.getClass().getSimpleName();
    private Context         m_context = null;
    // 设置
    private Button          mSearchIpc;
    private ListView        m_lvSetting;
    /**
     * Row i of this list holds the value for m_arrayLabel[i]. The save loop reads it by that
     * index, so the list needs at least as many rows as m_arrayLabel has entries.
     */
    private List< StructXmlParam > m_listStructXmlParam = new ArrayList<StructXmlParam>();
    /**
     * Set only from the "HM_DATA" extra of a result with request code 2. Save is refused while it
     * is null, and only its Uuid and SvrUrl entries are used.
     */
    private HashMap< String, String > searchMapLabel;
    /**
     * Maps each label to the value sent to the device. It is cleared and rebuilt from the rows on
     * each save.
     */
    private HashMap< String, String > m_editMapLabel = new HashMap<String, String>();
    private AdapterXmlParam m_adapterSetting;
    private String[]        m_arrayOption;
    private String[]        m_arrayLabel;
    private LoadingDialog m_dialogWait = null;
    /**
     * Sent as the label of the set request and matched against the label of incoming replies, so
     * only the reply to this request is acted on.
     */
    private String EDIT_LABEL = "OnvifEdit";
    private String mStrDefaultUser = "admin";
    /**
     * Default port value for the port row, which starts as "S32,0,65535|554". Each row keeps a
     * descriptor before '|' and the value after it.
     */
    private int mS32DefaultPort = 554;
    private String m_strDid;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        m_context = this;
        
        setContentView(R.layout.activity_module_list_para);
        
        ( (TextView)findViewById(R.id.tv_title_public) ).setText(getString(R.string.set_video_channel));
        
        mSearchIpc = (Button)findViewById(R.id.btn_menu);
        mSearchIpc.setText("");
        mSearchIpc.setBackgroundDrawable(null);
        mSearchIpc.setBackgroundResource(R.drawable.replay_search);
        mSearchIpc.setVisibility(View.VISIBLE);
        m_lvSetting = (ListView)findViewById(R.id.lv_setting_system);
        
        ViewUtil.setViewListenerEx(this, R.id.btn_back, m_clickListener);
        ViewUtil.setViewListenerEx(this, R.id.btn_menu, m_clickListener);
        
        Intent itNew = this.getIntent();
        // Version type 1 takes the device id from the caller's "IT_DID" extra; any other version
        // uses the logged-in device id.
        if ( MaApplication.getVersionType() == 1 )
        {
            m_strDid = itNew.getStringExtra("IT_DID");
        }
        else
        {
            m_strDid = MaApplication.getLoginDid();
        }
        
        String IP = itNew.getStringExtra("IP");
        m_arrayOption = this.getResources().getStringArray(R.array.EditChannelIpcName);
        m_arrayLabel = this.getResources().getStringArray(R.array.EditChannelIpcDisplayLabel);
        m_adapterSetting = new AdapterXmlParam(this, m_listStructXmlParam);
        m_lvSetting.setAdapter(m_adapterSetting);
        
        m_lvSetting.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView< ? > parent, View view, int position, long id)
            {
                // The first row (channel) is not editable
                if ( m_listStructXmlParam.get(position).getType() == 1 && 0 != position )
                {
                    Intent itPara = new Intent();
                    itPara.putExtra("TITLE", m_listStructXmlParam.get(position).getXmlOptionName());
                    itPara.putExtra("PARA", m_listStructXmlParam.get(position).getXmlVal());
                    itPara.setClass(m_context, MaEditParaActivity.class);
                    startActivityForResult(itPara, position);
                }
            }
        });
        
        m_adapterSetting.setCallBackListener(new CallBackListener()
        {
            
            @Override
            public void onVideoCallBack(int position, int callBackType, String network)
            {
                // position serves as an action code here. For 0, callBackType is the index of the
                // row whose value becomes network (skipped when null); 1 means save.
                switch ( position )
                {
                    case 0:
                        if ( network != null )
                        {
                            m_listStructXmlParam.get(callBackType).setXmlVal(network);
                        }
                        break;
                    
                    case 1: // 保存设置
                        if ( m_editMapLabel != null )
                        {
                            m_editMapLabel.clear();
                            // Copies the first m_arrayLabel.length rows, pairing label i with row
                            // i.
                            for (int i = 0; i < m_arrayLabel.length; i++)
                            {
                                m_editMapLabel.put(m_arrayLabel[i], m_listStructXmlParam.get(i).getXmlVal());
                            }
                            // A fixed stream type is added to every request, even though no row
                            // holds it.
                            m_editMapLabel.put("StreamType", "TYP,MAIN|0");
                            // Without data from the search screen nothing is sent and a failure
                            // toast is shown.
                            if ( searchMapLabel != null )
                            {
                                new ToastUtil(m_context).debugShow("searchMapLabel!= null");
                                
                                if ( searchMapLabel.containsKey("Uuid") )
                                {
                                    m_editMapLabel.put("Uuid", searchMapLabel.get("Uuid"));
                                }
                                if ( searchMapLabel.containsKey("SvrUrl") )
                                {
                                    m_editMapLabel.put("SvrUrl", searchMapLabel.get("SvrUrl"));
                                }
                                
                                // The reply arrives on m_handler as a CMD_XML message labelled
                                // EDIT_LABEL.
                                NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid,  "Client", EDIT_LABEL,
                                        m_editMapLabel, R.array.EditChannelIpcLabel);
                                // The dialog is dismissed when a labelled CMD_XML reply arrives or
                                // in onStop. m_dialogWait exists by now because it is created at
                                // the end of onCreate, before any row can be tapped.
                                m_dialogWait.show();
                            }
                            else
                            {
                                UiUtil.showToastTips(R.string.all_ctrl_fail);
                            }
                        }
                        break;
                    
                    default:
                        break;
                }
            }
            
        });
        
        // Rows must be added in array order, index 0 to 5, to keep the index-to-label pairing used
        // by the save loop and onActivityResult.
        StructXmlParam xmlCh = new StructXmlParam();
        xmlCh.setXmlVal(itNew.getStringExtra("CH"));
        xmlCh.setXmlOptionName(m_arrayOption[0]);
        xmlCh.setXmlLabel(m_arrayLabel[0]);
        m_listStructXmlParam.add(xmlCh);
        
        StructXmlParam xmlEnable = new StructXmlParam();
        // The enable flag follows whether the caller passed an "IP" extra: absent gives "BOL|F",
        // present gives "BOL|T".
        if ( IP == null )
        {
            xmlEnable.setXmlVal("BOL|F");
        }
        else
        {
            xmlEnable.setXmlVal("BOL|T");
        }
        xmlEnable.setXmlOptionName(m_arrayOption[1]);
        xmlEnable.setXmlLabel(m_arrayLabel[1]);
        m_listStructXmlParam.add(xmlEnable);
        
        StructXmlParam xmlIp = new StructXmlParam();
        if ( IP == null )
        {
            // With no IP from the caller, the IP row starts from this default value.
            xmlIp.setXmlVal("IPA,19|192.168.001.168");
        }
        else
        {
            xmlIp.setXmlVal(IP);
        }
        xmlIp.setXmlOptionName(m_arrayOption[2]);
        xmlIp.setXmlLabel(m_arrayLabel[2]);
        m_listStructXmlParam.add(xmlIp);
        
        StructXmlParam xmlPort = new StructXmlParam();
        xmlPort.setXmlVal("S32,0,65535|" + mS32DefaultPort);
        xmlPort.setXmlOptionName(m_arrayOption[3]);
        xmlPort.setXmlLabel(m_arrayLabel[3]);
        m_listStructXmlParam.add(xmlPort);
        
        StructXmlParam xmlUser = new StructXmlParam();
        xmlUser.setXmlVal("STR,16|" + mStrDefaultUser);
        xmlUser.setXmlOptionName(m_arrayOption[4]);
        xmlUser.setXmlLabel(m_arrayLabel[4]);
        m_listStructXmlParam.add(xmlUser);
        
        StructXmlParam xmlPsw = new StructXmlParam();
        xmlPsw.setXmlVal("PWD,16|");
        xmlPsw.setXmlOptionName(m_arrayOption[5]);
        xmlPsw.setXmlLabel(m_arrayLabel[5]);
        m_listStructXmlParam.add(xmlPsw);
        
        // A type 4 row and a type 16 row carrying the save text follow the six value rows. Their
        // indices lie after the label rows used by the save loop.
        StructXmlParam xmlSub = new StructXmlParam();
        xmlSub.setType(4);
        m_listStructXmlParam.add(xmlSub);
        StructXmlParam xmlBt = new StructXmlParam();
        xmlBt.setType(16);
        xmlBt.setXmlOptionName(getString(R.string.setting_save));
        m_listStructXmlParam.add(xmlBt);
        
        m_adapterSetting.notifyDataSetChanged();
        m_dialogWait = new LoadingDialog(this);
        m_dialogWait.setText(getString(R.string.all_please_wait));
    }
    
    @Override
    protected void onStop()
    {
        super.onStop();
        // Prevents the wait dialog from staying on screen after the activity is no longer visible.
        if ( m_dialogWait != null )
        {
            if ( m_dialogWait.isShowing() )
            {
                m_dialogWait.dismiss();
            }
        }
        
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Log.d(TAG, "onActivityResult = " + requestCode);
        // A cancelled editor leaves the row unchanged. On RESULT_OK the returned intent must carry
        // a "PARA" extra.
        if ( resultCode == RESULT_OK )
        {
            String strPara = data.getExtras().getString("PARA");
            Log.d(TAG, "strPara = " + strPara);
            m_listStructXmlParam.get(requestCode).setXmlVal(strPara);
            // Also records the value by label, although a save rebuilds this map from the rows
            // anyway.
            m_editMapLabel.put(m_listStructXmlParam.get(requestCode).getXmlLabel(), strPara);
            m_adapterSetting.notifyDataSetChanged();
            // Request code 2 is used both by the search screen and by the IP row at position 2, so
            // a result from either one also replaces searchMapLabel with its "HM_DATA" extra.
            if ( 2 == requestCode )
            {
                searchMapLabel = (HashMap< String, String >)data.getSerializableExtra("HM_DATA");
            }
            
        }
    }
    
    public final View.OnClickListener m_clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Intent itXml;
            switch (v.getId())
            {
            // 点击返回图标
                case R.id.btn_back:
                    // Unregisters the handler before leaving so network messages are no longer
                    // routed here.
                    NetManageAll.getSingleton().registerHandler(null);
                    m_bIsActivityFinished = true;
                    finishActivity();
                    break;
                case R.id.btn_menu:
                    itXml = new Intent();
                    itXml.putExtra("IT_DID", m_strDid);
                    itXml.setClass(m_context, SettingChOnvifSearchActivity.class);
                    // Request code 2 sends the result to the IP row, index 2, in onActivityResult.
                    startActivityForResult(itXml, 2);
                    break;
                default:
                    break;
            }
        }
    };
    
    public void finishActivity()
    {
        // Makes m_handler ignore any reply that arrives after this point.
        m_bIsActivityFinished = true;
        this.finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }
    
    /**
     * Runs on the thread that created the activity. Every path returns false.
     */
    private Handler m_handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            Log.d(TAG, "m_handler 0x" + Integer.toHexString(msg.what));
            // Drops messages once the activity is finishing, so it does not toast or call finish
            // again.
            if ( m_bIsActivityFinished )
            {
                return false;
            }
            
            switch (msg.what)
            {
                case MsgDefined.CMD_XML:
                    StructDocument document = (StructDocument)msg.obj;
                    // A reply without a label is ignored, and the wait dialog stays up.
                    if ( document.getLabel() == null )
                    {
                        return false;
                    }
                    
                    // Any labelled reply closes the wait dialog, even one for another request.
                    if ( m_dialogWait != null )
                    {
                        if ( m_dialogWait.isShowing() )
                        {
                            m_dialogWait.dismiss();
                        }
                    }
                    // 编辑操作监听
                    if ( document.getLabel().equals(EDIT_LABEL) )
                    {
                        // The request succeeds only when the "Err" entry parses to "00". A missing
                        // or different result shows a failure toast and keeps the screen open.
                        HashMap< String, String > map = XmlDevice.parseThird(document.getDocument());
                        if ( null != XmlDevice.getLabelResult(map.get("Err"))
                                && XmlDevice.getLabelResult(map.get("Err")).equals("00") )
                        {
                            UiUtil.showToastTips(R.string.all_ctrl_success);
                            Intent data = new Intent();
                            SettingVideoChannelIpcActivity.this.setResult(RESULT_OK, data);
                            // Closes with RESULT_OK so the caller can refresh. Unlike
                            // finishActivity, this path plays no slide animation.
                            SettingVideoChannelIpcActivity.this.finish();
                        }
                        else
                        {
                            UiUtil.showToastTips(R.string.all_ctrl_fail);
                        }
                    }
                    
                    break;
                
                default:
                    break;
            }
            return false;
        }
    });
}
