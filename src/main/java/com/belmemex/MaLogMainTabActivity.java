/*
 * Hosts the three log screens (alarm, operation and system) as tabs in one ActivityGroup, each
 * started with the device id in the "IT_DID" extra. onCreate resolves that id, using the same
 * version-type rule as the alarm screen, then builds the tabs in createTabs. The tab-change
 * listener recolours the three tab titles so that only the selected one is highlighted. A first
 * back press sends the whole task to the background instead of finishing.
 */
package com.belmemex;

import android.app.ActivityGroup;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.tech.util.LogUtil;

import java.lang.reflect.Field;

public class MaLogMainTabActivity extends ActivityGroup {

	private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();

	TabHost m_tabHost;
	private String m_strDid;
	private TabWidget m_tabWidget;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		
		Intent mIntent = getIntent();
		
		if(MaApplication.getVersionType()==1)
		{
			m_strDid=mIntent.getStringExtra("IT_DID");
		}
		else
		{
			m_strDid = MaApplication.getLoginDid();
		}		
		
		setContentView(R.layout.activity_ma_log_main_tab);

		// FLAG_NEEDS_MENU_KEY is looked up by name; if the platform lacks it or denies access, a
		// warning is logged and setup continues.
		try {
			Field flag = WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY");

			getWindow().addFlags(flag.getInt(null));
		} catch (NoSuchFieldException e) {
			// Ignore.
			Log.w(TAG, "NoSuchFieldException", e);
		} catch (IllegalAccessException e) {
			// Ignore.
			Log.w(TAG, "IllegalAccessException", e);
		}
		createTabs();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * 创建Ttabs
	 */
	private void createTabs()
	{
		// ==================================
		// 选项卡相关
		// ==================================
		m_tabHost = (TabHost) findViewById(R.id.tabhost);
		m_tabWidget = (TabWidget) findViewById(android.R.id.tabs);
		m_tabWidget.setStripEnabled(false);

		// Passing the local activity manager is needed before tabs whose content is an Intent can
		// be added.
		m_tabHost.setup(this.getLocalActivityManager());

		// Reduces the host's bottom padding by 4 pixels.
		m_tabHost.setPadding(m_tabHost.getPaddingLeft(),
				m_tabHost.getPaddingTop(), m_tabHost.getPaddingRight(),
				m_tabHost.getPaddingBottom() - 4);

		// The id goes in "IT_DID", the extra each log screen reads when the version type is 1.
		Intent intent1 = new Intent(m_tabHost.getContext(),	MaLogAlarmActivity.class);
		intent1.putExtra("IT_DID", m_strDid);
		// 初始化一个自定义的Tab View
		View tabIndicator = getLayoutInflater().inflate( R.layout.item_tab_textview, null);
		// 利用View对象，创建一个TabSpec对象
		TextView tvTab = (TextView) tabIndicator.findViewById(R.id.tv_tab);
		tvTab.setText(getString(R.string.logs_type_alarm));

		// The tags "AlarmLog", "AlarmCtrl" and "AlarmSys" must match the strings compared in
		// onTabChanged.
		m_tabHost.addTab(m_tabHost.newTabSpec("AlarmLog")
				.setIndicator(tabIndicator).setContent(intent1));
		
		Intent intent2 = new Intent(m_tabHost.getContext(),
				MaLogOperationActivity.class);
		intent2.putExtra("IT_DID", m_strDid);
		// 初始化一个自定义的Tab View
		tabIndicator = getLayoutInflater().inflate( R.layout.item_tab_textview, null);
		// 利用View对象，创建一个TabSpec对象
		tvTab = (TextView) tabIndicator.findViewById(R.id.tv_tab);
		tvTab.setText(getString(R.string.logs_type_ctrl));

		m_tabHost.addTab(m_tabHost.newTabSpec("AlarmCtrl")
				.setIndicator(tabIndicator).setContent(intent2));
		
		Intent intent3 = new Intent(m_tabHost.getContext(),
				MaLogSystemActivity.class);
		intent3.putExtra("IT_DID", m_strDid);

		tabIndicator = getLayoutInflater().inflate( R.layout.item_tab_textview, null); // 初始化一个自定义的Tab	
		// 利用View对象，创建一个TabSpec对象
		tvTab = (TextView) tabIndicator.findViewById(R.id.tv_tab);
		tvTab.setText(getString(R.string.logs_type_sys));

		m_tabHost.addTab(m_tabHost.newTabSpec("AlarmSys")
				.setIndicator(tabIndicator).setContent(intent3));
		    	
		m_tabHost.setCurrentTab(0);

		// Sets the initial colours, highlighting tab 0, which setCurrentTab has just selected.
		for (int i = 0; i < m_tabWidget.getChildCount(); i++)
		{
			m_tabWidget.getChildAt(i).setBackgroundColor(getResources().getColor(R.color.bottom_bg));
			TextView tvTitle = (TextView) m_tabWidget.getChildAt(i).findViewById(R.id.tv_tab);
			if (m_tabHost.getCurrentTab() == i)
			{
				tvTitle.setTextColor(getResources().getColor(R.color.bottom_text_sel)); // selected
			}
			else
			{
				tvTitle.setTextColor(getResources().getColor(R.color.body_text)); // unselected
			}
		}

		m_tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener()
		{
			public void onTabChanged(String TabTag)
			{
	        	// Assumes exactly three tab children at indices 0 to 2, in the order the tabs were
	        	// added.
	        	TextView tvLog = (TextView) m_tabWidget.getChildAt(0).findViewById(R.id.tv_tab);
	        	TextView tvCtrl = (TextView) m_tabWidget.getChildAt(1).findViewById(R.id.tv_tab);
	        	TextView tvSys = (TextView) m_tabWidget.getChildAt(2).findViewById(R.id.tv_tab);
	        	
				tvLog.setTextColor(getResources().getColor(R.color.body_text));
	        	tvCtrl.setTextColor(getResources().getColor(R.color.body_text));
	        	tvSys.setTextColor(getResources().getColor(R.color.body_text));
				
				if(TabTag.equals("AlarmLog"))
				{
					tvLog.setTextColor(getResources().getColor(R.color.bottom_text_sel));
				}
				else if(TabTag.equals("AlarmCtrl"))
				{
					tvCtrl.setTextColor(getResources().getColor(R.color.bottom_text_sel));
				}
				else if(TabTag.equals("AlarmSys"))
				{
					tvSys.setTextColor(getResources().getColor(R.color.bottom_text_sel));
				}
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				// Only the first press (repeat count 0) is consumed; the task moves to the
				// background and this group stays alive, while repeats go to the default handling.
				if (event.getRepeatCount() == 0)
				{
					moveTaskToBack(true);
					return true;
				}
				return super.onKeyDown(keyCode, event);
			default:
				return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onDestroy()
	{
		LogUtil.d("onDestory()");
		super.onDestroy();
	}

	public void showQuitDialog()
	{
		
	}
}
