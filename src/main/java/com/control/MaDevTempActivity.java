/*
 * Shows the current temperature reported by one device and lets the user refresh it. getStatus
 * sends a GetDevStatus request for the device number from the intent while a wait dialog is shown.
 * m_handler receives the reply, closes the dialog, reads CurTemptrue from the first Ln entry and
 * writes it into the status text. The back button detaches the handler from NetManageAll and sets
 * m_bIsActivityFinished so later messages are ignored.
 */
package com.control;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.tech.struct.StructDocument;
import com.tech.xml.XmlDevice;

import java.util.HashMap;
import java.util.List;

public class MaDevTempActivity extends MaBaseActivity 
{	
	private int m_s32DevNo;
	private String m_strDid;
	
	/**
	 * m_editMapLabel:请求发送XML时需要设置成的Label形式，用于发送请求时设置XML
	 */
    private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();
    private LoadingDialog m_dialogWait;
    private TextView m_tvStatus;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		if (MaApplication.getVersionType() == 1) 
			m_strDid = getIntent().getStringExtra("IT_DID");
		else
			m_strDid = MaApplication.getLoginDid();

		setContentView(R.layout.activity_dev_temp);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		ButtonUtil.setButtonListener(this, R.id.btn_refresh, listener);
		ButtonUtil.setButtonListener(this, R.id.btn_back, listener);
		m_tvStatus = (TextView) findViewById(R.id.tv_status);
		
		Intent intent = getIntent();
		// A missing DEVICE_NUMBER closes the screen before any request is sent or dialog is made.
		m_s32DevNo = intent.getIntExtra("DEVICE_NUMBER", -1);
		if (m_s32DevNo == -1)
		{
			finish();
			return;
		}
		// The heading text comes from the TITLE extra.
		String title = intent.getStringExtra("TITLE");
		tvTitle.setText(title);
		// The first request goes out before the wait dialog is built; m_handler checks the dialog
		// for null before dismissing it.
		getStatus();
		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setText(getString(R.string.all_please_wait));
		m_dialogWait.show();
	}
	
	View.OnClickListener listener = new View.OnClickListener() 
	{
		@Override
		public void onClick(View arg0)
		{
			switch (arg0.getId()) 
			{
			case R.id.btn_back:
				// The dialog is dismissed first so it is not left showing over a finishing
				// activity.
				if (null != m_dialogWait)
					m_dialogWait.dismiss();
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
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
	 * 获得当前温度请求
	 */
	private void getStatus() 
	{
		if (m_editMapLabel != null) 
		{
			m_editMapLabel.clear();
			// DevNo is encoded by XmlDevice.setS32XmlValue, and the labels for the request come
			// from the GetDevActionLabel array resource.
			m_editMapLabel.put("DevNo", XmlDevice.setS32XmlValue(m_s32DevNo));
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "GetDevStatus", m_editMapLabel, R.array.GetDevActionLabel);
		}
	}
	
    Handler m_handler = new Handler() 
    {
    	@Override
    	public void handleMessage(Message msg) 
    	{
    		super.handleMessage(msg);
    		// Once the back button has run, every reply is ignored.
    		if (m_bIsActivityFinished) 
    		{
    			return;
    		}
    		if (msg.what == MsgDefined.CMD_XML) 
    		{
    			// Any XML reply closes the wait dialog, even one with no label or with another
    			// label.
    			if (m_dialogWait != null) 
        		{
        			m_dialogWait.dismiss();
        		}
        		StructDocument stDocument = (StructDocument) msg.obj;	
	    		//空指针保护
	    		if (null == stDocument.getLabel()) 
	    		{
	    			return;
	    		}
    			if (stDocument.getLabel().equals("GetDevStatus")) 
    			{
    				List<HashMap<String, String>> lnList = (List<HashMap<String, String>>) XmlDevice.parseLnList(stDocument.getDocument(), stDocument.getArrayLabels()).get("Ln");
    				// A missing or empty Ln list leaves the previous status text unchanged.
    				if (null == lnList || lnList.isEmpty()) 
    				{
    					return;
    				}
    				HashMap<String,String> infoMap = lnList.get(0);
    				int s32Temp = XmlDevice.getS32Value(infoMap.get("CurTemptrue"));
    				// 温度以百分之一度为单位
    				int s32Abs = Math.abs(s32Temp);
    				// Builds a two-decimal string from the sign, the whole degrees and the
    				// hundredths padded to two digits; for example -1205 gives 1205, then 12 and
    				// 5, padded to 05, so -12.05. The sign is added apart because s32Temp / 100
    				// would drop it for values from -99 to -1.
    				String strTemp = (s32Temp < 0 ? "-" : "") + String.valueOf(s32Abs / 100) + "." + (s32Abs % 100 < 10 ? "0" : "") + String.valueOf(s32Abs % 100);
    				String title = getString(R.string.dev_status_current_temp);
    				// The dev_status_current_temp string is a format pattern that takes the
    				// temperature text.
    				m_tvStatus.setText(String.format(title, strTemp));
    			}
    		}
    	}
    };
}
