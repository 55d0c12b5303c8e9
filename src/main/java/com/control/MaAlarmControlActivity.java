/*
 * Shows the alarm host's arm state, sends arm, stay-arm or disarm commands, and links to the log
 * screen. onResume registers m_handler with the network manager, reads the manager's cached device
 * status and draws it. Each command button sends a SetAlarmStatus request, and a successful reply
 * carries the new status to redraw. A "CurrentStatus" message makes the handler re-read the cached
 * status from the manager, so pushed changes show without a request.
 */
package com.control;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.ButtonUtil;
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
 * 报警主机布撤防操作
 */
public class MaAlarmControlActivity extends MaBaseActivity{
	private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();
	private Context m_context;
	/**
	 * Reused request map, cleared before each command so only one DevStatus entry is sent.
	 */
	private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();
	private ImageView mIvCurrentStatus;
	private TextView mTvStatus;

	private String m_strDid;
	/**
	 * Codes 0 to 3 match both the numbers sent after "|" in DevStatus and the status values read
	 * back for display.
	 */
	private static int STUTAS_ARM 		= 0;				//警戒
	private static int STUTAS_DISARM 	= STUTAS_ARM + 1;	//撤防
	private static int STUTAS_STAY_ARM 	= STUTAS_ARM + 2;	//在家警戒
	private static int STUTAS_CLEAR_ALARM = STUTAS_ARM + 3;	//清除报警
	/**
	 * Last known status, refreshed in onResume, on a successful SetAlarmStatus reply and on
	 * CurrentStatus.
	 */
	private int m_s32DevStatus;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_context = this;
		
		if(MaApplication.getVersionType() == 1){
			m_strDid = this.getIntent().getStringExtra("IT_DID");
		}
		else{
			m_strDid = MaApplication.getLoginDid();
		}
		
		setContentView(R.layout.activity_ma_alarm_control);
		
		mTvStatus = (TextView) findViewById(R.id.tv_status);
		mIvCurrentStatus = (ImageView) findViewById(R.id.iv_status);
		
		// m_listener handles the three command buttons; back and the log row go to mClicklistener.
		ButtonUtil.setButtonListenerEx(this, R.id.btn_leaveDefense, m_listener);
		ButtonUtil.setButtonListenerEx(this, R.id.btn_stayDefense, m_listener);
		ButtonUtil.setButtonListenerEx(this, R.id.btn_cancelDefense, m_listener);
		ButtonUtil.setButtonListenerEx(this, R.id.btn_back, mClicklistener);
		
		ViewUtil.setViewListener(this, R.id.layout_alarmLog, mClicklistener);
	}
	
	View.OnClickListener m_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the three buttons registered above reach this listener, so each sets mode; for
			// example stay defense gives 2, which sends "TYP,STAY|2".
			int mode = 0;
			switch(v.getId()) {
			case R.id.btn_leaveDefense:				//离家布防
				mode = STUTAS_ARM;
				break;
			
			case R.id.btn_stayDefense:				//在家布防
				mode = STUTAS_STAY_ARM;
				break;
				
			case R.id.btn_cancelDefense:			//撤防
				mode = STUTAS_DISARM;
				break;
			}
			
			// Tap feedback animation, played before the request.
			Animation anim = AnimationUtils.loadAnimation(MaAlarmControlActivity.this, R.anim.fade_into);	
			v.startAnimation(anim);
			m_editMapLabel.clear();
			if(mode == 0) {
				m_editMapLabel.put("DevStatus", "TYP,ARM|0");
			}
			else if(mode == 1) {
				m_editMapLabel.put("DevStatus", "TYP,DISARM|1");
			}
			else if(mode == 2) {
				m_editMapLabel.put("DevStatus", "TYP,STAY|2");
			}
			else if(mode == 3) {
				m_editMapLabel.put("DevStatus", "TYP,CLEAR|3");
			}
			
			// The reply comes to m_handler with label SetAlarmStatus; the display does not change
			// until it arrives.
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", "SetAlarmStatus", 
						m_editMapLabel, new String [] {"DevStatus"});
		}
	};
	
	View.OnClickListener mClicklistener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if(id == R.id.btn_back) {//返回
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
			else if(id == R.id.layout_alarmLog) {
				Intent mIntent = new Intent(m_context, MaLogsActivity.class);
				startActivity(mIntent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
		}
	};
	
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Set by the back button, so replies after leaving are ignored.
			if (m_bIsActivityFinished)
				return false;

			switch (msg.what) {
			case MsgDefined.CMD_XML:
				StructDocument document = (StructDocument) msg.obj;
				if (document.getLabel() == null)
					return false;

				if (document.getLabel().equals("SetAlarmStatus")) { //设置布撤防状态
					HashMap<String, String> map = XmlDevice.parseThird(document.getDocument());
					String r = XmlDevice.getLabelResult(map.get("Err"));
					
					// Status is redrawn only when Err is "00" and the reply includes DevStatus; a
					// failed reply leaves the display untouched without notice.
					if(r != null && r.equals("00")) {
						if(map.containsKey("DevStatus")) {
							String status = XmlDevice.getLabelResult(map.get("DevStatus"));
							// The DevStatus result is read as a decimal number, e.g. "1" for
							// disarmed.
							m_s32DevStatus = Integer.parseInt(status);
							showStatus();
						}
					}
				}
				else if(document.getLabel().equals("CurrentStatus")) {
					m_s32DevStatus = NetManageAll.getSingleton().getDevStatus();
					showStatus();
				}
				
				break;
				
			default:
				Log.e(TAG, "CMD = " + msg.what);
				break;
			}
			
			return false;
		}
	});
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registered on every resume, so returning from the log screen reattaches this screen's
		// handler, and the cached status read next refreshes the display.
		NetManageAll.getSingleton().registerHandler(m_handler);
		m_s32DevStatus = NetManageAll.getSingleton().getDevStatus();
		showStatus();
	}
	
	/**
	 * Only arm, disarm and stay are drawn; any other value, such as 3 for clear alarm, keeps the
	 * previous text and icon.
	 */
	private void showStatus() {
		if(m_s32DevStatus == STUTAS_ARM) {
			mTvStatus.setText(getString(R.string.index_status) + getString(R.string.all_system_arm));
			mIvCurrentStatus.setImageResource(R.drawable.control_arm_big);
		}
		else if(m_s32DevStatus == STUTAS_DISARM) {
			mTvStatus.setText(getString(R.string.index_status) + getString(R.string.all_system_disarm));
			mIvCurrentStatus.setImageResource(R.drawable.control_disarm_big);
		}
		else if(m_s32DevStatus == STUTAS_STAY_ARM) {
			mTvStatus.setText(getString(R.string.index_status) + getString(R.string.all_system_stay));
			mIvCurrentStatus.setImageResource(R.drawable.control_stay_big);
		}
	}
}
