/*
 * Shows a form for one account name and sends it to the registration server as a "Reg"/"Forget"
 * XML request through the NetManageAll singleton. A tap on btn_sure first checks the network and
 * the name, then builds the request, starts the singleton against the registration server address
 * when getManageAll() returns 0, and shows a wait dialog. The reply comes back in m_handler as
 * CMD_XML; a "Forget" reply closes the dialog and shows one of two toasts, depending on whether
 * the Err result is "00". Leaving the screen clears the handler registered with NetManageAll and
 * sets m_bIsActivityFinished, so replies that arrive later are dropped.
 */
package com.miviza;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.android.LoadingDialog;
import com.database.MsgDefined;
import com.seldeto.manage.NetManageAll;
import com.belmemex.MaApplication;
import com.belmemex.R;
import com.tech.struct.StructDocument;
import com.tech.struct.StructNetInfo;
import com.tech.util.NetManageUtil;
import com.tech.util.StringUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.HashMap;

public class MaMultiFindPwdActivity extends Activity {

	private Context m_context;
	private EditText m_edtAccount;
	
	/**
	 * Created in initView and shown after each send; only a reply labelled "Forget" closes it.
	 */
	private LoadingDialog	m_dialogWait = null;
	/**
	 * Set when the user leaves through the on-screen back button or the back key. The handler then drops any reply
	 * still queued for this screen.
	 */
	private boolean			m_bIsActivityFinished;

	//===========================================================
	// Activity
	//===========================================================
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);	// 强制为竖屏
		//设置透明状态栏
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		m_context = this;
		
		initView();
		m_bIsActivityFinished = false;
	}
	
	private void initView(){
		setContentView(R.layout.activity_ma_multi_find_password);
		((TextView)findViewById(R.id.tv_title_public)).setText(getString(R.string.all_find_pwd));
		m_edtAccount = (EditText)findViewById(R.id.edt_name);

        ViewUtil.setViewListener(this, R.id.btn_sure, m_onClickListener);
        ViewUtil.setViewListener(this, R.id.btn_back, m_onClickListener);
		
		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setText(getString(R.string.all_please_wait));
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
	    case KeyEvent.KEYCODE_BACK:
	    	// Only the first key-down of a held back key closes the screen; repeats return false
	    	// and are left to the system.
	    	if (event.getRepeatCount() == 0){
	    		// Registers null with NetManageAll before finishing; m_bIsActivityFinished covers
	    		// replies already queued on m_handler.
	    		NetManageAll.getSingleton().registerHandler(null);
	    		m_bIsActivityFinished = true;
	    		finish();
	            overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	    		return true;
	    	}
	        return false;
	    }
	    return false;
	}
	
	
	//===========================================================
	// Button
	//===========================================================
	View.OnClickListener m_onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int id = v.getId();
			switch(id){
			case R.id.btn_back:
				NetManageAll.getSingleton().registerHandler(null);
				MaMultiFindPwdActivity.this.m_bIsActivityFinished = true;
				finish();
		        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				break;
			case R.id.btn_sure:
				// The network check runs before the name is read, so an offline tap never builds a
				// request.
				if(!NetManageUtil.isNetworkConnected(getApplicationContext())){
					UiUtil.showToastTips(R.string.login_fail_net);
					return;
				}
				
				//获取输入的账号, 校验
				String strName = m_edtAccount.getText().toString();
				if(StringUtil.isTextEmpty(strName)){
					UiUtil.showToastTips(getString(R.string.create_account)+" "+getString(R.string.tips_cannot_empty));
					return;
				}
				HashMap<String, String> map = new HashMap<String, String>();
				map.clear();
				// The typed name goes into the "Account" parameter through setStrXmlValue, not as
				// the raw text.
				map.put("Account", XmlDevice.setStrXmlValue(strName));
				
				//打包并发送
				byte[] sendData = XmlDevice.documentToBytes(XmlDevice.createThreeNodeWithPara("Reg", "Forget", map, R.array.AddDevToServerLabel));
				// When getManageAll() returns 0, the singleton is set up with the registration
				// server domain and port from MaApplication and started before the request is
				// queued.
				if(NetManageAll.getSingleton().getManageAll() == 0)
				{
					StructNetInfo	tStructNet = new StructNetInfo();
					tStructNet.setDomain(MaApplication.getRegServerIp());
					tStructNet.setPort(MaApplication.getRegServerPort());
					NetManageAll	tNetManageInfo;
					tNetManageInfo = NetManageAll.getSingleton();

					tNetManageInfo.init();
					tNetManageInfo.setNetInfo(tStructNet);
					tNetManageInfo.startRun();
				}
				// 设置发送
				NetManageAll.getSingleton().reqServerXml(m_handler, sendData);
				// No busy flag guards this path, so each tap sends another request.
				m_dialogWait.show();
				
				break;
			}
		}
	};
	
	/**
	 * Runs on the main thread and handles only CMD_XML; other message codes fall through with no
	 * effect.
	 */
	Handler m_handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(m_bIsActivityFinished){
				return;
			}
			switch (msg.what) {
			case MsgDefined.CMD_XML:	// 注册服务器返回的数据
				StructDocument structDoc = (StructDocument) msg.obj;
				// A reply without a label is ignored, and the wait dialog stays up.
				if (structDoc.getLabel() == null)
					break;
				if (structDoc.getLabel().equals("Forget")) {
					if (m_dialogWait != null) {
						if (m_dialogWait.isShowing())
							m_dialogWait.dismiss();
					}

					HashMap<String, String> map = XmlDevice.parseThird(structDoc.getDocument());

					// Success needs the Err result to be exactly "00"; a missing Err or any other
					// code shows tips_account_exist.
					if (XmlDevice.getLabelResult(map.get("Err")) != null
							&& XmlDevice.getLabelResult(map.get("Err")).equals("00")) {
						String strAccount = XmlDevice.getStrResult(map, "Account");

						// The toast names the account echoed in the reply, not the text typed into
						// the field.
						UiUtil.showToastTips(getString(R.string.tips_send_email_to)+" "+strAccount);
					} else {
						UiUtil.showToastTips(R.string.tips_account_exist);
					}
				}
				break;
			}
		}
	};
}
