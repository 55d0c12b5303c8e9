/*
 * Shows an alarm-panel home screen with two parts: a module list whose entries open other screens,
 * and four buttons that send an arm, disarm, stay-arm or clear-alarm request for the current
 * device through the NetManageAll singleton. Replies arrive on m_handler, which onResume registers
 * with the singleton. A "SetAlarmStatus" reply with error "00", or a "CurrentStatus" message,
 * updates m_s32DevStatus and redraws the status line. After an arm, disarm or stay request, a
 * one-second Timer counts m_s32Timer down from 10. It posts each tick to m_handler so the status
 * text changes on the handler's thread, and it stops when a reply or the timeout message arrives.
 */
package com.belmemex;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.AdapterIndexModule;
import com.database.MsgDefined;
import com.miledor.SettingGesturePasswordActivity;
import com.miledor.SettingWirelessDeviceConfigActivity;
import com.android.ButtonUtil;
import com.miviza.MaReplayTimeSeekActivity;
import com.seldeto.manage.NetManageAll;
import com.tech.struct.StructDocument;
import com.tech.util.LogUtil;
import com.tech.util.SystemResourceUtil;
import com.tech.xml.XmlDevice;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MaIndexActivity extends MaBaseActivity {

	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();

	/**
	 * Device the requests target: the "IT_DID" intent extra when the version type is 1, otherwise
	 * the logged-in device.
	 */
	private String m_strDid;
	/**
	 * Reused for every request; cleared before each click so it holds only the single "DevStatus"
	 * entry being sent.
	 */
	private HashMap<String, String> m_editMapLabel;

	private ListView m_lvIndexList;
	
	private TextView m_tvStatus;
	
	/**
	 * Status codes; they match the number after the bar in the request strings ("ARM|0" etc.) and
	 * the values parsed from replies. showStatus has text only for 0 to 2, so code 3 leaves the
	 * status line unchanged.
	 */
	private static int STUTAS_ARM = 0;
	private static int STUTAS_DISARM = 1;
	private static int STUTAS_STAY_ARM = 2;
	private static int STUTAS_CLEAR_ALARM = 3;
	
	private Timer m_timer;
	private Task m_task;
	
	/**
	 * Last known device status: read from the singleton on resume and on each click, then
	 * overwritten by replies.
	 */
	private int m_s32DevStatus;
	/**
	 * Seconds left in the countdown; Task decrements it on the timer thread and m_handler reads it
	 * for display.
	 */
	private int m_s32Timer;

	/**
	 * Message codes Task posts to m_handler; they share a switch with MsgDefined.CMD_XML, so the
	 * case values must stay distinct.
	 */
	private final int CMD_TIME_COUNT = 8738;
	private final int CMD_TIME_OUT = 13107;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.d("onCreate()");
		m_editMapLabel = new HashMap<String, String>();
		m_context = MaIndexActivity.this;
		if (MaApplication.getVersionType() == 1) {
			m_strDid = this.getIntent().getStringExtra("IT_DID");			
		}
		else {
			m_strDid = MaApplication.getLoginDid();
		}
		setContentView(R.layout.activity_ma_index);
		// The flag is looked up by reflection, so on platforms without the field the
		// NoSuchFieldException is ignored and the window is left as is.
		try {
			Field field = WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY");
			getWindow().addFlags(field.getInt(null));
		}
		catch (NoSuchFieldException e) {
		}
		catch (IllegalAccessException e) {
			Log.w(TAG, "Could not access FLAG_NEEDS_MENU_KEY in addLegacyOverflowButton()", e);
		}

		ButtonUtil.setButtonListenerEx(MaIndexActivity.this, R.id.btn_leaveDefense, m_listener);
		ButtonUtil.setButtonListenerEx(MaIndexActivity.this, R.id.btn_stayDefense, m_listener);
		ButtonUtil.setButtonListenerEx(MaIndexActivity.this, R.id.btn_cancelDefense, m_listener);
		ButtonUtil.setButtonListenerEx(MaIndexActivity.this, R.id.btn_clearAlarm, m_listener);

		m_tvStatus = (TextView) this.findViewById(R.id.tv_status);
		m_lvIndexList = (ListView) this.findViewById(R.id.lv_module);
	}

	/**
	 * Called once an actual status is known, so any countdown still running is stopped first; for
	 * example, status 2 shows index_status followed by all_system_stay.
	 */
	private void showStatus() {
		if (m_timer != null) {
			m_timer.cancel();
		}
		if (m_task != null) {
			m_task.cancel();
		}
		if (m_s32DevStatus == STUTAS_ARM) {
			m_tvStatus.setText(getString(R.string.index_status) + this.getString(R.string.all_system_arm));
		}
		else if (m_s32DevStatus == STUTAS_DISARM) {
			m_tvStatus.setText(getString(R.string.index_status) + this.getString(R.string.all_system_disarm));
		}
		else if (m_s32DevStatus == STUTAS_STAY_ARM) {
			m_tvStatus.setText(getString(R.string.index_status) + this.getString(R.string.all_system_stay));
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back press opens the quit dialog and is consumed; repeats and all other
		// keys return false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			this.quitDialog();
			return true;
		}
		else {
			return false;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.ma_index, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Every menu selection first cancels notification 32768, whichever item was chosen.
		NotificationManager nm = (NotificationManager)this.getSystemService(NOTIFICATION_SERVICE);
		nm.cancel(32768);
		switch(id) {
			case R.id.action_exit:
				// Exit only moves the task to the background; the activity is not finished.
				moveTaskToBack(true);
				break;
			case R.id.action_unlogin:
				m_strAlive = null;
				startActivity(new Intent(MaIndexActivity.this, MaLoginActivity.class));
				finish();
				break;
			default:
				break;
		}
		return true;
	}
	
	/**
	 * Confirming moves the task to the background rather than finishing, mirroring the Exit menu
	 * item.
	 */
	private void quitDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(MaIndexActivity.this);
		builder.setMessage(this.getString(R.string.all_decided_to_quit));
		builder.setTitle(this.getString(R.string.all_prompt));
		builder.setPositiveButton(this.getString(R.string.all_decided), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
				MaIndexActivity.this.moveTaskToBack(true);
			}
		});
		builder.setNegativeButton(this.getString(R.string.all_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});
		builder.create().show();
		
	}
	
	private String m_strAlive = "Alive";
	private int m_s32DevType = 0;
	private int m_s32LoginType = 0;

	@Override
	protected void onResume() {
		super.onResume();
		// Registered on every resume so that request replies and status messages are delivered to
		// this screen's handler.
		NetManageAll.getSingleton().registerHandler(m_handler);
		m_s32DevType = NetManageAll.getSingleton().getDevType();
		// The adapter is rebuilt on each resume with the current device type, because that type
		// decides both the list contents and the position-to-screen mapping below.
		AdapterIndexModule adapterModule = new AdapterIndexModule(MaIndexActivity.this, m_s32DevType, m_s32LoginType);
		m_lvIndexList.setAdapter(adapterModule);
		m_lvIndexList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Type 0 and the final else branch use the same five-entry mapping, while types 2
				// and 3 use four entries; for example, type 3 at position 2 opens the gesture
				// password screen. The settings entry also finishes this activity.
				if (m_s32DevType == 0) {
					if (position == 0) {
						gotoClass(MaRealActivity.class);
					}
					else if (position == 1) {
						gotoClass(MaReplayTimeSeekActivity.class);
					}
					else if (position == 2) {
						gotoClass(MaImageGridViewActivity.class);
					}
					else if (position == 3) {
						gotoClass(MaDeviceConfigActivity.class);
					}
					else if (position == 4) {
						gotoClass(MaSettingEavsActivity.class);
						finish();
					}
				}
				else if (m_s32DevType == 2 || m_s32DevType == 3) {
					if (position == 0) {
						gotoClass(SettingWirelessDeviceConfigActivity.class);
					}
					else if (position == 1) {
						gotoClass(MaLogAlarmActivity.class);
					}
					else if (position == 2) {
						gotoClass(SettingGesturePasswordActivity.class);
					}
					else if (position == 3) {
						gotoClass(MaSettingEavsActivity.class);
						finish();
					}
				}
				else {
					if (position == 0) {
						gotoClass(MaRealActivity.class);
					}
					else if (position == 1) {
						gotoClass(MaReplayTimeSeekActivity.class);
					}
					else if (position == 2) {
						gotoClass(MaImageGridViewActivity.class);
					}
					else if (position == 3) {
						gotoClass(MaDeviceConfigActivity.class);
					}
					else if (position == 4) {
						gotoClass(MaSettingEavsActivity.class);
						finish();
					}
				}
			}
		});
		
		m_s32DevStatus = NetManageAll.getSingleton().getDevStatus();
		showStatus();
	}

	/**
	 * Opens the given screen from this activity with a slide-in-from-right transition.
	 */
	public void gotoClass(Class<?> classObj) {
		Intent intent = new Intent();
		intent.setClass(MaIndexActivity.this, classObj);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}
	
	View.OnClickListener m_listener = new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// DevStatus starts at 0, so a click whose id matches no case is sent as an arm
			// request.
			m_s32DevStatus = NetManageAll.getSingleton().getDevStatus();
			int DevStatus = 0;
			switch(v.getId()) {
				case R.id.btn_leaveDefense:
					DevStatus = STUTAS_ARM;
					break;
				case R.id.btn_cancelDefense: 
					DevStatus = STUTAS_DISARM;
					break;
				case R.id.btn_stayDefense: 
					DevStatus = STUTAS_STAY_ARM;
					break;
				case R.id.btn_clearAlarm: 
					DevStatus = STUTAS_CLEAR_ALARM;
					// Clearing the alarm silences the local sound before the request goes out.
					SystemResourceUtil.stopPlaySound();
					break;
			}
			
			m_editMapLabel.clear();
			// The literals 0 to 3 mirror the STUTAS values; for example, the stay button sends
			// "TYP,STAY|2".
			if (DevStatus == 0) {
				m_editMapLabel.put("DevStatus", "TYP,ARM|0");
			}
			else if (DevStatus == 1) {
				m_editMapLabel.put("DevStatus", "TYP,DISARM|1");
			}
			else if (DevStatus == 2) {
				m_editMapLabel.put("DevStatus", "TYP,STAY|2");
			}
			else if (DevStatus == 3) {
				m_editMapLabel.put("DevStatus", "TYP,CLEAR|3");
			}
			// The reply carries the label "SetAlarmStatus", which m_handler matches to apply the
			// confirmed status.
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Client", "SetAlarmStatus", m_editMapLabel, new String[] {"DevStatus"});
			// Clear-alarm requests get no countdown, so the status line keeps its current text.
			if (DevStatus != STUTAS_CLEAR_ALARM) {
				// Count down while waiting for the device to confirm the new status
				m_s32Timer = 10;
				// Any earlier countdown is stopped so only one runs at a time; a cancelled Timer
				// cannot be rescheduled, so a fresh Timer and Task are created.
				if (m_timer != null) {
					m_timer.cancel();
				}
				if (m_task != null) {
					m_task.cancel();
				}
				m_timer = new Timer();
				m_task = new Task();
				// First tick after one second, then once every second.
				m_timer.schedule(m_task, 1000, 1000);
			}
		}
	};
	
	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Log.d(TAG, "m_handler 0x" + Integer.toHexString(msg.what));
			switch(msg.what) {
			case MsgDefined.CMD_XML:
				StructDocument doc = (StructDocument)msg.obj;
				// Documents without a label are dropped before any label comparison.
				if (doc.getLabel() == null) {
					return false;
				}
				if (doc.getLabel().equals("SetAlarmStatus")) {
					HashMap<String, String> editMapParam = XmlDevice.parseThird(doc.getDocument());
					// The status is applied only when Err is "00"; Integer.parseInt throws
					// NumberFormatException if the DevStatus value is not numeric.
					if (XmlDevice.getLabelResult(editMapParam.get("Err")) != null && XmlDevice.getLabelResult(editMapParam.get("Err")).equals("00")) {
						if (editMapParam.containsKey("DevStatus")) {
							String strDevStatus = XmlDevice.getLabelResult(editMapParam.get("DevStatus"));
							m_s32DevStatus = Integer.parseInt(strDevStatus);
							showStatus();
						}
					}
				}
				else if (doc.getLabel().equals("CurrentStatus")) {
					// This branch stops the countdown and takes the status from the singleton
					// rather than from the document.
					if (m_timer != null) {
						m_timer.cancel();
					}
					if (m_task != null) {
						m_task.cancel();
					}
					m_s32DevStatus = NetManageAll.getSingleton().getDevStatus();
					showStatus();
				}
				break;
			case CMD_TIME_COUNT:
				// Starting from 10, the third tick shows the status label followed by " 7".
				m_tvStatus.setText(MaIndexActivity.this.getString(R.string.index_status) + " " + m_s32Timer);
				break;
			case CMD_TIME_OUT:
				// The status line keeps its last countdown text, " 0", after the timeout.
				m_timer.cancel();
				m_task.cancel();
				break;
			default:
				Log.e(TAG, "CMD = " + msg.what);
				break;
			}
			// Returning false lets the Handler's own handleMessage run as well.
			return false;
		}
	});
	
	/**
	 * Runs on the Timer's background thread, so it never touches views and only posts messages to
	 * m_handler.
	 */
	class Task extends TimerTask
	{
		@Override
		public void run()
		{
			// Starting at 10, ticks one to ten decrement the count down to 0 and post
			// CMD_TIME_COUNT; the eleventh tick posts CMD_TIME_OUT.
			if (m_s32Timer > 0)
			{
				m_s32Timer--;
				Message msg = new Message();
				msg.what = CMD_TIME_COUNT;
				m_handler.sendMessage(msg);
			}
			else
			{
				Message msg = new Message();
				msg.what = CMD_TIME_OUT;
				m_handler.sendMessage(msg);
			}
		}
	}
}
