/*
 * Shows an air conditioner remote screen for one device and sends control requests for it.
 * onCreate picks the device ID and device number, wires the buttons to one click listener and
 * prepares a wait dialog. A power press goes through reqCtrlRm, which posts a CtrlDev request and
 * shows the wait dialog. The reply arrives in m_handler, which closes the dialog and shows the
 * result as a toast. The back button detaches the handler from NetManageAll before the screen
 * closes.
 */
package com.control;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.android.LoadingDialog;
import com.database.MsgDefined;
import com.seldeto.manage.NetManageAll;
import com.belmemex.MaApplication;
import com.belmemex.MaBaseActivity;
import com.belmemex.R;
import com.tech.struct.StructDocument;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;

import java.util.HashMap;

/**
 * 空调界面
 * 
 */
public class MaDevRmAirConditioningAcitvity extends MaBaseActivity 
{
	/**
	 * mDevNo comes from the DEVICE_NUMBER extra; mKeyIndex holds the value looked up in mhashMap
	 * for the last key pressed.
	 */
	private int mDevNo, mKeyIndex;
	/**
	 * Maps a view ID, written as a decimal string, to a key value; onCreate puts only the power
	 * button in it, with the value 0.
	 */
	private HashMap<String, Integer> mhashMap = new HashMap<String, Integer>();
	private String m_strDid;
	private Context m_context;
	private Dialog m_winDialog;
	/**
	 * Reused request map: reqCtrlRm clears and refills it on each call, and each value is a type
	 * and range prefix, a bar, then the value.
	 */
	private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();
	private LoadingDialog m_dialogWait = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		m_context = this;
		// Version type 1 takes the device ID from the IT_DID extra; any other type uses the login
		// ID held by MaApplication.
		if (MaApplication.getVersionType() == 1) 
			m_strDid = getIntent().getStringExtra("IT_DID");
		else
			m_strDid = MaApplication.getLoginDid();

		setContentView(R.layout.activity_dev_rm_air_conditioning);
		
		ViewUtil.setViewListener(this, R.id.btn_back, m_listener);
		ViewUtil.setViewListener(this, R.id.btn_menu, m_listener);
		ViewUtil.setViewListener(this, R.id.power, m_listener);
		ViewUtil.setViewListener(this, R.id.speed_up, m_listener);
		ViewUtil.setViewListener(this, R.id.speed_down, m_listener);
		ViewUtil.setViewListener(this, R.id.temp_up, m_listener);
		ViewUtil.setViewListener(this, R.id.temp_down, m_listener);
		mhashMap.put(String.valueOf(R.id.power), 0x00);
		mDevNo = getIntent().getIntExtra("DEVICE_NUMBER", -1);
		// Without a DEVICE_NUMBER extra there is no device to control, so the screen closes at
		// once and the wait dialog is never created.
		if (mDevNo == -1)
		{
			finish();
			return;
		}
		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setText(getString(R.string.all_please_wait));
	}
	
	/**
	 * Builds and shows a dialog from layout_tv_num whose cancel button dismisses it; m_winDialog
	 * is assigned before show, so the cancel handler finds it set when it runs.
	 */
	private void showNumberDialog()
	{
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.layout_tv_num, (ViewGroup) null);
		Button btCancel = (Button) view.findViewById(R.id.btn_cancel);
		btCancel.setOnClickListener
		(
			new View.OnClickListener() 
			{
				@Override
				public void onClick(View arg0) 
				{
					m_winDialog.dismiss();
				}
			}
		);
		m_winDialog = new Dialog(m_context,R.style.DialogBase);
		m_winDialog.setContentView(view);
		m_winDialog.show();
	}
	
	/**
	 * 发送设备控制请求
	 * 
	 */
	private void reqCtrlRm() 
	{
		if (m_editMapLabel != null) 
		{
			m_editMapLabel.clear();
			// Index 0 and Ctrl 1 are sent whatever key was pressed; only DevNo varies between
			// requests.
			m_editMapLabel.put("Index", "S32,0,2147483648|" + 0);
			m_editMapLabel.put("DevNo", "S32,0,2147483648|" + mDevNo);
			m_editMapLabel.put("Ctrl", "S32,0,2147483648|" + 1);
			
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "CtrlDev", m_editMapLabel, new String[]{"Index", "DevNo", "Ctrl"});
			
			// The wait dialog stays up until m_handler receives an XML reply that has a label.
			m_dialogWait.show();
		}
	}
	
	View.OnClickListener m_listener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			switch (v.getId()) 
			{
				// These buttons have listeners but send nothing.
				case R.id.btn_menu:
				case R.id.speed_up:
				case R.id.speed_down:
				case R.id.temp_up:
				case R.id.temp_down:
					break;
					
				case R.id.power:
				case R.id.mute:
				case R.id.vol_add:
				case R.id.vol_sub:
				case R.id.ch_add:
				case R.id.ch_sub:
				case R.id.back:
				case R.id.menu:
				case R.id.up:
				case R.id.down:
				case R.id.left:
				case R.id.ok:
				case R.id.right:
				case R.id.home:
				case R.id.set:
					// The key value is looked up by view ID; for example the power button gives 0.
					mKeyIndex = mhashMap.get(String.valueOf(v.getId()));
					reqCtrlRm();
					break;

				case R.id.btn_back:
					// Passing null to registerHandler detaches this screen from NetManageAll, and
					// the flag marks the activity as finished before it closes.
					NetManageAll.getSingleton().registerHandler(null);
					m_bIsActivityFinished = true;
					finish();
					overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				break;

			}
		}
	};
    
    Handler m_handler = new Handler() 
    {
    	@Override
    	public void handleMessage(Message msg) 
    	{
    		super.handleMessage(msg);
    		// XML消息
    		if (msg.what == MsgDefined.CMD_XML) 
    		{
    			StructDocument stDocument = (StructDocument) msg.obj;
    			//空指针保护
    			if (null == stDocument.getLabel()) 
    			{
    				return;
    			}
    			if (null != m_dialogWait && m_dialogWait.isShowing()) 
    			{
    				m_dialogWait.dismiss();
    			}
    			
    			//处理CtrlDevLabel设备控制操作返回的结果
    			if (stDocument.getLabel().equals("CtrlDev")) 
    			{
    				XmlDevice.showXmlResultToastTips(stDocument);
    			} 
    		} 
    	}
    };
}
