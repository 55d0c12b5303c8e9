/*
 * Shows a device's smart-home areas and their devices, and lets the user add, edit, delete and
 * control them. Each change goes out as a NetManageAll.ReqSimpleSet request with m_handler as the
 * reply target. m_handler dispatches each XML reply by its label: it either asks for a fresh area
 * or device list or rebuilds the views from SmartDeviceManage. The views are two parts: a one-row
 * area grid whose selected area filters the device list, and a device list grouped by type under
 * header rows. Popups feed the numbered dialogs built by CreatDialog, and a device search can
 * reopen the add-device dialog with the found identifier filled in.
 */
package com.belmemex;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.adapter.AdapterCallBackListener;
import com.adapter.AdapterIconText;
import com.adapter.AdapterSmartArea;
import com.adapter.AdapterSmartDeviceClassifyEx;
import com.android.ButtonUtil;
import com.android.LoadingDialog;
import com.android.MaCustomDialog;
import com.control.MaDevColorTempLedActivity;
import com.control.MaDevCurtainActivity;
import com.control.MaDevDoorActivity;
import com.control.MaDevGasActivity;
import com.control.MaDevIRListActivity;
import com.control.MaDevLedActivity;
import com.control.MaDevRemoteTvActivity;
import com.control.MaDevRmAirConditioningAcitvity;
import com.control.MaDevTempActivity;
import com.control.MaDevThreeSwitchActivity;
import com.control.MaDevWirelessAlarmActivity;
import com.control.MaSceneSetTriggerActivity;
import com.control.MaSearchWifiDevActivity;
import com.control.MaSearchZigbeeDevActivity;
import com.database.MsgDefined;
import com.seldeto.manage.NetManageAll;
import com.seldeto.manage.SmartDeviceManage;
import com.tech.custom.PopupView;
import com.tech.struct.StructArea;
import com.tech.struct.StructDevice;
import com.tech.struct.StructDeviceAction;
import com.tech.struct.StructDeviceClassify;
import com.tech.struct.StructDocument;
import com.tech.util.LogUtil;
import com.tech.util.ToastUtil;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 智能设备
 * 
 */
public class MaSmartDeviceActivity extends MaBaseActivity {
	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
	/**
	 * Dialog kinds understood by CreatDialog; any other value makes it return without showing a
	 * dialog.
	 */
	private final int DIALOG_ADD_AREA = 0;
	private final int DIALOG_DEL_AREA = 1;
	private final int DIALOG_ADD_DEVICE = 2;
	private final int DIALOG_DEL_DEVICE = 3;
	private final int DIALOG_EDIT_DEVICE = 4;
	private final int DIALOG_EDIT_AREA = 6;

	/**
	 * Request codes for the two search screens; onActivityResult reloads the device list for
	 * either of them.
	 */
	private final int ACTIVITY_SEARCH_WIFI_DEV = 3;
	private final int ACTIVITY_ADD_ZIGBEE_DEV = 4;

	/**
	 * Width of one area cell in dp; SetAreaWidth converts it to pixels and multiplies it by the
	 * area count.
	 */
	private final int AREA_ITEM_WIDTH = 80; // 单位dp
	/**
	 * Values of m_s32SeletOperation, telling the edit/delete popup whether its target is a device
	 * row or an area cell.
	 */
	private final int SELECT_OPERATE_DEVICE = 0;
	private final int SELECT_OPERATE_AREA = 1;

	private Context m_context;
	private Dialog m_dialog = null;
	private Button m_btnMenu;
	private ListView m_lvDevice;
	private ListView m_lvMenu;
	private GridView m_gvArea;
	private GridView m_gvAddList;
	private GridView m_gvAddTypeList;
	private LinearLayout m_layoutArea;
	private LinearLayout m_layoutHall; // 弹出窗口显示的锚点
	private PopupWindow m_popupMenu; // 编辑菜单
	private PopupWindow m_popupAddZone; // 添加区域
	private PopupWindow m_popupAddDeviceType; // 添加设备
	private PopupWindow m_popupAddDevice;
	/**
	 * Rows shown in m_lvDevice for the current area, header rows included; adapter callback
	 * positions index into this list.
	 */
	private List<StructDeviceClassify> m_listData; // 以设备类型分类
	private AdapterSmartDeviceClassifyEx m_adapterSmartDevice;

	private AdapterSmartArea m_adapterSmartArea;

	/**
	 * Scratch parameter map shared by most requests; each sender clears it and refills it just
	 * before its ReqSimpleSet call.
	 */
	private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();
	/**
	 * Second scratch map, used only by the edit-device and edit-area confirm handlers.
	 */
	private HashMap<String, String> m_editDevMapLabel;

	/**
	 * Device id sent with every request and passed to the control screens as IT_DID.
	 */
	private String m_strDid;
	private LoadingDialog m_dialogWait;
	/**
	 * Index of the selected area cell, kept so a rebuilt area adapter can restore the highlight.
	 */
	private int m_s32AreaPos = 0;

	private LinearLayout m_layoutPopup;
	private PopupView m_popupView;
	private View m_viewMask;
	private ListView m_popupListView;
	/**
	 * Set by a long press or the adapter callback, then read when the edit/delete popup row is
	 * tapped; the device index can be -1.
	 */
	private int m_s32SelectDeviceIndex;
	private int m_s32SelectAreaIndex;
	private int m_s32SeletOperation;

	/**
	 * Label arrays passed alongside each request's parameter map, one array per request kind.
	 */
	private String[] m_arrayAllSmartDevListLabel;
	private String[] m_arrayAreaListLabel;
	private String[] m_arrayCtrlSendLabel;
	private String[] m_arrayAddAreaLabel;
	private String[] m_arrayEditDevArrayLabel;
	private String[] m_arrayEditAreaArrayLabel;
	private String[] m_arrayDevSearchLabel;
	private String[] m_arrayAddDeviceLabel;
	private String[] m_strDeviceTypeName;

	/**
	 * Identifier from a search reply; dialogAddDevice fills it into the address field once and
	 * then clears it.
	 */
	private String m_strWlId;
	/**
	 * Type string placed in the DevType field of an add-device request.
	 */
	private String m_strTypeSend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_context = this;
		Intent intent = getIntent();
		// Version type 1 takes the device id from the launching intent; every other version uses
		// the logged-in device id.
		if (MaApplication.getVersionType() == 1) {
			m_strDid = intent.getStringExtra("IT_DID");
		} else {
			m_strDid = MaApplication.getLoginDid();
		}

		setContentView(R.layout.activity_ma_smart_device);

		ButtonUtil.setButtonListener(this, R.id.btn_back, m_listener);
		m_btnMenu = ButtonUtil.setButtonListener(this, R.id.btn_menu, m_listener);

		m_layoutArea = (LinearLayout) findViewById(R.id.layout_area);
		m_gvArea = (GridView) findViewById(R.id.gv_area);
		m_gvArea.setSelector(new ColorDrawable(Color.TRANSPARENT));

		m_lvDevice = (ListView) findViewById(R.id.lv_device);
		m_lvDevice.setSelector(new ColorDrawable(Color.TRANSPARENT));
		m_layoutHall = (LinearLayout) findViewById(R.id.layout_hall);
		m_viewMask = findViewById(R.id.view_mask);
		m_layoutPopup = (LinearLayout) findViewById(R.id.layout_popup);
		// The operate popup is built here because initPopupOperateView reads its list view and the
		// mask must already be wired.
		m_popupView = new PopupView(m_context, R.layout.popup_listview);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		m_popupView.setLayoutParams(params);
		m_layoutPopup.addView(m_popupView);
		ViewUtil.setViewListener(this, R.id.view_mask, m_listener);

		m_arrayAllSmartDevListLabel = getResources().getStringArray(R.array.AllSmartDevListLabel);
		m_arrayAreaListLabel = getResources().getStringArray(R.array.AreaListLabel);
		m_arrayCtrlSendLabel = getResources().getStringArray(R.array.SmartDeviceCtrlLabel);
		m_arrayAddAreaLabel = getResources().getStringArray(R.array.AddAreaLabel);
		m_arrayDevSearchLabel = getResources().getStringArray(R.array.DevSearchLabel);
		m_arrayAddDeviceLabel = getResources().getStringArray(R.array.AddDevLabel);
		m_strDeviceTypeName = getResources().getStringArray(R.array.DeviceText);

		// Popup setup comes after the label arrays are loaded and before refreshData, whose
		// requests need m_arrayAreaListLabel and m_arrayAllSmartDevListLabel.
		initPopupMenuWindow();
		initPopupAddDeviceTypeWindow();
		initPopupOperateView();
		initAreaView();
		initPopupAddAreaWindow();

		m_editDevMapLabel = new HashMap<String, String>();
		m_arrayEditDevArrayLabel = getResources().getStringArray(R.array.SmartDeviceEditLabel);
		m_arrayEditAreaArrayLabel = getResources().getStringArray(R.array.SmartDeviceEditAreaLabel);

		// The wait dialog must exist before refreshData, because refreshData shows it.
		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setText(getString(R.string.all_please_wait));
		refreshData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Sends both list requests and shows the wait dialog; the first CMD_XML reply to reach
	 * m_handler dismisses it.
	 */
	private void refreshData() {
		reqAreaList();
		reqDeviceList();
		m_dialogWait.show();
	}

	/**
	 * Rebuilds the area grid and then the device list from the data SmartDeviceManage already
	 * holds; it sends no request.
	 */
	public void updateData() {
		Log.e("AddArea updateData", "updateData");
		UpdataAreaAdapter();
		showListView();
	}

	/**
	 * 更新设备列表适配器
	 */
	private void updataDeviceAdapterEx() {
		// The area adapter only exists after the first area list reply, so before that nothing is
		// built.
		if (null == m_adapterSmartArea)
			return;
		// A negative area number means no usable selection, and the device list is emptied instead
		// of being filtered.
		int s32AreaNo = m_adapterSmartArea.getCurrentAreaNo();
		if (s32AreaNo >= 0) {
			List<HashMap<String, Object>> lstDevices = new ArrayList<HashMap<String, Object>>();
			HashMap<String, Object> mapDevices = SmartDeviceManage.getSingleton().getDevMap();
			if (null == mapDevices) {
				Log.e(TAG, "updataDeviceAdapterEx wrong");
				return;
			}
			// Keeps only devices whose AreaNo parses to the selected area number. HashMap
			// iteration order is unspecified, so the order within each type group follows the map.
			Iterator<Map.Entry<String, Object>> it = mapDevices.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, Object> pairs = it.next();
				String key = pairs.getKey();
				HashMap<String, Object> mapStDeviceEx = (HashMap<String, Object>) pairs.getValue();
				if (XmlDevice.getS32Value((String) mapStDeviceEx.get("AreaNo")) != s32AreaNo)
					continue;
				lstDevices.add(mapStDeviceEx);
			}
			// A new adapter is set on every refresh, so row positions in callbacks always refer to
			// this fresh m_listData.
			m_listData = classifyDeviceByTypeEx(lstDevices);
			m_adapterSmartDevice = new AdapterSmartDeviceClassifyEx(m_context, m_listData, m_dapterCallBackListener);
			m_lvDevice.setAdapter(m_adapterSmartDevice);
		} else {
			if (null != m_adapterSmartDevice)
				m_adapterSmartDevice.removeAllData();
		}
	}

	/**
	 * 弹出添加区域的窗口
	 */
	private void initPopupAddAreaWindow() {
		// Grid of area kinds from AreaText/AreaIconSel; a tap opens the add-area dialog with the
		// tapped index.
		View contentView = getLayoutInflater().inflate(R.layout.popup_add_area, null);
		LinearLayout layoutType = (LinearLayout) contentView.findViewById(R.id.layout_type);
		layoutType.setBackgroundColor(MaApplication.getHeadTitleBgColor());
		m_gvAddList = (GridView) contentView.findViewById(R.id.gv_addAreaTable);
		m_gvAddList.setSelector(new ColorDrawable(Color.TRANSPARENT));
		AdapterIconText adapter = new AdapterIconText(m_context, R.array.AreaText, R.array.AreaIconSel);
		m_gvAddList.setAdapter(adapter);
		m_gvAddList.setOnItemClickListener(m_itemListenerAddType);

		// The popup is focusable and is shown at the bottom of m_layoutHall from the menu.
		m_popupAddZone = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		m_popupAddZone.setAnimationStyle(android.R.style.Animation_InputMethod);
		m_popupAddZone.setBackgroundDrawable(new BitmapDrawable());
		Display display = getWindowManager().getDefaultDisplay();
		int height = display.getHeight();
		// Popup height is half the screen height, e.g. a 1920-pixel-high display gives 960.
		m_popupAddZone.setHeight((int) (height * 0.5));
	}

	/**
	 * 初始化编辑、删除操作菜单
	 */
	private void initPopupOperateView() {
		// Builds the three-row edit/delete/cancel popup used for both area cells and device rows.
		m_popupListView = (ListView) m_popupView.getView().findViewById(R.id.lv_list);
		List<Map<String, String>> datas = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("name", getString(R.string.all_edit));
		datas.add(map);

		map = new HashMap<String, String>();
		map.put("name", getString(R.string.all_del));
		datas.add(map);

		map = new HashMap<String, String>();
		map.put("name", getString(R.string.all_cancel));
		datas.add(map);

		// Rows sit at positions 0 edit, 1 delete and 2 cancel; m_itemListenerAddType acts on 0 and
		// 1, and any tap dismisses the popup.
		SimpleAdapter adapter = new SimpleAdapter(m_context, datas, R.layout.item_simple_text, new String[] { "name" }, new int[] { R.id.tv_name });
		m_popupListView.setAdapter(adapter);
		m_popupListView.setOnItemClickListener(m_itemListenerAddType);
		// The touch mask is shown and hidden together with the popup; tapping the mask goes to
		// m_listener.
		m_popupView.setOnStatusListener(new PopupView.onStatusListener() {
			@Override
			public void onShow() {
				m_viewMask.setVisibility(View.VISIBLE);
			}

			@Override
			public void onDismiss() {
				m_viewMask.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 弹出添加设备的窗口
	 */
	private void initPopupAddDeviceTypeWindow() {
		// Grid of add-device methods whose positions 0, 1 and 2 are handled in
		// m_itemListenerAddType as Zigbee search, Wi-Fi search and manual entry.
		View contentView = getLayoutInflater().inflate(R.layout.popup_add_device, null);
		LinearLayout layoutType = (LinearLayout) contentView.findViewById(R.id.layout_type);
		layoutType.setBackgroundColor(MaApplication.getHeadTitleBgColor());
		m_gvAddTypeList = (GridView) contentView.findViewById(R.id.gv_addDeviceTable);
		m_gvAddTypeList.setSelector(new ColorDrawable(Color.TRANSPARENT));
		AdapterIconText adapter = new AdapterIconText(m_context, R.array.DeviceTypeText, R.array.DeviceTypeIcon);
		m_gvAddTypeList.setAdapter(adapter);
		m_gvAddTypeList.setOnItemClickListener(m_itemListenerAddType);

		m_popupAddDeviceType = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		m_popupAddDeviceType.setAnimationStyle(android.R.style.Animation_InputMethod);
		m_popupAddDeviceType.setBackgroundDrawable(new BitmapDrawable());
		getWindowManager().getDefaultDisplay();
	}

	/**
	 * 初始化右上角弹出菜单
	 */
	private void initPopupMenuWindow() {
		// Builds the top-right menu, whose rows come from getMenuListData.
		View view = getLayoutInflater().inflate(R.layout.popup_edit_menu, null);
		m_lvMenu = (ListView) view.findViewById(R.id.popup_edit_area_listview);
		SimpleAdapter simpleAdapter = new SimpleAdapter(m_context, getMenuListData(), R.layout.item_right_top_menu, new String[] { "text" }, new int[] { R.id.tv_name });
		m_lvMenu.setAdapter(simpleAdapter);
		m_lvMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View clickView, int position, long id) {
				m_popupMenu.dismiss();
				// Position 0 adds an area and 1 adds a device, but only once at least one area
				// exists. Position 2 opens the IR list when remote devices exist, and 3 refreshes.
				switch (position) {
				case 0:
					m_popupAddZone.showAtLocation(m_layoutHall, Gravity.BOTTOM, 0, 0);
					break;
				case 1:
					if (m_adapterSmartArea.getCount() > 0)
						m_popupAddDeviceType.showAtLocation(m_layoutHall, Gravity.BOTTOM, 0, 0);
					else
						UiUtil.showToastTips(R.string.area_add_please);
					break;
				case 2:
					if (SmartDeviceManage.getSingleton().getRemoteDeviceList() == null || SmartDeviceManage.getSingleton().getRemoteDeviceList().size() <= 0) {
						// 无遥控器添加
						UiUtil.showToastTips(R.string.device_add_please);
					} else {
						Intent intent1 = new Intent();
						intent1.setClass(m_context, MaDevIRListActivity.class);
						startActivity(intent1);
					}
					break;
				case 3:
					refreshData();
					break;
				default:
					break;
				}
			}
		});
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Menu width is a third of the screen width, e.g. 1080 pixels gives 360.
		int w = dm.widthPixels / 3;
		m_popupMenu = new PopupWindow(view, w, ViewGroup.LayoutParams.WRAP_CONTENT);
		m_popupMenu.setFocusable(true);
		m_popupMenu.getContentView().measure(0, 0);
		LinearLayout layoutMenu = (LinearLayout) view.findViewById(R.id.layout_menu);
		m_popupMenu.update();
		m_popupMenu.setOutsideTouchable(true);
		m_popupMenu.setBackgroundDrawable(getResources().getDrawable(R.drawable.list_blockbg_normal_selectlist));
	}

	/**
	 * 弹出菜单的数据
	 */
	private List<Map<String, String>> getMenuListData() {
		// One row per ControlAreaMenu entry under the key "text", which the SimpleAdapter maps to
		// tv_name.
		String[] strArray = m_context.getResources().getStringArray(R.array.ControlAreaMenu);
		List<Map<String, String>> datas = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < strArray.length; i++) {
			map = new HashMap<String, String>();
			map.put("text", strArray[i]);
			datas.add(map);
		}
		// The refresh row is always appended last, so it sits at position 3 only when
		// ControlAreaMenu has three entries.
		map = new HashMap<String, String>();
		map.put("text", getString(R.string.all_refresh));
		datas.add(map);
		return datas;
	}

	/**
	 * 初始化区域
	 */
	private void initAreaView() {
		// Wires area selection and the long-press edit/delete popup for the area grid.
		m_gvArea.setSelector(new ColorDrawable(Color.TRANSPARENT));
		m_gvArea.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 点击区域的时候需要重新刷新设备列表
				m_s32AreaPos = position;
				// The highlight moves first, then showListView re-filters the devices by the
				// adapter's new current area.
				m_adapterSmartArea.setPos(m_s32AreaPos);
				m_adapterSmartArea.notifyDataSetChanged();
				showListView();
			}
		});

		m_gvArea.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// A long press toggles the operate popup and records which area it targets.
				if (m_popupView.isShow())
					m_popupView.dismiss();
				else
					m_popupView.show();
				m_s32SelectAreaIndex = position;
				m_s32SeletOperation = SELECT_OPERATE_AREA;
				// Returning true consumes the long press, so the plain click handler does not also
				// switch areas.
				return true;
			}
		});
	}

	/**
	 * 添加区域对话框
	 * 
	 * @param builder
	 * @param inflater
	 * @param position
	 */
	private void dialogAddArea(MaCustomDialog.Builder builder, LayoutInflater inflater, int position) {
		// The name field starts with the AreaText entry at the tapped position, and the user may
		// edit it.
		View dialogView = inflater.inflate(R.layout.dialog_area, null);
		builder.setTitle(R.string.all_input);

		final EditText editArea = (EditText) dialogView.findViewById(R.id.edt_areaName);
		String[] strAreaName = getResources().getStringArray(R.array.AreaText);
		editArea.setText(strAreaName[position]);
		builder.setView(dialogView);
		final int s32Position = position;
		builder.setPositiveButton(R.string.all_decided, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				m_popupAddZone.dismiss();
				String strName = editArea.getText().toString().trim();

				// An empty trimmed name sends nothing and only logs.
				if (!strName.equals("")) {
					// 发送新建一个区域请求
					if (m_editMapLabel != null) {
						m_editMapLabel.clear();
						// Type is the grid position plus one, e.g. position 2 gives S32,0,255|3.
						m_editMapLabel.put("Type", "S32,0,255|" + (s32Position + 1));
						// The length field is the name's byte count in the default charset, e.g.
						// Kitchen gives STR,7|Kitchen.
						m_editMapLabel.put("Name", "STR," + strName.getBytes().length + "|" + strName);
						m_editMapLabel.put("VideoCh", "S32,0,255|0");
						NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "AddArea", m_editMapLabel, m_arrayAddAreaLabel);
						Log.e("AddArea", "AddArea");
					}
				} else {
					Log.d(TAG, "Please input name");
				}
			}
		});

		builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Creates a fresh area adapter from SmartDeviceManage, restores the saved selection and
	 * resizes the grid into one row.
	 */
	private void UpdataAreaAdapter() {
		// 显示区域信息
		Log.e("List<StructArea>", "size:" + SmartDeviceManage.getSingleton().getAreaList().size());
		m_adapterSmartArea = new AdapterSmartArea(m_context, SmartDeviceManage.getSingleton().getAreaList());
		m_adapterSmartArea.setPos(m_s32AreaPos);
		m_gvArea.setAdapter(m_adapterSmartArea);
		SetAreaWidth();
	}

	/**
	 * 设置区域宽度，使区域横向排列
	 */
	private void SetAreaWidth() {
		// For 5 areas at density 2, each cell is 160 px and the grid is 800 px wide with 5
		// columns, so the cells line up in one scrolling row.
		int itemwidth = ViewUtil.dip2px(m_context, AREA_ITEM_WIDTH);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(m_adapterSmartArea.getCount() * (itemwidth), LinearLayout.LayoutParams.WRAP_CONTENT);

		m_gvArea.setLayoutParams(params);
		m_gvArea.setColumnWidth(itemwidth);
		m_gvArea.setStretchMode(GridView.NO_STRETCH);
		m_gvArea.setNumColumns(m_adapterSmartArea.getCount());
	}

	/**
	 * Shorthand with no device type string, so the add-device dialog falls back to its default
	 * type.
	 */
	public void CreatDialog(int s32Type, int position) {
		CreatDialog(s32Type, position, null);
	}

	/**
	 * Fills a MaCustomDialog.Builder through the helper for s32Type, then creates the dialog and
	 * keeps it in m_dialog so the auto-search click can cancel it.
	 */
	public void CreatDialog(int s32Type, int position, String deviceTypeSend) {
		MaCustomDialog.Builder builder = new MaCustomDialog.Builder(m_context);
		LayoutInflater inflater = LayoutInflater.from(m_context);
		switch (s32Type) {
		case DIALOG_ADD_AREA:
			dialogAddArea(builder, inflater, position);
			break;
		case DIALOG_DEL_AREA:
			// An area index past the end of the cached list returns before any dialog is built.
			if (position < SmartDeviceManage.getSingleton().getAreaList().size())
				dialogDeleteArea(builder, inflater, position);
			else
				return;
			break;
		case DIALOG_ADD_DEVICE:
			dialogAddDevice(builder, inflater, position, deviceTypeSend);
			break;
		case DIALOG_DEL_DEVICE:
			dialogDeleteDevice(builder, inflater, position);
			break;
		case DIALOG_EDIT_DEVICE:
			dialogEditDevice(builder, inflater, position);
			break;
		case DIALOG_EDIT_AREA:
			dialogEditArea(builder, inflater, position);
			break;
		default:
			return;
		}
		m_dialog = builder.create();
		m_dialog.show();
	}

	/**
	 * position is an index into the current area's device list, as produced by
	 * getDeviceIndexByRow, not a row of m_listData.
	 */
	private void dialogDeleteDevice(MaCustomDialog.Builder builder, LayoutInflater inflater, int position) {
		builder.setTitle(R.string.all_tips);
		builder.setMessage(getString(R.string.device_del) + " " + SmartDeviceManage.getSingleton().getDeviceList(m_adapterSmartArea.getCurrentAreaNo()).get(position).getName());
		final int s32Position = position;
		// The positive button is labelled cancel and the negative button is labelled decided, so
		// the delete request sits under the negative button.
		builder.setPositiveButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		builder.setNegativeButton(R.string.all_decided, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				if (m_editMapLabel == null)
					return;
				m_editMapLabel.clear();
				int number = SmartDeviceManage.getSingleton().getDeviceList(m_adapterSmartArea.getCurrentAreaNo()).get(s32Position).getDevNo();
				// Minimum, maximum and value are all the device number, e.g. device 7 gives
				// S32,7,7|7.
				m_editMapLabel.put("DevNo", "S32," + number + "," + number + "|" + number);
				NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "DelDev", m_editMapLabel, new String[] { "DevNo" });
			}
		});
	}

	/**
	 * Prefills the device name, then sends an EditDev request with the device number, the new name
	 * and the current area number.
	 */
	private void dialogEditDevice(MaCustomDialog.Builder builder, LayoutInflater inflater, int position) {
		if (SmartDeviceManage.getSingleton().getDeviceList(m_adapterSmartArea.getCurrentAreaNo()).size() <= 0)
			return;
		View dialogView = inflater.inflate(R.layout.dialog_area, null);
		builder.setTitle(R.string.all_edit);
		final EditText editDevice = (EditText) dialogView.findViewById(R.id.edt_areaName);
		TextView tv = (TextView) dialogView.findViewById(R.id.tv_name);
		tv.setText(getString(R.string.device_name));
		List<StructDevice> lstDevices = SmartDeviceManage.getSingleton().getDeviceList(m_adapterSmartArea.getCurrentAreaNo());
		// The device list and the index are checked before the name is read; position comes from
		// getDeviceIndexByRow.
		if (null == lstDevices)
			return;
		if (position >= lstDevices.size())
			return;
		String deviceName = lstDevices.get(position).getName();
		editDevice.setText(deviceName);
		builder.setTitle(R.string.all_edit);
		builder.setView(dialogView);
		final int s32Position = position;
		builder.setPositiveButton(R.string.all_decided, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String strName = editDevice.getText().toString().trim();
				if (m_editDevMapLabel != null) {
					m_editDevMapLabel.clear();
					m_editDevMapLabel.put("DevNo", "S32,0,0|" + SmartDeviceManage.getSingleton().getDeviceList(m_adapterSmartArea.getCurrentAreaNo()).get(s32Position).getDevNo());
					// The byte length is computed in the default charset, the same way as in
					// dialogAddArea.
					m_editDevMapLabel.put("Name", "STR," + (strName != null ? strName.getBytes().length : 0) + "|" + strName);
					m_editDevMapLabel.put("AreaNo", "S32,0,0|" + m_adapterSmartArea.getCurrentAreaNo());
					NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "EditDev", m_editDevMapLabel, m_arrayEditDevArrayLabel);
				}
				// The keyboard is hidden on both buttons, because the EditText may still hold
				// focus when the dialog closes.
				InputMethodManager imm = (InputMethodManager) m_context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editDevice.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				dialog.cancel();
			}
		});

		builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				InputMethodManager imm = (InputMethodManager) m_context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editDevice.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
	}

	/**
	 * Dialog for manual device entry. It can also start a device search whose reply reopens this
	 * dialog with the found identifier.
	 */
	private void dialogAddDevice(MaCustomDialog.Builder builder, LayoutInflater inflater, int position, String deviceTypeSend) {
		View dialogView = inflater.inflate(R.layout.dialog_device, null);
		final EditText editDevice = (EditText) dialogView.findViewById(R.id.edt_deviceName);
		final EditText deviceAddr = (EditText) dialogView.findViewById(R.id.edt_deviceAddr);
		LinearLayout lay = (LinearLayout) dialogView.findViewById(R.id.layout_autocode);
		// A pending search identifier is shown in a locked address field and then cleared, so it
		// fills only one dialog.
		if (null != m_strWlId) {
			deviceAddr.setText(m_strWlId);
			deviceAddr.setFocusable(false);
			deviceAddr.setFocusableInTouchMode(false);
			m_strWlId = null;
		}
		String strName = getResources().getStringArray(R.array.DeviceText)[0];
		// With no type from a search reply, the request uses the switch type string.
		if (deviceTypeSend == null) {
			m_strTypeSend = "TYP,SWITCH|0";
		} else {
			m_strTypeSend = deviceTypeSend;
		}

		editDevice.setText(strName);
		builder.setTitle(R.string.all_input);
		builder.setView(dialogView);
		builder.setPositiveButton(R.string.all_decided, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String strName = editDevice.getText().toString().trim();
				// 设备名不为空且设备地址至少9位
				if (!strName.equals("") && deviceAddr.getText().length() >= 9) {
					HashMap<String, String> xmlMap = new HashMap<String, String>();
					xmlMap.put("WlType", "TYP,ASK|0");
					int tmpStr1 = 0, tmpStr2 = 0;
					// Lengths are UTF-8 byte counts, e.g. a 9-digit address gives STR,9|... ;
					// UTF-8 is always available, so the catch is not reached in practice.
					try {
						tmpStr1 = deviceAddr.getText().toString().getBytes("UTF-8").length;
						tmpStr2 = strName.getBytes("UTF-8").length;
					} catch (UnsupportedEncodingException e) {
					}
					xmlMap.put("WlId", "STR," + tmpStr1 + "|" + deviceAddr.getText().toString());
					xmlMap.put("DevType", m_strTypeSend);
					xmlMap.put("Name", "STR," + tmpStr2 + "|" + strName);

					xmlMap.put("AreaNo", "S32,0,2147483648|" + m_adapterSmartArea.getCurrentAreaNo());
					NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "AddDev", xmlMap, m_arrayAddDeviceLabel);
				} else {
					LogUtil.d("Device name wrong");
				}
				m_popupAddDeviceType.dismiss();
				dialog.cancel();
			}
		});

		builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		// Tapping the auto-code area cancels this dialog, shows the wait dialog and sends
		// DevSearch for the current area. The reply arrives as InCode or NewDev and goes to
		// processIncodeOperation.
		lay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 自动搜索设备
				if (m_dialog != null) {
					m_dialog.cancel();
				}
				m_dialogWait.show();
				if (m_editMapLabel != null) {
					m_editMapLabel.clear();
					m_editMapLabel.put("AreaNo", "S32,0,0|" + m_adapterSmartArea.getCurrentAreaNo());
					m_editMapLabel.put("WlType", "TYP,ASK|0");
					m_editMapLabel.put("Status", "TYP,START|0");
					NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "DevSearch", m_editMapLabel, m_arrayDevSearchLabel);
				}
			}
		});
	}

	/**
	 * Prefills the area name from the cached list at position.
	 */
	private void dialogEditArea(MaCustomDialog.Builder builder, LayoutInflater inflater, int position) {
		View dialogView = inflater.inflate(R.layout.dialog_area, null);
		builder.setTitle(R.string.all_edit);
		final EditText editArea = (EditText) dialogView.findViewById(R.id.edt_areaName);

		String strAreaName = ((StructArea) SmartDeviceManage.getSingleton().getAreaList().get(position)).getName();
		editArea.setText(strAreaName);
		builder.setView(dialogView);
		final int s32Position = position;
		builder.setPositiveButton(R.string.all_decided, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String strName = editArea.getText().toString().trim();
				if (m_editDevMapLabel != null) {
					m_editDevMapLabel.clear();
					// AreaNo, Type and VideoCh are copied from the cached area, so only the name
					// differs from the stored values.
					m_editDevMapLabel.put("AreaNo", "S32,0,0|" + ((StructArea) SmartDeviceManage.getSingleton().getAreaList().get(s32Position)).getAreaNo());
					m_editDevMapLabel.put("Type", "S32,0,0|" + ((StructArea) SmartDeviceManage.getSingleton().getAreaList().get(s32Position)).getType());
					m_editDevMapLabel.put("Name", "STR," + (strName != null ? strName.getBytes().length : 0) + "|" + strName);
					m_editDevMapLabel.put("VideoCh", "S32,0,0|" + ((StructArea) SmartDeviceManage.getSingleton().getAreaList().get(s32Position)).getVideoCh());
					NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "EditArea", m_editDevMapLabel, m_arrayEditAreaArrayLabel);
				}
				InputMethodManager imm = (InputMethodManager) m_context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editArea.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				dialog.cancel();
			}
		});
		builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				InputMethodManager imm = (InputMethodManager) m_context.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editArea.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
	}

	/**
	 * As with device deletion, the button labelled decided is the negative one and sends the
	 * request.
	 */
	private void dialogDeleteArea(MaCustomDialog.Builder builder, LayoutInflater inflater, int position) {
		builder.setTitle(R.string.all_tips);
		builder.setMessage(getString(R.string.area_delete) + " " + ((StructArea) SmartDeviceManage.getSingleton().getAreaList().get(position)).getName());
		final int s32Position = position;
		builder.setPositiveButton(R.string.all_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		builder.setNegativeButton(R.string.all_decided, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
				// The index is checked again when the user confirms, not only when the dialog was
				// built, before the area number is read.
				if (s32Position < SmartDeviceManage.getSingleton().getAreaList().size()) {
					if (m_editMapLabel == null)
						return;
					m_editMapLabel.clear();
					int number = ((StructArea) SmartDeviceManage.getSingleton().getAreaList().get(s32Position)).getAreaNo();
					// The area number is taken from the cached StructArea, not from the grid
					// position, e.g. grid position 0 may hold area number 3.
					m_editMapLabel.put("AreaNo", "S32,0,65535|" + number);
					NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "DelArea", m_editMapLabel, new String[] { "AreaNo" });
				}
			}
		});
	}

	private void showListView() {
		updataDeviceAdapterEx();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case ACTIVITY_SEARCH_WIFI_DEV:
		case ACTIVITY_ADD_ZIGBEE_DEV:
			reqDeviceList();
			m_dialogWait.show();
			break;
		case 101:
			if (resultCode == RESULT_OK)
				updateData();
			break;
		case 102:
			if (resultCode == RESULT_OK)
				updateData();
			break;
		default:
			break;
		}
	}

	/**
	 * 更新操作
	 * 
	 * @param xmlMap
	 */
	private void processIncodeOperation(HashMap<String, String> xmlMap) {
		// Reached from InCode and NewDev replies; the wait dialog shown by the auto-search click
		// is dismissed first.
		dismissDialogWait();

		// Only an Err label result of 00 continues; any other value ignores the reply.
		if (XmlDevice.getLabelResult(xmlMap.get("Err")) != null && XmlDevice.getLabelResult(xmlMap.get("Err")).equals("00")) {

			int s32DevType = -1 ;
			if( xmlMap.containsKey("DevType")) {
				try {
					// A DevType that does not parse as an integer drops the whole reply.
					s32DevType = Integer.parseInt(XmlDevice.getLabelResult(xmlMap.get("DevType")));
				}
				catch (NumberFormatException e) {
					return ;
				}
			}
			String strDevType = xmlMap.get("DevType");
			if (xmlMap.containsKey("WlId") && XmlDevice.getLabelResult(xmlMap.get("WlId")) != null) {
				// The identifier is stored even without a DevType, and it then prefills the next
				// manual add-device dialog.
				m_strWlId = XmlDevice.getLabelResult(xmlMap.get("WlId")); // 需要获取识别码
				if( s32DevType != -1 ) {
					// The raw DevType field is passed as the type string that dialogAddDevice
					// places in the AddDev request.
					CreatDialog(DIALOG_ADD_DEVICE, s32DevType, strDevType);
				}
			}
		}
	}

	/**
	 * Handles a CtrlDev reply, showing a success or failure toast based on the Err label.
	 */
	private void processCtrlOperation(HashMap<String, String> xmlMap) {
		if (XmlDevice.getLabelResult(xmlMap.get("Err")) != null && XmlDevice.getLabelResult(xmlMap.get("Err")).equals("00")) {
			// 控制成功
			UiUtil.showToastTips(R.string.all_ctrl_success);

			int s32DevNo = -1;
			if( xmlMap.containsKey("DevNo")) {
				try {
					s32DevNo = Integer.parseInt(XmlDevice.getLabelResult(xmlMap.get("DevNo")));
				}
				catch (NumberFormatException e) {
					return;
				}
			}
			if (xmlMap.containsKey("CtrlEn") && XmlDevice.getLabelResult(xmlMap.get("CtrlEn")) != null) {
				String strCtrlEn = XmlDevice.getLabelResult(xmlMap.get("CtrlEn"));
				int s32DevStatus = -1;
				// OPEN maps to status 0 and CLOSE to status 1; any other value leaves the cached
				// status unchanged.
				if (strCtrlEn.equals("OPEN"))
					s32DevStatus = 0;
				else if (strCtrlEn.equals("CLOSE"))
					s32DevStatus = 1;
				if (s32DevStatus != -1 && s32DevNo != -1) {
					// Only the first cached device with a matching number is updated, and then the
					// device list is redrawn.
					List<StructDevice> listDevice = SmartDeviceManage.getSingleton().getDeviceList();
					for (int i = 0; i < listDevice.size(); i++) {
						if (s32DevNo == listDevice.get(i).getDevNo()) {
							listDevice.get(i).setStatus(s32DevStatus);
							break;
						}
					}
					m_adapterSmartDevice.notifyDataSetChanged();
				}
			}
		} else {
			UiUtil.showToastTips(R.string.all_ctrl_fail);
		}
	}

	/**
	 * Callers pass type 1 for on and 2 for off, with index 0. For example, turning on device 5
	 * sends DevNo S32,5,5|5 and OnOffStatus S32,0,2147483648|1.
	 */
	public void reqCtrlDev(int s32DevNo, int type, int index) {
        if (m_editMapLabel != null) {
            m_editMapLabel.clear();
            m_editMapLabel.put("Index", "S32,0,2147483648|" + index);
            m_editMapLabel.put("DevNo", "S32," + s32DevNo + "," + s32DevNo + "|" + s32DevNo);
            m_editMapLabel.put("OnOffStatus", "S32,0,2147483648|" + type);
            NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "CtrlDev", m_editMapLabel, m_arrayCtrlSendLabel);
        }
    }

	/**
	 * 
	 * 获得区域列表
	 */
	public void reqAreaList() {
        // Asks for the area list from offset 0; the AreaList reply triggers updateData.
        if (m_editMapLabel != null) {
            m_editMapLabel.clear();
            m_editMapLabel.put("Offset", "S32,0,65535|0");
            NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "AreaList", m_editMapLabel, m_arrayAreaListLabel);
        }
    }

	/**
	 * 获得设备列表
	 */
	public void reqDeviceList() {
        // Asks for the device list from offset 0; the DevList reply rebuilds the device rows
        // through showListView.
        if (m_editMapLabel != null) {
            m_editMapLabel.clear();
            m_editMapLabel.put("Offset", "S32,0,65535|0");
            NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "DevList", m_editMapLabel, m_arrayAllSmartDevListLabel);
        }
    }

	/**
	 * 显示控制界面
	 */
	private void controlSingleDevice(int number, int type, int status) {
		// Picks a control screen by device type and opens it with the device number and device id;
		// b turns false when no screen fits.
		Intent intent = new Intent();

		String strTitle = "";
		// The title is the DeviceText entry for the type when one exists, so type 255 beyond the
		// array gets an empty title.
		if (type < m_strDeviceTypeName.length)
			strTitle = m_strDeviceTypeName[type];

		boolean b = true;
		StructDevice structDevice = SmartDeviceManage.getSingleton().getDeviceByNo(number);

		switch (type) {
		case 4:
		case 10:
		case 11:
			intent.setClass(m_context, MaSceneSetTriggerActivity.class);
			intent.putExtra("DEVICE_NUMBER", number);
			intent.putExtra("IT_DID", m_strDid);
			break;
		case 0:
			// A switch opens the three-switch screen only when its status holds exactly 3 actions;
			// otherwise nothing opens.
			if (structDevice.getDevStatus() != null && structDevice.getDevStatus().getActionList() != null && structDevice.getDevStatus().getActionList().size() == 3) {
				intent.setClass(m_context, MaDevThreeSwitchActivity.class);
				intent.putExtra("IT_DID", m_strDid);
				intent.putExtra("DEVICE_NUMBER", number);
				intent.putExtra("DEVICE_STATUS_ARRAY", processToArrayStatus(structDevice));
			} else {
				b = false;
			}
			break;
		case 9:
			// A type 9 device opens MaDevTempActivity only when its status holds at least one
			// action.
			if (structDevice.getDevStatus() != null && structDevice.getDevStatus().getActionList() != null && structDevice.getDevStatus().getActionList().size() > 0) {
				intent.setClass(m_context, MaDevTempActivity.class);
				intent.putExtra("IT_DID", m_strDid);
				intent.putExtra("DEVICE_NUMBER", number);
				intent.putExtra("DEVICE_STATUS_ARRAY", processToArrayStatus(structDevice));
			} else {
				b = false;
			}
			break;
		case 19:
			intent.setClass(m_context, MaDevLedActivity.class);
			intent.putExtra("DEVICE_NUMBER", number);
			intent.putExtra("IT_DID", m_strDid);
			break;
		case 21:
			intent.setClass(m_context, MaDevColorTempLedActivity.class);
			intent.putExtra("DEVICE_NUMBER", number);
			intent.putExtra("IT_DID", m_strDid);
			break;
		case 24:// 红外设备
			intent.setClass(m_context, MaDevRemoteTvActivity.class);
			intent.putExtra("DEVICE_NUMBER", number);
			// For type 24, the device number is passed as both DEVICE_NUMBER and IR_NUMBER.
			intent.putExtra("IR_NUMBER", number);
			intent.putExtra("IT_DID", m_strDid);
			break;
		case 255:
			intent.setClass(m_context, MaDevRmAirConditioningAcitvity.class);
			intent.putExtra("DEVICE_NUMBER", number);
			intent.putExtra("IT_DID", m_strDid);
			break;
		case 6:
			intent.setClass(m_context, MaDevWirelessAlarmActivity.class);
			intent.putExtra("DEVICE_NUMBER", number);
			intent.putExtra("IT_DID", m_strDid);
			break;
		case 3:
			intent.setClass(m_context, MaDevGasActivity.class);
			intent.putExtra("DEVICE_NUMBER", number);
			intent.putExtra("IT_DID", m_strDid);
			break;
		case 12:
			intent.setClass(m_context, MaDevDoorActivity.class);
			intent.putExtra("DEVICE_NUMBER", number);
			intent.putExtra("IT_DID", m_strDid);
			break;
		case 8:
			intent.setClass(m_context, MaDevCurtainActivity.class);
			intent.putExtra("DEVICE_NUMBER", number);
			intent.putExtra("DEVICE_STATUS_ARRAY", processToArrayStatus(structDevice));
			intent.putExtra("IT_DID", m_strDid);
			break;
		default:
			b = false;
			break;
		}
		intent.putExtra("TITLE", strTitle);
		// The slide animation runs only when a screen was actually started.
		if (b) {
			startActivity(intent);
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
		}
	}

	/**
	 * Copies each action's integer status in list order, e.g. three actions give an array of
	 * length 3. If the device, its status or its action list is null, the result is null.
	 */
	private int[] processToArrayStatus(StructDevice structDevice) {
		if (null != structDevice && null != structDevice.getDevStatus() && null != structDevice.getDevStatus().getActionList()) {
			int s32Size = structDevice.getDevStatus().getActionList().size();
			int[] s32Status = new int[s32Size];
			for (int i = 0; i < s32Size; i++) {
				s32Status[i] = ((StructDeviceAction.DeviceAction) structDevice.getDevStatus().getActionList().get(i)).getIntStatus();
			}
			return s32Status;
		}
		return null;
	}

	/**
	 * 将设备通过种类分组
	 * 
	 * @param lstDevices
	 *            当前区域的设备列表
	 */
	private List<StructDeviceClassify> classifyDeviceByTypeEx(List<HashMap<String, Object>> lstDevices) {
		// Groups the area's devices by DevType into a header row followed by that type's device
		// rows, in the order types first appear.
		List<StructDeviceClassify> listDeviceEx = new ArrayList<StructDeviceClassify>();
		for (int i = 0; i < lstDevices.size(); i++) {
			HashMap<String, Object> stInDevice = lstDevices.get(i);
			// Each device's type is compared only with non-header rows, so a header never matches.
			int s32IndexdType = XmlDevice.getS32Value((String) stInDevice.get("DevType"));
			int j = 0;
			for (j = 0; j < listDeviceEx.size(); j++) {
				StructDeviceClassify tmpstrDeviceClassify = listDeviceEx.get(j);
				int s32DeviceType = XmlDevice.getS32Value((String) tmpstrDeviceClassify.getDevMap().get("DevType"));
				if (tmpstrDeviceClassify.isHeadName())
					continue;
				if (s32DeviceType == s32IndexdType)// 找到同类型的设备，插入到同类型的后面
				{
					break;
				}
			}
			// The new row goes in at the index of the first same-type row, directly under the
			// header. For types A, B, A the result is header A, third device, first device, header
			// B, second device.
			if (j != listDeviceEx.size()) {
				StructDeviceClassify strDeviceClassify = new StructDeviceClassify();
				strDeviceClassify.setIsHeadName(false);
				strDeviceClassify.setDevMap(stInDevice);
				// setDeviceInfo(i) stores the index within lstDevices, the current area's filtered
				// list.
				strDeviceClassify.setDeviceInfo(i);
				listDeviceEx.add(j, strDeviceClassify);
			} else if (listDeviceEx.size() == 0) {
				StructDeviceClassify strDeviceClassify = new StructDeviceClassify();
				// A header row carries the first device of its group as its map, so its DevType
				// and DevNo are those of that device.
				strDeviceClassify.setIsHeadName(true);
				strDeviceClassify.setDevMap(stInDevice);
				listDeviceEx.add(strDeviceClassify);

				strDeviceClassify = new StructDeviceClassify();
				strDeviceClassify.setIsHeadName(false);
				strDeviceClassify.setDevMap(stInDevice);
				strDeviceClassify.setDeviceInfo(i);
				listDeviceEx.add(strDeviceClassify);
			} else {
				StructDeviceClassify strDeviceClassify = new StructDeviceClassify();
				strDeviceClassify.setIsHeadName(true);
				strDeviceClassify.setDevMap(stInDevice);
				listDeviceEx.add(strDeviceClassify);

				strDeviceClassify = new StructDeviceClassify();
				strDeviceClassify.setIsHeadName(false);
				strDeviceClassify.setDevMap(stInDevice);
				strDeviceClassify.setDeviceInfo(i);
				listDeviceEx.add(strDeviceClassify);
			}
		}
		return listDeviceEx;
	}

	/**
	 * Same grouping as classifyDeviceByTypeEx, but over StructDevice objects compared by getType
	 * instead of DevType maps.
	 */
	private List<StructDeviceClassify> classifyDeviceByType(List<StructDevice> lstDevices) {
		List<StructDeviceClassify> listDevice = new ArrayList<StructDeviceClassify>();
		for (int i = 0; i < lstDevices.size(); i++) {
			StructDevice stDevInfo = lstDevices.get(i);
			int j = 0;
			for (j = 0; j < listDevice.size(); j++) {
				StructDeviceClassify StrDeviceClassify = listDevice.get(j);
				StructDevice tmpstrDeviceInfo = StrDeviceClassify.getDeviceInfo();
				if (StrDeviceClassify.isHeadName())
					continue;
				if (tmpstrDeviceInfo.getType() == stDevInfo.getType()) // 找到同类型的设备，插入到同类型的后面
				{
					break;
				}
			}
			if (j != listDevice.size()) {
				StructDeviceClassify strDeviceClassify = new StructDeviceClassify();
				strDeviceClassify.setIsHeadName(false);
				strDeviceClassify.setDeviceInfo(stDevInfo);
				strDeviceClassify.setDeviceInfo(i);
				listDevice.add(j, strDeviceClassify);
			} else if (listDevice.size() == 0) {
				StructDeviceClassify strDeviceClassify = new StructDeviceClassify();
				strDeviceClassify.setIsHeadName(true);
				strDeviceClassify.setDeviceInfo(stDevInfo);
				listDevice.add(strDeviceClassify);

				strDeviceClassify = new StructDeviceClassify();
				strDeviceClassify.setIsHeadName(false);
				strDeviceClassify.setDeviceInfo(stDevInfo);
				strDeviceClassify.setDeviceInfo(i);
				listDevice.add(strDeviceClassify);
			} else {
				StructDeviceClassify strDeviceClassify = new StructDeviceClassify();
				strDeviceClassify.setIsHeadName(true);
				strDeviceClassify.setDeviceInfo(stDevInfo);
				listDevice.add(strDeviceClassify);

				strDeviceClassify = new StructDeviceClassify();
				strDeviceClassify.setIsHeadName(false);
				strDeviceClassify.setDeviceInfo(stDevInfo);
				strDeviceClassify.setDeviceInfo(i);
				listDevice.add(strDeviceClassify);
			}
		}
		return listDevice;
	}

	/**
	 * Safe to call when no wait dialog is showing; m_handler calls it on every XML reply.
	 */
	private void dismissDialogWait() {
		if (null != m_dialogWait && m_dialogWait.isShowing())
			m_dialogWait.dismiss();
	}

	/**
	 * Maps a row of m_listData to the index of the same device in the current area's device list,
	 * or -1 when it is not found.
	 */
	private int getDeviceIndexByRow(int row) {
		if (null == m_listData || row < 0 || row >= m_listData.size() || null == m_adapterSmartArea)
			return -1;
		// A header row carries its group's first device map, so it resolves to that device's
		// index.
		int s32DevNo = XmlDevice.getS32Value((String) m_listData.get(row).getDevMap().get("DevNo"));
		List<StructDevice> lstDevices = SmartDeviceManage.getSingleton().getDeviceList(m_adapterSmartArea.getCurrentAreaNo());
		if (null == lstDevices)
			return -1;
		for (int i = 0; i < lstDevices.size(); i++) {
			if (lstDevices.get(i).getDevNo() == s32DevNo)
				return i;
		}
		return -1;
	}

	/**************************************************************************
	 * 点击按钮相关事件监听类编写
	 **************************************************************************/
	AdapterView.OnItemClickListener m_itemListenerAddType = new AdapterView.OnItemClickListener() {
		// Shared by the add-area grid, the add-device-type grid and the edit/delete popup list,
		// and told apart by the parent view id.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			switch (parent.getId()) {
			case R.id.gv_addAreaTable:
				CreatDialog(DIALOG_ADD_AREA, position);
				break;
			case R.id.gv_addDeviceTable:
				// The search screens receive the current area number as AREA_NUM, and their
				// request codes let onActivityResult reload the device list.
				int areaNo = m_adapterSmartArea.getCurrentAreaNo();
				switch (position) {
				case 0:// 搜索zigbee设备
					Intent intent = new Intent(m_context, MaSearchZigbeeDevActivity.class);
					intent.putExtra("AREA_NUM", areaNo);
					intent.putExtra("IT_DID", m_strDid);
					startActivityForResult(intent, ACTIVITY_ADD_ZIGBEE_DEV);
					break;
				case 1:// 搜索WiFi设备
					intent = new Intent(m_context, MaSearchWifiDevActivity.class);
					intent.putExtra("AREA_NUM", areaNo);
					intent.putExtra("IT_DID", m_strDid);
					startActivityForResult(intent, ACTIVITY_SEARCH_WIFI_DEV);
					break;
				case 2:// 手动输入添加设备
					// Position 0 with no type string opens the manual dialog with the default
					// switch type.
					CreatDialog(DIALOG_ADD_DEVICE, 0);
					break;
				}
				// The add-device popup is dismissed whichever entry was tapped.
				m_popupAddDeviceType.dismiss();
				break;
			case R.id.lv_list:
				m_popupView.dismiss();
				if (position == 0) // 编辑
				{
					if (m_s32SeletOperation == SELECT_OPERATE_AREA)
						CreatDialog(DIALOG_EDIT_AREA, m_s32SelectAreaIndex);
					else if (m_s32SeletOperation == SELECT_OPERATE_DEVICE && m_s32SelectDeviceIndex >= 0)
						CreatDialog(DIALOG_EDIT_DEVICE, m_s32SelectDeviceIndex);
				} else if (position == 1) // 删除
				{
					if (m_s32SeletOperation == SELECT_OPERATE_AREA)
						CreatDialog(DIALOG_DEL_AREA, m_s32SelectAreaIndex);
					else if (m_s32SeletOperation == SELECT_OPERATE_DEVICE && m_s32SelectDeviceIndex >= 0)
						CreatDialog(DIALOG_DEL_DEVICE, m_s32SelectDeviceIndex);
				}
				break;
			}
		}
	};

	View.OnClickListener m_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_menu:
				ViewUtil.showRightTopMenu(m_context, m_popupMenu, m_btnMenu);
				break;
			case R.id.btn_back:
				// The handler registration is cleared and the finished flag is set before finish,
				// so replies that arrive later are ignored by m_handler.
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				finish();
				break;
			}
		}
	};

	AdapterCallBackListener m_dapterCallBackListener = new AdapterCallBackListener() {
		@Override
		public void onListenerCallBack(int s32CmdType, int s32Position, int s32ReservedValue1, String strReservedValue2) {
			if (s32CmdType == 1) {

				if (m_popupView.isShow())
					m_popupView.dismiss();
				else
					m_popupView.show();
				// The row is turned into an index in the current area's device list, which the
				// edit and delete dialogs expect.
				m_s32SelectDeviceIndex = getDeviceIndexByRow(s32Position);
				m_s32SeletOperation = SELECT_OPERATE_DEVICE;
			} else if (s32CmdType == 2) // 开
			{
                StructDeviceClassify tmpStrDeviceClassify = m_listData.get(s32Position);
                int devNo = XmlDevice.getS32Value((String) tmpStrDeviceClassify.getDevMap().get("DevNo"));
                reqCtrlDev(devNo, 1, 0);
            } else if (s32CmdType == 3) // 关
			{
                StructDeviceClassify tmpStrDeviceClassify = m_listData.get(s32Position);
                int devNo = XmlDevice.getS32Value((String) tmpStrDeviceClassify.getDevMap().get("DevNo"));
                reqCtrlDev(devNo, 2, 0);
            } else if (s32CmdType == 6) {
				StructDeviceClassify tmpStrDeviceClassify = m_listData.get(s32Position);
				int s32DeviceNo = XmlDevice.getS32Value((String) tmpStrDeviceClassify.getDevMap().get("DevNo"));
				int s32DeviceType = XmlDevice.getS32Value((String) tmpStrDeviceClassify.getDevMap().get("DevType"));
				// DevSubType is read and passed as the status argument of controlSingleDevice.
				int s32DevSubType = XmlDevice.getS32Value((String) tmpStrDeviceClassify.getDevMap().get("DevSubType"));
				controlSingleDevice(s32DeviceNo, s32DeviceType, s32DevSubType);
			} else {
				Log.e(TAG, "m_dapterCallBackListener callback cmd = " + s32CmdType);
			}

		}
	};

	/******************************************************************************************
	 * 处理接收到的消息
	 *****************************************************************************************/
	private Handler m_handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// After the back button sets the finished flag, replies are only logged.
			if (m_bIsActivityFinished == false) {
				Log.d(TAG, "m_handler 0x" + Integer.toHexString(msg.what));
				int handlerID = msg.what;
				switch (handlerID) {
				case MsgDefined.CMD_XML: // 返回XML文档
					// Every XML reply dismisses the wait dialog, whichever request it answers.
					dismissDialogWait();
					StructDocument stDocument = (StructDocument) msg.obj;
					if (stDocument.getLabel() == null)
						return false;
					Log.d(TAG, "stDocument.getLabel() = " + stDocument.getLabel());
					if (stDocument.getLabel().equals("AreaList")) // 显示区域列表
					{
						updateData();
					} else if (stDocument.getLabel().equals("AddArea")) // 添加新区域
					{
						Log.e("AddArea response", "response");
						// arg1 of -1 marks a failed AddArea and shows a toast; otherwise the views
						// are rebuilt from cached data.
						if (msg.arg1 == -1) {
							new ToastUtil(getApplicationContext()).show(getString(R.string.add_area_fail));
						} else {
							updateData();
						}
					} else if (stDocument.getLabel().equals("DevList")) // 显示设备列表
					{
						showListView();
					} else if (stDocument.getLabel().equals("AddDev")) // 添加新设备
					{
						HashMap<String, String> xmlMap = XmlDevice.parseThird(stDocument.getDocument());
						// A failed AddDev shows a toast, and the device rows are redrawn from
						// cached data either way.
						if (XmlDevice.getLabelResult(xmlMap.get("Err")) == null || !XmlDevice.getLabelResult(xmlMap.get("Err")).equals("00")) { // 添加新设备失败提示
							UiUtil.showToastTips(R.string.all_ctrl_fail);
						}
						showListView();
					} else if (stDocument.getLabel().equals("DelArea")) // 删除区域
					{
						// Deleting or editing an area always requests a fresh area list, whatever
						// its Err value.
						reqAreaList();
					} else if (stDocument.getLabel().equals("DelDev") || stDocument.getLabel().equals("EditDev")) // 删除设备或者编辑设备
					{
						HashMap<String, String> xmlMap = XmlDevice.parseThird(stDocument.getDocument());
						// Device deletion and editing request a fresh device list only when Err is
						// 00.
						if (XmlDevice.getLabelResult(xmlMap.get("Err")) != null && XmlDevice.getLabelResult(xmlMap.get("Err")).equals("00"))
							reqDeviceList();
					} else if (stDocument.getLabel().equals("CtrlDev")) // 控制设备返回
					{
						HashMap<String, String> xmlMap = XmlDevice.parseThird(stDocument.getDocument());
						processCtrlOperation(xmlMap);
					} else if (stDocument.getLabel().equals("InCode")) // DevSearch返回
					{
						HashMap<String, String> xmlMap = XmlDevice.parseThird(stDocument.getDocument());
						processIncodeOperation(xmlMap);
					} else if (stDocument.getLabel().equals("NewDev"))
					{
						// 使用DevSearch的函数，只要接收广播就直接传递给处理函数
						HashMap<String, String> xmlMap = XmlDevice.parseThird(stDocument.getDocument());
						// A NewDev reply is handled the same way as a DevSearch InCode reply.
						processIncodeOperation(xmlMap);
					} else if (stDocument.getLabel().equals("EditArea")) // 编辑区域
					{
						reqAreaList();
					} else if (stDocument.getLabel().equals("EditDev")) // 编辑设备
					{
						reqDeviceList();
					}
					break;
				default:
					Log.e(TAG, "CMD = " + msg.what);
					break;
				}
			} else {
				LogUtil.d("finish");
			}
			// Returning false lets the Handler's own handleMessage run after this callback, as
			// Handler.Callback specifies.
			return false;
		}
	});
	/******************************************************************************************
	 * 处理接收到的消息END
	 *****************************************************************************************/
}
