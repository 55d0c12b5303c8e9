/*
 * Shows one lock device as a door button whose image flips between open and closed, with separate
 * open and close buttons as well. On start it reads the device number and the paired device id,
 * asks for the device status and shows a wait dialog. The handler's GetDevStatus branch then sets
 * the image and the cached m_bIsOpen flag. Every open or close press first opens a password
 * dialog, and only its confirm button sends a CtrlDev request. The CtrlDev reply goes through
 * processCtrlOperation, which updates the same image and flag and shows a success or failure
 * toast.
 */
package com.control;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.ButtonUtil;
import com.android.LoadingDialog;
import com.android.MaCustomDialog;
import com.database.MsgDefined;
import com.seldeto.manage.NetManageAll;
import com.belmemex.MaApplication;
import com.belmemex.MaBaseActivity;
import com.belmemex.R;
import com.tech.struct.StructDocument;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.HashMap;
import java.util.List;

public class MaDevDoorActivity extends MaBaseActivity
{
    private Button m_btnDoor;
    /**
     * Hidden in onCreate; it is used only to supply a window token when the password dialog hides
     * the soft keyboard.
     */
    private EditText m_etContent;
    
    private Context m_context;

    private LoadingDialog m_dialogWait;
    
    /**
     * Device number from the DEVICE_NUMBER extra; -1 means the extra is missing, and onCreate then
     * finishes.
     */
    private int m_s32DevNo;
    /**
     * Last direction picked by a button, CTRL_ON or CTRL_OFF; it is passed by value into
     * dialogEditDevice, so each dialog keeps its own copy.
     */
    private int m_s32CtrlType;
    private static final int CTRL_ON = 1;
    private static final int CTRL_OFF = 2;
    
    /**
     * Paired device id that every request in this screen is addressed to.
     */
    private String m_strDid;

    private String[] m_arrayGetDevActLabel;

    private String[] m_arrayCtrlSendLabel;

    /**
     * Request map reused by getStatus; it is cleared and refilled before each send.
     */
    private HashMap<String, String> m_editMapLabel;

    /**
     * Cached lock state. It stays false until the first status or control reply, so a door press
     * before any reply asks to open.
     */
    private boolean m_bIsOpen = false;

    /**
     * Shared by all four buttons. Open, close and door presses only choose a direction and show
     * the password dialog; nothing is sent until that dialog is confirmed.
     */
    View.OnClickListener listener = new View.OnClickListener()
   {
        @Override
        public void onClick(View v)
        {
           switch(v.getId())
          {
          case R.id.btn_back:
              // Passes null to the network singleton's registerHandler and marks the activity
              // finished before it closes with the slide-out animation.
              NetManageAll.getSingleton().registerHandler(null);
              m_bIsActivityFinished = true;
              finish();
              overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
              break;
        case R.id.btn_open:
            m_s32CtrlType = CTRL_ON;
            dialogEditDevice(m_s32CtrlType);
              break;
          case R.id.btn_close:
              m_s32CtrlType = CTRL_OFF;
              dialogEditDevice(m_s32CtrlType);
              break;
          case R.id.btn_door:
              // The direction is taken from the cached state, which only changes when a status
              // or control reply reports what the device is doing.
              if(m_bIsOpen)
              {
                  m_s32CtrlType = CTRL_OFF;
                  dialogEditDevice(m_s32CtrlType);
              }
              else
              {
                  m_s32CtrlType = CTRL_ON;
                  dialogEditDevice(m_s32CtrlType);
              }
              
              break;
          }
        }
        
    };
    
    /**
     * Receives the replies to requests sent with m_handler. Only CMD_XML messages are handled, and
     * documents without a label are dropped.
     */
    Handler m_handler = new Handler()
    {
        
        public void  handleMessage(Message msg)
        {
            super.handleMessage(msg);
            
            int s32MsgId = msg.what;
            if(s32MsgId == MsgDefined.CMD_XML)
            {
                StructDocument stDocument = (StructDocument)msg.obj;
                if(stDocument.getLabel() == null)
                {
                    return;
                }
              
                if(stDocument.getLabel().equals("GetDevStatus"))
                { 
                    // The wait dialog is dismissed before parsing, so it closes even when the
                    // reply carries no Ln entries.
                    m_dialogWait.dismiss();
                    List<HashMap<String,String>> list = (List<HashMap<String,String>>) XmlDevice.parseLnList(stDocument.getDocument(), stDocument.getArrayLabels()).get("Ln");
                    if (null == list || list.isEmpty())
                    {
                        return;
                    }
                    // Only the first Ln entry is read. LockStatus 0 shows the closed image, and
                    // any other value, for example 2, shows the open image. This differs from
                    // processCtrlOperation, which treats every value other than 1 as closed.
                    HashMap<String, String> recvMap = list.get(0);
                    int s32Value = XmlDevice.getS32Value(recvMap.get("LockStatus"));
                    if(s32Value == 0)
                    {
                        m_btnDoor.setBackgroundResource(R.drawable.dev_door_close);
                        m_bIsOpen = false;
                    }
                    else
                    {
                        m_btnDoor.setBackgroundResource(R.drawable.dev_door_open);
                        m_bIsOpen = true;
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

    /**
     * The device id source depends on the application's version type: type 1 reads IT_DID from the
     * intent, and any other type uses the login id.
     */
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // 透明状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        m_context = this;
        m_editMapLabel = new HashMap<String, String>();
        
        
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
        
        setContentView(R.layout.activity_dev_door);
        m_etContent = (EditText)findViewById(R.id.edt_content);
        m_etContent.setVisibility(View.GONE);
        
        ButtonUtil.setButtonListener(this, R.id.btn_open, listener);
        ButtonUtil.setButtonListener(this, R.id.btn_close, listener);
        m_btnDoor = ButtonUtil.setButtonListener(this, R.id.btn_door, listener);
        ButtonUtil.setButtonListener(this, R.id.btn_back, listener);
        
        Intent intent = getIntent();
        m_s32DevNo = intent.getIntExtra("DEVICE_NUMBER", -1);
        // Without a device number nothing is requested, and the activity simply closes.
        if(m_s32DevNo == -1)
        {
            finish();
            return;
        }
        
        String strTitle = intent.getStringExtra("TITLE");
        TextView tvTitle = (TextView)findViewById(R.id.tv_title);
        tvTitle.setText(strTitle);
        m_arrayGetDevActLabel = getResources().getStringArray(R.array.GetDevActionLabel);
        m_arrayCtrlSendLabel = getResources().getStringArray(R.array.SmartDeviceCtrlLabel);
        
        // The status request is sent before the wait dialog is built; the GetDevStatus reply
        // dismisses that dialog in the handler.
        getStatus();
        
        m_dialogWait = new LoadingDialog(this);
        m_dialogWait.setText(this.getString(R.string.all_please_wait));
        m_dialogWait.show();
        
    }
    
    /**
     * Asks for the lock status of m_s32DevNo under the GetDevStatus label, with the reply routed
     * to m_handler.
     */
    private void getStatus()
    {
        if(m_editMapLabel != null)
        {
            m_editMapLabel.clear();
            m_editMapLabel.put("DevNo", XmlDevice.setS32XmlValue(m_s32DevNo));
            NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "GetDevStatus", m_editMapLabel, m_arrayGetDevActLabel); 
        }
    }
    
    
    
    /**
     * Builds a CtrlDev request. CTRL_ON asks for LockStatus 1 and any other type asks for 0, Index
     * is fixed at 0, and Pwd carries the password as entered. The result arrives later as a
     * CtrlDev document in m_handler.
     */
    private void sendCtrl(int type, String strPsw)
    {
        HashMap<String, String> xmlHashMap = new HashMap<String, String>();
        xmlHashMap.put("Index", XmlDevice.setS32XmlValue(0));
        xmlHashMap.put("DevNo", XmlDevice.setS32XmlValue(m_s32DevNo));
        if(type == CTRL_ON)
        {
            xmlHashMap.put("LockStatus", XmlDevice.setS32XmlValue(1));
        }
        else
        {
            xmlHashMap.put("LockStatus", XmlDevice.setS32XmlValue(0));
        }
        xmlHashMap.put("Pwd", XmlDevice.setStrXmlValue(strPsw));
        String[] labels ={"Index", "DevNo", "Pwd"};
        NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "CtrlDev", xmlHashMap, labels);
    
    }
    
    
    
    // 弹出密码输入框
    private void dialogEditDevice(final int type)
    {
        // Shows the password dialog for one control direction. The number-only field starts with a
        // default value that the user may edit before confirming.
        final MaCustomDialog.Builder customBuilder = new MaCustomDialog.Builder(this);
        View layout = LayoutInflater.from(this).inflate(R.layout.dialog_area, null);
        customBuilder.setTitle(R.string.input_pwd);

        final EditText editPwd = (EditText)layout.findViewById(R.id.edt_areaName);
        editPwd.setInputType(InputType.TYPE_CLASS_NUMBER); //数字键盘
        editPwd.setText("123456");
        
        TextView tvName = (TextView)layout.findViewById(R.id.tv_name);
        tvName.setText(getString(R.string.create_psw));
        
        customBuilder.setView(layout);

        customBuilder.setPositiveButton(R.string.all_decided, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                // The keyboard is hidden using the hidden edit field's token, and the dialog is
                // closed first. The text is then trimmed before sending, so leading or trailing
                // spaces never reach the device.
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); // 隐藏键盘
                imm.hideSoftInputFromWindow(m_etContent.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                dialog.cancel();
                String strPwd = editPwd.getText().toString();
                if(strPwd != null)
                {
                    strPwd = strPwd.trim();
                    sendCtrl(type, strPwd);
                }
            }
        });

        customBuilder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); // 隐藏键盘
                imm.hideSoftInputFromWindow(m_etContent.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                
            }
        });
        
        MaCustomDialog dialogCustom = customBuilder.create();
        dialogCustom.show();
    }
    
    //操作后的处理
    private void processCtrlOperation(HashMap<String, String> map)
    { 
        // A reply counts as success only when Err reads 00. If the LockStatus result does not
        // parse as an integer, including when it is null, the failure toast is shown and the image
        // is left unchanged.
        if (XmlDevice.getLabelResult(map.get("Err")) != null && XmlDevice.getLabelResult(map.get("Err")).equals("00"))
        {          
            String strResult = XmlDevice.getLabelResult(map.get("LockStatus"));
            
            int s32Red = -1;
            try
            {
                s32Red = Integer.parseInt(strResult);
            }
            catch (NumberFormatException e)
            {
                UiUtil.showToastTips(R.string.all_ctrl_fail);
                return;
            }
            
            // Only 1 shows open. Both 0 and any other number, for example 3, show closed, and
            // every parsed case ends with the success toast.
            if (s32Red == 0)
            {
                m_btnDoor.setBackgroundResource(R.drawable.dev_door_close);
                m_bIsOpen = false;
            }
            else if (s32Red == 1)
            {
                m_btnDoor.setBackgroundResource(R.drawable.dev_door_open);
                m_bIsOpen = true;
            }
            else
            {
                m_btnDoor.setBackgroundResource(R.drawable.dev_door_close);
                m_bIsOpen = false;
            }
            
            UiUtil.showToastTips(R.string.all_ctrl_success);
        }
        else
        {
            UiUtil.showToastTips(R.string.all_ctrl_fail);
        }
        
        
    }

}
