/*
 * Opens a window that dismisses the keyguard, turns the screen on and keeps it on, then finishes
 * itself 300 ms after each resume, so its only lasting effect is waking the device.
 */
package com.belmemex;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.tech.util.LogUtil;

public class MaAlarmPopupActivity extends Activity
{
	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		LogUtil.d("onCreate()");
		/**
		 * 设置为始终满足唤醒条件
		 */
		if(Build.VERSION.SDK_INT>= 13){
			
			// These flags apply only when the SDK level is 13 or higher; below that the window
			// wakes nothing.
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
						 WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
						 WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
			}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		if(Build.VERSION.SDK_INT>= 13){
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
					 WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
					 WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		
		Handler handler = new Handler();		
    	Runnable r=new Runnable() 
    	{
    		public void run() 
    		{   	
    			LogUtil.d("finish()");
    			MaAlarmPopupActivity.this.finish();	
    		}
    	};
    	// Each resume posts its own delayed finish, so the activity closes 300 ms after it becomes
    	// visible.
    	handler.postDelayed(r, 300);// 间隔300毫秒
	}

	@Override
	protected void onStop() 
	{
		super.onStop();
	}

	
	
}
