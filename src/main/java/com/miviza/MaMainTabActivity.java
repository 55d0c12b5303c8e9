/*
 * Hosts the main screen as three tabs, each running a child activity through the ActivityGroup's
 * local activity manager: device (which receives the "admin" extra), shop info and help.
 * composeLayout builds each tab's indicator as an icon above a label and appends both views to two
 * lists, so indexes 0, 1 and 2 follow the order the tabs are added. The tab-change listener resets
 * all three to plain and highlights the selected one. Back moves the task to the background, and
 * onDestroy ends the whole process.
 */
package com.miviza;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.belmemex.MaApplication;
import com.belmemex.R;
import com.tech.custom.CustomDialog;
import com.tech.util.LogUtil;
import com.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

public class MaMainTabActivity extends ActivityGroup {

	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
	private TabHost m_tabHost;
	private TabWidget m_tabWidget;
	private Context m_context;
	/**
	 * Passed unchanged to the device tab. It stays null when the launching intent has no "admin"
	 * extra.
	 */
	private String m_strAdmin;
	/**
	 * Filled by composeLayout in the order tabs are added, so index 0 is Device, 1 Manage and 2
	 * Help; the tab-change listener indexes them that way.
	 */
	public List<ImageView> m_listImage = new ArrayList<ImageView>();
	public List<TextView> m_listTextView = new ArrayList<TextView>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		m_context = this;
		Intent intent = getIntent();
		if(intent.hasExtra("admin")){
			m_strAdmin = intent.getStringExtra("admin");
		}
		this.setContentView(R.layout.activity_main);
		
		// createTabs needs m_strAdmin read and the content view set first.
		createTabs();

	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

	}

	private void createTabs() {      

        m_tabHost = (TabHost) findViewById(R.id.tabhost);
        m_tabWidget = (TabWidget) findViewById(android.R.id.tabs);
        m_tabWidget.setStripEnabled(false);
        
        // setup with the local activity manager must come before adding tabs whose content is an
        // Intent.
        m_tabHost.setup(getLocalActivityManager());
        // Reduces the bottom padding by 4 pixels from its current value.
        m_tabHost.setPadding(m_tabHost.getPaddingLeft(), m_tabHost.getPaddingTop(), m_tabHost.getPaddingRight(), m_tabHost.getPaddingBottom() -4);

		Intent device = new Intent(m_tabHost.getContext(),MaDeviceActivity.class);
		device.putExtra("admin",m_strAdmin);
		// Each composeLayout call appends to both lists, so this add order fixes the indexes the
		// highlighting relies on. The device tab starts with its selected icon.
		m_tabHost.addTab(m_tabHost.newTabSpec("Device")
				.setIndicator(composeLayout(getString(R.string.all_index),R.drawable.tab_device_sel))
				.setContent(device));
		
		Intent shopInfos = new Intent(m_tabHost.getContext(),MaShopInfosActivity.class);
		m_tabHost.addTab(m_tabHost.newTabSpec("Manage")
				.setIndicator(composeLayout(getString(R.string.all_shop),R.drawable.tab_web))
				.setContent(shopInfos));
		
		Intent help = new Intent(m_tabHost.getContext(),MaHelpActivity.class);
		m_tabHost.addTab(m_tabHost.newTabSpec("Help")
				.setIndicator(composeLayout(getString(R.string.all_help),R.drawable.tab_help))
				.setContent(help));
		
		//默认选择设备页
		m_tabHost.setCurrentTab(0);
		// Only the label colour is set here, because the first tab's icon is already the selected
		// variant. The change listener is attached afterwards, so it does not run for this first
		// selection.
		m_listTextView.get(0).setTextColor(getResources().getColor(R.color.nav_bg_set));	
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(  
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);  
        m_tabWidget.setLayoutParams(params);  
        m_tabWidget.setPadding(0, 15, 0, 10);
        m_tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener(){	
        		
		// Every tab is reset to its plain icon and body text colour, then the tab whose id matches
		// gets its selected icon and highlight colour. An unknown id leaves all three plain.
		public void onTabChanged(String tabId) {

        	m_listImage.get(0).setImageDrawable(getResources().getDrawable(R.drawable.tab_device));
			m_listImage.get(1).setImageDrawable(getResources().getDrawable(R.drawable.tab_web));
			m_listImage.get(2).setImageDrawable(getResources().getDrawable(R.drawable.tab_help));
			m_listTextView.get(0).setTextColor(getResources().getColor(R.color.body_text));
			m_listTextView.get(1).setTextColor(getResources().getColor(R.color.body_text));
			m_listTextView.get(2).setTextColor(getResources().getColor(R.color.body_text));
			if(tabId.equals("Device")){
				m_listImage.get(0).setImageDrawable(getResources().getDrawable(R.drawable.tab_device_sel));
				m_listTextView.get(0).setTextColor(getResources().getColor(R.color.nav_bg_set));
			}else if(tabId.equals("Manage")){
				m_listImage.get(1).setImageDrawable(getResources().getDrawable(R.drawable.tab_web_sel));
				m_listTextView.get(1).setTextColor(getResources().getColor(R.color.nav_bg_set));
			}else if(tabId.equals("Help")){
				m_listImage.get(2).setImageDrawable(getResources().getDrawable(R.drawable.tab_help_sel));
				m_listTextView.get(2).setTextColor(getResources().getColor(R.color.nav_bg_set));
			}

		}
		});
	}

	public View composeLayout(String strName, int iResourceID) {
		LinearLayout linearlayout = new LinearLayout(this);
		linearlayout.setOrientation(LinearLayout.VERTICAL);
		// new imageView
		ImageView imageView = new ImageView(this);
		m_listImage.add(imageView);
        imageView.setImageResource(iResourceID);
		LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(m_context ,30.0F),DensityUtil.dip2px(m_context ,30.0F));
		imageLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		imageLayoutParams.setMargins(0, 0, 0, 0);
		linearlayout.addView(imageView,imageLayoutParams);

		// TextView
		TextView textView = new TextView(this);
		textView.setGravity(Gravity.CENTER);
        textView.setSingleLine(true);
        textView.setText(strName);
        textView.setTextColor(getResources().getColor(R.color.body_text));
        textView.setTextSize(12);
        m_listTextView.add(textView);
        linearlayout.addView(textView,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return linearlayout;
	}
	
	// 监听手机的返回按钮
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press asks to move the task to the background; with false this applies only
		// when this activity is the task's root. The press is reported as handled; other keys
		// return false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			moveTaskToBack(false);
			return true;
		}
		return false;
	}
	
	/**
	 * 显示消息提示对话框
	*/
	public void showQuitDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setTitle(R.string.all_tips);
		builder.setMessage(getString(R.string.all_quit));
		builder.setNegativeButton(R.string.all_sure,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						MaApplication.saveIsAppLogin(false);
						finish();
	    				 ((NotificationManager)MaMainTabActivity.this.getSystemService(NOTIFICATION_SERVICE)).cancel(32768);
	    				 
	    				MaApplication.destroyPushService();
					}
				});
		
		builder.setPositiveButton(R.string.all_cancel,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		builder.create().show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful result for request code 0 switches back to the device tab.
		if(Activity.RESULT_OK == resultCode && requestCode==0){
			m_tabHost.setCurrentTab(0);
		}
	}
	
	
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.d("onDestory()");
		((NotificationManager)this.getSystemService(NOTIFICATION_SERVICE)).cancel(32768);
		LogUtil.d("onDestory() exit");
		// System.exit(0) ends the whole process, so everything else running in it stops too and
		// nothing after this call runs.
		System.exit(0);
	}
}
