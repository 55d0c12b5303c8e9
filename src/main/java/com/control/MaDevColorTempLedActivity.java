/*
 * Drives one colour-temperature LED device. The screen asks the device for its action list and
 * status, then turns picker moves, slider moves and on/off taps into CtrlDev XML requests sent to
 * the chosen DID through the NetManageAll singleton. Replies come back to m_handler, which closes
 * the wait dialog and fills the command codes that later control requests carry; those codes stay
 * 0 until a successful GetDevActList reply arrives. Picker and slider moves pass through
 * ctrlLedValue, which starts at most one control send per 50 ms window. m_editMapLabel and
 * listHmParam are scratch maps, cleared and refilled by each request builder.
 */
package com.control;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.ButtonUtil;
import com.android.LoadingDialog;
import com.database.MsgDefined;
import com.seldeto.manage.NetManageAll;
import com.belmemex.MaApplication;
import com.belmemex.MaBaseActivity;
import com.belmemex.R;
import com.tech.struct.StructDeviceAction;
import com.tech.struct.StructDocument;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;
import com.view.ColorWarmView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;

public class MaDevColorTempLedActivity extends MaBaseActivity{

    private final String TAG = "SmartMonitor_" + getClass().getSimpleName();

    private Context m_context;
    String m_strSwitchId;
    private String m_strDid;
    private int mDevNo;

    int m_nType;
    int m_nIsEnable;
    int m_nStatus;
    int m_nReserved;

    float[] mHsv = new float[3];
    private int mCmdOpen;
    private int mCmdClose;
    private int mCmdBright;
    private int mCmdTempColor;
    /**
     * Bounds of the value sent as StatusInt for colour temperature: the picker's low end maps to
     * CCT_MAX, its middle to CCT_MID and its high end to CCT_MIN.
     */
    private static final int CCT_MIN = 153;
    private static final int CCT_MID = 204;
    private static final int CCT_MAX = 370;
    /**
     * Last temperature value computed from the picker; it is read at send time, so a delayed send
     * uses the newest value rather than the one current when it was asked for.
     */
    private int cctValue;

    private LoadingDialog m_dialogWait;
    private String mGetDevActLabel[];
    private String mCtrlSendLabel[];

    /**
     * Slider progress as last received; it is scaled to 0–255 only when the brightness request is
     * built.
     */
    private int mBrightPercent;

    //界面控件
    private SeekBar mSbLight;

    //增加组成命令的参数
    private HashMap<String, String> m_editMapLabel =new HashMap<String, String>();
    /**
     * Parameter maps appended under the CtrlDev node; after ctrlLedTemp or ctrlLedBright it holds
     * exactly one map, since both clear it before adding.
     */
    private List<HashMap<String, String>> listHmParam = new ArrayList<HashMap<String, String>>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); // 透明状态栏
        m_context = this;

        // Version type 1 takes the device ID from the launching intent; any other type uses the
        // logged-in device ID.
        if (MaApplication.getVersionType() == 1) {
            m_strDid = getIntent().getStringExtra("IT_DID");
        } else {
            m_strDid = MaApplication.getLoginDid();
        }

        setContentView(R.layout.activity_dev_color_temp_led);

        // 获取控件
        mSbLight = (SeekBar) findViewById(R.id.sb_light);
        // Progress is reset before the listener is attached, so this call sends no brightness
        // request.
        mSbLight.setProgress(0);
        mSbLight.setOnSeekBarChangeListener(seekListener);
        LinearLayout llLayout = (LinearLayout) findViewById(R.id.ll_layout);
        try {
            ColorWarmView cp = new ColorWarmView(this);
            cp.setColor(0xFF4488CC);
            cp.setListener(new ColorWarmView.OnColorSelectedListener() {
                @Override
                public void colorSelected(Integer color) {
                    // 0~50 映射到 CCT_MAX~CCT_MID，50~100 映射到 CCT_MID~CCT_MIN
                    if(color <= 50){
                        int temp = CCT_MAX - CCT_MID;
                        cctValue = CCT_MAX - color*temp/50;
                    }else{
                        int temp = CCT_MID - CCT_MIN;
                        cctValue = CCT_MID - (color-50)*temp/50;
                    }
                    // Flag 0 routes through the throttle to the temperature request.
                    ctrlLedValue(0);
                }
            });
            llLayout.addView(cp);
        }catch (Exception e){
            e.printStackTrace();
        }

        ButtonUtil.setButtonListener(this, R.id.btn_back, m_listener);
        ButtonUtil.setButtonListenerEx(this, R.id.btn_open, m_listener);
        ButtonUtil.setButtonListenerEx(this, R.id.btn_close, m_listener);

        Intent intent = getIntent();
        mDevNo = intent.getIntExtra("DEVICE_NUMBER", -1);
        // Without a device number the screen closes; the listeners above are already attached, but
        // no request has gone out yet.
        if(mDevNo == -1){
            finish();
            return;
        }

        String tittle = intent.getStringExtra("TITLE");
        TextView tvTitle = (TextView)findViewById(R.id.tv_title);
        tvTitle.setText(tittle);

        mGetDevActLabel = getResources().getStringArray(R.array.GetDevActionLabel);
        mCtrlSendLabel = getResources().getStringArray(R.array.SmartDeviceCtrlLabel);

        // Both requests reuse m_editMapLabel, each clearing and refilling it with DevNo before its
        // own send.
        getActions();
        getStatus();

        // The wait dialog appears after the requests go out and is closed by m_handler on the
        // first reply that carries a label.
        m_dialogWait = new LoadingDialog(this);
        m_dialogWait.setText(getString(R.string.all_please_wait));
        m_dialogWait.show(); //显示等待SDialog
    }

    /**
     * Asks for the device's action list; the reply supplies the command codes for on, off,
     * brightness and colour temperature.
     */
    private void getActions(){
        if (m_editMapLabel != null) {
            m_editMapLabel.clear();
            String DevNo = "S32,0,255|" + mDevNo;
            m_editMapLabel.put("DevNo", DevNo);
            NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home",  "GetDevActList",  m_editMapLabel, mGetDevActLabel);
        }
    }

    /**
     * Asks for the device's current status; the reply only produces a failure toast when it does
     * not parse or its error number is not 00.
     */
    private void getStatus(){
        if (m_editMapLabel != null) {
            m_editMapLabel.clear();
            String DevNo = "S32,0,255|" + mDevNo;
            m_editMapLabel.put("DevNo", DevNo);
            NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home",  "GetDevStatus",  m_editMapLabel, mGetDevActLabel);
        }
    }

    /**
     * True while a 50 ms throttle window is open; read and written only under the activity's
     * monitor, together with mCtrlNext.
     */
    private boolean mIsSetting = false;
    /**
     * Flag asked for while a window is open, or -1 if none; only the latest flag is kept, so a
     * temperature request and a brightness request in the same window end as a single send of
     * whichever came last.
     */
    private int mCtrlNext = -1;

    // 50ms 内只发送一次控制命令
    // The last command asked for inside the 50 ms is sent when the window ends.
    private synchronized void ctrlLedValue(final int flag){
        if(mIsSetting == false){
            // A daemon timer is created for each window, so a pending window does not keep the
            // process alive.
            Timer timer = new Timer(true);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Locking the activity keeps the reset and the follow-up send from
                    // interleaving with a ctrlLedValue call on the UI thread.
                    synchronized (MaDevColorTempLedActivity.this) {
                        mIsSetting = false;
                        if (mCtrlNext != -1) {
                            ctrlLedValue(mCtrlNext);
                        }
                    }
                }
            }, 50);
            mIsSetting = true;
            // A fresh window starts with no pending request.
            mCtrlNext = -1;

            // Flags other than 0 and 1 open a window but send nothing.
            if(flag == 0){
                ctrlLedTemp();
            }else if(flag == 1){
            ctrlLedBright();
             }
        }else{
            mCtrlNext = flag;
        }
    }

    /**
     * Builds and sends a CtrlDev document with one parameter map for function ColorTemp and the
     * current cctValue, plus Index 0, the device number and the moveToColorTemp command code.
     */
    private void ctrlLedTemp(){

        listHmParam.clear();

        HashMap<String, String> map = new HashMap<String, String>();
        String Fun = "STR,15|ColorTemp";
        map.put("Fun", Fun);

        String StatusInt = "S32,0,65535" + "|" + cctValue;
        map.put("StatusInt", StatusInt);

        listHmParam.add(map);

        //组成CtrlDev命令
        m_editMapLabel.clear();
        m_editMapLabel.put("Index", "S32,0,255|"+0);
        String strDevNo = "S32,0,255|" + mDevNo;
        m_editMapLabel.put("DevNo",strDevNo);
        // mCmdTempColor is still 0 if no successful action list has arrived yet.
        String Ctrl = "S32,0,2147483648|" + mCmdTempColor;
        m_editMapLabel.put("Ctrl", Ctrl);
        Document document = XmlDevice.createThreeNodeWithPara("Home",  "CtrlDev",  m_editMapLabel, mCtrlSendLabel);
        XmlDevice.addXmlNodeWithList(document, "CtrlDev", listHmParam, R.array.CtrlDevValueLabel);

        NetManageAll.getSingleton().sendDocXmlRequest(m_handler,  m_strDid,  document);
    }

    private void ctrlLedBright(){
        listHmParam.clear();

        HashMap<String, String> map = new HashMap<String, String>();
        String Fun = "STR,11|moveToLevel";
        map.put("Fun", Fun);

        // Percent to 0–255 with integer division: 50 gives 12750/100 = 127, and 100 gives 255.
        int realBright = mBrightPercent*255/100;
        String StatusInt = "S32,0,255" + "|" + realBright;
        map.put("StatusInt", StatusInt);

        listHmParam.add(map);

        //组成CtrlDev命令
        m_editMapLabel.clear();
        m_editMapLabel.put("Index", "S32,0,255|"+0);
        String strDevNo = "S32,0,255|" + mDevNo;
        m_editMapLabel.put("DevNo",strDevNo);
        String Ctrl = "S32,0,2147483648|" + mCmdBright;
        m_editMapLabel.put("Ctrl", Ctrl);
        Document document = XmlDevice.createThreeNodeWithPara("Home",  "CtrlDev",  m_editMapLabel, mCtrlSendLabel);
        XmlDevice.addXmlNodeWithList(document, "CtrlDev", listHmParam, R.array.CtrlDevValueLabel);

        NetManageAll.getSingleton().sendDocXmlRequest(m_handler,  m_strDid,  document);
    }

    View.OnClickListener m_listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_back:
                    // The handler is unregistered from NetManageAll and the inherited finished
                    // flag set before the screen closes with a slide animation.
                    NetManageAll.getSingleton().registerHandler(null);
                	m_bIsActivityFinished = true;
                    finish();
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                    break;
                case R.id.btn_open:
                    ctrlSwitch(mCmdOpen);
                    break;
                case R.id.btn_close:
                    ctrlSwitch(mCmdClose);
                    break;
            }
        }
    };

    /**
     * Sends an on or off command code. listHmParam is not cleared here, so the request also
     * carries whatever parameter map the last temperature or brightness send left in it, or none
     * if neither has run.
     */
    private void ctrlSwitch(int flag){
        //组成CtrlDev命令
        m_editMapLabel.clear();
        m_editMapLabel.put("Index", "S32,0,255|"+0);
        String strDevNo = "S32,0,255|" + mDevNo;
        m_editMapLabel.put("DevNo",strDevNo);
        String Ctrl = "S32,0,2147483648|" + flag;
        m_editMapLabel.put("Ctrl", Ctrl);
        Document document = XmlDevice.createThreeNodeWithPara("Home",  "CtrlDev",  m_editMapLabel, mCtrlSendLabel);
        XmlDevice.addXmlNodeWithList(document, "CtrlDev", listHmParam, R.array.CtrlDevValueLabel);

        NetManageAll.getSingleton().sendDocXmlRequest(m_handler,  m_strDid,  document);
    }


    /***************************************************************************************/
    /* Handler                                                                                 */
    /***************************************************************************************/
    Handler m_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            msg.getData();

            if (msg.what == MsgDefined.CMD_XML) {
                StructDocument stDocument = (StructDocument) msg.obj;
                // 如果是非预期的XML解析，则退出
                if (stDocument.getLabel() == null) {
                    return;
                }

                // Any labelled reply closes the wait dialog, whether it reports success or
                // failure.
                if(m_dialogWait != null){
                    if(m_dialogWait.isShowing()){
                        m_dialogWait.dismiss(); //关闭SDialog
                    }
                }

                if (stDocument.getLabel().equals("GetDevActList")) {
                    StructDeviceAction structDeviceAction = XmlDevice.parseDeviceInfoList(stDocument.getDocument(), "GetDevActList");

                    // Only error number 00 counts as success; a null result or any other code
                    // shows a refresh-failure toast and leaves the command codes unchanged.
                    if ((structDeviceAction != null) && (structDeviceAction.getErrNo() != null) && (structDeviceAction.getErrNo().equals("00"))) {
                        List<StructDeviceAction.DeviceAction> list = structDeviceAction.getActionList();
                        for(int i=0;i<list.size();i++){
                            StructDeviceAction.DeviceAction deviceAction = list.get(i);
                            // Names are matched exactly, unknown names are ignored, and a repeated
                            // name leaves the code of its last entry.
                            if(deviceAction.getActionName() != null && deviceAction.getActionName().equals("on")){
                                mCmdOpen = deviceAction.getActionCmd();
                            }else if(deviceAction.getActionName() != null && deviceAction.getActionName().equals("off")){
                                mCmdClose = deviceAction.getActionCmd();
                            }else if(deviceAction.getActionName() != null && deviceAction.getActionName().equals("moveToLevel")){
                                mCmdBright = deviceAction.getActionCmd();
                            }else if(deviceAction.getActionName() != null && deviceAction.getActionName().equals("moveToColorTemp")){
                                mCmdTempColor= deviceAction.getActionCmd();
                            }
                        }
                    }else {
                        UiUtil.showToastTips(R.string.all_refresh_data_fail);
                    }
                }else if(stDocument.getLabel().equals("GetDevStatus")){
                    StructDeviceAction structDeviceAction = XmlDevice.parseDeviceInfoList(stDocument.getDocument(), "GetDevStatus");

                    if ((structDeviceAction != null) && (structDeviceAction.getErrNo() != null) && (structDeviceAction.getErrNo().equals("00"))) {
                        structDeviceAction.getActionList();
                    }else{
                        UiUtil.showToastTips(R.string.all_refresh_data_fail);
                    }
                }else if(stDocument.getLabel().equals("CtrlDev")){
                    XmlDevice.parseThird(stDocument.getDocument());
                }
            }
        }
    };


    /***************************************************************************************/
    /* OnSeekBarChangeListener                                                                */
    /***************************************************************************************/
    private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener(){
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Every progress change, from the user or from code, stores the value and goes through
            // the throttle with flag 1.
            mBrightPercent = progress;
            ctrlLedValue(1);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };


}
