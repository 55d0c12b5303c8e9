/*
 * Settings menu screen. Each row click opens a sub-settings screen with a slide animation. The
 * back button or Back key returns to an index screen chosen by version type. The quit row offers
 * either a full quit or a background run. Both exit paths clear shared application state: the
 * app-created flag is saved as "false" and the index activity context is set to null. They then
 * end the process with System.exit(0) from an AsyncTask's onPostExecute. The version label shows
 * the versionName of the package named by MaApplication.getPreferencesName().
 */
package com.belmemex;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.miledor.SettingDeviceWifiActivity;
import com.android.ButtonUtil;
import com.android.LoadingDialog;
import com.miviza.SettingPanelActivity;
import com.tech.util.ViewUtil;

public class MaSettingKeroaActivity extends MaBaseActivity {
	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
	/**
	 * Read only by backToActivity. A value of 0 lets the version type choose the target screen;
	 * any other value always returns to MaIndexActivity.
	 */
	private int m_s32DevType;
	
	private LoadingDialog m_dialogWait = null;
	
	/**
	 * One handler serves the back button and every row wired in onCreate, dispatching on view id.
	 * An id with no matching case falls to default and does nothing.
	 */
	View.OnClickListener m_clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.layout_alarm: {
					Intent intent = new Intent(MaSettingKeroaActivity.this, SettingPanelActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				}
				break;
			case R.id.layout_net: {// 网络设置
					Intent intent = new Intent(MaSettingKeroaActivity.this, MaSettingNetActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				}
				break;
				
			case R.id.layout_alarmLog:{
				Intent intent = new Intent(MaSettingKeroaActivity.this, MaLogMainTabActivity.class);
				intent.putExtra("LOG_TYPE", 1);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}	
				break;
			case R.id.layout_wifi: {// Wifi设置
						Intent intent = new Intent(MaSettingKeroaActivity.this, SettingDeviceWifiActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				}
				break;
			case R.id.layout_infraredSetting: {
				Intent intent = new Intent(MaSettingKeroaActivity.this, MaInfraredSettingActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
				break;
			case R.id.layout_ipcOneKeyConfig: {
				Intent intent = new Intent(MaSettingKeroaActivity.this, MaIpcOneKeyConfigActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			}
				break;
			case R.id.layout_quit: {//退出
					showQuitOrBackRunDialog();
				}
				break;
			case R.id.btn_back:
				backToActivity();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ma_setting_korea);

		Log.d(TAG, "onCreate()");
		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setText(getString(R.string.all_please_wait));

		// Every view registered here must use m_clickListener, because that listener is where the
		// ids are told apart.
		ButtonUtil.setButtonListener(this, R.id.btn_back, m_clickListener);

		
		ViewUtil.setViewListener(this, R.id.layout_alarmLog, m_clickListener);
		ViewUtil.setViewListener(this, R.id.layout_net, m_clickListener);
		ViewUtil.setViewListener(this, R.id.layout_alarm, m_clickListener);
		ViewUtil.setViewListener(this, R.id.layout_version, m_clickListener);
		ViewUtil.setViewListener(this, R.id.layout_quit, m_clickListener);
		ViewUtil.setViewListener(this, R.id.layout_infraredSetting, m_clickListener);
		ViewUtil.setViewListener(this, R.id.layout_ipcOneKeyConfig, m_clickListener);

		TextView versionTextView = (TextView)findViewById(R.id.tv_version);
		PackageManager packageManager = this.getPackageManager();
		
		// getPackageInfo throws NameNotFoundException when no installed package has that name; the
		// version text then keeps its layout value and only a stack trace is printed.
		try {
			versionTextView.setText(packageManager.getPackageInfo(MaApplication.getPreferencesName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.all_decided_to_quit));
		builder.setTitle(getString(R.string.all_prompt));
		
		builder.setPositiveButton(getString(R.string.all_decided), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				processThread();
				MaSettingKeroaActivity.this.finish();
			}
		});
		
		builder.setNegativeButton(getString(R.string.all_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	@SuppressLint("NewApi")
	public void processThread() {
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(32768);
		MaApplication.saveIsAppCreated(MaApplication.getContext(), "false");
		MaApplication.setIndexActivityContext(null);
		// doInBackground does nothing. The task only moves System.exit into onPostExecute on the
		// main thread, which runs after the current click handler has returned, so the caller's
		// finish() happens first.
		AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				
				System.exit(0);
				
				super.onPostExecute(result);
			}
			
		};
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	
	@SuppressLint("NewApi")
	public void processBackRunThread() {
		AsyncTask<Object, Object, Object> task = new AsyncTask<Object, Object, Object>() {
			@Override
			protected Object doInBackground(Object... params) {
				
				MaApplication.setIndexActivityContext(null);
				MaApplication.saveIsAppCreated(MaApplication.getContext(), "false");

				return null;
			}

			@SuppressLint("NewApi")
			@Override
			protected void onPostExecute(Object result) {

				System.exit(0);

				super.onPostExecute(result);
			}

		};
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back press (repeat count 0) goes through backToActivity. Held repeats and
		// all other keys return false without calling super, so the default back handling does not
		// run here.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			backToActivity();
			return false;
		} else {
			return false;
		}
	}
	
	/**
	 * With m_s32DevType 0, version type 2 opens MaIndexVideoActivity, type 3 starts nothing and
	 * only finishes this screen, and any other type opens MaIndexActivity. A nonzero m_s32DevType
	 * always opens MaIndexActivity. The slide_left_in/slide_right_out pair mirrors the animation
	 * used when rows open.
	 */
	private void backToActivity(){
		Intent intent = new Intent();
		
		if (m_s32DevType == 0) {
			
			if (MaApplication.getVersionType() == 2) {
				intent.setClass(MaSettingKeroaActivity.this, MaIndexVideoActivity.class);
				startActivity(intent);
			} else if (MaApplication.getVersionType() == 3) {
				// DO NOTHING
			} else {
				intent.setClass(MaSettingKeroaActivity.this, MaIndexActivity.class);
			      startActivity(intent);
			}
		} else {
			intent.setClass(MaSettingKeroaActivity.this, MaIndexActivity.class);
		      startActivity(intent);
		}
		
		MaSettingKeroaActivity.this.finish();
		this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
	}
	
	/**
	 * Both buttons dismiss the dialog, start their task and finish this screen at once. The
	 * positive button runs processThread and the negative button runs processBackRunThread; either
	 * way the process ends when the task's onPostExecute runs.
	 */
	public void showQuitOrBackRunDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.all_decided_to_quit));
		builder.setTitle(getString(R.string.all_prompt));

		builder.setPositiveButton(getString(R.string.all_decided_to_quitall), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				processThread();
				MaSettingKeroaActivity.this.finish();
			}
		});

		builder.setNegativeButton(getString(R.string.all_decided_to_backrun), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				processBackRunThread();
				MaSettingKeroaActivity.this.finish();
			}
		});
		builder.create().show();
	}
}
