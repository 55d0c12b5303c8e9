/*
 * Controls a curtain device with one or two animated curtain views. It requests the device's
 * action list and status, turns button taps into CtrlDev requests through NetManageAll, and
 * handles the replies in m_handler. Control requests go out only after a successful GetDevActList
 * reply has filled the open, close, stop and code commands and set mCanOperateNow; until then taps
 * only animate the views. Request index 0 addresses the inner curtain and index 1 the outer one.
 * CtrlDev replies end in a success or failure toast from processCtrlOperation.
 */
package com.control;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.ButtonUtil;
import com.database.MsgDefined;
import com.seldeto.manage.NetManageAll;
import com.seldeto.manage.SmartDeviceManage;
import com.belmemex.MaApplication;
import com.belmemex.MaBaseActivity;
import com.belmemex.R;
import com.tech.struct.StructDevice;
import com.tech.struct.StructDeviceAction;
import com.tech.struct.StructDocument;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;
import com.view.CurtainView;

import java.util.HashMap;
import java.util.List;

/**
 * 功能设备控制页面
 */
public class MaDevCurtainActivity extends MaBaseActivity {

    private final String TAG = "SmartMonitor_" + getClass().getSimpleName();

    private Context m_context;
    private String m_strDid;
    /**
     * The outer view exists only when the intent's status array has two entries.
     */
    CurtainView m_OutcurtainView;
    /**
     * The inner view is built when the status array has one or two entries or is missing.
     */
    CurtainView m_innerCurtainView;
    private int mDevNo;

    private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();
    private String mGetDevActLabel[];
    private String mCtrlSendLabel[];
    /**
     * Command codes taken from the action list; each stays 0 until a successful GetDevActList
     * reply names it.
     */
    private int mCmdOpen;
    private int mCmdClose;
    private int mCmdStop;
    private int mCmdWilCode;
    /**
     * Status array from the intent; only its length is used, to decide how many views to build.
     */
    private int mStatus[];
    //收到动作列表后才允许发送控制命令
    private boolean mCanOperateNow;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS); // 透明状态栏
        m_context = this;

        if (MaApplication.getVersionType() == 1) {
            m_strDid = getIntent().getStringExtra("IT_DID");
        } else {
            m_strDid = MaApplication.getLoginDid();
        }

        setContentView(R.layout.activity_dev_curtain);

        String tittle = getIntent().getStringExtra("TITLE");
        TextView tvTitle = (TextView)findViewById(R.id.tv_title);
        tvTitle.setText(tittle);

        LinearLayout ll_inner = (LinearLayout)findViewById(R.id.ll_inner_view);

        LinearLayout ll_out = (LinearLayout)findViewById(R.id.ll_view);
        // Every button, back included, shares one listener that dispatches on the view ID.
        ButtonUtil.setButtonListener(this, R.id.btn_open, listener);
        ButtonUtil.setButtonListener(this, R.id.btn_stop, listener);
        ButtonUtil.setButtonListener(this, R.id.btn_close, listener);
        ButtonUtil.setButtonListener(this, R.id.btn_open2, listener);
        ButtonUtil.setButtonListener(this, R.id.btn_stop2, listener);
        ButtonUtil.setButtonListener(this, R.id.btn_close2, listener);
        ButtonUtil.setButtonListener(this, R.id.btn_code, listener);
        LinearLayout layout_outter = (LinearLayout) findViewById(R.id.layout_outter);
        LinearLayout layout_code = (LinearLayout) findViewById(R.id.layout_code);

        ButtonUtil.setButtonListener(this, R.id.btn_back, listener);

        Intent intent = getIntent();
        mDevNo = intent.getIntExtra("DEVICE_NUMBER", -1);
        // Without a device number the screen closes before any curtain view is built or any
        // request is sent.
        if(mDevNo == -1){
            finish();
            return;
        }

        // Subtype 1 shows layout_code; a device that is not found by number keeps it hidden.
        StructDevice device = SmartDeviceManage.getSingleton().getDeviceByNo(mDevNo);
        if(device != null){
            if(device.getSubType() == 1){
                layout_code.setVisibility(View.VISIBLE);
            }
        }

        // Length 2 builds both views and shows the outer layout, length 1 or a missing array
        // builds the inner view only, and any other length builds neither view.
        mStatus = intent.getIntArrayExtra("DEVICE_STATUS_ARRAY");
        if(mStatus != null){
            if(mStatus.length == 2){
                layout_outter.setVisibility(View.VISIBLE);
                m_OutcurtainView = new CurtainView(this, false);
                m_innerCurtainView = new CurtainView(this, true);
                ll_out.addView(m_OutcurtainView,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                ll_inner.addView(m_innerCurtainView,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }else if(mStatus.length==1){
                m_innerCurtainView = new CurtainView(this, true);
                ll_inner.addView(m_innerCurtainView,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }else{
            m_innerCurtainView = new CurtainView(this, true);
            ll_inner.addView(m_innerCurtainView,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        mGetDevActLabel = getResources().getStringArray(R.array.GetDevActionLabel);
        mCtrlSendLabel = getResources().getStringArray(R.array.SmartDeviceCtrlLabel);

        // Both requests reuse m_editMapLabel, clearing and refilling it with DevNo before each
        // send.
        if (m_editMapLabel != null) {
            m_editMapLabel.clear();
            String DevNo = "S32,0,255|" + mDevNo;
            m_editMapLabel.put("DevNo", DevNo);
            NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home",  "GetDevActList",  m_editMapLabel, mGetDevActLabel);
        }

        if (m_editMapLabel != null) {
            m_editMapLabel.clear();
            String DevNo = "S32,0,255|" + mDevNo;
            m_editMapLabel.put("DevNo", DevNo);
            NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home",  "GetDevStatus",  m_editMapLabel, mGetDevActLabel);
        }
        // m_handler runs on the main thread, so no reply can be handled before onCreate returns
        // and this reset cannot overwrite a received action list.
        mCanOperateNow = false;
    }

    /**
     * Sends a CtrlDev request through ReqSimpleSet: Index picks the curtain, the device number
     * appears three times in the DevNo string, and Ctrl carries the command code.
     */
    public void reqCtrlDev(int devNo,int cmd,int index){
        if (m_editMapLabel != null) {
            m_editMapLabel.clear();
            m_editMapLabel.put("Index", "S32,0,2147483648|" + index);
            m_editMapLabel.put("DevNo","S32," + devNo + "," + devNo+"|"+devNo);
            m_editMapLabel.put("Ctrl", "S32,0,2147483648|" + cmd);
            NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home",  "CtrlDev", m_editMapLabel, mCtrlSendLabel);
        }
    }

    View.OnClickListener listener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btn_back:
                    // The handler is unregistered from NetManageAll and the inherited finished
                    // flag set before the screen closes with a slide animation.
                    NetManageAll.getSingleton().registerHandler(null);
                	m_bIsActivityFinished = true;
                    finish();
                    overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                    break;
                case R.id.btn_open:
                    // Before the action list arrives the tap only animates the view; no request is
                    // sent.
                    if(mCanOperateNow){
                        reqCtrlDev(mDevNo,mCmdOpen,0);
                    }
                    m_innerCurtainView.open();
                    break;
                case R.id.btn_open2:
                    if(mCanOperateNow){
                        // Index 1 addresses the outer curtain; its animation runs whether or not
                        // the request is sent.
                        reqCtrlDev(mDevNo,mCmdOpen,1);
                    }
                    m_OutcurtainView.open();
                    break;
                case R.id.btn_close:
                    if(mCanOperateNow){
                        reqCtrlDev(mDevNo,mCmdClose,0);
                    }
                    m_innerCurtainView.close();
                    break;
                case R.id.btn_close2:
                    if(mCanOperateNow){
                        reqCtrlDev(mDevNo,mCmdClose,1);
                    }
                    m_OutcurtainView.close();
                    break;
                case R.id.btn_stop:
                    if(mCanOperateNow){
                        reqCtrlDev(mDevNo,mCmdStop,0);
                    }
                    m_innerCurtainView.stop();
                    break;
                case R.id.btn_stop2:
                    if(mCanOperateNow){
                        reqCtrlDev(mDevNo,mCmdStop,1);
                    }
                    m_OutcurtainView.stop();
                    break;
                // The code command has no animation and is always sent with index 0.
                case R.id.btn_code:
                    if(mCanOperateNow){
                        reqCtrlDev(mDevNo,mCmdWilCode,0);
                    }
                    break;
            }
        }
    };

    Handler m_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            msg.getData();
            
            // Replies that arrive after the back button set the finished flag are dropped.
            if(m_bIsActivityFinished)
            	return;

            if (msg.what == MsgDefined.CMD_XML) {
                StructDocument stDocument = (StructDocument) msg.obj;
                // 如果是非预期的XML解析，则退出
                if (stDocument.getLabel() == null) {
                    return;
                }

                Log.d(TAG,"stDocument.getLabel() = "+stDocument.getLabel());

                if (stDocument.getLabel().equals("GetDevActList")) {

                    StructDeviceAction structDeviceAction = XmlDevice.parseDeviceInfoList(stDocument.getDocument(), "GetDevActList");

                    // On a null result or an error number other than 00 nothing happens, so
                    // mCanOperateNow stays false and taps keep animating without sending.
                    if ((structDeviceAction != null) && (structDeviceAction.getErrNo() != null) && (structDeviceAction.getErrNo().equals("00"))) {
                        List<StructDeviceAction.DeviceAction> list = structDeviceAction.getActionList();
                        for(int i=0;i<list.size();i++){
                            StructDeviceAction.DeviceAction deviceAction = list.get(i);
                            // Each entry is tested against all four names independently, and a
                            // repeated name leaves the code of its last entry.
                            if(deviceAction.getActionName() != null && deviceAction.getActionName().equals("curtain_open")){
                                mCmdOpen = deviceAction.getActionCmd();
                            }
                            if(deviceAction.getActionName() != null && deviceAction.getActionName().equals("curtain_close")){
                                mCmdClose = deviceAction.getActionCmd();
                            }
                            if(deviceAction.getActionName() != null && deviceAction.getActionName().equals("curtain_stop")){
                                mCmdStop = deviceAction.getActionCmd();
                            }
                            if(deviceAction.getActionName() != null && deviceAction.getActionName().equals("curtain_wls")){
                                mCmdWilCode = deviceAction.getActionCmd();
                            }
                        }
                        // Set even if some of the four names were missing, in which case those
                        // commands stay 0 and their buttons send code 0.
                        mCanOperateNow = true;
                    }
                }else if(stDocument.getLabel().equals("GetDevStatus")){
                    StructDeviceAction structDeviceAction = XmlDevice.parseDeviceInfoList(stDocument.getDocument(), "GetDevStatus");

                    if ((structDeviceAction != null) && (structDeviceAction.getErrNo() != null) && (structDeviceAction.getErrNo().equals("00"))) {
                        List<StructDeviceAction.DeviceAction> list = structDeviceAction.getActionList();
                        for(int i=0;i<list.size();i++){
                            // The position in the list picks the curtain: entry 0 drives the inner
                            // view, and every later entry drives the outer view when it was built.
                            StructDeviceAction.DeviceAction deviceAction = list.get(i);
                            // curtain_open sets the chosen view to 20 percent and curtain_wls to
                            // 100 percent; entries with any other name change nothing.
                            if(deviceAction.getActionName() != null && deviceAction.getActionName().equals("curtain_open")){
                                if(i == 0){
                                    m_innerCurtainView.setScalePercent(20);
                                }else if(m_OutcurtainView != null){
                                    m_OutcurtainView.setScalePercent(20);
                                }
                            }else if(deviceAction.getActionName() != null && deviceAction.getActionName().equals("curtain_wls")){
                                if(i==0){
                                    m_innerCurtainView.setScalePercent(100);
                                }else if(m_OutcurtainView != null){
                                    m_OutcurtainView.setScalePercent(100);
                                }
                            }
                        }
                    }
                }else if (stDocument.getLabel().equals("CtrlDev")) {
                    // The parsed reply is a map of label values, each read through getLabelResult
                    // in processCtrlOperation.
                    HashMap<String,String> map = XmlDevice.parseThird(stDocument.getDocument());
                    processCtrlOperation(map);
                }
            }
        }
    };

    /**
     * Turns a parsed CtrlDev reply into a toast: a missing or non-00 Err gives a failure toast,
     * and a DevNo equal to this screen's device gives a success toast.
     */
    private void processCtrlOperation(HashMap<String,String> parMap){
        // 处理返回的错误代码
        String strErr = XmlDevice.getLabelResult(parMap.get("Err"));
        if (strErr == null || !strErr.equals("00")) {
            UiUtil.showToastTips(R.string.all_ctrl_fail); 
            return;
        }

        // A reply without DevNo, or with another device number, ends without any toast.
        if(parMap.containsKey("DevNo")){
            int devNo = 0;
            try{
                devNo = Integer.parseInt(XmlDevice.getLabelResult(parMap.get("DevNo")));
            }catch(java.lang.NumberFormatException e){
                return;
            }
            if(devNo == mDevNo){
                UiUtil.showToastTips(R.string.all_ctrl_success);
            }
        }
    }
}
