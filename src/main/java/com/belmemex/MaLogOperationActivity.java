/*
 * Shows one day's operation log entries for a device in a pull-to-load-more list, fetching them
 * page by page with GetLog requests sent through NetManageAll and answered on m_handler. The date
 * dialog sets the day as a 00.00.00 to 23.59.59 range in m_strTimeS and m_strTimeE, clears the
 * accumulated entries and requests from offset 0. onLoad asks for the next page at an offset equal
 * to the number of entries already held. Each reply is parsed by processXmlForLogs and appended to
 * m_stLogEvent, and while m_reqCnt is 0 one more page is requested automatically before the
 * adapter is refreshed. m_isLoading, m_isFirstLoad and m_reqCnt are shared by the dialog, onLoad
 * and the handler to decide whether a pull sends a request or only changes the footer.
 */
package com.belmemex;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.adapter.AdapterLogXml;
import com.database.MsgDefined;
import com.seldeto.manage.NetManageAll;
import com.tech.custom.pullableview.PullableLoadMoreListView;
import com.tech.struct.StructDocument;
import com.tech.struct.StructLogEvent;
import com.tech.struct.StructMuxData;
import com.tech.struct.StructMuxList;
import com.tech.xml.XmlDevice;
import com.util.WheelUtil;

import java.util.Calendar;
import java.util.HashMap;

/**
 * 编辑  日志界面
 */
public class MaLogOperationActivity  extends MaBaseActivity implements PullableLoadMoreListView.OnLoadListener {
    private final String TAG ="SmartMonitor_"+this.getClass().getSimpleName();

    /**
     * Holds every entry received so far for the selected day, plus the latest Total and Offset;
     * its list size is the Offset of the next request.
     */
    private StructLogEvent m_stLogEvent;
    /**
     * One map reused for every GetLog request, cleared and refilled before each send so no label
     * from an earlier request survives.
     */
    private HashMap<String,String> m_editMapLabel = new HashMap<String,String>();


    private PullableLoadMoreListView m_lvSettingLog;

    private AdapterLogXml m_logAdapter;
    private Dialog m_winDialog;

    private String m_strDid;
    private String m_strTimeS;
    private String m_strTimeE;
    /**
     * Set to 1 in onCreate and read only when building the automatic follow-up request.
     */
    private int m_logType;
    /**
     * True from the moment a request is sent until its reply has been shown or has failed, so a
     * pull in that window sends nothing.
     */
    private boolean m_isLoading;
    /**
     * Counts automatic follow-up requests in the current load; it is reset to 0 by the date dialog
     * and by onLoad, which caps each load at two pages.
     */
    private int m_reqCnt;
    /**
     * False until onLoad has sent its first request, which forces that first call to fetch
     * whatever the other flags say.
     */
    private boolean m_isFirstLoad;

    private WheelUtil m_wheelUtil;


    /**
     * Receives request replies; anything other than CMD_XML is only logged, and a GetLog reply
     * drives paging and the list refresh.
     */
    private Handler m_handler =new Handler(new Handler.Callback(){
            @Override
            public boolean handleMessage(Message msg){
                Log.d(TAG,"m_handler 0x"+Integer.toHexString(msg.what));
                switch (msg.what){
                    case MsgDefined.CMD_XML:
                        StructDocument stDocument=(StructDocument)msg.obj;

                        	// A reply without a label cannot be matched to a request, so it is
                        	// skipped.
                        	if (stDocument.getLabel() == null) {
                        		break;
                        	}
                      Log.d(TAG,"stDocument.getLabel() = "+stDocument.getLabel());

                        if(stDocument.getLabel().equals("GetLog")){
                             // A reply that names another day answers a request for a previously chosen day.
                             StructMuxData stEcho = XmlDevice.parseMuxDataFour(stDocument.getDocument(), "Client", "GetLog");
                             if(stEcho != null && stEcho.getMapLabel() != null && stEcho.getMapLabel().get("TimeS") != null
                                     && !m_strTimeS.equals(XmlDevice.getStrResult(stEcho.getMapLabel().get("TimeS")))){
                                 // Returns before touching the list or the flags, so the request
                                 // for the current day still owns m_isLoading.
                                 return false;
                             }
                             StructLogEvent stLogEvent= processXmlForLogs(stDocument);
                             // A null result means the GetLog node was not found, so the footer is
                             // set to its finished state and loading stops.
                             if(stLogEvent == null){
                                 Toast.makeText(MaLogOperationActivity.this, getString(R.string.device_refresh_fail), Toast.LENGTH_SHORT).show();
                                 m_lvSettingLog.finishAllLoading();
                                 m_isLoading = false;
                             }else {
                                 m_stLogEvent.getM_list().addAll(stLogEvent.getM_list());
                                 m_stLogEvent.setTotal(stLogEvent.getTotal());
                                 m_stLogEvent.setOffset(stLogEvent.getOffset());
                                 // Example: Total 50 and a first page of 20 entries with m_reqCnt
                                 // 0 sends a request at Offset 20 and sets m_reqCnt to 1; if that
                                 // reply brings the list to 40, this test fails and the 40 entries
                                 // are shown.
                                 if (m_reqCnt<1 && m_stLogEvent.getM_list().size() < m_stLogEvent.getTotal()) {
                                     if (m_editMapLabel != null) {
                                         m_editMapLabel.clear();
                                         m_editMapLabel.put("TimeS", "DTA,19|"+m_strTimeS);
                                         m_editMapLabel.put("TimeE", "DTA,19|"+m_strTimeE);
                                         m_editMapLabel.put("Type", "TYP,CTRL|"+m_logType);
                                         m_editMapLabel.put("Offset", "S32,0,65535|"+m_stLogEvent.getM_list().size());
                                         NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", "GetLog", m_editMapLabel, R.array.GetLogLabel);
                                     }
                                     m_reqCnt++;
                                     m_isLoading = true;
                                 } else {
                                     // The list is handed to the adapter only here, so after a
                                     // follow-up request the first page stays hidden until the
                                     // second arrives.
                                     m_logAdapter.updateData(m_stLogEvent.getM_list());
                                     m_logAdapter.notifyDataSetChanged();
                                     m_lvSettingLog.finishLoading();
                                     m_isLoading = false;
                                     //当数据全部加载完成之后，设置ListView为正在加载完毕状态
                                     if (m_stLogEvent.getTotal() == m_stLogEvent.getM_list().size()){
                                         m_lvSettingLog.finishAllLoading();
                                     }

                                 }
                             }
                        }
                        break;
                    default:
                        Log.e(TAG,"CMD = "+msg.what);
                        break;
                }
                return false;
            }
    });



    /**
     * Builds the list, the date dialog and the default range of today, and sets the loading flags
     * so the first onLoad call sends the first request.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        Intent intent =getIntent();
        // Version type 1 takes the device id from the intent extra, and every other type uses the
        // logged-in device.
        if(MaApplication.getVersionType()==1){
          	  m_strDid=intent.getStringExtra("IT_DID");
          	}else{
          	  m_strDid = MaApplication.getLoginDid();
          	}
        setContentView(R.layout.activity_ma_log_pullable_listview);
        //1、设置标题栏
        setBaseTitle(R.string.title_log);
        changeBackground(R.drawable.replay_search);

        m_lvSettingLog = (PullableLoadMoreListView)findViewById(R.id.lv_list);
        m_logAdapter = new AdapterLogXml(this, null, 1);
        // The zone column is hidden only for device type 0 together with version type 2.
        if(NetManageAll.getSingleton().getDevType()==0 && MaApplication.getVersionType()==2){
            m_logAdapter.setIsDisplayZone(false);
        }else{
            m_logAdapter.setIsDisplayZone(true);
        }

        m_lvSettingLog.setAdapter(m_logAdapter);
        m_lvSettingLog.setOnLoadListener(MaLogOperationActivity.this);

        //2、返回
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unregisters the network handler before finishing so replies are no longer routed
                // to this activity.
                NetManageAll.getSingleton().registerHandler(null);
                m_bIsActivityFinished = true;
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            }
        });


        findViewById(R.id.btn_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_winDialog.show();
            }
        });
        View dateTimeLayout = getLayoutInflater().inflate(R.layout.dialog_time, null);
        m_wheelUtil = new WheelUtil(dateTimeLayout);
        m_wheelUtil.initDateTimePicker();
        Button btnOk = (Button)dateTimeLayout.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_winDialog.dismiss();
                // Picking month 3, day 7 produces a start ending in ".03.07.00.00.00" and an end
                // ending in ".03.07.23.59.59", covering that whole day.
                m_strTimeS = String.format("%d.%02d.%02d.00.00.00", m_wheelUtil.getYear(), m_wheelUtil.getMonth(), m_wheelUtil.getDay());
                m_strTimeE = String.format("%d.%02d.%02d.23.59.59", m_wheelUtil.getYear(), m_wheelUtil.getMonth(), m_wheelUtil.getDay());
                if (m_editMapLabel != null) {
                    m_editMapLabel.clear();
                    m_editMapLabel.put("TimeS", "DTA,19|"+m_strTimeS);
                    m_editMapLabel.put("TimeE", "DTA,19|"+m_strTimeE);
                    m_editMapLabel.put("Type", "TYP,CTRL|1");
                    m_editMapLabel.put("Offset", "S32,0,65535|0");
                    NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", "GetLog", m_editMapLabel, R.array.GetLogLabel);
                }
                // Clearing the list makes the next page offsets count from 0 for the new day.
                m_stLogEvent.getM_list().clear();
                m_logAdapter.notifyDataSetChanged();
               m_isLoading = true;
               m_lvSettingLog.InitFooterView();

               // Resetting the counter grants the new day its own automatic follow-up page.
               m_reqCnt = 0;
            }
        });

        Button btnNo = (Button)dateTimeLayout.findViewById(R.id.btn_no);
        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_winDialog.dismiss();
            }
        });

        m_winDialog = new Dialog(this, R.style.myDialogTheme);
        m_winDialog.setContentView(dateTimeLayout);

        Calendar calendar = Calendar.getInstance();
        int curYear = calendar.get(Calendar.YEAR);
        int curMonth = calendar.get(Calendar.MONTH) + 1;
        int curDay = calendar.get(Calendar.DAY_OF_MONTH);

        // Until a date is picked, requests cover the current day from the device clock.
        m_strTimeS = String.format("%d.%02d.%02d.00.00.00", curYear, curMonth, curDay);
        m_strTimeE = String.format("%d.%02d.%02d.23.59.59", curYear, curMonth, curDay);

        m_stLogEvent = new StructLogEvent();

        // m_isFirstLoad false with m_isLoading true makes the first onLoad call take the request
        // branch despite the loading flag.
        m_isLoading = true;
        m_reqCnt=0;
        m_isFirstLoad =false;
        m_logType=1;


    }


    /**
     * Called by the list when more entries are wanted; it either sends the next GetLog request or
     * only updates the footer.
     */
    @Override
    public void onLoad(PullableLoadMoreListView lv) {
        // The work is posted on a new Handler with a 1 ms delay, so it runs on a later pass of the
        // calling thread's looper and not inside the list's callback.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // After the first load, a pull does nothing new when a request is in flight or the
                // held count has reached Total; changeState(1) keeps the footer showing loading in
                // the first case.
                if(m_isFirstLoad && (m_isLoading ==true || m_stLogEvent.getM_list().size()>= m_stLogEvent.getTotal())) {
                    if (m_isLoading) {
                        //加载更多数据中，此时点击无效（因为有可能需要连续加载下一页，增加了判断是否正在加载中）
                        m_lvSettingLog.changeState(1);
                    } else {
                        //没有更多数据，此时设置ListView为正在加载完毕状态
                        m_lvSettingLog.finishLoading();
                        m_isLoading=false;
                    }
                } else {

                    // The offset is the held count, so with 40 entries held the device is asked
                    // for entries from position 40 onwards.
                    if (m_editMapLabel != null) {
                        m_editMapLabel.clear();
                        m_editMapLabel.put("TimeS", "DTA,19|"+m_strTimeS);
                        m_editMapLabel.put("TimeE", "DTA,19|"+m_strTimeE);
                        m_editMapLabel.put("Type", "TYP,CTRL|1");
                        m_editMapLabel.put("Offset", "S32,0,65535|"+ m_stLogEvent.getM_list().size());
                        NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", "GetLog", m_editMapLabel, R.array.GetLogLabel);
                    }

                    m_isLoading = true;
                    // Resetting m_reqCnt lets this pull add one automatic follow-up page as well.
                    m_reqCnt=0;
                    m_isFirstLoad=true;
                }
            }

        }.sendEmptyMessageDelayed(0, 1);
    }

    /**
     * A first press of the back key finishes with the same slide animation as the back button;
     * repeated presses and other keys return false without calling the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode== KeyEvent.KEYCODE_BACK && event.getRepeatCount()==0 ) {
            finish();
            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
            return true;
        }
        return false;
    }

    //====================================解析回来的xml 部分===============================================================

    private StructLogEvent processXmlForLogs(StructDocument stDocument) {
        // Reads the GetLog node under Client; when it is absent, null is returned and the handler
        // reports a refresh failure.
        StructMuxData stMuxData = XmlDevice.parseMuxDataFour(stDocument.getDocument(),
                    "Client", "GetLog");
        if (stMuxData == null) {
            return null;
        }

        StructLogEvent stLogEvent = new StructLogEvent();
            if (stMuxData.getMapLabel() != null) {
                HashMap<String, String> mapLabel = stMuxData.getMapLabel();

                int paraIndex = 0;
                // Total, Offset and Type are copied only when present, so a missing label leaves
                // the field at its StructLogEvent default.
                if (mapLabel.containsKey("Total") && mapLabel.get("Total") != null) {
                    paraIndex = XmlDevice.getS32Value(mapLabel.get("Total"));
                    stLogEvent.setTotal(paraIndex);
                }
                if (mapLabel.containsKey("Offset") && mapLabel.get("Offset") != null) {
                    paraIndex = XmlDevice.getS32Value(mapLabel.get("Offset"));
                    stLogEvent.setOffset(paraIndex);
                }

                if (mapLabel.containsKey("Type") && mapLabel.get("Type") != null) {
                    paraIndex = XmlDevice.getS32Value(mapLabel.get("Type"));
                    stLogEvent.setLogType(paraIndex);
                }
                if (mapLabel.containsKey("Ln") && mapLabel.get("Ln") != null) {
                    paraIndex = XmlDevice.getS32Value(mapLabel.get("Ln"));
                }
            }

            if (stMuxData.getMuxList() != null) {

                StructMuxList stMuxList = stMuxData.getMuxList();

                int listIndex;
                HashMap<String, String> mapLabelData;

                // Each row of the list becomes one log entry, and null rows are skipped without
                // stopping the loop.
                for (listIndex=0; listIndex < stMuxList.getLabelData().size(); listIndex ++) {
                    mapLabelData = (HashMap<String, String>)stMuxList.getLabelData().get(listIndex);

                    if (mapLabelData != null) {
                        // Missing text labels are passed as null and missing number labels as 0,
                        // and the last two arguments are always null here.
                        stLogEvent.addLog(
                            (mapLabelData.containsKey("Time") && mapLabelData.get("Time")!=null) ? XmlDevice.getStrResult(mapLabelData.get("Time")):null,
                            (mapLabelData.containsKey("Cid") && mapLabelData.get("Cid")!=null) ? XmlDevice.getStrResult(mapLabelData.get("Cid")):null,
                            (mapLabelData.containsKey("Num") && mapLabelData.get("Num")!=null) ? XmlDevice.getS32Value(mapLabelData.get("Num")):0,
                            (mapLabelData.containsKey("OptCode") && mapLabelData.get("OptCode")!=null) ? XmlDevice.getS32Value(mapLabelData.get("OptCode")):0,
                            (mapLabelData.containsKey("OptType") && mapLabelData.get("OptType")!=null) ? XmlDevice.getS32Value(mapLabelData.get("OptType")):0,
                            (mapLabelData.containsKey("Operator") && mapLabelData.get("Operator")!=null) ? XmlDevice.getStrResult(mapLabelData.get("Operator")):null,
                            (mapLabelData.containsKey("Event") && mapLabelData.get("Event")!=null) ? XmlDevice.getS32Value(mapLabelData.get("Event")):0,
                            null,
                            null);
                    }
                }
            }

            return stLogEvent;
    }
}
