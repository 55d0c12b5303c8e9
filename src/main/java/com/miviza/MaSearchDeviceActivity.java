/*
 * Runs a device search through NetManageAll and lists the devices it accepts, so the user can pick
 * one to add or open a manual or QR-code add path from the popup menu. onCreate builds the list,
 * popup and loading animation and registers m_handler with the search; onResume starts the search
 * again, empties the list and acquires a Wi-Fi multicast lock, which onStop releases after
 * stopping the search. m_handler turns CMD_XML documents into list rows: an "SdOnlineDev" document
 * replaces the list in processGetDev, and a "Search" document appends one device in
 * processSingleDev. Tapping a row opens MaSaveDeviceActivity with that row's Did and closes this
 * screen.
 */
package com.miviza;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.database.MsgDefined;
import com.miledor.adapter.AdapterXmlParam;
import com.miledor.struct.StructXmlParam;
import com.android.ButtonUtil;
import com.seldeto.manage.NetManageAll;
import com.belmemex.MaApplication;
import com.belmemex.MaBaseActivity;
import com.belmemex.MaMipcaCaptureActivity;
import com.belmemex.R;
import com.tech.custom.CallBackListener;
import com.tech.custom.PopupListView;
import com.tech.custom.pullableview.PullToRefreshLayout;
import com.tech.struct.StructDocument;
import com.tech.struct.StructMuxList;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MaSearchDeviceActivity extends MaBaseActivity
{
	
	/**
	 * Title-bar button, given an add icon in onCreate, that toggles the popup menu open and shut.
	 */
	private Button m_btnMenu;
	private LinearLayout m_layoutContainer;

	//popup window
	private PopupListView m_layoutPopup;
	/**
	 * Holds the dialog most recently built by showInfoDialog; its cancel button dismisses whatever
	 * this field holds at the time of the tap.
	 */
	private Dialog m_winDialog;
	
	/**
	 * Parallel to m_arrayOption: entry i here is the key looked up in a device's label map, and
	 * entry i there is the name shown for it, so m_arrayOption must be at least as long as this
	 * array.
	 */
	private String[] m_arrayLabel;
	private String[] m_arrayOption;
	/**
	 * Rows shown by m_adapterSetting; list positions index straight into it, so every change is
	 * followed by updateData.
	 */
	private List<StructXmlParam> m_listStructXmlParam;
	private AdapterXmlParam m_adapterSetting;
	private ListView m_lvList;
	private ListView m_lvPopup;
	private Context m_context;
	
	private ImageView m_ivMenu;
	/**
	 * Copy of the last parsed device list with its total and offset; processSingleDev empties it
	 * again.
	 */
	private StructMuxList m_stMuxList;
	
	/**
	 * 下拉刷新控件
	 */
	private SwipeRefreshLayout m_swipeRefreshLayout;
	/**
	 * true-正在刷新；false-不在刷新
	 */
	private boolean m_bIsRefreshing = false;
	
	//wifi lock
	private WifiManager.MulticastLock m_lock;
	
	/**
	 * Set once processSingleDev accepts its first device after a resume, so the loading animation
	 * is stopped only for that first one.
	 */
	private boolean m_bIsFound = false;
	
	//loading frame anim
	private LinearLayout m_llLoadingFrameAnim;
	/**
	 * Two-frame loading animation, 120 ms per frame, looping until stopLoadingAnim.
	 */
	private AnimationDrawable m_frameAnim;
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		
		//设置状态栏透明
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		m_context = this;
		getIntent();
		LogUtil.d("onCreate");
		setContentView(R.layout.activity_ma_search_ipc);//设置顶层布局
		
		setBaseTitle(R.string.all_device_search);//设置标题
		
		
		m_stMuxList = new StructMuxList();
		
		m_lvList = (ListView) findViewById(R.id.lv_list);
		
		
		
		
		m_btnMenu = (Button) findViewById(R.id.btn_menu);
		// The button only gets its icon here; its listener is attached next.
		m_btnMenu.setBackgroundResource(R.drawable.add2);
		
		m_btnMenu.setOnClickListener( new View.OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// The popup toggles: a tap dismisses it while shown and shows it otherwise.
				if (m_layoutPopup.isShow())
				{
					m_layoutPopup.dismiss();
				}
				else
				{
					m_layoutPopup.show();
				}
			}
		});
		
		
		
		m_listStructXmlParam = new ArrayList<>();
		m_adapterSetting = new AdapterXmlParam(this, m_listStructXmlParam);
		m_adapterSetting.setCallBackListener( new CallBackListener()
		{
			
			@Override
			public void onVideoCallBack(
					int type, 
					int position, 
					String val)
			{

				// Only callback type 3 is handled, and it opens the info dialog for that row's
				// label map.
				if (type == 3)
				{
					HashMap<String, String> mapLabel = m_listStructXmlParam.get(position).getMapLabel();
					showInfoDialog(mapLabel);
				}
			}
		});
		m_lvList.setAdapter(m_adapterSetting);
		m_lvList.setOnItemClickListener( new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Intent intent1 = new Intent();
				intent1.setClass(m_context, MaSaveDeviceActivity.class);
				HashMap<String, String> mapLabel = m_listStructXmlParam.get(position).getMapLabel();
				// The Did is used only when present, non-null and non-empty; otherwise a value
				// built by XmlDevice.setStrXmlValue from the application's P2P flag and a fixed
				// suffix is sent under the same extra key.
				if (mapLabel != null && mapLabel.containsKey("Did") && mapLabel.get("Did") != null && !mapLabel.get("Did").equals("")) {
					intent1.putExtra("DID_XMLVAL", mapLabel.get("Did"));
				} else {
					intent1.putExtra("DID_XMLVAL", XmlDevice.setStrXmlValue(MaApplication.getP2pFlag() + "-000000-BVLKV"));
				}
				startActivity(intent1);
				// Finishing removes this screen, so the search stops here rather than running
				// behind the save screen.
				finish();
			}
		});
		
		//取得SwipeRefreshLayout控件
		m_swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipe_container);
        //设置进度条的颜色主题，这里设置了四种颜色
		m_swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_light,
		android.R.color.holo_red_light, 
		android.R.color.holo_orange_light,
		android.R.color.holo_green_light);
		//下拉刷新监听
		m_swipeRefreshLayout.setOnRefreshListener( new SwipeRefreshLayout.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				// Pulling down only collapses the spinner; it does not restart the search.
				refreshData();
			}
		});
		
		//add listener
		ButtonUtil.setButtonListener(this, R.id.btn_back, m_onClickListener);
		/*
		 * Init Device Info Label and Option
		 */
		m_arrayLabel = this.getResources().getStringArray(R.array.SearchIpcInfoLabel);
		m_arrayOption = this.getResources().getStringArray(R.array.SearchIpcInfoLabelOption);
		
		//init lock
		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		// Created here but acquired only in onResume and released in onStop, so it is held only
		// while the screen is visible.
		m_lock = wifi.createMulticastLock("SmartHomeLock");
		
		//init handler
		NetManageAll.getSingleton().startSearchInfo(m_handler);
		// Marks a search as running until the first "SdOnlineDev" document or the first accepted
		// single device clears the flag.
		m_bIsRefreshing = true;

		
		//弹框
		m_layoutPopup = (PopupListView) findViewById(R.id.layout_popup);
		// Must follow the findViewById above, since InitPopupView reads the popup's list view.
		InitPopupView();
		
		
		//loading frame anim
		m_llLoadingFrameAnim = (LinearLayout) findViewById(R.id.ll_frame_anim);
		ImageView ivFrame = (ImageView) findViewById(R.id.iv_frame);
		// Built in code from two drawables and set as the ImageView background; stopLoadingAnim
		// hides its container rather than the image.
		m_frameAnim = new AnimationDrawable();
		m_frameAnim.addFrame(getResources().getDrawable(R.drawable.wb_loading_frame1), 120);
		m_frameAnim.addFrame(getResources().getDrawable(R.drawable.wb_loading_frame2), 120);
		m_frameAnim.setOneShot(false);
		ivFrame.setBackgroundDrawable(m_frameAnim);
		ivFrame.setVisibility(View.VISIBLE);
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		
		//stop search
		NetManageAll.getSingleton().stopSearchInfo();
		
		//release lock
		if (m_lock != null && m_lock.isHeld())
		{
			// Releasing only when held avoids the exception the platform throws for a release
			// without a matching acquire.
			m_lock.release();
		}
	}

	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume()
	{
		super.onResume();

		//是否开始动画
		startLoadingAnim();
		
		//init handler
		m_bIsFound = false;
		// Clearing m_bIsFound first means the first accepted device after each resume stops the
		// animation again. The list is emptied below, and the adapter is refreshed right away
		// through updateData.
		NetManageAll.getSingleton().startSearchInfo(m_handler);
		m_listStructXmlParam.clear();
		m_adapterSetting.updateData(m_listStructXmlParam);
		LogUtil.d("onResume()");

		//acquire lock
		if (m_lock != null && !m_lock.isHeld())
		{
			// Holding the lock lets the Wi-Fi stack pass multicast packets up to the search while
			// this screen is in front.
			m_lock.acquire();
		}
	}
	
	
	//--------------------------------------------------------------
	//loading frame
	//--------------------------------------------------------------
	protected void startLoadingAnim()
	{
		// Starting only when stopped keeps a repeated resume from restarting the animation; the
		// container is shown alongside it.
		if (m_frameAnim != null && !m_frameAnim.isRunning())
		{
			//start frame animation
			m_frameAnim.start();
			
			//show frame animation
			m_llLoadingFrameAnim.setVisibility(View.VISIBLE);
		}
	}

	protected void stopLoadingAnim()
	{
		// If the animation is not running, the container's visibility is left as it is.
		if (m_frameAnim != null && m_frameAnim.isRunning())
		{
			//stop frame animation
			m_frameAnim.stop();
			
			//hide frame animation
			m_llLoadingFrameAnim.setVisibility(View.GONE);
		}
	}
	
	
	//--------------------------------------------------------------
	//设置监听
	//--------------------------------------------------------------
	View.OnClickListener m_onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int id = v.getId();
			Intent intent1 = new Intent();
			switch(id)
			{
			case R.id.btn_back:
				//close register
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;

				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				
				break;
				
				
			case R.id.btn_edit:
				
				/*set did*/
					intent1.setClass(m_context, MaSaveDeviceActivity.class);
					// Same fixed DID value as the first popup entry uses.
					intent1.putExtra("DID_XMLVAL", "STR,64|MEIA-000000-BVLKV");

				startActivity(intent1);

				finish();
				break;
			}
		}
	};
	
	/**
	 * Created during field initialisation of the activity, so it is bound to the main thread's
	 * looper and may touch views directly.
	 */
	Handler m_handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			switch(msg.what)
			{
			case MsgDefined.CMD_XML:
				StructDocument info = (StructDocument) msg.obj;
				// A document with no label is dropped; the label then chooses between a full list
				// and a single device.
				if (info.getLabel()==null)  return;

				if (info.getLabel() != null && info.getLabel().equals("SdOnlineDev")) {
					// A full list ends the wait at once, whether or not any device in it passes
					// the filter.
					stopLoadingAnim();
					m_bIsRefreshing = false;
					processGetDev(info);
				} else if (info.getLabel() != null && info.getLabel().equals("Search")) {
					processSingleDev(info);
				}
				break;
			
			}
		}
	};
	

	/**
	 * 刷新监听
	 */
	PullToRefreshLayout.OnRefreshListener onRefreshListerner = new PullToRefreshLayout.OnRefreshListener()
	{
		@Override
		public void onRefresh(PullToRefreshLayout pullToRefreshLayout)
		{
			// Starts a new search only when none is marked as running, then marks one.
			if (!m_bIsRefreshing)
			{
				NetManageAll.getSingleton().startSearchInfo(m_handler);
				m_bIsRefreshing = true;
			}
		}
	};

	
	/**
	 * 刷新数据
	 */
	protected void refreshData()
	{
		// 将下拉进度收起来
		m_swipeRefreshLayout.setRefreshing(false);
	}
	
		private void InitPopupView()
		{

			// The popup rows are built with key "name" for item_simple_text: position 0 manual
			// add, 1 QR scan, 2 cancel.
			m_lvPopup = m_layoutPopup.getListView();

			List<Map<String, String>> listData = new ArrayList<Map<String, String>>();
			Map<String, String> map1 = new HashMap<String, String>();
			map1.put("name", getString(R.string.title_shoudong));
			listData.add(map1);
			Map<String, String> map2 = new HashMap<String, String>();
			map2.put("name", getString(R.string.title_qrcode));
			listData.add(map2);
			Map<String, String> map3 = new HashMap<String, String>();
			map3.put("name", getString(R.string.all_cancel));
			listData.add(map3);
			SimpleAdapter listItemAdapter = new SimpleAdapter(this, listData,// 数据源
					R.layout.item_simple_text,// ListItem的XML实现

					new String[] { "name" }, new int[] { R.id.tv_name });

			m_lvPopup.setAdapter(listItemAdapter);
			m_lvPopup.setOnItemClickListener(m_onItemListener);

			m_layoutPopup.setOnStatusListener(new PopupListView.onStatusListener()
			{
				@Override
				public void onDismiss()
				{
				}

				@Override
				public void onShow()
				{
				}
			});
		}

		/**
		 * Builds one map per entry under key "text"; the map created before the loop is replaced
		 * on each pass.
		 */
		private List<Map<String, String>> getPopupWindowData()
		{

			String[] strArr =
			{ getString(R.string.title_shoudong), getString(R.string.title_qrcode) };

			List<Map<String, String>> listData = new ArrayList<Map<String, String>>();
			Map<String, String> map = new HashMap<String, String>();

			for (int i = 0; i < strArr.length; i++)
			{
				map = new HashMap<String, String>();
				map.put("text", strArr[i]);
				listData.add(map);
			}

			return listData;
		}

		AdapterView.OnItemClickListener m_onItemListener = new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// Every tap dismisses the popup first, so the cancel row at position 2 needs no
				// case of its own.
				m_layoutPopup.dismiss();
				Intent intent1 = new Intent();
				// Screens open only when the tapped list's id is R.id.lv_list: position 0 goes to
				// the save screen with a fixed DID, position 1 to the QR scanner with an
				// "addDevice" extra.
				if (parent.getId()==R.id.lv_list){
					switch(position)
					{
					case 0:
						intent1.setClass(m_context, MaSaveDeviceActivity.class);
						intent1.putExtra("DID_XMLVAL", "STR,64|MEIA-000000-BVLKV");
						startActivity(intent1);
						break;
					case 1:
						/* 扫一扫 */
						intent1.setClass(MaSearchDeviceActivity.this,
								MaMipcaCaptureActivity.class);
						intent1.putExtra("addDevice", "addDevice");
						startActivity(intent1);
						break;
					}
				}
				}

		};


	//==============================================================
	// 定义搜索到单个的设备操作
	//==============================================================
	private void processSingleDev(StructDocument info) {
		// The Did is tested with && before ||, so debug mode accepts any device with a non-null
		// Did; otherwise its value must start with the P2P flag, e.g. flag "AB" accepts "AB-1" and
		// rejects "CD-1".
		HashMap<String,String> map = XmlDevice.parseThird(info.getDocument());
		if (map.containsKey("Did") && map.get("Did") != null) {
			String strDid = map.get("Did");
			String strP2P = MaApplication.getP2pFlag();
			if (strP2P != null && XmlDevice.getStrResult(strDid) != null && XmlDevice.getStrResult(strDid).startsWith(strP2P) || MaApplication.isDebugMode()) {
				StructXmlParam stParam = new StructXmlParam();
				stParam.setType(26);
				stParam.setMapLabel(map);
				m_listStructXmlParam.add(stParam);
				if (!m_bIsFound) {
					m_bIsFound = true;
					stopLoadingAnim();
					m_bIsRefreshing = false;
				}
			}
		}
		// Runs even when no device was accepted, emptying m_stMuxList and refreshing the adapter
		// with the unchanged list.
		m_stMuxList.getLabelData().clear();
		m_stMuxList.setTotal(0);
		m_stMuxList.setOffset(0);
		m_adapterSetting.updateData(m_listStructXmlParam);
	}
	
	private void processGetDev(StructDocument dev) {
		// A null parse result returns before anything is cleared, so the current rows stay on
		// screen.
		StructMuxList mapDevList = XmlDevice.parseListDataFourLabel(dev.getDocument(), "Ndk", "SdOnlineDev");
		if (mapDevList == null) {
			return ;
		}
		// The list is replaced, not merged, so single devices appended earlier disappear.
		m_listStructXmlParam.clear();
		
		for (int i = 0; i < mapDevList.getLabelData().size(); i++) {
			HashMap<String,String> map = mapDevList.getLabelData().get(i);
			StructXmlParam stParam = new StructXmlParam();
			if (map.containsKey("Did") && map.get("Did") != null) {
				String strDid = map.get("Did");
				String strP2P = MaApplication.getP2pFlag();
				// Same filter as processSingleDev; rejected entries get no row but are still
				// copied into m_stMuxList below.
				if (strP2P != null && XmlDevice.getStrResult(strDid) != null && XmlDevice.getStrResult(strDid).startsWith(strP2P) || MaApplication.isDebugMode()) {
					stParam.setType(26);
					stParam.setMapLabel(map);
					m_listStructXmlParam.add(stParam);
				}
			}
		}
		
		m_stMuxList.getLabelData().clear();
		m_stMuxList.getLabelData().addAll(mapDevList.getLabelData());
		m_stMuxList.setTotal(mapDevList.getTotal());
		m_stMuxList.setOffset(mapDevList.getOffset());
		m_adapterSetting.updateData(m_listStructXmlParam);
	}
	
	
	/**
	 * Builds a new dialog on each call, with one row for each m_arrayLabel key that the map holds
	 * with a non-null value, in m_arrayLabel order.
	 */
	private void showInfoDialog(HashMap<String, String> mapLabel){
		
		LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.dialog_listview_bg_grey, null);
		TextView tvTitle = (TextView) layout.findViewById(R.id.tv_title);
		ListView listView = (ListView) layout.findViewById(R.id.listview);
		Button btnCancel = (Button) layout.findViewById(R.id.btn_cancel);
		btnCancel.setOnClickListener( new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				m_winDialog.dismiss();
			}
		});
		// 设备信息单独成表，不混入设备列表
		List<StructXmlParam> listInfoParam = new ArrayList<>();
		for (int i = 0; i < m_arrayLabel.length; i++)
		{
			if (mapLabel.containsKey(m_arrayLabel[i]) && mapLabel.get(m_arrayLabel[i]) != null)
			{
				StructXmlParam stParam = new StructXmlParam();
				stParam.setXmlVal(mapLabel.get(m_arrayLabel[i]));
				stParam.setXmlOptionName(m_arrayOption[i]);
				stParam.setXmlLabel(m_arrayLabel[i]);
				stParam.setDisplayType(101);
				listInfoParam.add(stParam);
			}
		}
		listView.setAdapter(new AdapterXmlParam(this, listInfoParam));
		m_winDialog = new Dialog(m_context, R.style.DialogBase);
		m_winDialog.setContentView(layout);
		// Outside touches do not close it; the cancel button dismisses it.
		m_winDialog.setCanceledOnTouchOutside(false);
		m_winDialog.show();
	}

}
