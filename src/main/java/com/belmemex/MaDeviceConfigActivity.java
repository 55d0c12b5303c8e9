/*
 * Lists the smart devices of one remote host, grouped by device type, and lets the user edit,
 * delete or switch each device or open its control screen. Each resume sends AreaList and DevList
 * requests through NetManageAll, with m_handler as the reply target. Replies arrive as CMD_XML
 * messages whose document label chooses the follow-up: rebuild the list, request a list again, or
 * apply a control result. The list is rebuilt from SmartDeviceManage's device map, keeping area 1
 * only, and is flattened into header rows and device rows in m_listData. Adapter callbacks and the
 * popup both address devices by a position in that list, so it must match what is on screen.
 */
package com.belmemex;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.adapter.AdapterCallBackListener;
import com.adapter.AdapterSmartDeviceClassifyEx;
import com.android.ButtonUtil;
import com.android.MaCustomDialog;
import com.control.MaDevColorTempLedActivity;
import com.control.MaDevCurtainActivity;
import com.control.MaDevDoorActivity;
import com.control.MaDevGasActivity;
import com.control.MaDevLedActivity;
import com.control.MaDevRemoteTvActivity;
import com.control.MaDevRmAirConditioningAcitvity;
import com.control.MaDevTempActivity;
import com.control.MaDevThreeSwitchActivity;
import com.control.MaDevWirelessAlarmActivity;
import com.control.MaSceneSetTriggerActivity;
import com.database.MsgDefined;
import com.seldeto.manage.NetManageAll;
import com.seldeto.manage.SmartDeviceManage;
import com.tech.custom.PopupView;
import com.tech.struct.StructDevice;
import com.tech.struct.StructDeviceAction;
import com.tech.struct.StructDeviceClassify;
import com.tech.struct.StructDocument;
import com.tech.util.ToastUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MaDeviceConfigActivity extends MaBaseActivity
{
	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
	/**************************************
	 * 常量
	 **************************************/
	private final int DIALOG_ADD_AREA = 0;
	@SuppressWarnings("unused")
	private final int DIALOG_DEL_AREA = 1;
	/**
	 * Dialog type codes for CreatDialog; only DIALOG_DEL_DEVICE and DIALOG_EDIT_DEVICE build a
	 * dialog, and any other value returns without showing anything.
	 */
	private final int DIALOG_ADD_DEVICE = 2;
	private final int DIALOG_DEL_DEVICE = 3;
	private final int DIALOG_EDIT_DEVICE = 4;
	@SuppressWarnings("unused")
	private final int DIALOG_EDIT_AREA = 6;
	/**
	 * Request codes matched in onActivityResult; they share values with the dialog codes above but
	 * are compared in a separate switch, so the overlap does not collide.
	 */
	private final int ACTIVITY_SEARCH_WIFI_DEV = 3;
	private final int ACTIVITY_ADD_ZIGBEE_DEV = 4;
	private final int AREA_ITEM_WIDTH = 80;
	/**
	 * Compared with m_s32SeletOperation; the adapter callback sets that field to 0, so popup
	 * choices act on the device row.
	 */
	private final int SELECT_OPERATE_DEVICE = 0;
	@SuppressWarnings("unused")
	private final int SELECT_OPERATE_AREA = 1;
	/**************************************
	 * 变量
	 **************************************/
	private Dialog m_dialog = null;
	private Context m_context;
	private AnimationDrawable m_frameAnim;
	private LinearLayout m_llLoadingFrameAnim;
	/**
	 * Position in m_listData of the row whose popup was last opened; the popup listener passes it
	 * to CreatDialog to choose the device to edit or delete.
	 */
	private int m_s32SelectDeviceIndex;
	/**************************************
	 * 组件
	 **************************************/
	// 顶部
	private Button m_btnMenu;
	private View m_viewMask;
	// PopupView
	private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();
	/**
	 * Separate request map used only by the edit dialog, so an edit does not disturb the shared
	 * map.
	 */
	private HashMap<String, String> m_editDevMapLabel;
	private int m_s32SeletOperation;
	private LinearLayout m_layoutPopup;
	private ListView m_popupListView;
	private PopupView m_popupView;
	private String m_strWlId;
	/**
	 * Host id sent with every request; it comes from the intent or the login id in onCreate, and
	 * for version types other than 1 onResume replaces it.
	 */
	private String m_strDid;
	private String m_strTypeSend;
	/**
	 * Device type names indexed by the numeric DevType to title the control screen that
	 * controlSingleDevice opens.
	 */
	private String[] m_strDeviceTypeName;
	// 设备列表
	private ListView m_lvDevice;
	private AdapterSmartDeviceClassifyEx m_adapterSmartDevice;
	/**************************************
	 * Label
	 **************************************/
	private String[] m_arrayAllSmartDevListLabel;
	private String[] m_arrayAreaListLabel;
	private String[] m_arrayCtrlSendLabel;
	private String[] m_arrayEditAreaArrayLabel;
	private String[] m_arrayEditDevArrayLabel;
	/**************************************
	 * 数据
	 **************************************/
	private List<StructDeviceClassify> m_listData;
	// PopupWindow监听
	AdapterView.OnItemClickListener m_itemListenerAddType = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView< ? > parent, View view, int position, long id)
		{
			// Popup rows are edit (0), delete (1) and cancel (2), in the order
			// initPopupOperateView adds them; the popup is dismissed first, so cancel only closes
			// it.
			if (parent.getId() == R.id.lv_list)
			{
				m_popupView.dismiss();
				if (0 == position)
				{
					if (SELECT_OPERATE_DEVICE == m_s32SeletOperation)
					{
						CreatDialog(DIALOG_EDIT_DEVICE, m_s32SelectDeviceIndex);
					}
				}
				else if (1 == position)
				{
					if (SELECT_OPERATE_DEVICE == m_s32SeletOperation)
					{
						CreatDialog(DIALOG_DEL_DEVICE, m_s32SelectDeviceIndex);
					}
				}
			}
		}
	};
	/**************************************
	 * 监听
	 **************************************/
	View.OnClickListener m_listener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			int id = v.getId();
			switch (id)
			{
				case R.id.btn_back:
					// Unregisters this activity's handler from NetManageAll before finishing, so
					// later replies are not delivered here.
					NetManageAll.getSingleton().registerHandler(null);
					m_bIsActivityFinished = true;
					finish();
					break;

				// Opens the add-device screen for the current host; when the user returns,
				// onResume requests the lists again.
				case R.id.btn_menu:
				{
					Intent intent = new Intent();
					intent.setClass(MaDeviceConfigActivity.this, MaAddRfDeviceActivity.class);
					intent.putExtra("IT_DID", m_strDid);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				}
					break;

				default:
					break;
			}
		}
	};
	AdapterCallBackListener m_dapterCallBackListener = new AdapterCallBackListener()
	{
		@Override
		public void onListenerCallBack(int cmd, int position, int status, String strStatus)
		{
			// cmd 1 toggles the edit/delete popup and records the row; 2 and 3 send CtrlDev with
			// OnOffStatus 1 or 2; 6 opens the control screen for the row's type. Unknown codes are
			// only logged.
			if (1 == cmd)
			{
				if (m_popupView.isShow())
				{
					m_popupView.dismiss();
				}
				else
				{
					m_popupView.show();
				}
				m_s32SelectDeviceIndex = position;
				m_s32SeletOperation = 0;
			}
			else if (2 == cmd)
			{
				// Header rows also carry a device map (the first device of their type), so any
				// position yields a DevNo here.
				StructDeviceClassify classifyInfo = m_listData.get(position);
				int deviceNo = XmlDevice.getS32Value((String)classifyInfo.getDevMap().get("DevNo"));
				reqCtrlDev(deviceNo, 1, 0);
			}
			else if (3 == cmd)
			{
				StructDeviceClassify classifyInfo = m_listData.get(position);
				int deviceNo = XmlDevice.getS32Value((String)classifyInfo.getDevMap().get("DevNo"));
				reqCtrlDev(deviceNo, 2, 0);
			}
			else if (6 == cmd)
			{
				StructDeviceClassify classifyInfo = m_listData.get(position);
				int deviceNo = XmlDevice.getS32Value((String)classifyInfo.getDevMap().get("DevNo"));
				int devType = XmlDevice.getS32Value((String)classifyInfo.getDevMap().get("DevType"));
				int devSubType = XmlDevice.getS32Value((String)classifyInfo.getDevMap().get("DevSubType"));
				controlSingleDevice(deviceNo, devType, devSubType);
			}
			else
			{
				Log.e(TAG, "m_dapterCallBackListener callback cmd = " + cmd);
			}
		}
	};
	/**
	 * Handler built with a callback, bound to the looper of the thread that constructs the
	 * activity; it receives every reply to the requests sent from this screen.
	 */
	private Handler m_handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			Log.d(TAG, "m_handler 0x" + Integer.toHexString(msg.what));
			switch (msg.what)
			{
				case MsgDefined.CMD_XML:
				{
					// The animation stops on the first CMD_XML reply, even though refreshData
					// sends two requests.
					stopLoadingAnim();
					StructDocument stDocument = (StructDocument)(msg.obj);
					if (stDocument.getLabel() == null)
					{
						break;
					}
					Log.d(TAG, "stDocument.getLabel() = " + stDocument.getLabel());
					if (stDocument.getLabel().equals("AreaList"))
					{
						updateData();
					}
					else if (stDocument.getLabel().equals("AddArea"))
					{
						Log.e("AddArea response", "response");
						// For AddArea the reply reports failure through arg1 equal to -1 rather
						// than through an Err label.
						if (msg.arg1 == -1)
						{
							ToastUtil toast = new ToastUtil(getApplicationContext());
							toast.show(getString(R.string.add_area_fail));
						}
						else
						{
							updateData();
						}
					}
					else if (stDocument.getLabel().equals("DevList"))
					{
						showListView();
					}
					else if (stDocument.getLabel().equals("AddDev"))
					{
						// Err value "00" means success; on any other value a failure toast is
						// shown, and the list is redrawn from local data either way.
						HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
						if (XmlDevice.getLabelResult(mapLabel.get("Err")) != null && XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00"))
						{}
						else
						{
							UiUtil.showToastTips(R.string.all_ctrl_fail);
						}
						showListView();
					}
					else if (stDocument.getLabel().equals("DelArea"))
					{
						reqAreaList();
					}
					else if (stDocument.getLabel().equals("DelDev") || stDocument.getLabel().equals("EditDev"))
					{
						HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
						if (XmlDevice.getLabelResult(mapLabel.get("Err")) != null && XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00"))
						{
							reqDeviceList();
						}
					}
					else if (stDocument.getLabel().equals("CtrlDev"))
					{
						HashMap<String, String> mapLabel = XmlDevice.parseThird(stDocument.getDocument());
						processCtrlOperation(mapLabel);
					}
					else if (stDocument.getLabel().equals("EditArea"))
					{
						reqAreaList();
					}
					else if (stDocument.getLabel().equals("EditDev"))
					{
						reqDeviceList();
					}
				}
					break;
				default:
					Log.e(TAG, "CMD = " + msg.what);
					break;
			}
			// Returning false lets Handler.handleMessage also run after this callback.
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Translucent status bar so the layout can draw beneath it.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_ma_dev_config);
		setBaseTitle(R.string.all_index);
		m_context = this;
		Intent intent = getIntent();
		// Version type 1 takes the host id from the launching intent; other versions use the
		// logged-in id.
		if (MaApplication.getVersionType() == 1)
		{
			m_strDid = intent.getStringExtra("IT_DID");
		}
		else
		{
			m_strDid = MaApplication.getLoginDid();
		}
		ButtonUtil.setButtonListener(this, R.id.btn_back, m_listener);
		m_btnMenu = ButtonUtil.setButtonListener(this, R.id.btn_menu, m_listener);
		m_btnMenu.setBackgroundResource(R.drawable.add2);
		m_lvDevice = (ListView)findViewById(R.id.lv_device);
		// A fully transparent selector hides the default row highlight.
		m_lvDevice.setSelector(new ColorDrawable(0x00000000));
		m_viewMask = (View)findViewById(R.id.view_mask);
		// LABEL
		m_arrayAllSmartDevListLabel = getResources().getStringArray(R.array.AllSmartDevListLabel);
		m_arrayAreaListLabel = getResources().getStringArray(R.array.AreaListLabel);
		m_arrayCtrlSendLabel = getResources().getStringArray(R.array.SmartDeviceCtrlLabel);
		m_strDeviceTypeName = getResources().getStringArray(R.array.DeviceText);
		m_editDevMapLabel = new HashMap<String, String>();
		m_arrayEditDevArrayLabel = getResources().getStringArray(R.array.SmartDeviceEditLabel);
		// PopupView
		m_layoutPopup = (LinearLayout)findViewById(R.id.layout_popup);
		// The popup view is added to its container once here; showing and hiding later only toggle
		// it.
		m_popupView = new PopupView(m_context, R.layout.popup_listview);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.WRAP_CONTENT);
		m_popupView.setLayoutParams(param);
		m_layoutPopup.addView(m_popupView);
		initPopupOperateView();
		m_llLoadingFrameAnim = (LinearLayout)findViewById(R.id.ll_frame_anim);
		ImageView iv = (ImageView)findViewById(R.id.iv_frame);
		// Two frames at 120 ms each, looping, so one cycle lasts 240 ms.
		m_frameAnim = new AnimationDrawable();
		m_frameAnim.addFrame(getResources().getDrawable(R.drawable.wb_loading_frame1), 120);
		m_frameAnim.addFrame(getResources().getDrawable(R.drawable.wb_loading_frame2), 120);
		m_frameAnim.setOneShot(false);
		iv.setBackgroundDrawable(m_frameAnim);
		iv.setVisibility(View.VISIBLE);
	}

	/**
	 * 播放帧动画
	 */
	protected void startLoadingAnim()
	{
		// Guarded on the running state so repeated calls neither restart the animation nor toggle
		// visibility twice.
		if (m_frameAnim != null && !m_frameAnim.isRunning())
		{
			m_frameAnim.start();
			m_llLoadingFrameAnim.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 停止帧动画
	 */
	protected void stopLoadingAnim()
	{
		// Hides the loading layout only if the animation was running, keeping the two in step.
		if (m_frameAnim != null && m_frameAnim.isRunning())
		{
			m_frameAnim.stop();
			m_llLoadingFrameAnim.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onStop()
	{
		// Stops the animation when the screen is no longer visible, so it does not keep running in
		// the background.
		stopLoadingAnim();
		super.onStop();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (MaApplication.getVersionType() != 1)
		{
			// For versions other than 1, the host id is re-read from the first P2P device entry on
			// every resume.
			m_strDid = NetManageAll.getSingleton().getP2pDevInfo(0).getDid();
		}
		// Data is requested again on every resume, including the return from child screens.
		refreshData();
	}

	private void refreshData()
	{
		// Both requests are sent back to back; their replies may arrive in either order, and each
		// one redraws the list independently.
		reqAreaList();
		reqDeviceList();
		startLoadingAnim();
	}

	public void updateData()
	{
		showListView();
	}

	private void initPopupOperateView()
	{
		// The three rows must stay in the order edit, delete, cancel, because the click listener
		// acts on their positions.
		m_popupListView = (ListView)m_popupView.getView().findViewById(R.id.lv_list);
		List<Map<String, String>> listData = new ArrayList<Map<String, String>>();
		Map<String, String> itemEdit = new HashMap<String, String>();
		itemEdit.put("name", getString(R.string.all_edit));
		listData.add(itemEdit);
		Map<String, String> itemDel = new HashMap<String, String>();
		itemDel.put("name", getString(R.string.all_del));
		listData.add(itemDel);
		Map<String, String> itemCancel = new HashMap<String, String>();
		itemCancel.put("name", getString(R.string.all_cancel));
		listData.add(itemCancel);
		SimpleAdapter adapterPopup = new SimpleAdapter(m_context, listData, R.layout.item_simple_text,
			new String[] {"name"}, new int[] {R.id.tv_name});
		m_popupListView.setAdapter(adapterPopup);
		m_popupListView.setOnItemClickListener(m_itemListenerAddType);
		// Shows the mask view while the popup is open and hides it again on dismiss.
		m_popupView.setOnStatusListener(new PopupView.onStatusListener()
		{
			@Override
			public void onShow()
			{
				m_viewMask.setVisibility(View.VISIBLE);
			}

			@Override
			public void onDismiss()
			{
				m_viewMask.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 设备操作的弹出框 type：类型 3 删除设备 4 编辑设备
	 */
	public void CreatDialog(int type, int s32SelectIndex)
	{
		CreatDialog(type, s32SelectIndex, null);
	}

	/**
	 * Builds and shows the dialog only for known types; m_dialog holds the most recently shown
	 * dialog.
	 */
	public void CreatDialog(int type, int s32SelectIndex, String strText)
	{
		MaCustomDialog.Builder builder = new MaCustomDialog.Builder(m_context);
		LayoutInflater inflater = LayoutInflater.from(m_context);
		switch (type)
		{
			case DIALOG_DEL_DEVICE:
				dialogDeleteDevice(builder, inflater, s32SelectIndex);
				break;

			case DIALOG_EDIT_DEVICE:
				dialogEditDevice(builder, inflater, s32SelectIndex);
				break;

			default:
				return;
		}
		m_dialog = builder.create();
		m_dialog.show();
	}

	/**
	 * Reuses the area dialog layout, relabelled for a device name and prefilled with the current
	 * name.
	 */
	private void dialogEditDevice(MaCustomDialog.Builder builder, LayoutInflater inflater, int s32SelectIndex)
	{
		View layout = inflater.inflate(R.layout.dialog_area, null);
		builder.setTitle(R.string.all_edit);
		final EditText editDevice = (EditText)layout.findViewById(R.id.edt_areaName);
		TextView tvTips = (TextView)layout.findViewById(R.id.tv_name);
		tvTips.setText(getString(R.string.device_name));

		StructDeviceClassify selectedDevice = m_listData.get(s32SelectIndex);
		String strDevName = XmlDevice.getStrResult((String)selectedDevice.getDevMap().get("Name"));
		// DevNo is captured in a final local before the dialog opens, so a list rebuild while it
		// is open does not change which device is edited.
		final int s32DeviceNo = XmlDevice.getS32Value((String)selectedDevice.getDevMap().get("DevNo"));
		editDevice.setText(strDevName);
		builder.setTitle(R.string.all_edit);
		builder.setView(layout);
		builder.setPositiveButton(R.string.all_decided, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int arg1)
			{
				String strEdit = editDevice.getText().toString().trim();
				if (m_editDevMapLabel != null)
				{
					m_editDevMapLabel.clear();
					m_editDevMapLabel.put("DevNo", XmlDevice.setS32XmlValue(s32DeviceNo));
					// AreaNo is sent as 1, the same area that updataDeviceAdapterEx keeps, so the
					// edited device stays in the shown list.
					m_editDevMapLabel.put("AreaNo", XmlDevice.setS32XmlValue(1));
					m_editDevMapLabel.put("Name", XmlDevice.setStrXmlValue(strEdit));
					NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid,
						"Home", "EditDev", m_editDevMapLabel,
						m_arrayEditDevArrayLabel);
				}
				// Hides the soft keyboard opened for the EditText before the dialog goes away.
				InputMethodManager imm = (InputMethodManager)m_context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editDevice.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				dialog.cancel();
			}
		});
		builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
				InputMethodManager imm = (InputMethodManager)m_context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(editDevice.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
	}

	/**
	 * Confirmation dialog; the confirm action sits on the negative-button slot and cancel on the
	 * positive slot.
	 */
	private void dialogDeleteDevice(MaCustomDialog.Builder builder, LayoutInflater inflater, int s32SelectIndex)
	{
		builder.setTitle(R.string.all_tips);
		StructDeviceClassify selectedDevice = m_listData.get(s32SelectIndex);
		final int s32DeviceNo = XmlDevice.getS32Value((String)selectedDevice.getDevMap().get("DevNo"));
		String strDevName = XmlDevice.getStrResult((String)selectedDevice.getDevMap().get("Name"));
		builder.setMessage(getString(R.string.device_del) + " " + strDevName);
		builder.setPositiveButton(R.string.all_cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		});
		builder.setNegativeButton(R.string.all_decided, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Sends DelDev with only DevNo; the reply is handled in m_handler, which requests
				// the device list again on success.
				dialog.cancel();
				if (m_editMapLabel != null)
				{
					m_editMapLabel.clear();
					m_editMapLabel.put("DevNo", XmlDevice.setS32XmlValue(s32DeviceNo));
					NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid,
						"Home", "DelDev", m_editMapLabel, new String[] { "DevNo" });
				}
			}
		});
	}

	/**
	 * 更新设备
	 **/
	private void updataDeviceAdapterEx()
	{
		// Keeps only devices whose AreaNo is 1; their order follows the HashMap iteration of the
		// manager's device map.
		List<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
		int s32Areano = 1;
		HashMap<String, Object> listDevice = SmartDeviceManage.getSingleton().getDevMap();
		// With no device map the previous adapter and list stay in place.
		if (listDevice == null)
		{
			Log.e(TAG, "updataDeviceAdapterEx wrong");
			return;
		}
		Iterator<Map.Entry<String, Object>> it = listDevice.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry<String, Object> entry = it.next();
			entry.getKey();
			HashMap<String, Object> map = (HashMap<String, Object>)entry.getValue();
			int s32Area = XmlDevice.getS32Value((String)(map.get("AreaNo")));
			if (s32Area == s32Areano)
			{
				listData.add(map);
			}
		}
		m_listData = classifyDeviceByTypeEx(listData);
		// A new adapter is created on every rebuild and given the callback listener, so row
		// callbacks always index the current m_listData.
		m_adapterSmartDevice = new AdapterSmartDeviceClassifyEx(m_context, m_listData, m_dapterCallBackListener);
		m_lvDevice.setAdapter(m_adapterSmartDevice);
	}

	private void showListView()
	{
		updataDeviceAdapterEx();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{
			// After the search or add screens return, the device list is requested again and the
			// loading animation is shown.
			case ACTIVITY_SEARCH_WIFI_DEV:
			case ACTIVITY_ADD_ZIGBEE_DEV:
			{
				reqDeviceList();
				startLoadingAnim();
			}
				break;
			// Codes 101 and 102 with RESULT_OK rebuild the list from cached manager data without a
			// network request.
			case 101:
				if (resultCode == RESULT_OK)
				{
					updateData();
				}
				break;
			case 102:
				if (resultCode == RESULT_OK)
				{
					updateData();
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Groups devices by DevType into a header row followed by its device rows. Example with types
	 * [A, B, A]: A gives [hA, A0]; B finds no match and appends [hB, B1]; the second A matches A0
	 * at index 1 and is inserted there, giving [hA, A2, A0, hB, B1]. A later device of an existing
	 * type therefore lands right after its header.
	 */
	private List<StructDeviceClassify> classifyDeviceByTypeEx(List<HashMap<String, Object>> listData)
	{
		List<StructDeviceClassify> tempList = new ArrayList<StructDeviceClassify>();
		StructDeviceClassify classifyDeviceTemp;
		HashMap<String, Object> map;
		for (int i = 0; i < listData.size(); i++)
		{
			// 找到插入的位置
			map = listData.get(i);
			int s32DevTypeTemp = XmlDevice.getS32Value((String)(map.get("DevType")));
			int j;
			for (j = 0; j < tempList.size(); j++)
			{
				classifyDeviceTemp = tempList.get(j);
				int s32DevTypeTempList = XmlDevice.getS32Value((String)(classifyDeviceTemp.getDevMap()
					.get("DevType")));
				// Header rows are skipped, so the match is the first device row of the same type,
				// and inserting at j places the new row before it.
				if (classifyDeviceTemp.isHeadName() == false && s32DevTypeTempList == s32DevTypeTemp)
				{
					break;
				}
			}
			if (j != tempList.size())
			{
				classifyDeviceTemp = new StructDeviceClassify();
				classifyDeviceTemp.setIsHeadName(false);
				classifyDeviceTemp.setDevMap(map);
				// Stores the device's index in the filtered input list, not its position in the
				// flattened list.
				classifyDeviceTemp.setDeviceInfo(i);
				tempList.add(j, classifyDeviceTemp);
			}
			else
			{
				// Both branches add the same header-plus-device pair; a header carries the map of
				// the first device of its type.
				if (tempList.size() == 0)// 开始添加标题名字
				{
					classifyDeviceTemp = new StructDeviceClassify();
					classifyDeviceTemp.setIsHeadName(true);
					classifyDeviceTemp.setDevMap(map);
					tempList.add(classifyDeviceTemp);
					classifyDeviceTemp = new StructDeviceClassify();
					classifyDeviceTemp.setIsHeadName(false);
					classifyDeviceTemp.setDevMap(map);
					classifyDeviceTemp.setDeviceInfo(i);
					tempList.add(classifyDeviceTemp);
				}
				else
				{
					classifyDeviceTemp = new StructDeviceClassify();
					classifyDeviceTemp.setIsHeadName(true);
					classifyDeviceTemp.setDevMap(map);
					tempList.add(classifyDeviceTemp);
					classifyDeviceTemp = new StructDeviceClassify();
					classifyDeviceTemp.setIsHeadName(false);
					classifyDeviceTemp.setDevMap(map);
					classifyDeviceTemp.setDeviceInfo(i);
					tempList.add(classifyDeviceTemp);
				}
			}
		}
		return tempList;
	}

	/**
	 * 请求控制远端设备
	 * @param deviceNo 设备编号
	 * @param onOffStatus 要控的设备开关状态
	 * @param index 索引
	 **/
	public void reqCtrlDev(int deviceNo, int onOffStatus, int index)
	{
		if (m_editMapLabel != null)
		{
			m_editMapLabel.clear();
			m_editMapLabel.put("Index", "S32,0,2147483648|" + index);
			m_editMapLabel.put("DevNo", "S32," + deviceNo + "," + deviceNo + "|" + deviceNo);
			m_editMapLabel.put("OnOffStatus", "S32,0,2147483648|" + onOffStatus);
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid,
				"Home", "CtrlDev", m_editMapLabel, m_arrayCtrlSendLabel);
		}
	}

	/**
	 * Requests the area list from offset 0, within a declared range of 0 to 65535; the reply is
	 * handled in m_handler.
	 */
	public void reqAreaList()
	{
		if (m_editMapLabel != null)
		{
			m_editMapLabel.clear();
			int s32Offset = 0;
			m_editMapLabel.put("Offset", "S32,0,65535|" + s32Offset);
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid,
				"Home", "AreaList", m_editMapLabel, m_arrayAreaListLabel);
		}
	}

	/**
	 * Same request shape as reqAreaList but for DevList; its reply rebuilds the shown list through
	 * showListView.
	 */
	public void reqDeviceList()
	{
		if (m_editMapLabel != null)
		{
			m_editMapLabel.clear();
			int s32Offset = 0;
			m_editMapLabel.put("Offset", "S32,0,65535|" + s32Offset);
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid,
				"Home", "DevList", m_editMapLabel, m_arrayAllSmartDevListLabel);
		}
	}

	/**
	 * On Err "00" a success toast is shown, and then, if the reply carries both DevNo and CtrlEn,
	 * the new state is stored in the matching device in the manager's list.
	 */
	private void processCtrlOperation(HashMap<String, String> mapLabel)
	{
		if (XmlDevice.getLabelResult(mapLabel.get("Err")) != null
			&& XmlDevice.getLabelResult(mapLabel.get("Err")).equals("00"))
		{
			UiUtil.showToastTips(R.string.all_ctrl_success);
			int s32DeviceNo = -1;
			if (mapLabel.containsKey("DevNo"))
			{
				try
				{
					s32DeviceNo = Integer.parseInt(XmlDevice.getLabelResult(mapLabel.get("DevNo")));
				}
				catch (NumberFormatException e)
				{
					// An unparsable DevNo ends processing after the success toast and leaves
					// device state unchanged.
					return;
				}
			}
			if (mapLabel.containsKey("CtrlEn") && XmlDevice.getLabelResult(mapLabel.get("CtrlEn")) != null )
			{
				String strCtrState = XmlDevice.getLabelResult(mapLabel.get("CtrlEn"));
				int s32State = -1;
				// OPEN maps to 0 and CLOSE to 1; any other value leaves -1, and nothing is
				// updated.
				if (strCtrState.equals("OPEN"))
				{
					s32State = 0;
				}
				else if (strCtrState.equals("CLOSE"))
				{
					s32State = 1;
				}
				if (s32State != -1 && s32DeviceNo != -1)
				{
					// 设置给设备管理器
					List<StructDevice> listDevice = SmartDeviceManage.getSingleton().getDeviceList();
					for (int i = 0; i < listDevice.size(); i++)
					{
						// Stops at the first device with a matching DevNo; with no match the list
						// is untouched, but the adapter is still told to redraw.
						if (s32DeviceNo == listDevice.get(i).getDevNo())
						{
							listDevice.get(i).setStatus(s32State);
							break;
						}
					}
					// 刷新列表
					m_adapterSmartDevice.notifyDataSetChanged();
				}
			}
		}
		else
		{
			UiUtil.showToastTips(R.string.all_ctrl_fail);
		}
	}

	private void controlSingleDevice(int deviceNo, int devType, int devSubType)
	{
		Intent intent = new Intent();
		// The title falls back to an empty string when the type number is past the end of the name
		// array.
		String strTitle = devType < m_strDeviceTypeName.length ? m_strDeviceTypeName[devType] : "";
		StructDevice device = SmartDeviceManage.getSingleton().getDeviceByNo(deviceNo);
		switch (devType)
		{
			case 0:
				// Type 0 opens the three-switch screen only when exactly three actions are
				// present; otherwise nothing opens.
				if (device.getDevStatus() == null
					|| device.getDevStatus().getActionList() == null
					|| device.getDevStatus().getActionList().size() != 3)
				{
					return;
				}
				intent.setClass(m_context, MaDevThreeSwitchActivity.class);
				intent.putExtra("IT_DID", m_strDid);
				intent.putExtra("DEVICE_NUMBER", deviceNo);
				intent.putExtra("DEVICE_STATUS_ARRAY", processToArrayStatus(device));
				break;
			case 4:
			case 10:
			case 11:
				intent.setClass(m_context, MaSceneSetTriggerActivity.class);
				intent.putExtra("DEVICE_NUMBER", deviceNo);
				intent.putExtra("IT_DID", m_strDid);
				break;
			case 21:
				intent.setClass(m_context, MaDevColorTempLedActivity.class);
				intent.putExtra("DEVICE_NUMBER", deviceNo);
				intent.putExtra("IT_DID", m_strDid);
				break;
			case 19:
				intent.setClass(m_context, MaDevLedActivity.class);
				intent.putExtra("DEVICE_NUMBER", deviceNo);
				intent.putExtra("IT_DID", m_strDid);
				break;
			case 8:
				intent.setClass(m_context, MaDevCurtainActivity.class);
				intent.putExtra("DEVICE_NUMBER", deviceNo);
				intent.putExtra("DEVICE_STATUS_ARRAY", processToArrayStatus(device));
				intent.putExtra("IT_DID", m_strDid);
				break;
			case 9:
				// Type 9 needs at least one action before its status array is passed on.
				if (device.getDevStatus() == null
					|| device.getDevStatus().getActionList() == null
					|| device.getDevStatus().getActionList().size() <= 0)
				{
					return;
				}
				intent.setClass(m_context, MaDevTempActivity.class);
				intent.putExtra("IT_DID", m_strDid);
				intent.putExtra("DEVICE_NUMBER", deviceNo);
				intent.putExtra("DEVICE_STATUS_ARRAY", processToArrayStatus(device));
				break;
			case 24:
				intent.setClass(m_context, MaDevRemoteTvActivity.class);
				intent.putExtra("DEVICE_NUMBER", deviceNo);
				intent.putExtra("IR_NUMBER", deviceNo);
				intent.putExtra("IT_DID", m_strDid);
				break;
			case 6:
				intent.setClass(m_context, MaDevWirelessAlarmActivity.class);
				intent.putExtra("DEVICE_NUMBER", deviceNo);
				intent.putExtra("IT_DID", m_strDid);
				break;
			case 12:
				intent.setClass(m_context, MaDevDoorActivity.class);
				intent.putExtra("DEVICE_NUMBER", deviceNo);
				intent.putExtra("IT_DID", m_strDid);
				break;
			case 255:
				intent.setClass(m_context, MaDevRmAirConditioningAcitvity.class);
				intent.putExtra("DEVICE_NUMBER", deviceNo);
				intent.putExtra("IT_DID", m_strDid);
				break;
			case 3:
				intent.setClass(m_context, MaDevGasActivity.class);
				intent.putExtra("DEVICE_NUMBER", deviceNo);
				intent.putExtra("IT_DID", m_strDid);
				break;
			// Types without a case return without opening any screen.
			default:
				return;
		}
		// Every launched screen receives the same TITLE extra derived from the type name.
		intent.putExtra("TITLE", strTitle);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}

	private int[] processToArrayStatus(StructDevice device)
	{
		// Returns null if the device, its status or its action list is missing; callers pass that
		// on as the extra.
		if (device == null || device.getDevStatus() == null || device.getDevStatus().getActionList() == null)
		{
			return null;
		}
		// One int per action, in list order, e.g. three actions give a three-element array read
		// through getIntStatus.
		int[] s32StatusArray = new int[device.getDevStatus().getActionList().size()];
		for (int i = 0; i < s32StatusArray.length; i++)
		{
			s32StatusArray[i] = ((StructDeviceAction.DeviceAction)device.getDevStatus().getActionList().get(i)).getIntStatus();
		}
		return s32StatusArray;
	}
}
