/*
 * Controls a gas device. On start it requests the device's action list and its status, then shows
 * a wait dialog that any XML reply dismisses. The action list reply maps the action names reset,
 * test and close to the command numbers used by the init, on and off buttons, and only then
 * enables those buttons through mCanOperateNow. Status replies fill in the temperature and status
 * text and colour the status circle. Control replies end in processCtrlOperation. Every request
 * reuses one label map, which is cleared before each send.
 */
package com.control;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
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
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.HashMap;
import java.util.List;

/* 燃气设备控制界面  */
public class MaDevGasActivity extends MaBaseActivity
{
    private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
    
    private int mDevNo; //设备Num
    private String m_strDid;
    private Context m_context;
    private String[] mCtrlSendLabel;
    private String[] mGetDevActLabel;
    private HashMap<String, String> m_editMapLabel = new HashMap<String, String>(); 
    private LoadingDialog m_dialogWait;
    /**
     * Command numbers taken from the action list reply; each stays 0 until a matching action name
     * arrives.
     */
    private int mCmdInit;
    private int mCmdMonitorOn; 
    private int mCmdMonitorOff; 
    /**
     * Status circle: it gets the alarm background for status values 4 and 5 and the safe
     * background for other in-range values. Tapping it asks for the status again.
     */
    private View mCircle;
    private TextView mTemp;
    TextView mCurrentStatusTips;
    /**
     * False until an action list reply with Err 00 arrives. While it is false, the on, init and
     * off buttons do nothing, so no command is sent before the action list has been read.
     */
    private boolean mCanOperateNow; //用于控制操作按钮
    /**
     * Status texts, indexed by the device's system value minus one.
     */
    private String[] mGasStatusArray;
    TextView m_tvGasStatus;
    
    /**
     * The on, init and off presses send a CtrlDev with that button's command and index 0. Refresh
     * also shows the wait dialog, while a tap on the circle refreshes without it.
     */
    View.OnClickListener m_listener = new View.OnClickListener()
    {
        
        @Override
        public void onClick(View v)
        {
            switch(v.getId())
            {
            case R.id.btn_back:
            {
                // The wait dialog is closed first, so it is not left showing when the activity
                // finishes.
                if (m_dialogWait != null)
                {
                    m_dialogWait.dismiss();
                }
                
                NetManageAll.getSingleton().registerHandler(null);
                m_bIsActivityFinished = true;
                finish();
                overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
                break;
            }
            case R.id.btn_on:
            {
                if (mCanOperateNow)
                {
                    reqCtrlDev(mDevNo, mCmdMonitorOn, 0);
                }
                break;
            }
            case R.id.btn_init:
            {
                if (mCanOperateNow)
                {
                    reqCtrlDev(mDevNo, mCmdInit, 0);
                }
                break;
            }
            case R.id.btn_off:
            {
                if (mCanOperateNow)
                {
                    reqCtrlDev(mDevNo, mCmdMonitorOff, 0);
                }
                break;
            }
            case R.id.view_circle:
                getStatus();
                break;
            case R.id.btn_refresh:
                getStatus();
                m_dialogWait.show();
                break;
            default:
                break;
            }
            
        }
    };
    
    /**
     * Messages that arrive after the back button has set m_bIsActivityFinished are ignored.
     */
    Handler m_handler = new Handler()
    {
        public void  handleMessage(Message msg)
        {
            super.handleMessage(msg);
            
            if (m_bIsActivityFinished)
            {
                return;
            }
            
            Bundle bundle = msg.getData();
            int s32MsgId = msg.what;
            if(s32MsgId == MsgDefined.CMD_XML)
            {
                // Any CMD_XML reply closes the wait dialog, even one whose label is null or not
                // recognised below.
                if (m_dialogWait != null)
                {
                    m_dialogWait.dismiss();
                }
                StructDocument stDocument = (StructDocument)msg.obj;
                if(stDocument.getLabel() == null)
                {
                    return;
                }
                
                Log.d(TAG, "stDocument.getLabel() = " + stDocument.getLabel());
                if(stDocument.getLabel().equals("GetDevActList"))
                {
                    StructDeviceAction stDeviceinfo = XmlDevice.parseDeviceInfoList(stDocument.getDocument(),"GetDevActList");
                 
                    if(stDeviceinfo != null && stDeviceinfo.getErrNo() != null && stDeviceinfo.getErrNo().equals("00"))
                    {
                        List<StructDeviceAction.DeviceAction> deviceActionList = stDeviceinfo.getActionList();
                        // Each entry is checked against all three names. If a name appears twice,
                        // the later command wins; entries with other names are ignored.
                        for(int i = 0; i < deviceActionList.size(); i++)
                        {
                            StructDeviceAction.DeviceAction deviceaction = deviceActionList.get(i);
                            
                            if(deviceaction.getActionName()!= null && deviceaction.getActionName().equals("reset"))
                            {
                                mCmdInit = deviceaction.getActionCmd();
                            }
                            
                            if(deviceaction.getActionName()!= null && deviceaction.getActionName().equals("test"))
                            {
                                mCmdMonitorOn = deviceaction.getActionCmd();
                            }
                            
                            if(deviceaction.getActionName()!= null && deviceaction.getActionName().equals("close"))
                            {
                                mCmdMonitorOff = deviceaction.getActionCmd();
                            }
                        }
                        // This is set even when none of the three names was found, in which case
                        // the buttons send command 0.
                        mCanOperateNow = true; //data got then can operate
                    }
                    
                }
                else if (stDocument.getLabel().equals("GetDevStatus")){
                    StructDeviceAction stDeviceinfo = XmlDevice.parseDeviceInfoList(stDocument.getDocument(),"GetDevStatus");
                    if(stDeviceinfo != null && stDeviceinfo.getErrNo() != null && stDeviceinfo.getErrNo().equals("00"))
                    {
                        // These initial values are what the summary shows when no entry named temp
                        // arrives, or when no valid system entry arrives.
                        int temp = 26;
                        String statusString = "";
                        List<StructDeviceAction.DeviceAction> deviceActionList = stDeviceinfo.getActionList();
                        for(int i = 0; i < deviceActionList.size(); i++)
                        {
                            StructDeviceAction.DeviceAction deviceaction = deviceActionList.get(i);
                            if(deviceaction.getActionName() != null && deviceaction.getActionName().equals("temp"))
                            {
                                temp = deviceaction.getIntStatus();
                            }
                            
                            if(deviceaction.getActionName() != null && deviceaction.getActionName().equals("system"))
                            {
                                // For example, system value 4 reads index 3 of mGasStatusArray and
                                // sets the alarm background, while value 2 reads index 1 with the
                                // safe background. A value of 0, or one past the array's end,
                                // leaves the circle and tip text as they were.
                                int value = deviceaction.getIntStatus();
                                //value -1 的值超过 mGasStatusArray的长度，就会崩溃
                                if(value -1 >= 0 && value - 1 < mGasStatusArray.length)
                                {
                                    statusString = mGasStatusArray[value-1];
                                    if (value == 4 || value == 5)
                                    {
                                        mCircle.setBackgroundResource(R.drawable.status_alarm);
                                    }
                                    else
                                    {
                                        mCircle.setBackgroundResource(R.drawable.status_safe);
                                    }
                                    mCurrentStatusTips.setText(statusString);
                                    mCurrentStatusTips.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                        // This line is written even when no system entry matched, so the status
                        // part may be empty while the temperature is still shown.
                        m_tvGasStatus.setText(MaDevGasActivity.this.getString(R.string.select_online) + statusString + ", " + MaDevGasActivity.this.getString(R.string.gas_device_temp) + temp);
                    }
                }
                
                else if(stDocument.getLabel().equals("CtrlDev"))
                {
                    HashMap<String, String> map = XmlDevice.parseThird(stDocument.getDocument());
                    processCtrlOperation(map);
                }

            }
        }
    };
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        				getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        m_context = this;
        
        // 获取传递的信息
        if (MaApplication.getVersionType() == 1)
        {
            Intent intent = getIntent();
            m_strDid = intent.getStringExtra("IT_DID");     // 设备配对序号
        }
        else
        {
            m_strDid = MaApplication.getLoginDid();
        }
        
        setContentView(R.layout.activity_dev_wifi_gas);
        
        TextView textView = (TextView)findViewById(R.id.tv_title);
        textView.setText(getString(R.string.device_wifi_gas));
        // setButtonListener returns the button, which is made visible here so the user can
        // re-request the status.
        ButtonUtil.setButtonListener(this, R.id.btn_refresh, m_listener).setVisibility(View.VISIBLE);
        
        mCurrentStatusTips = (TextView)findViewById(R.id.tv_current_status);
        mCurrentStatusTips.setVisibility(View.INVISIBLE);
        m_tvGasStatus = (TextView)findViewById(R.id.tv_gas_status);

        mGasStatusArray = (String[])getResources().getStringArray(R.array.WifiGasStatusOption);
        ButtonUtil.setButtonListener(this, R.id.btn_back, m_listener);
        ButtonUtil.setButtonListener(this, R.id.btn_on, m_listener);
        ButtonUtil.setButtonListener(this, R.id.btn_off, m_listener);
        ButtonUtil.setButtonListener(this, R.id.btn_init, m_listener);
        mCircle = ViewUtil.setViewListener(this, R.id.view_circle, m_listener);
        // A missing DEVICE_NUMBER extra gives -1 and closes the activity before any request is
        // sent.
        mDevNo = getIntent().getIntExtra("DEVICE_NUMBER", -1);    //设备No
        if(mDevNo == -1)
        {
            finish();
            return;
        }

        mGetDevActLabel = getResources().getStringArray(R.array.GetDevActionLabel);
        mCtrlSendLabel = getResources().getStringArray(R.array.SmartDeviceCtrlLabel);
       
        if(m_editMapLabel != null)
        {
            m_editMapLabel.clear();
            // The value is built by hand, with the device number after the bar; device 3 gives
            // S32,0,255|3. This first request asks for the action list that enables the control
            // buttons.
            m_editMapLabel.put("DevNo", "S32,0,255|" + mDevNo);
            NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "GetDevActList", m_editMapLabel, mGetDevActLabel); 
        }
        
        getStatus();
        m_dialogWait = new LoadingDialog(this);
        m_dialogWait.setText(this.getString(R.string.all_please_wait));
        m_dialogWait.show();
        // Reset after both requests have been sent; only a successful action list reply sets it
        // back to true.
        mCanOperateNow = false;
    }
    
    /**
     * Requests GetDevStatus for mDevNo, using the same string form as the action list request; the
     * handler's GetDevStatus branch reads the reply.
     */
    private void getStatus()
    {
        if(m_editMapLabel != null)
        {
            m_editMapLabel.clear();
            m_editMapLabel.put("DevNo", "S32,0,255|" + mDevNo);
            NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "GetDevStatus", m_editMapLabel, mGetDevActLabel); 
        }
    }
    
    /**
     * Sends one CtrlDev command. DevNo carries the device number three times, so device 7 becomes
     * S32,7,7|7. Index and Ctrl use a fixed prefix, so command 12 with index 0 gives Ctrl
     * S32,0,2147483648|12 and Index S32,0,2147483648|0.
     */
    public void reqCtrlDev(int devNo, int cmd, int cmdIndex)
    {
        if(m_editMapLabel != null)
        {
            m_editMapLabel.clear();
            m_editMapLabel.put("Index", "S32,0,2147483648|" + cmdIndex);
            m_editMapLabel.put("DevNo", "S32," + devNo + "," + devNo + "|" + devNo);
            m_editMapLabel.put("Ctrl", "S32,0,2147483648|" + cmd);
            NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "CtrlDev", m_editMapLabel, mCtrlSendLabel);
        }
    }
    
    //操作后的处理
    private void processCtrlOperation(HashMap<String, String> map)
    { 
        // Err 00 together with a DevNo that matches this activity's device gives the success
        // toast. A DevNo for another device, a DevNo that does not parse, or a success reply
        // without DevNo shows nothing. Any other Err shows the failure toast.
        if (XmlDevice.getLabelResult(map.get("Err")) != null && XmlDevice.getLabelResult(map.get("Err")).equals("00"))
        {
            if(map.containsKey("DevNo"))
            {
                int devno = -1;
                try
                {
                    devno = Integer.parseInt(XmlDevice.getLabelResult(map.get("DevNo")));
                    
                }
                catch(NumberFormatException e)
                {
                    return;
                }

                 if(devno == mDevNo)
                {
                    UiUtil.showToastTips(R.string.all_ctrl_success);
                }
            }
            

        }
        else
        {
            UiUtil.showToastTips(R.string.all_ctrl_fail);
        }
  
    }
    
    @Override
    protected void onStop()
    {
        // The wait dialog is dismissed whenever the activity stops, so it is not left showing over
        // a hidden screen.
        if (m_dialogWait != null)
        {
            m_dialogWait.dismiss();
        }
        
        super.onStop();
    }

}
