/*
 * Lets the user pick one action of one smart device and hands it back to the calling activity.
 * Areas fill a one-row grid from the shared device manager, and tapping an area rebuilds the
 * device list for it, grouped by device type. Picking a device sends a GetDevActList request
 * through the network manager. The reply arrives on m_handler and fills the action grid with named
 * actions only. Tapping an action puts its device number, command, name and a multi-point value
 * into the result intent and finishes the screen.
 */
package com.control;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.adapter.AdapterSceneAction;
import com.adapter.AdapterSmartArea;
import com.adapter.AdapterSmartDevice;
import com.android.LoadingDialog;
import com.database.MsgDefined;
import com.seldeto.manage.NetManageAll;
import com.seldeto.manage.SmartDeviceManage;
import com.belmemex.MaApplication;
import com.belmemex.MaBaseActivity;
import com.belmemex.R;
import com.tech.custom.CallBackListener;
import com.tech.custom.CallbackCtrlDev;
import com.tech.custom.CustomDialog;
import com.tech.struct.StructDevice;
import com.tech.struct.StructDeviceAction;
import com.tech.struct.StructDeviceAction.DeviceAction;
import com.tech.struct.StructDeviceClassify;
import com.tech.struct.StructDocument;
import com.tech.util.ViewUtil;
import com.tech.xml.XmlDevice;
import com.util.UiUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MaSceneSelectActionActivity extends MaBaseActivity {

	private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();

	private GridView m_gvArea;

	private AdapterSmartArea mAdapterArea;
	/**
	 * Index of the highlighted area; it starts at the first area and changes on each area tap,
	 * before the device list is rebuilt.
	 */
	private int m_s32AreaPos = 0;
	private AdapterSmartDevice mAdapterSmartDev;
	private ListView m_lvDevice;
	private LinearLayout layout_action;
	private int mActivityType;
	private int mSelDevPosition = -1;
	/**
	 * Reused request parameters; it is cleared before each request, so only DevNo is sent.
	 */
	private HashMap<String, String> m_editMapLabel = new HashMap<String, String>();
	private LoadingDialog m_dialogWait = null;
	private Context m_context;
	private String m_strDid;
	private GridView mGvActions;
	private AdapterSceneAction mAdapterAction;


	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		m_context = this;


		// Requests go to the IT_DID extra when the version type is 1, otherwise to the login
		// device ID.
		int nVersionType = MaApplication.getVersionType();
		if (nVersionType == 1) {
			m_strDid = getIntent().getStringExtra("IT_DID");
		} else {
			m_strDid = MaApplication.getLoginDid();
		}
		setContentView(R.layout.activity_ma_scene_select_action);
		// Defaults to 0 when the caller passes no ACTIVITY_TYPE.
		mActivityType = getIntent().getIntExtra("ACTIVITY_TYPE", 0);
		initView();

		// The area adapter must exist first: UpdataDeviceAdapter reads the current area number
		// from it and returns early while it is null.
		UpdataAreaAdapter();
		UpdataDeviceAdapter();

		// The device callback shows this dialog, so it has to be built before any device can be
		// picked.
		m_dialogWait = new LoadingDialog(this);
		m_dialogWait.setText(getString(R.string.all_please_wait));
	}


	private void initView() {
		// The save button is hidden because the result is returned by tapping an action.
		findViewById(R.id.btn_save).setVisibility(View.INVISIBLE);
		ViewUtil.setViewListener(this, R.id.btn_back, m_listener);

		m_gvArea = (GridView) findViewById(R.id.gv_area);
		m_gvArea.setSelector(new ColorDrawable(Color.TRANSPARENT));
		m_gvArea.setOnItemClickListener(m_itemListener);

		m_lvDevice = (ListView) findViewById(R.id.lv_device);


		mGvActions = (GridView) findViewById(R.id.gv_action);
		mGvActions.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// Both grids share one listener, which tells them apart by view ID.
		mGvActions.setOnItemClickListener(m_itemListener);

	}

	private void UpdataAreaAdapter() {
		// With no areas no adapter is made, so mAdapterArea stays null and no device list is
		// shown.
		if (SmartDeviceManage.getSingleton().getAreaList().size() > 0) {
			mAdapterArea = new AdapterSmartArea(this, SmartDeviceManage.getSingleton().getAreaList());
			mAdapterArea.setPos(m_s32AreaPos);
			m_gvArea.setAdapter(mAdapterArea);
			m_gvArea.setSelection(0);

			SetAreaWidth();
		}
	}

	private void SetAreaWidth() {
		// Each column is 80 dp and the grid is made wide enough for every column in one row; for
		// example, 4 areas give a width of 320 dp in pixels.
		int columnWidth = ViewUtil.dip2px(m_context, 80);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(columnWidth * mAdapterArea.getCount(),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		m_gvArea.setLayoutParams(params);
		m_gvArea.setColumnWidth(columnWidth);
		m_gvArea.setStretchMode(GridView.NO_STRETCH);
		m_gvArea.setNumColumns(mAdapterArea.getCount());
	}

	private void UpdataActionsAdapter(List<DeviceAction> lstActions) {
		// A new adapter is built for each reply, replacing the previous device's actions.
		mAdapterAction = new AdapterSceneAction(this, lstActions);
		mGvActions.setAdapter(mAdapterAction);

		SetActionsWidth();
	}

	private void clearActions() {
		// nothing to clear before any action list was loaded
		if (mAdapterAction == null) {
			return;
		}
		mAdapterAction.clearData();
		mAdapterAction.notifyDataSetChanged();
	}

	AdapterView.OnItemClickListener m_itemListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			int nId = adapterView.getId();
			switch (nId) {
			case R.id.gv_area: {
				// An area tap moves the highlight and rebuilds the device list; the action grid
				// keeps its current contents.
				m_s32AreaPos = position;
				mAdapterArea.setPos(m_s32AreaPos);
				mAdapterArea.notifyDataSetChanged();
				UpdataDeviceAdapter();
				break;
			}
			case R.id.gv_action: {
				DeviceAction action = (DeviceAction) mAdapterAction.getItem(position);
				if (action != null) {
					backToPreActivity(action);
				}
				break;
			}
			}
		}
	};

	/**
	 * Receives network replies on the thread that created the activity; only CMD_XML replies
	 * labelled GetDevActList are acted on.
	 */
	Handler m_handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// reply to the ReqSimpleSet request
			case MsgDefined.CMD_XML: {
				StructDocument structDocument = (StructDocument) msg.obj;
				if (structDocument != null) {
					if (structDocument.getLabel() != null) {
						String sLabel = structDocument.getLabel();

						if (sLabel.equals("GetDevActList")) {
							// The wait dialog is dismissed before parsing, so it closes on failure
							// as well as on success.
							if (m_dialogWait != null) {
								m_dialogWait.dismiss();
							}
							StructDeviceAction deviceAction = XmlDevice.parseDeviceInfoList(structDocument.getDocument(),
									"GetDevActList");
							// Only error number "00" counts as success; a null result or any other
							// code shows a refresh-failed toast.
							if (deviceAction != null && deviceAction.getErrNo() != null
									&& deviceAction.getErrNo().equals("00")) {
								List<DeviceAction> lstActions = deviceAction.getActionList();
								List<DeviceAction> lstValidActions = new ArrayList<>();
								// Actions with no name are dropped; for example, a reply with
								// three actions, one of them unnamed, fills two columns.
								for (int i = 0; i < lstActions.size(); i++) {
									DeviceAction dActionInfo = (DeviceAction) lstActions.get(i);
									if (dActionInfo.getActionName() == null) {
										continue;
									} else {
										lstValidActions.add(dActionInfo);
									}
								}
								UpdataActionsAdapter(lstValidActions);
							} else {
								UiUtil.showToastTips(R.string.all_refresh_data_fail);
							}
						}
					}
				}
				break;
			}
			default:
				break;
			}
		}
	};

	CallBackListener mAdapterSmartListener = new CallBackListener() {

		@Override
		public void onVideoCallBack(int position, int type, String des) {

			// The device is looked up by position in the current area's device list before the
			// type is checked, so every callback type does this lookup.
			int nAreaNo = mAdapterArea.getCurrentAreaNo();
			StructDevice dev = SmartDeviceManage.getSingleton().getDeviceList(nAreaNo).get(position);

			switch (type) {
			// a device was picked: load its actions
			case 6: {
				if (mAdapterSmartDev == null || dev == null) {
					break;
				}
				mSelDevPosition = position;
				int nDevNo = dev.getDevNo();
				getDevActions(nDevNo);
				m_dialogWait.show();
				break;
			}
			// Type 9 empties the action grid of any earlier device.
			case 9: {
				clearActions();
				break;
			}
			default:
				break;
			}
		}
	};

	CallbackCtrlDev mCallbackCtrlDevListener = new CallbackCtrlDev() {
		@Override
		public void onCtrlDev(int nDevNum, int res, int length, int dev_type) {
			StructDevice devInfo = SmartDeviceManage.getSingleton().getDeviceByNo(nDevNum);

			// Ignores unknown device numbers and any result index at or past the device's action
			// count.
			if (devInfo == null || res >= devInfo.getDevStatus().getActionList().size()) {
				return;
			}

			if (dev_type == 10) {
				mAdapterSmartDev.getDevByNum(nDevNum);
			}
		}
	};

	private void UpdataDeviceAdapter() {

		if (mAdapterArea == null || mAdapterArea.getCount() == 0) {
			return;
		}

		Log.d(TAG, "UpdataDeviceAdapter() = " + mAdapterArea.getCurrentAreaNo());

		int nAreaNo = mAdapterArea.getCurrentAreaNo();
		// A negative area number leaves the current device list in place.
		if (nAreaNo < 0) {
			return;
		}
		List<StructDevice> lstInDevices = SmartDeviceManage.getSingleton().getDeviceList(nAreaNo);

		List<StructDeviceClassify> deviceList = classifyDeviceByType(lstInDevices);

		List<StructDeviceClassify> setDeviceList = new ArrayList<StructDeviceClassify>();
		setDeviceList.addAll(deviceList);

		// A fresh adapter is made for each area, with both listeners attached, so device events
		// reach mAdapterSmartListener.
		mAdapterSmartDev = new AdapterSmartDevice(this, setDeviceList);
		mAdapterSmartDev.setOperateListener(mAdapterSmartListener);
		mAdapterSmartDev.setCallbackCtrlDev(mCallbackCtrlDevListener);
		m_lvDevice.setAdapter(mAdapterSmartDev);
	}

	/**
	 * Builds header and body entries grouped by type. For each device it finds the first
	 * non-header entry of the same type and inserts a body there, ahead of that match; if there is
	 * none, it appends a header and a body. Bodies also keep the device's index in the input.
	 * Example: types A, B, A give head A, A0, head B, B1, then A2 is inserted at position 1, ahead
	 * of A0.
	 */
	private List<StructDeviceClassify> classifyDeviceByType(List<StructDevice> deviceList) {
		List<StructDeviceClassify> devCla = new ArrayList<StructDeviceClassify>();
		for (int index = 0; index < deviceList.size(); index++) {
			StructDevice deviceInfo = deviceList.get(index);
			int last = 0;
			for (last = 0; last < devCla.size(); last++) {
				StructDeviceClassify deviceInfoCla = devCla.get(last);
				if (deviceInfoCla.isHeadName() == true) {
					continue;
				}
				if (deviceInfoCla.getDeviceInfo().getType() == deviceInfo.getType()) {
					break;
				}
			}
			if (last != devCla.size()) {
				StructDeviceClassify deviceInfoCla = new StructDeviceClassify();
				deviceInfoCla.setIsHeadName(false);
				deviceInfoCla.setDeviceInfo(deviceInfo);
				deviceInfoCla.setDeviceInfo(index);
				devCla.add(last, deviceInfoCla);
				continue;
			}
			// Both branches append a header followed by a body, so an empty list is handled like
			// any new type.
			if (devCla.size() == 0) {
				StructDeviceClassify head = new StructDeviceClassify();
				head.setIsHeadName(true);
				head.setDeviceInfo(deviceInfo);
				devCla.add(head);
				StructDeviceClassify body = new StructDeviceClassify();
				body.setIsHeadName(false);
				body.setDeviceInfo(deviceInfo);
				body.setDeviceInfo(index);
				devCla.add(body);
			} else {
				StructDeviceClassify head = new StructDeviceClassify();
				head.setIsHeadName(true);
				head.setDeviceInfo(deviceInfo);
				devCla.add(head);
				StructDeviceClassify body = new StructDeviceClassify();
				body.setIsHeadName(false);
				body.setDeviceInfo(deviceInfo);
				body.setDeviceInfo(index);
				devCla.add(body);
			}
		}
		return devCla;
	}

	/**
	 * Shows a tips dialog whose message joins a confirm-add text, the given password and the ID;
	 * both buttons only cancel the dialog.
	 */
	public void showUserDialog(String sDeviceId, String sDevicePasswd, int nChannelId) {
		CustomDialog.Builder builder = null;

		LayoutInflater inflater = LayoutInflater.from(MaSceneSelectActionActivity.this);

		builder = new CustomDialog.Builder(MaSceneSelectActionActivity.this);
		builder.setTitle(R.string.all_tips);
		builder.setMessage(getString(R.string.device_config_dialog_sure_add) + " " + sDevicePasswd + "\n" + "ID: "
				+ sDeviceId);
		builder.setNegativeButton(R.string.all_decided, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});

		builder.setPositiveButton(R.string.device_retry, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		builder.create().show();
	}

	private void SetActionsWidth() {
		// Same layout scheme as the area grid; for example, 3 actions make one row 240 dp wide.
		int columnWidth = ViewUtil.dip2px(m_context, 80);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				columnWidth * mAdapterAction.getCount(), LinearLayout.LayoutParams.WRAP_CONTENT);
		mGvActions.setLayoutParams(params);
		mGvActions.setColumnWidth(columnWidth);
		mGvActions.setStretchMode(GridView.NO_STRETCH);
		mGvActions.setNumColumns(mAdapterAction.getCount());
	}

	private void getDevActions(int nDevNo) {
		if (m_editMapLabel != null) {
			m_editMapLabel.clear();

			// The value is a fixed prefix, then "|" and the device number, so device 12 sends
			// "S32,0,255|12"; the reply comes back to m_handler labelled GetDevActList.
			m_editMapLabel.put("DevNo", "S32,0,255|" + nDevNo);
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "GetDevActList", m_editMapLabel,
					R.array.GetDevActionLabel);
		}
	}

	/**
	 * Returns RESULT_OK with the device number, command and name. MULTI_POINT_SEL is the device's
	 * own selection when its status lists more than one action, and 1 when it lists one or none.
	 * It is left out when the adapter does not find the device.
	 */
	private void backToPreActivity(DeviceAction action) {
		m_bIsActivityFinished = true;
		Intent intent = new Intent();
		intent.putExtra("DEVIVE_NUM", action.getDevNum());
		intent.putExtra("ACT_CMD", action.getActionCmd());
		intent.putExtra("ACT_FUN", action.getActionName());

		int nDevNum = action.getDevNum();
		StructDeviceClassify devInfo = mAdapterSmartDev.getDevByNum(nDevNum);

		if (devInfo != null) {
			if (devInfo.getDeviceInfo().getDevStatus().getActionList().size() > 1) {
				intent.putExtra("MULTI_POINT_SEL", devInfo.getMultiPointSel());
			} else {
				intent.putExtra("MULTI_POINT_SEL", 1);
			}
		}

		setResult(Activity.RESULT_OK, intent);
		finish();
	}

	View.OnClickListener m_listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int viewId = v.getId();
			switch (viewId) {
			case R.id.btn_back: {
				// Back finishes without calling setResult, so the caller gets the default canceled
				// result and no action.
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				break;
			}
			default:
				break;
			}

		}
	};

}
