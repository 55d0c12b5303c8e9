/*
 * Lets the user view and edit a device's scheduled arm/disarm timers as a list of start/end time
 * pairs. onCreate sends a paged GetArmTimer read through NetManageAll, and every reply or timeout
 * comes back to m_handler. processGetDefenseTime builds rows and keeps requesting further offsets
 * until the total is reached. Tapping a row opens a start-time wheel dialog and then an end-time
 * dialog. Confirming the end time, or pressing the stop button, calls setReqSimple, which sends
 * SetArmTimer for the selected row and sets m_isSaving until the reply or timeout clears it.
 */
package com.miledor;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.tech.struct.StructMuxList;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;
import com.util.WheelUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 定时布撤防
 */
public class SettingTimeDefenseEnActivity extends MaBaseActivity
{
    private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
    
    /**
     * Device id used in every request: taken from the IT_DID intent extra when the version type is
     * 1, otherwise the login did.
     */
    private String m_strDid;
    /**
     * Collects the label maps from every received page, together with the last page's total and
     * offset.
     */
    private StructMuxList mMutlHashMapList;
    
    /**
     * Second-level XML label shared by read and set requests; processGetDefenseTime also parses
     * replies under "Client".
     */
    private static String m_strSecondLabel = "Client";
    private static String GET_NAME = "GetArmTimer";
    private static String m_strThirdLabelSet = "SetArmTimer";
    /**
     * Label list from the SetDefenseLabel resource array, passed as the field list of each
     * SetArmTimer request.
     */
    private String[] m_arraySendLabel;

    /** 加载动画 */
    private ImageView m_ivLoadingView;
    private AnimationDrawable m_animLoad;
    
    /**
     * Replaced by a new Dialog on every showUserDialog call, so the button listeners dismiss
     * whichever dialog is current.
     */
    private Dialog m_winDialog;
    private WheelUtil m_wheelUtil;
    private Button m_btnSave;
    
    /**
     * One row per timer entry; content holds the start value and content2 the end value, both in
     * the "HMA,5|HH:MM" form.
     */
    private List<StructXmlParam> m_listStructXmlParam;
    private ListView m_lvSettingTimeDefense;
    private AdapterXmlParam m_simpleTextAdapter;
    /**当前编辑项的序号*/
    private int mSelectPosition;
    
    /**
     * True from the moment a SetArmTimer request is sent until its reply or a timeout arrives;
     * while true, confirming an end time does not send another enable request.
     */
    private boolean m_isSaving = false;
    /**
     * Request parameters for GetArmTimer reads; it is cleared before each fill so that a follow-up
     * page request carries only the new Offset.
     */
    private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();
    
    /** 消息句柄 */
    private Handler m_handler = new Handler(new Handler.Callback()
    {
        @Override
        public boolean handleMessage(Message msg)
        {
            Log.d(TAG, "m_handler 0x" + Integer.toHexString(msg.what));
            // Messages are dropped once the base-class flag m_bIsActivityFinished is set, which
            // the back button does, so a late reply cannot touch finished views.
            if (m_bIsActivityFinished)
            {
                return false;
            }

            switch (msg.what)
            {
                case MsgDefined.CMD_XML:
                    // Any XML reply hides the loading icon, even one that is ignored below.
                    changeState(0);
                    StructDocument stDocument = (StructDocument) msg.obj;
                    if (stDocument == null || stDocument.getLabel() == null)
                    {
                        return false;
                    }

                    Log.d(TAG, "stDocument.getLabel() = " + stDocument.getLabel());
                    
                    if (stDocument.getLabel() != null  && stDocument.getLabel().equals(GET_NAME))
                    {
                        processGetDefenseTime(stDocument);
                    }
                    else if(stDocument.getLabel() != null  && stDocument.getLabel().equals(m_strThirdLabelSet))
                    {
                    	// A SetArmTimer reply clears this flag; the timeout branch below
                    	// clears it too.
                    	m_isSaving = false;
                    	// Shows the outcome of the set request as a toast built from the reply
                    	// document.
                    	XmlDevice.showXmlResultToastTips(stDocument);
                    }
                    break;
                case MsgDefined.CMD_TIME_OUT:
                    /* 网络请求超时 */
                    changeState(0);
                    // A timeout also clears m_isSaving, so the next confirmed end time can send
                    // again.
                    UiUtil.showToastTips(R.string.all_network_timeout);
                    m_isSaving = false;
                    break;
                default:
                    Log.e(TAG, "CMD = " + msg.what);
                    break;
            }
            return false;
        }
    });

    /** 页面初始化 */
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        /* 接收上一页面传递过来的数据 */
        Intent it = getIntent();
        
        m_bIsNeedTrouble = true;

        // Selects where the device id comes from: an intent extra in version type 1, the login
        // otherwise.
        if(MaApplication.getVersionType() == 1)
        {
            m_strDid = it.getStringExtra("IT_DID");  
        }
        else
        {
            m_strDid = MaApplication.getLoginDid();
        }

        setContentView(R.layout.activity_module_list_para);
        
        TextView tvTitle = (TextView)findViewById(R.id.tv_title_public);
        tvTitle.setText(getString(R.string.time_defensing));
        
        m_lvSettingTimeDefense = (ListView) findViewById(R.id.lv_setting_system);
        m_listStructXmlParam = new ArrayList<StructXmlParam>();
        
        m_ivLoadingView = (ImageView) findViewById(R.id.loading_icon);
        m_ivLoadingView.setBackgroundResource(R.drawable.loading_anim);
        m_animLoad = (AnimationDrawable) m_ivLoadingView.getBackground();     
        
        m_arraySendLabel = getResources().getStringArray(R.array.SetDefenseLabel);
        
        mMutlHashMapList = new StructMuxList();

        m_simpleTextAdapter = new AdapterXmlParam(this, m_listStructXmlParam);
        m_lvSettingTimeDefense.setAdapter(m_simpleTextAdapter);

        // Remembers the tapped row in mSelectPosition, which the dialogs and setReqSimple read,
        // then opens the start-time dialog for it (channel 1).
        m_lvSettingTimeDefense.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
            	mSelectPosition = position;
            	showUserDialog(m_listStructXmlParam.get(position).getTitle(),1);
            }
        });
        
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Detaches the handler from the network manager before finishing, so replies that
                // are still pending are not delivered to this screen.
                NetManageAll.getSingleton().registerHandler(null);
                m_bIsActivityFinished = true;
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });
        m_btnSave = (Button) findViewById(R.id.btn_menu);
        // The save button stays hidden because saving is started from the time dialogs instead.
        m_btnSave.setVisibility(View.INVISIBLE);
        
        m_editMapLabel.clear();
        // Each value is a type tag and range followed by the value after "|"; here the first read
        // starts at offset 0.
        m_editMapLabel.put("Offset", "S32" + ",0,65535" + "|" + "0");
        m_editMapLabel.put("Week", "TYP,ALL" + "|" + "0");
        // First page request; it asks for Offset, Week, Ln and Total so that processGetDefenseTime
        // can work out whether more pages remain.
        NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, GET_NAME, m_editMapLabel, new String[]{"Offset","Week","Ln","Total"});
        // The loading icon stays visible until m_handler receives a reply or a timeout and calls
        // changeState(0).
        changeState(1);
        
        m_isSaving = false;
    }
    
    /*
     * 解析获取到的定时布撤防数据
     * */
    private void processGetDefenseTime(StructDocument stDocument)
    {
        StructMuxList mutlHashList = XmlDevice.parseListDataFourLabel(stDocument.getDocument(), "Client", GET_NAME);
        // If parsing fails, no rows are added, no further page is requested and the list is not
        // refreshed.
        if(mutlHashList == null)
        {
            return;
        }
        for(int i = 0; i < mutlHashList.getLabelData().size(); i++)
        {
        	HashMap<String, String> map = mutlHashList.getLabelData().get(i);
	        StructXmlParam structXmlParam = new StructXmlParam();
	        // Row type 20 is passed through to AdapterXmlParam, which picks the row layout from
	        // it.
	        structXmlParam.setType(20);
	        structXmlParam.setTitle(getString(R.string.time_defense));
	        if (map.containsKey("DefStart") && map.get("DefStart") != null)
	        {  
	            structXmlParam.setContent(map.get("DefStart"));
	            structXmlParam.setXmlLabel("DefStart");
	        }
	        
	        structXmlParam.setTitle2(getString(R.string.time_undefense));
	        if (map.containsKey("DefEnd") && map.get("DefEnd") != null)
	        {
	            structXmlParam.setContent2(map.get("DefEnd"));
	            // When both keys are present the XML label ends up as DefEnd, because this
	            // assignment overwrites the DefStart one.
	            structXmlParam.setXmlLabel("DefEnd");
	        }
	
	        
	        m_listStructXmlParam.add(structXmlParam);
        }
        
        /** 返回结果mHashList包含了本次的所有结果 */
        mMutlHashMapList.getLabelData().addAll(mutlHashList.getLabelData());
        mMutlHashMapList.setTotal(mutlHashList.getTotal());
        mMutlHashMapList.setOffset(mutlHashList.getOffset());
        
        /** 如果没有获取完 继续获取 */
        int nIndex = mutlHashList.getLabelData().size() + mutlHashList.getOffset();
        if (nIndex < mutlHashList.getTotal())
        {
        	m_editMapLabel.clear();
        	m_editMapLabel.put("Offset", "S32" + ",0,65535" + "|" + nIndex);
            NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, m_strSecondLabel, GET_NAME, m_editMapLabel, new String[]{"Offset"});
        }
        else
        {   /* 全部获取完成，刷新列表 */
            // The adapter is refreshed only after the last page, so the list appears complete
            // rather than growing page by page.
            m_simpleTextAdapter.updateData(m_listStructXmlParam);
        }
    }
    
    /**
     * Channel 1 edits the start time (content) and channel 2 the end time (content2) of the row at
     * mSelectPosition.
     */
    private void showUserDialog(String strTitle,int channel)
    {
    	LayoutInflater mInflater = getLayoutInflater();
        View view1 = mInflater.inflate(R.layout.dialog_hour_minute, null);
        
        TextView tvContent = (TextView)view1.findViewById(R.id.tv_channel);
        tvContent.setText(strTitle);
       
        m_wheelUtil = new WheelUtil(view1);
        String strTime = channel == 2 ? m_listStructXmlParam.get(mSelectPosition).getContent2() : m_listStructXmlParam.get(mSelectPosition).getContent();
        if (strTime != null)
        {
        // Splits a stored value such as "HMA,5|08:30" into "08:30" and then into hour 8 and minute
        // 30 for the wheels; a null value leaves the wheels at their defaults.
        String[] s = strTime.split("\\|");
        String content = s[1];
        String[] str = content.split("\\:");
        int nHour = Integer.parseInt(str[0]);
        int nMin = Integer.parseInt(str[1]);
        m_wheelUtil.setCurrentHour(nHour);
        m_wheelUtil.setCurrentMinute(nMin);
        }
        
        m_wheelUtil.initHourMinute();
        
        Button btSetOk =(Button)view1.findViewById(R.id.btn_ok);
        btSetOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	m_winDialog.dismiss();
            	int hours = m_wheelUtil.gethours();
				int mins = m_wheelUtil.getmins();
				// Builds the value in the same form that this dialog parses, with zero-padding: 8
				// and 5 become "HMA,5|08:05".
				String value = String.format("HMA,5|%02d:%02d", hours,mins); 
            	 if(channel == 1)
            	 {
            		 m_listStructXmlParam.get(mSelectPosition).setContent(value);
            		 // Confirming a start time chains straight into the end-time dialog for the
            		 // same row; nothing is sent yet.
            		 showUserDialog(m_listStructXmlParam.get(mSelectPosition).getTitle2(),2);
            	 }
            	 else if(channel == 2)
            	 {
            		 m_listStructXmlParam.get(mSelectPosition).setContent2(value);
            		 m_simpleTextAdapter.notifyDataSetChanged();
            		 if(!m_isSaving)
            		 {
            			 // Sends the row with En set to true once both times are chosen, unless an
            			 // earlier set is still pending.
            			 setReqSimple("BOL|T");
            		 }
            	 }
            }
        });
        
        Button btnStopTime =(Button)view1.findViewById(R.id.btn_stop_time);
        btnStopTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	m_winDialog.dismiss();
            	// Sends the row's current start and end values with En set to false, without using
            	// any new wheel value.
            	setReqSimple("BOL|F");
            }
        });
  
        Button btSetNo =(Button)view1.findViewById(R.id.btn_no);
        btSetNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	m_winDialog.dismiss();
            }
        });
        
        m_winDialog = new Dialog(this,R.style.myDialogTheme);
    	m_winDialog.setContentView(view1);
    	m_winDialog.show();
    	
    }
    
    /**
     * 保存当前编辑项的定时设置
     */
    protected void setReqSimple(String strEn)
    {
    	HashMap<String, String> map = new HashMap<String, String>();
        // Pos sends the selected row index in the range 0 to 255.
        map.put("Pos", "S32" + ",0,255|" + mSelectPosition);
        map.put("DefStart", m_listStructXmlParam.get(mSelectPosition).getContent());
        map.put("DefEnd", m_listStructXmlParam.get(mSelectPosition).getContent2());
        map.put("Week", "TYP,ALL|0");
        // Only the two exact strings add an En field; any other argument sends the request without
        // one.
        if(strEn.equals("BOL|T"))
        {
        	map.put("En", "BOL|T");
        }
        else if(strEn.equals("BOL|F"))
        {
        	map.put("En", "BOL|F");
        }

        NetManageAll.getSingleton().ReqSimpleSet(m_handler,m_strDid, m_strSecondLabel, m_strThirdLabelSet, map, m_arraySendLabel);
        // The loading icon is shown while the set is pending.
        changeState(1);
        // Set after sending; m_handler clears it on a SetArmTimer reply or a timeout.
        m_isSaving = true;
    }
    
    private void changeState(int state)
    {
        // State 0 stops and hides the loading animation, state 1 shows and starts it; any other
        // value does nothing.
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
        }
    }
}
