/*
 * Asks a linked module to search for wireless devices, lists each device it reports, and lets the
 * user add a listed device under a chosen name. On create it sends a DevSearch START request
 * through the NetManageAll singleton, with m_handler as the reply target. Replies reach m_handler
 * as CMD_XML documents, and the label picks the path: NewDev adds a row, DevSearch checks the
 * result code, and AddDev marks the row added and registers the device with SmartDeviceManage.
 * Tapping a row opens a naming dialog that sends AddDev, while the top-right menu restarts the
 * search or switches to manual adding. Every START and STOP request reuses m_mapLabel, changing
 * only its Status entry.
 */
package com.control;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.adapter.AdapterAddSmartDevice;
import com.android.LoadingDialog;
import com.android.MaCustomDialog;
import com.database.MsgDefined;
import com.seldeto.manage.NetManageAll;
import com.seldeto.manage.SmartDeviceManage;
import com.belmemex.MaApplication;
import com.belmemex.MaBaseActivity;
import com.belmemex.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDevice;
import com.tech.struct.StructDocument;
import com.tech.struct.StructSmartDevice;
import com.tech.util.LogUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Screen state lives in fields; m_listData, m_listAddedDevMac and m_mapLabel are created in
 * onCreate and stay non-null afterwards.
 */
public class MaSearchRfDevActivity extends MaBaseActivity {

	private Context m_context;

	/**
	 * 链接模块DID
	 */
	private String m_strDid;
	/**
	 * 等待对话框
	 */
	private LoadingDialog m_dialogWait;
	/**
	 * 是否在搜索中
	 */
	private boolean m_bIsAdding = false;
	/**
	 * 搜索设备列表
	 */
	private ListView m_listDataView;
	/**
	 * 搜索设备适配器
	 */
	private AdapterAddSmartDevice m_adapter;
	/**
	 * 搜索设备数据
	 */
	private List<StructSmartDevice> m_listData;
	/**
	 * 标记已添加设备的
	 */
	private List<String> m_listAddedDevMac;
	
	/**
	 * Holds the MAC of the row whose add dialog was opened last.
	 */
	private String m_strDevAddr;
	
	private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();

	private String[] m_addWifiLabel;
	private String[] m_arrayLabel;

	/**
	 * The shared title-bar button, restyled here to open the right-top popup menu instead of
	 * refreshing directly.
	 */
	private Button m_btnRefresh;

	/**
	 * Built by initPopupMenuWindow at the end of onCreate, before any click on m_btnRefresh can
	 * reach it.
	 */
	private PopupWindow m_popupMenu;
	private ListView m_lvMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_context = this;
		// Version type 1 takes the module DID from the IT_DID intent extra; any other type uses
		// the logged-in DID.
		if (MaApplication.getVersionType() == 1) {
			m_strDid = getIntent().getStringExtra("IT_DID");
		} else {
			m_strDid = MaApplication.getLoginDid();
		}
		LogUtil.d("onCreate() m_strDid = " + m_strDid);
		setContentView(R.layout.activity_module_list_para);
		
		// 配置设备列表
		m_listDataView = (ListView) findViewById(R.id.lv_setting_system);
		// The adapter keeps this same list instance, so the list must be cleared or added to in
		// place and never reassigned, followed by notifyDataSetChanged.
		m_listData = new ArrayList<StructSmartDevice>();
		m_listAddedDevMac = new ArrayList<String>();
		m_adapter = new AdapterAddSmartDevice(this, m_listData, m_adapterSmartListener, R.array.DeviceIcon);
		m_listDataView.setAdapter(m_adapter);
		// Default names, indexed by device type, that prefill the name field in dialogAddDevice.
		m_arrayDeviceName = getResources().getStringArray(R.array.DeviceText);
		
		m_btnRefresh = (Button) findViewById(R.id.btn_menu);
		m_btnRefresh.setBackgroundResource(0);
		m_btnRefresh.setText("");
		m_btnRefresh.setBackgroundResource(R.xml.all_ctrl_selector);
		m_btnRefresh.setVisibility(View.VISIBLE);
		m_btnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ViewUtil.showRightTopMenu(m_context, m_popupMenu, m_btnRefresh);
			}
		});

		// 设置标题栏文字
		((TextView) findViewById(R.id.tv_title_public)).setText(getString(R.string.all_device_search));
		// 返回按钮
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting this flag makes m_handler ignore any reply that arrives while the screen
				// is closing.
				m_bIsActivityFinished = true;
				if (m_dialogWait != null) {
					m_dialogWait.dismiss();
				}
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				// Sends DevSearch STOP before finishing, so the module ends the search.
				exitMode();
				finish();
				MaSearchRfDevActivity.this.overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
			}
		});
		
		// A missing extra gives -1, which is only logged and is still sent in the AreaNo labels.
		m_s32AreaNum = getIntent().getIntExtra("AREA_NUM", -1);
		if (m_s32AreaNum == -1) {
			LogUtil.e("m_s32AreaNum = " + m_s32AreaNum);
		}

		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setText(getString(R.string.all_please_wait));

		m_mapLabel = new HashMap<String, String>();
		// Label values carry a type tag before the bar and the value after it, so area 3 becomes
		// "S32,0,0|3".
		m_mapLabel.put("AreaNo", "S32,0,0|" + m_s32AreaNum);
		m_mapLabel.put("WlType", m_strDevCtrlType);
		m_arrayDevSearchLabel = getResources().getStringArray(R.array.DevSearchLabel);
		m_arrayAddDeviceLabel = getResources().getStringArray(R.array.AddDevLabel);
		//开启搜索
		m_bIsAdding = false;
		// The flag was just cleared and the map just built, so this request always goes out.
		// Unlike a menu refresh, it shows no wait dialog.
		if ((!m_bIsAdding) && (m_mapLabel  != null)) {
			m_mapLabel.put("Status", "TYP,START|0");
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "DevSearch", m_mapLabel, m_arrayDevSearchLabel);
			m_listData.clear();
			m_bIsAdding = true;
		}
		initPopupMenuWindow();
	}

	/**
	 * 透传设备响应，用于接收设备的添加
	 */
	private void processNewDevMsg(StructDocument document) {
		// Each entry is passed through XmlDevice.getLabelResult before use. The raw DevType entry
		// is also stored so AddDev can send it back unchanged.
		HashMap<String, String> map = XmlDevice.parseThird(document.getDocument());
		if (map != null) {
			StructSmartDevice tagDev = new StructSmartDevice();
			if (map.containsKey("DevType")) {
				int s32DevType = -1;
				try {
					// A DevType that is null or not a number drops the whole report, so the device
					// is not listed.
					s32DevType = Integer.parseInt(XmlDevice.getLabelResult(map.get("DevType")));
				} catch (NumberFormatException e) {
					return;
				}
				tagDev.setDevType(s32DevType);
				tagDev.setDevTypeXmlVal(map.get("DevType"));
			}
			if (map.containsKey("WlId")) {
				if (XmlDevice.getLabelResult(map.get("WlId")) != null) {
					tagDev.setMacAddr(XmlDevice.getLabelResult(map.get("WlId")));
				}
			}
			// m_listAddedDevMac survives refreshes, so a device added earlier and reported again
			// shows as added at once.
			if (tagDev.getMacAddr() != null && m_listAddedDevMac.contains(tagDev.getMacAddr())) {
				tagDev.setAdded(true);
			}
			addListViewDev(tagDev);
		}
	}
	
	/**
	 * 标记某个设备已添加
	 */
	private void markDeviceAdded(String strMacId) {
		// Only the first row with a matching MAC is flagged. The view is refreshed even when no
		// row matches.
		for (int i = 0; i < m_listData.size(); i++) {
			if (strMacId.equals(m_listData.get(i).getMacAddr())) {
				m_listData.get(i).setAdded(true);
				break;
			}
		}
		m_adapter.notifyDataSetChanged();
	}

	/**
	 * 物理返回键，结束搜索
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		super.onKeyDown(keyCode, event);
		// Only the first back press stops the search; auto-repeats are ignored. Both branches
		// return false, so the event is not consumed here.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			m_bIsActivityFinished = true;
			if (m_dialogWait != null) {
				m_dialogWait.dismiss();
			}
			exitMode();
			return false;
		}
		return false;
	}

	private void exitMode() {
		if (m_mapLabel != null)
		{
			// Status is overwritten in the shared map, so a later START has to set it back.
			m_mapLabel.put("Status", "TYP,STOP|1");
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "DevSearch", m_mapLabel, m_arrayDevSearchLabel);
			m_bIsAdding = false;
		}
	}

	private Handler m_handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			LogUtil.d("m_handler 0x" + Integer.toHexString(msg.what));
			// Once the activity is finishing, every message is dropped. The callback always
			// returns false.
			if (!m_bIsActivityFinished)
			{
				switch (msg.what) {
				case MsgDefined.CMD_XML:
					StructDocument  document = (StructDocument) msg.obj;
					// A reply with no label is ignored.
					if(document.getLabel() == null) {
						return false;
					}
					if(document.getLabel().equals("NewDev")) {
						processNewDevMsg(document);
					} else if(document.getLabel().equals("DevSearch")) {
						if (m_dialogWait != null) {
							m_dialogWait.dismiss();
						}
						HashMap<String, String> map = XmlDevice.parseThird(document.getDocument());
						// Only an Err value of "00" counts as success; a missing or different
						// value shows the failure toast.
						if (XmlDevice.getLabelResult(map.get("Err")) == null || !XmlDevice.getLabelResult(map.get("Err")).equals("00")) {	
							UiUtil.showToastTips(R.string.all_ctrl_fail);
						}
					} else if(document.getLabel().equals("AddDev")) {
						if (m_dialogWait != null) {
							m_dialogWait.dismiss();
						}
						HashMap<String, String> map = XmlDevice.parseThird(document.getDocument());
						// On success the row is marked, the MAC is remembered once for later
						// refreshes, and the device is passed on for registration.
						if (XmlDevice.getLabelResult(map.get("Err")) != null && XmlDevice.getLabelResult(map.get("Err")).equals("00")) {
							
							if (map.containsKey("WlId")) {
								if (XmlDevice.getLabelResult(map.get("WlId")) != null) {
									String tagMacId = XmlDevice.getLabelResult(map.get("WlId"));
									markDeviceAdded(tagMacId);
									if (!m_listAddedDevMac.contains(tagMacId)) {
										m_listAddedDevMac.add(tagMacId);
									}
								}
							}
							processAddWifiDev(map);
						} else {
							UiUtil.showToastTips(R.string.all_ctrl_fail);
						}
					}
					break;
				case MsgDefined.CMD_TIME_OUT:
					if (m_dialogWait != null) {
						m_dialogWait.cancel();
					}
					// Covers a request that got no reply, whether search, stop or add.
					UiUtil.showToastTips(R.string.all_network_timeout);
					break;
				default:
					LogUtil.e("CMD = " + msg.what);
					break;
				}
			}
			return false;
		}
	});
	/** 搜索设备指令集合 */
	private HashMap<String, String> m_mapLabel;
	/** 搜索设备指令标签 */
	private String[] m_arrayDevSearchLabel;
	// 添加设备指令标签
	private String[] m_arrayAddDeviceLabel;
	// 控制类型信息
	private String m_strDevCtrlType = "TYP,ASK|0";
	private String[] m_arrayDeviceName;
	private int m_s32AreaNum;
	
	/*
	 * 添加到设备到我的设备列表
	 */
	private void processAddWifiDev(HashMap<String, String> map) {

		if (m_dialogWait != null) {
			m_dialogWait.dismiss();
		}
		// Err is checked again here, so this method can be called safely on any parsed AddDev
		// reply.
		if (XmlDevice.getLabelResult(map.get("Err")) != null && XmlDevice.getLabelResult(map.get("Err")).equals("00")) {
			StructDevice tagDevice = new StructDevice();
			if (map.containsKey("DevNo") && (XmlDevice.getLabelResult(map.get("DevNo")) != null)) {
				try {
					// Integer.parseInt throws NumberFormatException on null as well. Any present
					// but unreadable numeric field therefore aborts without registering, while a
					// missing key is simply skipped.
					tagDevice.setDevNo(Integer.parseInt(XmlDevice.getLabelResult(map.get("DevNo"))));
				} catch (NumberFormatException e) {
					return;
				}
			}
			if (map.containsKey("Type")) {
				try {
					tagDevice.setType(Integer.parseInt(XmlDevice.getLabelResult(map.get("Type"))));
				} catch (NumberFormatException e) {
					return;
				}
			}
			if (map.containsKey("Name")) {
				if (XmlDevice.getLabelResult(map.get("Name")) != null) {
					tagDevice.setName(XmlDevice.getLabelResult(map.get("Name")));
				}
			}
			if (map.containsKey("Status")) {
				try {
					tagDevice.setStatus(Integer.parseInt(XmlDevice.getLabelResult(map.get("Status"))));
				} catch (NumberFormatException e) {
					return;
				}
			}
			if (map.containsKey("AreaNo")) {
				try {
					tagDevice.setAreaNo(Integer.parseInt(XmlDevice.getLabelResult(map.get("AreaNo"))));
				} catch (NumberFormatException e) {
					return;
				}
			}
			// Reached only when every present numeric field parsed.
			SmartDeviceManage.getSingleton().addDev(tagDevice);
		}
	}
	
	public void addListViewDev(StructSmartDevice tagDev) {
		boolean bFlag = true;
		// 防止重复添加设备
		for (int i = 0; i < m_listData.size(); i++) {
			String strMac = m_listData.get(i).getMacAddr();
			// Rows are unique by MAC, and null matches null, so at most one device without a MAC
			// is listed. A second report with WlId "A1" is dropped.
			if (strMac == null ? tagDev.getMacAddr() == null : strMac.equals(tagDev.getMacAddr())) {
				bFlag = false;
				break;
			}
		}
		if (bFlag) {
			m_listData.add(tagDev);
		}
		m_adapter.notifyDataSetChanged();
	}

	CallBackListener m_adapterSmartListener = new CallBackListener() {
		@Override
		public void onVideoCallBack(int position, int param, String param1) {
			// Guards against a callback for a row that a refresh has already cleared.
			if (position < m_listData.size()) {
				dialogAddDevice(position);
			}
		}
	};
	
	@Override
	protected void onStop() {
		// Keeps the wait dialog from outliving the visible screen.
		if (m_dialogWait != null) {
			m_dialogWait.dismiss();
		}
		super.onStop();
	}

	/** 初始化右上角菜单*/
	private void initPopupMenuWindow() {
		View view = getLayoutInflater().inflate(R.layout.popup_edit_menu, null);
		m_lvMenu = (ListView) view.findViewById(R.id.popup_edit_area_listview);
		SimpleAdapter adapter = new SimpleAdapter(m_context, getPopupWindowData(), R.layout.item_right_top_menu,
				new String[] { "text" }, new int[] { R.id.tv_name });
		m_lvMenu.setAdapter(adapter);
		m_lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
				m_popupMenu.dismiss();
				switch (position) {
				case 0:
					if (m_mapLabel != null) {
						// Restarts the search with the shared map. The wait dialog is closed by
						// the DevSearch reply or cancelled on timeout.
						m_mapLabel.put("Status", "TYP,START|0");
						NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "DevSearch", m_mapLabel, m_arrayDevSearchLabel);
						m_dialogWait.show();
						// 清空设备列表
						m_listData.clear();
						m_adapter.notifyDataSetChanged();
					}
					break;
				case 1:// 手动添加接口
					// Manual adding carries the area number to MaAddOtherDevActivity. This screen
					// then finishes without calling exitMode, so no STOP request is sent here.
					Intent intent=new Intent();
					intent.putExtra("AREA_NUM", m_s32AreaNum);
					intent.setClass(m_context, MaAddOtherDevActivity.class);
					startActivity(intent);
					finish();
					break;
				}
			}
		});
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// 设置宽度为窗口宽度的1/3
		int width = dm.widthPixels / 3;
		m_popupMenu = new PopupWindow(view, width, ViewGroup.LayoutParams.WRAP_CONTENT);
		m_popupMenu.setFocusable(true);
		// Measuring with UNSPECIFIED gives the content its natural size before the popup is shown.
		m_popupMenu.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout_menu);
		m_popupMenu.update();
		// 设置外部是否可点击
		m_popupMenu.setOutsideTouchable(true);
		m_popupMenu.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_blockbg_normal_selectlist));
	}

	private List<Map<String, String>> getPopupWindowData() {
		// The order of these texts must match the click positions: 0 refreshes and 1 opens manual
		// adding.
		String[] texts = { getString(R.string.all_refresh), getString(R.string.all_add_device) };

		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < texts.length; i++) {
			// Each entry gets a new map; reusing one map would make every row show the last text.
			map = new HashMap<String, String>();
			map.put("text", texts[i]);
			data.add(map);
		}
		return data;
	}
	
	/*
	 * 添加设备对话框
	 */
	private void dialogAddDevice(final int position) {
		final MaCustomDialog.Builder builder = new MaCustomDialog.Builder(this);
		// 从layout布局文件中获取实例
		View dialog_device = LayoutInflater.from(this).inflate(R.layout.dialog_device, null);
		final EditText etDevice = (EditText) dialog_device.findViewById(R.id.edt_deviceName);
		final EditText etAddr = (EditText) dialog_device.findViewById(R.id.edt_deviceAddr);
		LinearLayout autoCodeLayout =  (LinearLayout) dialog_device.findViewById(R.id.layout_autocode);
		autoCodeLayout.setVisibility(View.GONE);
		// A known MAC is shown locked, so the user can edit only the name.
		m_strDevAddr = m_listData.get(position).getMacAddr();
		if (m_strDevAddr != null) {
			etAddr.setText(m_strDevAddr);
			etAddr.setFocusable(false);
			etAddr.setFocusableInTouchMode(false);
			etAddr.setEnabled(false);
		}
		String defName = m_listData.get(position).getDefName();
		if (defName == null) {
			defName = "Wireless";
		}
		// A device type below the name count uses that entry, so with five names, type 2 shows
		// DeviceText[2] and type 7 falls back to the reported default name or "Wireless".
		etDevice.setText(m_listData.get(position).getDevType() < m_arrayDeviceName.length ? m_arrayDeviceName[m_listData.get(position).getDevType()]: defName);
		builder.setTitle(R.string.all_input);
		builder.setView(dialog_device);
		
		builder.setPositiveButton(R.string.all_decided, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				String devname = etDevice.getText().toString().trim();
				// An empty or blank name closes the dialog without sending anything.
				if (devname == null || devname.equals("")) {
					return;
				}
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("WlType", m_strDevCtrlType);
				map.put("DevType", m_listData.get(position).getDevTypeXmlVal());
				// The length counts bytes in the platform default charset, so "Lamp" gives
				// "STR,4|Lamp". The WlId length below counts UTF-8 bytes.
				map.put("Name", "STR," + devname.getBytes().length + "|" + devname);
				int tagMaclen = 0;
				try {
					// If UTF-8 were unsupported, tagMaclen would stay 0 and the WlId tag would
					// carry length 0.
					tagMaclen = m_listData.get(position).getMacAddr() == null ? 0 : m_listData.get(position).getMacAddr().getBytes("UTF-8").length;
					int tagNamelen = devname.getBytes("UTF-8").length;
				} catch (UnsupportedEncodingException e) {
					
				}
				if (m_listData.get(position).getMacAddr() != null) {
					map.put("WlId", "STR," + tagMaclen + "|" + m_listData.get(position).getMacAddr());
				}
				// Area 3 is sent as "S32,0,255|3".
				map.put("AreaNo", "S32,0,255|" + m_s32AreaNum);
				// The module answers with an AddDev document, which m_handler uses to mark the row
				// and register the device.
				NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "AddDev", map, m_arrayAddDeviceLabel);
				if (m_dialogWait != null) {
					m_dialogWait.show();
				}
			}
		});
		builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}
}
