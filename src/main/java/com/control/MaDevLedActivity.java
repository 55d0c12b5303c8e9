/*
 * Drives one smart light on a device hub. On start it asks for the light's action list and current
 * status, then turns on/off taps, colour-wheel picks and brightness-slider moves into CtrlDev XML
 * requests sent through the NetManageAll singleton. Replies come back to m_handler on the main
 * thread, which closes the wait dialog and fills in, from the action list, the command codes the
 * controls later send. Colour and brightness sends pass through ctrlLedValue, which allows one
 * immediate send per 500 ms window. The shared m_editMapLabel and listHmParam are cleared and
 * refilled by each request builder.
 */
package com.control;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.view.HSVColorWheel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.w3c.dom.Document;

/**
 * 智能设备-灯具控制界面
 */
public class MaDevLedActivity extends MaBaseActivity {
    private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
    
    private final static int CONTROL_SPACING_DP = 20;
    /**
     * Latest hue, saturation and value from the colour wheel; ctrlLedHVA scales index 0 by 255/360
     * and index 1 by 255, so hue is read as degrees and saturation as 0–1.
     */
    float[] mHsv = new float[3];
    
    private Context m_context;
    
    /**
     * Device id every request is addressed to: taken from the intent extra when the version type
     * is 1, otherwise the logged-in id.
     */
    private String m_strDid;
    private LoadingDialog m_dialogWait;
    
    //所显示的设备号
    private int mDevNo;
    
    private SeekBar mSbLight;
    /**
     * Last slider progress; ctrlLedBright reads it as a percentage and scales it to 0–255.
     */
    private int mBrightPercent;
    
    private Timer mTimerSendCtrl;
    /**
     * Command codes taken from the GetDevActList reply by action name; they stay 0 until that
     * reply arrives, so a control sent earlier carries Ctrl 0.
     */
    private int mCmdOpen, mCmdClose, mCmdBright, mCmdColorH, mCmdColorS, mCmdColorV, mCmdHSV;
    
    /**
     * Scratch parameter map shared by every request builder; each builder clears it first, so its
     * contents only belong to the request being built.
     */
    private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();
    private String[] mGetDevActLabel, mCtrlSendLabel;
    private boolean mCanOperateNow = false;
    
    /**
     * Value entries appended under CtrlDev; ctrlSwitch sends whatever the last colour or
     * brightness request left here.
     */
    private List<HashMap<String, String>> listHmParam = new ArrayList<HashMap<String, String>>();
    
    private final static int CTRL_COLOR = 0;
    private final static int CTRL_BRIGHT = 1;
    /**
     * True while a 500 ms throttle window is open; read and written only under the activity's
     * monitor.
     */
    private boolean mIsSetting = false;
    //当前控制循环中的下一个值
    private int mCtrlNext = -1;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Window window = getWindow();
        // Translucent status bar
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        m_context = this;
        
        if(MaApplication.getVersionType() == 1){
        	m_strDid = getIntent().getStringExtra("IT_DID");
        }else{
        	m_strDid = MaApplication.getLoginDid();
        }
        
        setContentView(R.layout.activity_dev_led);
        
        // The reset to 0 runs before the listener is attached, so it triggers no control send.
        mSbLight = (SeekBar) findViewById(R.id.sb_light);
        mSbLight.setProgress(0);
        mSbLight.setOnSeekBarChangeListener(seekListener);
        LinearLayout llLayout = (LinearLayout) findViewById(R.id.ll_layout);
        try {
			// The wheel is built inside a try block, so a failure here is only logged and the page
			// loads without a colour picker.
			HSVColorWheel colorPicker = new HSVColorWheel(this);
			colorPicker.setColor(0xff4488cc);
			colorPicker.setListener(new HSVColorWheel.OnColorSelectedListener() {

				@Override
				public void colorSelectedHSV(float[] hsv) {
					mHsv = hsv;
					ctrlLedValue(CTRL_COLOR);
				}

				@Override
				public void colorSelected(Integer color) {
					//调颜色信息只在该实现方法中获取
				}

				@Override
				public void colorSelectedEndHSV(float[] hsv) {
					mHsv = hsv;
					ctrlLedValue(CTRL_COLOR);
				}
				
			});
			RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			// 20 dp converted to pixels; at density 3.0 this is 60 px.
			rlParams.bottomMargin = (int) (CONTROL_SPACING_DP * getResources().getDisplayMetrics().density);
			llLayout.addView(colorPicker, rlParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        ButtonUtil.setButtonListener(this, R.id.btn_back, m_listener);
        ButtonUtil.setButtonListenerEx(this, R.id.btn_open, m_listener);
        ButtonUtil.setButtonListenerEx(this, R.id.btn_close, m_listener);
        
        Intent intent = getIntent();
        //获取设备号
        mDevNo = intent.getIntExtra("DEVICE_NUMBER", -1);
        // With no device number there is nothing to address, so the page closes before any request
        // is sent, although listeners above are already attached.
        if(mDevNo == -1){
        	finish();
        	return;
        }
        //获取标题，绘制设备信息
        String pageTitle = intent.getStringExtra("TITLE");
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        tvTitle.setText(pageTitle);
        mGetDevActLabel = getResources().getStringArray(R.array.GetDevActionLabel);
        mCtrlSendLabel = getResources().getStringArray(R.array.SmartDeviceCtrlLabel);
        
        // 先去获取设备所能够进行的所有操作
        getActions();
        //获取设备当前的状态
        getStatus();
        
        // The handler runs on this main thread, so no reply can dismiss the dialog before show()
        // has returned, even though the requests were issued first.
        m_dialogWait = new LoadingDialog(this);
        m_dialogWait.setText(getString(R.string.all_please_wait));
        m_dialogWait.show();
    }
    
    /**
     * 获取设备所能够进行的所有操作
     */
    private void getActions(){
    	// The reply to this request is where m_handler fills in the command codes.
    	if(m_editMapLabel != null){
    		m_editMapLabel.clear();
    		m_editMapLabel.put("DevNo", "S32,0,255|" + mDevNo);
    		NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "GetDevActList", m_editMapLabel, mGetDevActLabel);
    	}
    }
    
    /**
     * 获取设备的当前状态
     */
    private void getStatus(){
    	if(m_editMapLabel != null){
    		m_editMapLabel.clear();
    		// Same payload and label array as getActions; only the command name differs.
    		m_editMapLabel.put("DevNo", "S32,0,255|" + mDevNo);
    		NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "GetDevStatus", m_editMapLabel, mGetDevActLabel);
    	}
    }
    
    View.OnClickListener m_listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if (id == R.id.btn_back) {
				// Clears the handler registered with the network singleton before marking the page
				// finished and closing it with a slide-out animation.
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			} else if (id == R.id.btn_close) {
				ctrlSwitch(mCmdClose);
			} else if (id == R.id.btn_open) {
				ctrlSwitch(mCmdOpen);
			}
		}
	};
    
	private SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
		
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// Every progress change, user-made or not, records the value and goes through the
			// throttle.
			mBrightPercent = progress;
			ctrlLedValue(CTRL_BRIGHT);
		}
	};
	
	// Throttles control requests: at most one send per 500 ms, the latest pending one is sent when the timer fires
	private synchronized void ctrlLedValue(int ctrlValue) {
		// The first call in a window is sent at once and opens a 500 ms window. Later calls in the
		// window only record which kind to send, and the value is read from mHsv or mBrightPercent
		// when the timer fires. Example: slider moves to 10, 20 and 30 within 500 ms; 10 is sent
		// at once and 30 is sent by the timer.
		if(!mIsSetting){
			if (mTimerSendCtrl != null) {
				mTimerSendCtrl.cancel();
			}
			// Daemon timer, so it does not keep the process alive; cancelling the previous timer
			// drops any task it had not yet run.
			mTimerSendCtrl = new Timer(true);
			mTimerSendCtrl.schedule(new TimerTask() {
				
				@Override
				public void run() {
					// Takes the same lock as ctrlLedValue, so the flag and the pending kind are
					// read and cleared together. The trailing send opens no new window, so the
					// next call is sent at once.
					synchronized (MaDevLedActivity.this) {
						mIsSetting = false;
						if (mCtrlNext != -1) {
							if (mCtrlNext == CTRL_COLOR) {
								ctrlLedHVA();
							}else if(mCtrlNext == CTRL_BRIGHT){
								ctrlLedBright();
							}
							mCtrlNext = -1;
						}
					}
				}
			}, 500);
			mIsSetting = true;
			if (ctrlValue == CTRL_COLOR) {
				ctrlLedHVA();
			}else if(ctrlValue == CTRL_BRIGHT){
				ctrlLedBright();
			}
			mCtrlNext = -1;
		}else{
			// Only one pending kind is kept; a later call of the other kind replaces an earlier
			// one.
			mCtrlNext = ctrlValue;
		}
	}
	
	private void ctrlLedHVA(){
		listHmParam.clear();
		// Degrees to 0–255: 180° gives 45900/360 = 127.5, truncated to 127.
		int h = (int) (mHsv[0] * 255f / 360);
		// The 1000 factors cancel, leaving saturation times 255: 0.5 gives 127.
		int s = (int) (mHsv[1] * (255 * 1000) / 1000f);
		HashMap<String, String> hmSet = new HashMap<String, String>();
		hmSet.put("Fun", "STR,16|" + "Hue");
		hmSet.put("StatusInt", "S32,0,255|" + h);
		listHmParam.add(hmSet);
		hmSet = new HashMap<String, String>();
		hmSet.put("Fun", "STR,16|" + "Saturation");
		hmSet.put("StatusInt", "S32,0,255|" + s);
		listHmParam.add(hmSet);
		m_editMapLabel.clear();
		m_editMapLabel.put("Index", "S32,0,255|" + 0);
		m_editMapLabel.put("DevNo", "S32,0,255|" + mDevNo);
		// Uses the combined hue-and-saturation command, with the two entries above as its values.
		m_editMapLabel.put("Ctrl", "S32,0,2147483648|" + mCmdHSV);
		Document doc = XmlDevice.createThreeNodeWithPara("Home", "CtrlDev", m_editMapLabel, mCtrlSendLabel);
		// The listHmParam entries are added under the CtrlDev node built from the label map.
		XmlDevice.addXmlNodeWithList(doc, "CtrlDev", listHmParam, R.array.CtrlDevValueLabel);
		NetManageAll.getSingleton().sendDocXmlRequest(m_handler, m_strDid, doc);
	}
	
	private void ctrlLedBright(){
		listHmParam.clear();
		HashMap<String, String> hmSet = new HashMap<String, String>();
		hmSet.put("Fun", "STR,11|" + "moveToLevel");
		// Integer arithmetic truncates: 50 gives 12750/100 = 127.
		hmSet.put("StatusInt", "S32,0,255|" + mBrightPercent * 255 / 100);
		listHmParam.add(hmSet);
		m_editMapLabel.clear();
		m_editMapLabel.put("Index", "S32,0,255|" + 0);
		m_editMapLabel.put("DevNo", "S32,0,255|" + mDevNo);
		m_editMapLabel.put("Ctrl", "S32,0,2147483648|" + mCmdBright);
		Document doc = XmlDevice.createThreeNodeWithPara("Home", "CtrlDev", m_editMapLabel, mCtrlSendLabel);
		XmlDevice.addXmlNodeWithList(doc, "CtrlDev", listHmParam, R.array.CtrlDevValueLabel);
		NetManageAll.getSingleton().sendDocXmlRequest(m_handler, m_strDid, doc);
	}
	
	/**
	 * Sends the on or off command code with no values of its own. It appends listHmParam as the
	 * last colour or brightness send left it, which is empty before any such send.
	 */
	private synchronized void ctrlSwitch(int openCmd){
		m_editMapLabel.clear();
		m_editMapLabel.put("Index", "S32,0,255|" + 0);
		m_editMapLabel.put("DevNo", "S32,0,255|" + mDevNo);
		m_editMapLabel.put("Ctrl", "S32,0,2147483648|" + openCmd);
		Document doc = XmlDevice.createThreeNodeWithPara("Home", "CtrlDev", m_editMapLabel, mCtrlSendLabel);
		XmlDevice.addXmlNodeWithList(doc, "CtrlDev", listHmParam, R.array.CtrlDevValueLabel);
		NetManageAll.getSingleton().sendDocXmlRequest(m_handler, m_strDid, doc);
	}
    
    Handler m_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            msg.getData();
            switch (msg.what) {
            case MsgDefined.CMD_XML:
            	StructDocument structDoc = (StructDocument) msg.obj;
            	// A reply without a label is ignored and leaves the dialog showing.
            	if(structDoc.getLabel() == null){
            		return;
            	}
            	// Any labelled reply closes the wait dialog, whichever request it answers.
            	if(m_dialogWait != null && m_dialogWait.isShowing()){
            		m_dialogWait.dismiss();
            	}
            	if(structDoc.getLabel().equals("GetDevActList")){
	            	StructDeviceAction deviceInfo = XmlDevice.parseDeviceInfoList(structDoc.getDocument(), "GetDevActList");
					// Only ErrNo "00" counts as success; otherwise a refresh-failure toast is
					// shown and the command codes keep their previous values.
					if (deviceInfo != null && deviceInfo.getErrNo() != null && deviceInfo.getErrNo().equals("00")) {
						List<StructDeviceAction.DeviceAction> actionList = deviceInfo.getActionList();
						for(int i = 0; i < actionList.size(); i++){
							StructDeviceAction.DeviceAction deviceAction = actionList.get(i);
							// Names are matched exactly. Unknown names are skipped, and if a name
							// repeats, its last command wins.
							if(deviceAction.getActionName() != null && deviceAction.getActionName().equals("on")){
								mCmdOpen = deviceAction.getActionCmd();
							}else if(deviceAction.getActionName() != null && deviceAction.getActionName().equals("off")){
								mCmdClose = deviceAction.getActionCmd();
							}else if(deviceAction.getActionName() != null && deviceAction.getActionName().equals("moveToLevel")){
								mCmdBright = deviceAction.getActionCmd();
							}else if(deviceAction.getActionName() != null && deviceAction.getActionName().equals("moveToHue")){
								mCmdColorH = deviceAction.getActionCmd();
							}else if(deviceAction.getActionName() != null && deviceAction.getActionName().equals("moveToSaturation")){
								mCmdColorS = deviceAction.getActionCmd();
							}else if(deviceAction.getActionName() != null && deviceAction.getActionName().equals("moveToHueAndSaturation")){
								mCmdHSV = deviceAction.getActionCmd();
							}
						}
						mCanOperateNow = true;
					} else {
						UiUtil.showToastTips(R.string.all_refresh_data_fail);
					}
            	}else if(structDoc.getLabel().equals("GetDevStatus")){
            		StructDeviceAction deviceInfo = XmlDevice.parseDeviceInfoList(structDoc.getDocument(), "GetDevStatus");
					if (deviceInfo != null && deviceInfo.getErrNo() != null && deviceInfo.getErrNo().equals("00")) {
						deviceInfo.getActionList();
					}else {
						UiUtil.showToastTips(R.string.all_refresh_data_fail);
					}
            	}else if(structDoc.getLabel().equals("CtrlDev")){
            		XmlDevice.parseThird(structDoc.getDocument());
            	}
                break;
            default:
                break;
            }
        }
    };
}
