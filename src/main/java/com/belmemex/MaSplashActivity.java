/*
 * Launch screen that routes on version type and login state. For version type 1, a logged-in user
 * gets NetProcess.setup run on a worker thread while the main tab screen opens after 10 ms. A
 * logged-out type 1 user goes straight to the multi-login screen. Every other version type waits
 * 1200 ms and opens MaLoginActivity. Each path finishes this screen once the next one is started.
 */
package com.belmemex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.WindowManager;

import com.miviza.MaMainTabActivity;
import com.miviza.MaMultilLoginActivity;
import com.seldeto.manage.NetProcess;
import com.tech.util.LogUtil;

public class MaSplashActivity extends Activity{
	private Context m_context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);  
		
		setContentView(R.layout.activity_ma_splash);

		m_context = this;
		
		if (MaApplication.getVersionType() == 1) {
			if (MaApplication.isAppLogin()) {
				AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {
					@Override
					protected Object doInBackground(Object... params) {
						NetProcess.setup(m_context);
						
						return null;
					}
				};
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					
				// The main tab screen does not wait for NetProcess.setup to finish; the task and
				// the 10 ms post run independently.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						Intent intent = new Intent(MaSplashActivity.this, MaMainTabActivity.class);
						startActivity(intent);
						MaSplashActivity.this.finish();
					}
				}, 10);
			} else {
				MaSplashActivity.this.startActivity(new Intent(m_context, MaMultilLoginActivity.class));
				MaSplashActivity.this.finish();
			}
		} else {
			new Handler().postDelayed(new Runnable() {
			      public void run() {
			    	  Intent intent = new Intent();
			    	  if (MaApplication.getVersionType() == 1) {
							intent.setClass(m_context, MaMultilLoginActivity.class);
						} else {
							intent.setClass(m_context, MaLoginActivity.class);
						}
			    	  
			          startActivity(intent);
			          MaSplashActivity.this.finish();
			      }
			}, 1200);
		}
		
		LogUtil.d("onCreate()");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning false without calling super keeps the default Back handling from closing the
		// splash while a delayed route is pending.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
