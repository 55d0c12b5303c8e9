/*
 * Drives a radio device search for the managed device id m_strDid and lets the user add the
 * devices it finds. The layout_config button toggles a DevSearch request between Status START and
 * STOP while the radiation view animates. m_bIsAdding holds that search state; the handler clears
 * it on failure and exitMode clears it on leave. NewDev documents reaching m_handler become list
 * rows, skipping any whose WlId value is already listed. Tapping a row opens a naming dialog that
 * sends AddDev and starts the loading animation, and the AddDev reply stops it and, on result
 * "00", marks the matching row added.
 */
package com.belmemex;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.adapter.AdapterAddSmartDeviceEx;
import com.adapter.AdapterCallBackListener;
import com.android.MaCustomDialog;
import com.database.MsgDefined;
import com.lidroid.xutils.util.LogUtils;
import com.seldeto.manage.NetManageAll;
import com.tech.struct.StructAddDevice;
import com.tech.struct.StructDocument;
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

/**
 * 射频设备搜索
 *
 */
public class MaAddRfDeviceActivity extends MaBaseActivity
{
	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
	// xml命令字
	private String[] m_arrayDevSearchLabel;//搜索设备
	private String[] m_arrayAddDeviceLabel;//添加设备
	private String[] m_arrayDeviceName;//设备名称
	private AdapterAddSmartDeviceEx m_adapter;
	private HashMap<String, String> m_editMapLabel;
	/**
	 * Reused label map for every DevSearch request: AreaNo and WlType are fixed in onCreate, and
	 * only Status is rewritten before each send.
	 */
	private HashMap<String, String> m_mapLabel;
	private Context m_context;
	private List<StructAddDevice> m_listData;// 设备列表数据
	private ListView m_listView;
	private String m_strDid;	// 被管理的设备
	/**
	 * True from a START request until a STOP; flipped by the config click, and reset to false by a
	 * failed DevSearch reply or by exitMode.
	 */
	private boolean m_bIsAdding = false;// 正在执行命令的状态
	/**
	 * Area number from the "AREA_NUM" extra, defaulting to 1 when the extra is absent (-1); sent
	 * as AreaNo in both the search request and each AddDev.
	 */
	private int m_s32AreaNum;
	private TextView m_tvStart;
	private AnimationDrawable m_frameAnim;
	private LinearLayout m_llLoadingFrameAnim;
	private String m_strDevAddr;
	private Animation m_animScan;
	private RadiationView m_rv = null;
	private Set<String> m_setDevAddr = new HashSet<String>();

	View.OnClickListener m_clickListener = new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
				case R.id.layout_config:
				{

					LogUtil.d("Config");
					// A running search sends STOP and shows the start label, an idle one sends
					// START and shows the stop label, so the button text always names the next
					// action.
					if (m_bIsAdding == true)// 如果已经正在执行控制
					{
						m_rv.stopRadiate();
						if (true == m_bIsAdding && null != m_mapLabel)
						{
							LogUtil.d("Config stop");
							m_mapLabel.put("Status", "TYP,STOP|1");
							NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home",
									"DevSearch", m_mapLabel, m_arrayDevSearchLabel);
							m_tvStart.setText(getString(R.string.all_start));
						}
					}
					else // 如果没有正在执行控制
					{
						m_rv.startRadiate();
						if (null != m_mapLabel)
						{

							LogUtil.d("Config start");
							m_mapLabel.put("Status", "TYP,START|0");
							LogUtils.i("MaAddRfDeviceActivity--m_strDid:" + m_strDid);
							NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home",
									"DevSearch", m_mapLabel, m_arrayDevSearchLabel);
							m_tvStart.setText(getString(R.string.all_stop));
						}
					}
					// 取相反的操作
					m_bIsAdding = !m_bIsAdding;
					break;
				}
				case R.id.btn_back:
				{
					// exitMode sends STOP first, then the finished flag makes m_handler ignore any
					// reply that still arrives, including the one to this STOP.
					exitMode();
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

	private Handler m_handler = new Handler(new Handler.Callback()
	{

		@Override
		public boolean handleMessage(Message msg)
		{
			Log.d(TAG, "m_handler 0x" + Integer.toHexString(msg.what));
			// Messages delivered after the back button set this flag are dropped, so no UI is
			// touched on a finishing activity.
			if (true == m_bIsActivityFinished)// 当Activity已经执行过finish
			{
				return false;
			}
			switch (msg.what)
			{
				// 文档类型返回
				case MsgDefined.CMD_XML:
					StructDocument structDoc = (StructDocument) msg.obj;
					if (null == structDoc.getLabel())
					{
						return false;
					}
					else
					{
						if(structDoc.getLabel().equals("NewDev"))
						{
							addListViewDev(structDoc);
						}
						else if(structDoc.getLabel().equals("DevSearch"))
						{

							// Only an Err label counts as an answer: Err with Status 0 shows the
							// start tip, Err without Status resets a running search, and no Err at
							// all resets the UI as a failure.
							HashMap<String, String> mapData = XmlDevice.parseThird(structDoc.getDocument());
							if(mapData.containsKey("Err"))
							{
									if(mapData.containsKey("Status")){
										int s32Status = XmlDevice.getS32Value(mapData.get("Status"));
										if(s32Status == 0){
											UiUtil.showToastTips(R.string.tips_start_zigbee_config);
										}
									}else{
										if(m_bIsAdding == true)
										{
											UiUtil.showToastTips(R.string.all_ctrl_fail);
											m_rv.stopRadiate();
											m_tvStart.setText(getString(R.string.all_start));
											m_bIsAdding = false;
								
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
						else if(structDoc.getLabel().equals("AddDev"))
						{
							// The loading animation is stopped on all three outcomes: Err result
							// "00" marks the row added, any other result or a missing Err shows
							// the failure toast.
							HashMap<String, String> mapData = XmlDevice.parseThird(structDoc.getDocument());
							if (mapData.containsKey("Err"))
							{
								String strResult = XmlDevice.getLabelResult(mapData.get("Err"));
							
								if (strResult.equals("00"))
								{
									stopLoadingAnim();// 停止播放旋转动画
									markDeviceAdded(mapData);
									
								}
								else
								{
									stopLoadingAnim();// 停止播放旋转动画
									UiUtil.showToastTips(R.string.all_ctrl_fail);
								}
							}
							else
							{
								stopLoadingAnim();// 停止播放旋转动画
								UiUtil.showToastTips(R.string.all_ctrl_fail);
							}
						}
					}
					break;
			}
			return false;
		}
	});

	AdapterCallBackListener m_dapterCallBackListener = new AdapterCallBackListener()
	{
		
		@Override
		public void onListenerCallBack(int cmd, int position, int extraId, String param)
		{
			// Command 1 from the adapter means a row was chosen for adding; any other command is
			// only logged.
			if (cmd == 1)
			{
				dialogAddDevice(position);
			}
			else
			{
				Log.e(TAG, "m_dapterCallBackListener callback cmd = " + param);
			}
		}
	};

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		m_context = MaAddRfDeviceActivity.this;
		m_editMapLabel = new HashMap<String, String>();

		
		// With version type 1 the id comes from the "IT_DID" extra; otherwise the login id is used
		// here and replaced in onResume by the first P2P device's id.
		if(MaApplication.getVersionType() == 1){
			m_strDid = getIntent().getStringExtra("IT_DID");
		}else{
			m_strDid = MaApplication.getLoginDid();
		}
			
		setContentView(R.layout.activity_ma_add_rf);
		setBaseTitle(R.string.add_all_search);
		m_listView = (ListView) findViewById(R.id.lv_setting_system);
		m_listData = new ArrayList<StructAddDevice>();
		m_adapter = new AdapterAddSmartDeviceEx(this, m_listData, m_dapterCallBackListener,
				R.array.DeviceIcon, R.array.DeviceText);
		m_listView.setAdapter(m_adapter);

		m_s32AreaNum = getIntent().getIntExtra("AREA_NUM", -1);
		if (m_s32AreaNum == -1)
		{
			m_s32AreaNum = 1;
		}

		 ViewUtil.setViewListener(this, R.id.btn_back, m_clickListener);
		ViewUtil.setViewListener(this, R.id.layout_config, m_clickListener);
		// 动画效果初始化
		loadAnim();
		m_tvStart = (TextView) findViewById(R.id.tv_start);
		m_bIsAdding = false;
		m_mapLabel = new HashMap<String, String>();
		// AreaNo is encoded with setS32XmlValue, while WlType is sent as the fixed string
		// "TYP,ASK|0".
		m_mapLabel.put("AreaNo", XmlDevice.setS32XmlValue(m_s32AreaNum));
		m_mapLabel.put("WlType", "TYP,ASK|0");
		m_arrayDevSearchLabel = getResources().getStringArray(R.array.DevSearchLabel);
		m_arrayAddDeviceLabel = getResources().getStringArray(R.array.AddDevLabel);
		m_arrayDeviceName = getResources().getStringArray(R.array.DeviceText);
		m_bIsActivityFinished = false;

		//loading等待动画
		m_llLoadingFrameAnim = (LinearLayout)findViewById(R.id.ll_frame_anim);
		ImageView ivFrame = (ImageView)findViewById(R.id.iv_frame);
		// Two frames of 120 ms each loop forever, so one cycle lasts 240 ms until stopLoadingAnim
		// stops it.
		m_frameAnim = new AnimationDrawable();
		// 添加帧 ,第一个参数为帧id（图片），第二个参数为该帧（图片）持续显示的时间
		Drawable drawable = getResources().getDrawable(R.drawable.wb_loading_frame1);
		m_frameAnim.addFrame(drawable, 120);

		drawable = getResources().getDrawable(R.drawable.wb_loading_frame2);
		m_frameAnim.addFrame(drawable, 120);
		m_frameAnim.setOneShot(false);
		ivFrame.setBackgroundDrawable(m_frameAnim);
		ivFrame.setVisibility(View.VISIBLE);

	}

	protected void startLoadingAnim()
	{
		// The isRunning check means a second AddDev sent while waiting neither restarts the
		// animation nor re-shows its container.
		if(null != m_frameAnim && !m_frameAnim.isRunning())
		{
			m_frameAnim.start();
			m_llLoadingFrameAnim.setVisibility(View.VISIBLE);
		}
	}
	protected void stopLoadingAnim()
	{
		
		// The container is hidden only if the animation was running, so calling this with nothing
		// loading is harmless.
		if(null != m_frameAnim && m_frameAnim.isRunning())
		{
			m_frameAnim.stop();
			m_llLoadingFrameAnim.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onStop()
	{
		// Stopped before the activity leaves the screen so the looping frames and their container
		// don't persist into a later resume.
		stopLoadingAnim();
		super.onStop();
	}
	@Override
	protected void onResume(){

		super.onResume();
		
		if(MaApplication.getVersionType() != 1){
			m_strDid = NetManageAll.getSingleton().getP2pDevInfo(0).getDid();
	
		}
	}

	/**
	 * 标记设备已添加
	 * @param mapData
	 */
	private void markDeviceAdded(HashMap<String, String> mapData)
	{
		String strWlId;
		int s32WlType = XmlDevice.getS32Value(mapData.get("WlType"));
		// The match key is "WlId" when WlType is 0; for any other type the empty key "" is looked
		// up in both maps instead.
		if (s32WlType == 0)
		{
			strWlId = "WlId";
		}
		else
		{
			strWlId = "";
		}
		String strResult = XmlDevice.getStrResult(mapData.get(strWlId));
		for (int i = 0; i < m_listData.size(); i++)
		{
			StructAddDevice device = m_listData.get(i);
			HashMap<String, String> mapDeviceData = device.getMapData();
			String strDevWlId = XmlDevice.getStrResult(mapDeviceData.get(strWlId));
			// Only the first row whose value equals the reply's is marked added and renamed from
			// the reply's Name; if nothing matches, the list stays unchanged.
			if (strResult.equals(strDevWlId))
			{
				m_listData.get(i).setAdd(true);
				m_listData.get(i).getMapData().put("Name", mapData.get("Name"));
				m_adapter.notifyDataSetChanged();
				break;
			}
		}
	}

	/**
	 * 添加搜索到的设备信息，并刷新列表
	 * @param structDoc
	 */
	public void addListViewDev(StructDocument structDoc)
	{
		HashMap<String, String> mapDevInfo = XmlDevice.parseThird(structDoc.getDocument());
		String strWlType;
		int s32WlType = XmlDevice.getS32Value(mapDevInfo.get("WlType"));
		// Same key rule as markDeviceAdded, so a device reported twice (same WlId) is added once
		// and later reports don't update its row.
		if (s32WlType == 0)
		{
			strWlType = "WlId";
		}
		else
		{
			strWlType = "";
		}
		String strResult = XmlDevice.getStrResult(mapDevInfo.get(strWlType));
		for (int i = 0; i < m_listData.size(); i++)
		{
			StructAddDevice smartDevice = m_listData.get(i);
			HashMap<String, String> mapDeviceData = smartDevice.getMapData();
			String strCurrentWlType = XmlDevice.getStrResult(mapDeviceData.get(strWlType));
			if (strResult.equals(strCurrentWlType))
			{
				
				return;
			}
		}
		StructAddDevice smartDevice = new StructAddDevice();
		smartDevice.setMapData(mapDevInfo);
		// The whole parsed NewDev map is stored on the row; AddDev later sends that same map with
		// Name and AreaNo added.
		m_listData.add(smartDevice);
		m_adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// super.onKeyDown runs first, so the default back handling still takes place; this
		// override only adds the STOP request through exitMode.
		super.onKeyDown(keyCode, event);
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			exitMode();
			return false;
		}
		return false;
	}

	private void exitMode()
	{
		// Sends STOP and clears the search flag without touching the radiation view or button
		// text, which suits leaving the screen.
		if (null != m_mapLabel)
		{
			m_mapLabel.put("Status", "TYP,STOP|1");
			NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home", "DevSearch",
					m_mapLabel, m_arrayDevSearchLabel);
			m_bIsAdding = false;
		}
	}

	/**
	 * 加载动画数据
	 */
	private void loadAnim()
	{
		m_rv = (RadiationView) findViewById(R.id.rv);
		// Minimum radius 80 and speed 5 are passed as they stand to the radiation view used by the
		// config button.
		m_rv.setMinRadius(80);
		m_rv.setSpeed(5);
		m_animScan = AnimationUtils.loadAnimation(this, R.anim.rotate_circle_anim);
	}

	private void dialogAddDevice(final int position)
	{
		MaCustomDialog.Builder builder = new MaCustomDialog.Builder(this);
		LayoutInflater inflater = LayoutInflater.from(this);
		View layout = inflater.inflate(R.layout.dialog_device, null);
		final EditText etDeviceName = (EditText) layout.findViewById(R.id.edt_deviceName);
		EditText etDeviceAddr = (EditText) layout.findViewById(R.id.edt_deviceAddr);
		TextView tvDeviceAddr = (TextView) layout.findViewById(R.id.tv_deviceAddr);
		// The address field, its label and the autocode block are hidden, so only the name is
		// editable here.
		etDeviceAddr.setVisibility(View.GONE);
		tvDeviceAddr.setVisibility(View.GONE);
		LinearLayout layout_autocode = (LinearLayout) layout.findViewById(R.id.layout_autocode);
		layout_autocode.setVisibility(View.GONE);

		
		String strKindId = m_listData.get(position).getMapData().get("DevType");
		int s32KindId = XmlDevice.getS32Value(strKindId);
		// The row's DevType value indexes the DeviceText array: value 3 with ten names pre-fills
		// names[3], while a value at or beyond the array length falls back to the generic sensor
		// text.
		if (s32KindId < m_arrayDeviceName.length)
		{
			etDeviceName.setText(m_arrayDeviceName[s32KindId]);
		}
		else
		{
			etDeviceName.setText(getString(R.string.all_sensor));
		}

		builder.setTitle(R.string.all_input);
		builder.setView(layout);
		// The positive button carries the cancel text and only closes; the negative button carries
		// the confirm text and sends the request.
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
				dialog.cancel();
				String strDeviceName = etDeviceName.getText().toString().trim();
				// A name that is empty after trimming sends nothing; otherwise Name and AreaNo are
				// written into the row's own map before AddDev is sent.
				if (null != strDeviceName && !strDeviceName.equals(""))
				{
					HashMap<String, String> mapDeviceData = m_listData.get(position).getMapData();
					mapDeviceData.put("Name", XmlDevice.setStrXmlValue(strDeviceName));
					mapDeviceData.put("AreaNo", XmlDevice.setS32XmlValue(m_s32AreaNum));
				
					NetManageAll.getSingleton().ReqSimpleSet(m_handler, m_strDid, "Home",
							"AddDev", mapDeviceData, m_arrayAddDeviceLabel);
					startLoadingAnim();
				}
			}
		});
		builder.create().show();
	}
}
