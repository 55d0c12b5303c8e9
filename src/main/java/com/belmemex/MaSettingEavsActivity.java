/*
 * Settings menu for the app: alarm switch, links to the alarm log, alarm, network and Wi-Fi
 * screens, the app version, and quitting. The device type read from NetManageAll in onCreate
 * decides which rows are hidden, which network screen opens and where back leads. The version type
 * from MaApplication hides further rows and chooses the quit dialog. Quitting clears saved app
 * state and ends the process with System.exit(0) from an AsyncTask's onPostExecute. Both the back
 * button and the back key go through backToActivity.
 */
package com.belmemex;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.miledor.SettingDeviceNetworkActivity;
import com.miledor.SettingDeviceWifiActivity;
import com.android.ButtonUtil;
import com.android.LoadingDialog;
import com.android.SlipButton;
import com.seldeto.manage.NetManageAll;
import com.tech.util.ViewUtil;

public class MaSettingEavsActivity extends MaBaseActivity
{
	/**该Act的TAG*/
    private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
    /** 设备类型 */ 
	private int m_s32DevType;
	/**等待对话框*/
	private LoadingDialog m_dialogWait = null;
    /**
     * 处理开关事件
     */
	SlipButton.OnChangedListener m_changedListener = new SlipButton.OnChangedListener(){

		@Override
		public void OnChanged(View id, boolean CheckState)
		{
			switch(id.getId())
			{
				case R.id.sbtn_alarmSwitch:
					MaApplication.saveAlarmSwitch(MaSettingEavsActivity.this, CheckState);
					break;
				default:
					break;
			}
		};
	};

	
	View.OnClickListener m_clickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v)
		{
			int id = v.getId();
			// Every navigating branch replaces this empty intent with one that names its target.
			Intent intent = new Intent();
			switch(id)
			{
				case R.id.btn_back:
					backToActivity();
					break;
				case R.id.layout_alarmLog:
					intent = new Intent(MaSettingEavsActivity.this, MaLogMainTabActivity.class);
					// LOG_TYPE 1 is passed to the log screen.
					intent.putExtra("LOG_TYPE", 1);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
					break;
				case R.id.layout_alarm:
					intent = new Intent(MaSettingEavsActivity.this, MaSettingAlarmActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
					break;
				case R.id.layout_net:
					// Device types 2 and 3 open SettingDeviceNetworkActivity, and all other types
					// open MaSettingNetActivity.
					if(m_s32DevType == 2 || m_s32DevType == 3)
					{
						intent = new Intent(MaSettingEavsActivity.this, SettingDeviceNetworkActivity.class);
					}
					else
					{
						intent = new Intent(MaSettingEavsActivity.this, MaSettingNetActivity.class);
					}
					startActivity(intent);
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
					break;
				case R.id.layout_wifi:
					intent = new Intent(MaSettingEavsActivity.this, SettingDeviceWifiActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
					break;
				case R.id.layout_quit:
					// Only device type 0 with version type 2 gets the quit-or-run-in-background
					// dialog. Every other case gets the plain confirm dialog.
					if(m_s32DevType == 0 && MaApplication.getVersionType() == 2)
					{
						showQuitOrBackRunDialog();
					}
					else
					{
						dialog();
					}
					break;
				default:
					break;
			}
		}
	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.activity_ma_setting_eavs);
		Log.d(TAG, "onCreate()");
		
		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setText(getString(R.string.all_please_wait));
		
		SlipButton alarmSbtn = (SlipButton)findViewById(R.id.sbtn_alarmSwitch);
		
		alarmSbtn.setCheck(MaApplication.isAlarm());
		alarmSbtn.SetOnChangedListener(m_changedListener);
		
		ButtonUtil.setButtonListener(this, R.id.btn_back, m_clickListener);
		ViewUtil.setViewListener(this, R.id.layout_alarmLog, m_clickListener);
		ViewUtil.setViewListener(this, R.id.layout_net, m_clickListener);
		ViewUtil.setViewListener(this, R.id.layout_wifi, m_clickListener);
		ViewUtil.setViewListener(this, R.id.layout_alarm, m_clickListener);
		// The version row is registered, but its ID reaches the default branch, so a click does
		// nothing.
		ViewUtil.setViewListener(this, R.id.layout_version, m_clickListener);
		ViewUtil.setViewListener(this, R.id.layout_quit, m_clickListener);

		TextView tvVersion = (TextView) findViewById(R.id.tv_version);
		PackageManager pm = this.getPackageManager();
		try
		{
			// The package is looked up by MaApplication.getPreferencesName(). If it is not found,
			// the version text keeps its layout value.
			PackageInfo pi = pm.getPackageInfo(MaApplication.getPreferencesName(), 0);
			tvVersion.setText(pi.versionName);
		} 
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
		
		m_s32DevType = NetManageAll.getSingleton().getDevType();
		// Types 2 and 3 also hide the alarm settings row. Type 0 hides only the Wi-Fi row, and
		// other types hide nothing here.
		if(m_s32DevType == 2 || m_s32DevType == 3)
		{
			//如果是门口机就隐藏报警记录
			findViewById(R.id.layout_alarmLog).setVisibility(View.GONE);
			findViewById(R.id.layout_alarm).setVisibility(View.GONE);
		}
		else if(m_s32DevType == 0)
		{
			findViewById(R.id.layout_wifi).setVisibility(View.GONE);
		}
		
		// Version type 3 hides the log, network and alarm rows whatever the device type, on top of
		// the hiding done above.
		if(MaApplication.getVersionType() == 3)
		{
			findViewById(R.id.layout_alarmLog).setVisibility(View.GONE);
			findViewById(R.id.layout_net).setVisibility(View.GONE);
			findViewById(R.id.layout_alarm).setVisibility(View.GONE);
		}
	}

	protected void dialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.all_decided_to_quit));
		builder.setTitle(getString(R.string.all_prompt));
		builder.setPositiveButton(getString(R.string.all_decided),new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				// processThread only schedules the exit, so finish() runs first and the process
				// ends later in onPostExecute.
				processThread();
				MaSettingEavsActivity.this.finish();
			}
		});
		builder.setNegativeButton(getString(R.string.all_cancel),new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	@SuppressLint("NewApi")
	public void processThread()
	{
		/**取消常驻通知*/
		NotificationManager notificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification ID 32768 is cancelled, and the app-created flag is saved as the string
		// "false".
		notificationManager.cancel(32768);
		MaApplication.saveIsAppCreated(MaApplication.getContext(), "false");
		MaApplication.setIndexActivityContext(null);
        // doInBackground does nothing. The task only delays System.exit(0) until after a trip
        // through the thread pool, and the exit then runs on the main thread.
        AsyncTask<Object,Object,Object> task =  new AsyncTask<Object, Object, Object>()
		{
        	@Override
        	protected void onPostExecute(Object result)
        	{
        		System.exit(0);
        		super.onPostExecute(result);
        	};
			@Override
			protected Object doInBackground(Object... params)
			{
				return null;
			}
		};
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	@SuppressLint("NewApi")
	public void processBackRunThread()
	{
		// Unlike processThread, the state is cleared on a pool thread and the notification is not
		// cancelled.
		AsyncTask<Object,Object,Object> task = new AsyncTask<Object, Object, Object>()
		{
			@Override
			protected Object doInBackground(Object... params)
			{
				MaApplication.setIndexActivityContext(null);
				MaApplication.saveIsAppCreated(MaApplication.getContext(), "false");
				return null;
			}
			
        	@SuppressLint("NewApi")
			@Override
        	protected void onPostExecute(Object result)
        	{
        		System.exit(0);
        		super.onPostExecute(result);
        	};
		};
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
		        // Only the first key event acts, so holding back does not call backToActivity
		        // again.
		        if (event.getRepeatCount() == 0)
		        {
		        	backToActivity();
		        }
		        break;
	        default:
	        	break;
		}
		// Every key returns false, including back after it has been handled.
		return false;
	}

	private void backToActivity()
	{
		Intent toMenuIntent = new Intent();
		// Device type 0 with version 2 goes to MaIndexVideoActivity, and type 0 with version 3
		// starts nothing and only finishes. Any other case goes to MaIndexActivity, for example
		// type 2 with version 3.
		if(m_s32DevType == 0)
		{
			if(MaApplication.getVersionType() == 2)
			{
				toMenuIntent.setClass(this, MaIndexVideoActivity.class);
				startActivity(toMenuIntent);
			}
			else if(MaApplication.getVersionType() != 3)
			{
				toMenuIntent.setClass(this, MaIndexActivity.class);
				startActivity(toMenuIntent);
			}
		}
		else
		{
			toMenuIntent.setClass(this, MaIndexActivity.class);
			startActivity(toMenuIntent);
		}
		
		this.finish();
		overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
	
	//退出后台运行对话框
	public void showQuitOrBackRunDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.all_decided_to_quit));
		builder.setTitle(getString(R.string.all_prompt));
		// The positive button quits completely, with the same steps as dialog().
		builder.setPositiveButton(getString(R.string.all_decided_to_quitall),new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				processThread();
				MaSettingEavsActivity.this.finish();
			}
		});
		// The negative button runs processBackRunThread, which clears the state and still exits
		// the process.
		builder.setNegativeButton(getString(R.string.all_decided_to_backrun),new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				processBackRunThread();
				MaSettingEavsActivity.this.finish();
			}
		});
		builder.create().show();
	}
}
