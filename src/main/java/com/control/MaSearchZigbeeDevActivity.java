/*
 * Runs a Zigbee device search for one area and lets the user add the devices it finds. The
 * start/stop control sends DevSearch requests through the NetManageAll singleton, with m_handler
 * as the reply target. Replies come back as CMD_XML messages and are routed by label. NewDev
 * replies fill m_listData, which the adapter shows. Tapping a row opens a naming dialog that sends
 * AddDev, and a successful AddDev reply marks the row added and stores the device in
 * SmartDeviceManage. Leaving through the back button or back key sends STOP and then
 * ClearDevSearch.
 */
package com.control;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.AdapterAddSmartDevice;
import com.android.LoadingDialog;
import com.android.MaCustomDialog;
import com.database.MsgDefined;
import com.lidroid.xutils.util.LogUtils;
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
import com.view.RadiationView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MaSearchZigbeeDevActivity extends MaBaseActivity
{

	private Context m_context;
	/**
	 * Shared DevSearch labels: AreaNo and WlType are set once in onCreate, and Status is
	 * overwritten with START or STOP on each toggle and in exitMode, so every search request
	 * reuses this one map.
	 */
	private HashMap<String, String> m_mapLabel;
	private String[] m_arrayDevSearchLabel;
	private String[] m_arrayAddDeviceLabel;
	/**
	 * Display names indexed by device type; dialogAddDevice uses another name when the type is
	 * past the end of this table.
	 */
	private String[] m_arrayDeviceName;
	/**
	 * True while a search is running. It is flipped by the config click, cleared on a DevSearch
	 * failure and in exitMode, and it decides which request the next click sends.
	 */
	private boolean m_bIsAdding = false;
	private Animation m_animScan;
	private RadiationView m_rv;
	private TextView m_tvStart;
	private LoadingDialog m_dialogWait;
	/**
	 * Target device id for every request; set in onCreate and replaced in onResume when the
	 * version type is not 1.
	 */
	private String m_strDid;

	/**
	 * Area that devices are searched and added in; a value of -1 from the intent ends the
	 * activity.
	 */
	private int m_s32AreaNum;

	private HashMap<String, String> m_editMapLabel;
	/**
	 * Address of the row last opened in dialogAddDevice.
	 */
	private String m_strDevAddr;

	/**
	 * Each address seen in a NewDev reply, without repeats.
	 */
	private Set<String> m_setDevAddr;
	/**
	 * Addresses whose AddDev succeeded, kept apart from the list so that a row replaced by a later
	 * NewDev report still shows as added.
	 */
	private Set<String> m_setAddedAddr = new HashSet<String>();

	private ListView m_listView;
	/**
	 * Rows backing the adapter; rows enter only through addListViewDev and updateDevDataList, and
	 * each change is followed by notifyDataSetChanged.
	 */
	private List<StructSmartDevice> m_listData;
	private AdapterAddSmartDevice m_adapter;

	View.OnClickListener m_clickListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.btn_back:
				// The search is stopped and cleared before the handler is unregistered, and then
				// the finished flag makes m_handler drop any replies that still arrive.
				exitMode();
				NetManageAll.getSingleton().registerHandler(null);
				m_bIsActivityFinished = true;
				finish();
				overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
				break;
			case R.id.layout_config:

				// The flag still holds the old state here: true means a search is running and this
				// click stops it, and it is flipped only after the request has been sent.
				if (m_bIsAdding)
				{
					m_rv.stopRadiate();
					if ((true == m_bIsAdding) && (null != m_mapLabel))
					{
						// Label values are built as a type tag with its parameters, then '|' and
						// the value.
						m_mapLabel.put("Status", "TYP,STOP|1");
						NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "DevSearch", m_mapLabel, m_arrayDevSearchLabel);
						m_tvStart.setText(getString(R.string.all_start));
					}
				}
				else
				{
					m_rv.startRadiate();
					if (null != m_mapLabel)
					{
						m_mapLabel.put("Status", "TYP,START|0");
						LogUtils.i("MaSearchZigbeeDevActivity--m_strDid:" + m_strDid);
						NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "DevSearch", m_mapLabel, m_arrayDevSearchLabel);
						m_tvStart.setText(getString(R.string.all_stop));
					}
				}
				m_bIsAdding = !m_bIsAdding;
				break;

			}
		}

	};
	@SuppressLint("HandlerLeak")
	private Handler m_handler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{
			LogUtil.d("m_handler 0x" + Integer.toHexString(msg.what));
			// Once the activity is leaving, replies are ignored so that no toast or view update
			// runs on it.
			if (m_bIsActivityFinished)
				return false;
			switch (msg.what)
			{
			// Only XML replies are handled; their label tells which request or event they answer.
			case MsgDefined.CMD_XML:
				StructDocument structDoc = (StructDocument) msg.obj;
				if (structDoc.getLabel() == null)
				{
					return false;
				}
				if (structDoc.getLabel().equals("NewDev"))
				{// 过滤标签
					processNewDevMsgEx(structDoc);
				}
				else
				{
					if (structDoc.getLabel().equals("DevSearch"))
					{
						org.w3c.dom.Document strXml = structDoc.getDocument();
						HashMap<String, String> mapXml = XmlDevice.parseThird(strXml);
						// An Err result of "00" means success; anything else, including a missing
						// Err, resets the UI to the stopped state.
						if (null != XmlDevice.getLabelResult(mapXml.get("Err")) && XmlDevice.getLabelResult(mapXml.get("Err")).equals("00"))
						{
							// With Status present, the tip shows only when it is 0, the value sent
							// with START. Without Status, the tip depends on m_bIsAdding, which is
							// already true after a start click and false after a stop click
							// because the flag flips before the reply arrives.
							if (mapXml.containsKey("Status"))
							{
								if (XmlDevice.getS32Value(mapXml.get("Status")) == 0)
								{
									UiUtil.showToastTips(R.string.tips_start_zigbee_config);
								}
							}
							else
							{
								if (m_bIsAdding)
								{
									UiUtil.showToastTips(R.string.tips_start_zigbee_config);
								}
							}
						}
						else
						{
							UiUtil.showToastTips(R.string.all_ctrl_fail);
							m_rv.stopRadiate();
							m_tvStart.setText(getString(R.string.all_start));
							m_bIsAdding = false;
						}
					}
					else
					{
						if (structDoc.getLabel().equals("AddDev"))
						{
							org.w3c.dom.Document strXml = structDoc.getDocument();
							HashMap<String, String> mapXml = XmlDevice.parseThird(strXml);
							if (null != XmlDevice.getLabelResult(mapXml.get("Err")) && XmlDevice.getLabelResult(mapXml.get("Err")).equals("00"))
							{
								// The row is marked before the device is stored, so the list shows
								// it as added even if processAddZgbDev gives up on a bad number.
								if (mapXml.containsKey("ZgbAddr"))
								{
									if (null != XmlDevice.getLabelResult(mapXml.get("ZgbAddr")))
									{
										String macAddr = XmlDevice.getLabelResult(mapXml.get("ZgbAddr"));
										if (macAddr != null && !macAddr.equals(""))
											markDeviceAdded(macAddr);
									}
								}
								processAddZgbDev(mapXml);
							}
							else
							{
								// The wait dialog shown by the naming dialog's confirm button is
								// closed here on failure and in processAddZgbDev on success.
								if (m_dialogWait != null)
								{
									m_dialogWait.dismiss();
								}
								UiUtil.showToastTips(R.string.all_ctrl_fail);
							}
						}
					}
				}
				break;
			}
			return false;
		}
	});

	CallBackListener m_adapterSmartListener = new CallBackListener()
	{

		@Override
		public void onVideoCallBack(int index, int sign, String result)
		{
			// The index comes from the adapter; an index past the end of the list is ignored.
			if (index < m_listData.size())
			{
				dialogAddDevice(index);
			}

		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		m_context = this;
		m_editMapLabel = new HashMap<String, String>();
		// Version type 1 takes the device id from the intent; otherwise the login id is used, and
		// onResume replaces it.
		if (MaApplication.getVersionType() == 1)
		{
			m_strDid = getIntent().getStringExtra("IT_DID");
		}
		else
		{
			m_strDid = MaApplication.getLoginDid();
		}
		setContentView(R.layout.activity_dev_add_zigbee);
		m_setDevAddr = new HashSet<String>();

		m_listView = (ListView) findViewById(R.id.lv_setting_system);
		// 处理设备数据
		m_listData = new ArrayList<StructSmartDevice>();
		m_adapter = new AdapterAddSmartDevice(this, m_listData, m_adapterSmartListener, R.array.DeviceIcon);
		m_listView.setAdapter(m_adapter);

		// Without an AREA_NUM extra, the default -1 ends the activity.
		m_s32AreaNum = getIntent().getIntExtra("AREA_NUM", -1);
		if (m_s32AreaNum == -1)
		{
			finish();
		}

		ViewUtil.setViewListener(this, R.id.btn_back, m_clickListener);
		ViewUtil.setViewListener(this, R.id.layout_config, m_clickListener);
		loadAnim();

		m_tvStart = (TextView) findViewById(R.id.tv_start);
		m_bIsAdding = false;
		m_mapLabel = new HashMap<String, String>();
		// For area 3 this stores S32,0,0|3.
		m_mapLabel.put("AreaNo", "S32,0,0|" + m_s32AreaNum);
		m_mapLabel.put("WlType", "TYP,ZIGBEE|1");
		m_arrayDevSearchLabel = getResources().getStringArray(R.array.DevSearchLabel);
		m_arrayAddDeviceLabel = getResources().getStringArray(R.array.AddDevLabel);
		m_arrayDeviceName = getResources().getStringArray(R.array.DeviceText);
		m_dialogWait = new LoadingDialog(this);

		m_dialogWait.setText(getString(R.string.all_please_wait));
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		if (MaApplication.getVersionType() != 1)
		{
			// Outside version type 1, the id of the first P2P device replaces the id set in
			// onCreate, each time the activity resumes.
			m_strDid = NetManageAll.getSingleton().getP2pDevInfo(0).getDid();
		}
	}

	/**
	 * Builds a StructDevice from a successful AddDev reply and hands it to SmartDeviceManage. Any
	 * numeric field that fails Integer.parseInt, which includes a null result, ends the method
	 * without adding the device. DevNo and Name are read only when their result is non-null.
	 */
	private void processAddZgbDev(HashMap<String, String> mapXml)
	{
		// Closed first so that the wait dialog goes away even when a field fails to parse.
		if (m_dialogWait != null)
		{
			m_dialogWait.dismiss();
		}
		String strResult = XmlDevice.getLabelResult(mapXml.get("Err"));
		if (null != strResult && strResult.equals("00"))
		{
			StructDevice structDev = new StructDevice();
			if (mapXml.containsKey("DevNo"))
			{
				if (null != XmlDevice.getLabelResult(mapXml.get("DevNo")))
				{
					try
					{
						structDev.setDevNo(Integer.parseInt(XmlDevice.getLabelResult(mapXml.get("DevNo"))));
					} catch (NumberFormatException e)
					{
						return;
					}
				}
			}
			if (mapXml.containsKey("Type"))
			{
				try
				{
					structDev.setType(Integer.parseInt(XmlDevice.getLabelResult(mapXml.get("Type"))));
				} catch (NumberFormatException e)
				{
					return;
				}
			}
			if (mapXml.containsKey("Name"))
			{
				if (null != XmlDevice.getLabelResult(mapXml.get("Name")))
				{
					structDev.setName(XmlDevice.getLabelResult(mapXml.get("Name")));
				}
			}
			if (mapXml.containsKey("Status"))
			{
				try
				{
					structDev.setStatus(Integer.parseInt(XmlDevice.getLabelResult(mapXml.get("Status"))));
				} catch (NumberFormatException e)
				{
					return;
				}
			}
			if (mapXml.containsKey("AreaNo"))
			{
				try
				{
					structDev.setAreaNo(Integer.parseInt(XmlDevice.getLabelResult(mapXml.get("AreaNo"))));
				} catch (NumberFormatException e)
				{
					return;
				}
			}

			SmartDeviceManage.getSingleton().addDev(structDev);
		}
	}

	// 若添加成功，标记设备，禁止被再次添加
	private void markDeviceAdded(String macAddr)
	{
		// The address is kept even when no row matches yet, so addListViewDev can flag the row
		// when it arrives; only the first matching row is flagged.
		m_setAddedAddr.add(macAddr);
		for (int i = 0; i < m_listData.size(); i++)
		{
			if (m_listData.get(i).getMacAddr().equals(macAddr))
			{
				m_listData.get(i).setAdded(true);
				m_adapter.notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * Turns a NewDev report into a list row. DevType is kept both as an int, for the name lookup,
	 * and as the raw label value, which dialogAddDevice sends back unchanged in AddDev. A report
	 * without ZgbAddr, or with a DevType that is not an integer, is dropped.
	 */
	private void processNewDevMsgEx(StructDocument structDoc)
	{
		org.w3c.dom.Document strXml = structDoc.getDocument();
		HashMap<String, String> mapXml = XmlDevice.parseThird(strXml);
		StructSmartDevice structDev;
		if (mapXml != null)
		{
			structDev = new StructSmartDevice();
			if (mapXml.containsKey("DevType"))
			{
				try
				{
					structDev.setDevType(Integer.parseInt(XmlDevice.getLabelResult(mapXml.get("DevType"))));
					structDev.setDevTypeXmlVal(mapXml.get("DevType"));
				} catch (NumberFormatException e)
				{
					return;
				}
			}
			if (mapXml.containsKey("ZgbAddr"))
			{
				structDev.setMacAddr(XmlDevice.getLabelResult(mapXml.get("ZgbAddr")));
			}
			if (structDev.getMacAddr() != null)
			{
				if (m_setDevAddr.contains(structDev.getMacAddr()) == false)
				{
					m_setDevAddr.add(structDev.getMacAddr());
				}
				addListViewDev(structDev);
			}
		}
	}

	/**
	 * Variant keyed by device number instead of address; it fills DevNum and the default name and
	 * merges the row through updateDevDataList.
	 */
	private void processNewDevMsg(StructDocument structDoc)
	{
		org.w3c.dom.Document strXml = structDoc.getDocument();
		HashMap<String, String> mapXml = XmlDevice.parseThird(strXml);
		StructSmartDevice structDev;
		if (mapXml != null)
		{
			structDev = new StructSmartDevice();
			if (mapXml.containsKey("DevType"))
			{
				try
				{
					structDev.setDevType(Integer.parseInt(XmlDevice.getLabelResult(mapXml.get("DevType"))));
				} catch (NumberFormatException e)
				{
					return;
				}
			}
			if (mapXml.containsKey("DevNo"))
			{
				try
				{
					structDev.setDevNum(Integer.parseInt(XmlDevice.getLabelResult(mapXml.get("DevNo"))));
				} catch (NumberFormatException e)
				{
					return;
				}
			}
			if (mapXml.containsKey("Name"))
			{
				structDev.setDefName(XmlDevice.getLabelResult(mapXml.get("Name")));
			}

			updateDevDataList(structDev);
		}
	}

	/**
	 * Merges one device by address. A row with the same address is replaced, and the replacement
	 * takes its added flag from m_setAddedAddr because the new object starts without it; otherwise
	 * the device is appended. Example: with [A, B], a report for B replaces index 1, and a report
	 * for C gives [A, B, C].
	 */
	public void addListViewDev(StructSmartDevice structSmartDev)
	{

		int i, len;
		// Stays true when no row matches, which leads to an append.
		boolean bExist = true;
		{
			for (i = 0, len = m_listData.size(); i < len; i++)
			{
				if (m_listData.get(i).getMacAddr().equals(structSmartDev.getMacAddr()))
				{
					if (m_setAddedAddr.contains(structSmartDev.getMacAddr()))
					{
						structSmartDev.setAdded(true);
					}
					m_listData.set(i, structSmartDev);
					bExist = false;
					break;
				}
			}

			if (bExist)
			{
				m_listData.add(structSmartDev);
			}
		}

		m_adapter.notifyDataSetChanged();
	}

	/**
	 * 动态更新设备列表
	 * 
	 * @param structDev
	 */
	private void updateDevDataList(StructSmartDevice structDev)
	{
		// Same merge as addListViewDev, but rows are matched by device number and the added flag
		// is not carried over.
		if (null != m_listData)
		{
			boolean bExist = true;
			for (int i = 0, len = m_listData.size(); i < len; i++)
			{
				if (m_listData.get(i).getDevNum() == structDev.getDevNum())
				{
					m_listData.set(i, structDev);
					bExist = false;
					break;
				}
			}
			if (bExist)
			{
				m_listData.add(structDev);
			}
		}
		m_adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		super.onKeyDown(keyCode, event);
		// A held back key repeats with a nonzero count, so the search is stopped only once; false
		// is returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{// 按了返回键，但activity并未结束
			exitMode();
		}
		return false;
	}

	/**
	 * Sends two requests: STOP on DevSearch with the shared labels, then ClearDevSearch carrying
	 * only WlType. m_bIsAdding is cleared without waiting for either reply.
	 */
	private void exitMode()
	{
		if (null != m_mapLabel)
		{
			m_mapLabel.put("Status", "TYP,STOP|1");
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "DevSearch", m_mapLabel, m_arrayDevSearchLabel);
			m_bIsAdding = false;
			HashMap<String, String> mapTemp = new HashMap<String, String>();
			mapTemp.put("WlType", "TYP,ZIGBEE|1");
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "ClearDevSearch", mapTemp, new String[]
			{ "WlType" });
		}

	}

	/**
	 * Sets up the radiating view that start and stop toggle, and loads the rotation animation into
	 * m_animScan.
	 */
	private void loadAnim()
	{
		m_rv = (RadiationView) findViewById(R.id.rv);
		m_rv.setMinRadius(80);
		m_rv.setSpeed(5);
		m_animScan = AnimationUtils.loadAnimation(this, R.anim.rotate_circle_anim);
	}

	/**
	 * Asks for a name for the row at index and sends AddDev. The address field is filled and
	 * locked when the row has an address. The name starts as the table entry for the device type,
	 * otherwise the reported name, otherwise ZigbeeDev. Example: type 2 with a five-entry table
	 * gives m_arrayDeviceName[2], while type 7 gives the reported name.
	 */
	private void dialogAddDevice(final int index)
	{
		MaCustomDialog.Builder builder = new MaCustomDialog.Builder(this);
		View layout = LayoutInflater.from(this).inflate(R.layout.dialog_device, null);
		final EditText edtDeviceName = (EditText) layout.findViewById(R.id.edt_deviceName);
		final EditText edtDeviceAddr = (EditText) layout.findViewById(R.id.edt_deviceAddr);
		LinearLayout layoutAutoCode = (LinearLayout) layout.findViewById(R.id.layout_autocode);
		layoutAutoCode.setVisibility(View.GONE);
		m_strDevAddr = m_listData.get(index).getMacAddr();
		if (m_strDevAddr != null)
		{
			edtDeviceAddr.setText(m_strDevAddr);
			edtDeviceAddr.setFocusable(false);
			edtDeviceAddr.setFocusableInTouchMode(false);
			edtDeviceAddr.setEnabled(false);
		}
		String defName = m_listData.get(index).getDefName();
		if (defName == null)
		{
			defName = "ZigbeeDev";
		}
		String dev = (m_listData.get(index).getDevType() < m_arrayDeviceName.length) ? m_arrayDeviceName[m_listData.get(index).getDevType()] : defName;
		edtDeviceName.setText(dev);

		builder.setTitle(R.string.all_input);
		builder.setView(layout);
		builder.setPositiveButton(R.string.all_decided, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
				String strDeviceName = edtDeviceName.getText().toString().trim();
				// A blank or whitespace-only name sends nothing and shows no wait dialog.
				if (strDeviceName != null && !strDeviceName.equals(""))
				{
					HashMap<String, String> mapData = new HashMap<String, String>();
					mapData.put("WlType", "TYP,ZIGBEE|1");
					mapData.put("DevType", m_listData.get(index).getDevTypeXmlVal());
					// The length counts the name's bytes in the platform default charset, while
					// ZgbAddr below counts characters; for example, "Lamp" becomes STR,4|Lamp.
					mapData.put("Name", "STR," + strDeviceName.getBytes().length + "|" + strDeviceName);
					if (m_listData.get(index).getMacAddr() != null)
					{
						mapData.put("ZgbAddr", "STR," + m_listData.get(index).getMacAddr().length() + "|" + m_listData.get(index).getMacAddr());
					}
					// The area value here uses S32,0,255 parameters, unlike the S32,0,0 in the
					// search labels.
					mapData.put("AreaNo", "S32,0,255|" + m_s32AreaNum);
					NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "AddDev", mapData, m_arrayAddDeviceLabel);
					if (m_dialogWait != null)
					{
						// Dismissed when the AddDev reply reaches m_handler.
						m_dialogWait.show();
					}
				}
			}
		});

		builder.setNegativeButton(R.string.all_cancel, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.cancel();
			}
		});

		builder.create().show();
	}
}
