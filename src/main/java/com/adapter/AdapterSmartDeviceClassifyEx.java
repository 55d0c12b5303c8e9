/*
 * Turns a list of device-classify records into list rows: header rows show a type name looked up
 * by DevType, and device rows show the name, an online or offline icon, sensor or temperature
 * text, and for DevType 0 or 7 either one slip switch or a three-column grid of lamp icons. User
 * actions leave through two callbacks: AdapterCallBackListener receives command codes with the row
 * position, and CallbackCtrlDev receives grid taps with the DevNo. Each record's isShowCtrl flag
 * holds whether its control area is expanded; the click listener toggles it for types 0 and 7, and
 * updateData carries it over to new records by DevNo. Icon arrays are loaded once in the
 * constructor and indexed by DevType.
 */
package com.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.SlipButton;
import com.belmemex.R;
import com.tech.custom.CallbackCtrlDev;
import com.tech.custom.EmGridView;
import com.tech.struct.StructDeviceClassify;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AdapterSmartDeviceClassifyEx extends BaseAdapter
{
	private final String TAG = "SmartMonitor_" + this.getClass().getSimpleName();
	
	private Context m_context = null;
	private LayoutInflater m_inflater = null;
	private List<StructDeviceClassify> m_listDeviceClassify = null;
	
	private AdapterCallBackListener m_adapterCallBackListener = null;
	private CallbackCtrlDev m_callbackCtrlDev = null;
	
	private String[] m_arrayDeviceName = null; //设备名称资源
	
	//设备图标缓存(选中后的)
	private int[] m_arrayIconSelIds = null;
	//设备图标缓存(在线状态图标)
	private int[] m_arrayIconOnStatusIds = null;
	//设备图标缓存(离线状态图标)
	private int[] m_arrayIconOffStatusIds = null;
	
	/**
	 * Command codes passed as the first argument of onListenerCallBack; CMD_ONCLICK_THREE_LED is
	 * instead the last argument of onCtrlDev.
	 */
	public static final int CMD_ONCLICK				= 0;
	public static final int CMD_ONLONGCLICK			= 1;
	public static final int CMD_ONCLICK_OPEN		= 2;//开
	public static final int CMD_ONCLICK_CLOSE		= 3;//关
	public static final int CMD_ONCLICK_UP			= 4;//上
	public static final int CMD_ONCLICK_DOWN		= 5;//下
	public static final int CMD_ONCLICK_ICON		= 6; //展开图标
	public static final int CMD_ONCLICK_THREE_LED	= 7; //三联灯泡

	/**
	 * Loads the type names and the three icon arrays from resources and collapses every incoming
	 * record; dataList may be null, but getCount and getView then fail until updateData is called
	 * with a non-null current list.
	 */
	public AdapterSmartDeviceClassifyEx(Context context, List<StructDeviceClassify> dataList,
									  AdapterCallBackListener callbackListener)
	{
		m_context = context;
		m_inflater = LayoutInflater.from(m_context);
		m_listDeviceClassify = new ArrayList<StructDeviceClassify>();
		
		m_arrayDeviceName = m_context.getResources().getStringArray(R.array.DeviceText);
		
		// The caller's own list object is kept, so the isShowCtrl reset below changes the caller's
		// records and removeAllData clears the caller's list until updateData replaces it.
		m_listDeviceClassify = dataList;

		if (m_listDeviceClassify != null) {
			for (int i = 0; i < m_listDeviceClassify.size(); i++) {
				m_listDeviceClassify.get(i).setIsShowCtrl(false);
			}
		}
		
		m_adapterCallBackListener = callbackListener;
		
		//设备图标缓存
        TypedArray iconIds = m_context.getResources().obtainTypedArray(R.array.DeviceIcon);
        // Selected and online ids both come from DeviceIcon, so the two arrays hold the same ids;
        // getResourceId yields 0 for an entry that is not a resource.
        m_arrayIconSelIds = new int[iconIds.length()];
        for(int i=0; i<iconIds.length(); i++) {
        	m_arrayIconSelIds[i] = iconIds.getResourceId(i, 0);
        }
        // The TypedArray must be recycled before the next obtainTypedArray reuses the variable.
        iconIds.recycle();
        
        iconIds = m_context.getResources().obtainTypedArray(R.array.DeviceIcon);
        m_arrayIconOnStatusIds = new int[iconIds.length()];
        for(int i=0; i<iconIds.length(); i++) {
        	m_arrayIconOnStatusIds[i] = iconIds.getResourceId(i, 0);
        }
        iconIds.recycle();
        
        iconIds = m_context.getResources().obtainTypedArray(R.array.DeviceIconOffStatus);
        m_arrayIconOffStatusIds = new int[iconIds.length()];
        for(int i=0; i<iconIds.length(); i++) {
        	m_arrayIconOffStatusIds[i] = iconIds.getResourceId(i, 0);
        }
        iconIds.recycle();
	}
	
	/**
	 * 更新数据
	 */
	public void updateData(List<StructDeviceClassify> data) {
		
		// Builds a fresh list so the old one can still be read for the flag carry-over below; both
		// data and the current list must be non-null.
		List<StructDeviceClassify> newList = new ArrayList<StructDeviceClassify>();
		
		for (int i = 0; i < data.size(); i++) {
			
			HashMap<String, Object> hashMap = data.get(i).getDevMap();
			int devNo = XmlDevice.getS32Value((String)hashMap.get("DevNo"));
			
							
			// Copies the expanded flag from the old record with the same DevNo, so a row the user
			// opened stays open after a refresh; e.g. old DevNo 5 expanded makes new DevNo 5
			// expanded, while a new DevNo 8 with no match keeps whatever flag it arrived with, and
			// with duplicate DevNos the last match wins.
			for (int k = 0; k < m_listDeviceClassify.size(); k++) {
							
				HashMap<String, Object> myHashMap = m_listDeviceClassify.get(k).getDevMap();
				int myDevNo = XmlDevice.getS32Value((String)myHashMap.get("DevNo"));
				if (devNo == myDevNo) {
				
					data.get(i).setIsShowCtrl(m_listDeviceClassify.get(k).isShowCtrl());
									
				}
			}
					
			newList.add(data.get(i));
		}

		
		// From here on the adapter owns this new list, so removeAllData no longer touches the
		// caller's list.
		m_listDeviceClassify = newList;
		notifyDataSetChanged();
	}
	
	public void setCallbackCtrlDev(CallbackCtrlDev callbackCtrlDev)
	{
		m_callbackCtrlDev = callbackCtrlDev;
	}
	
	/**
	 * 删除所有数据
	 */
	public void removeAllData() {
		if (m_listDeviceClassify != null) {
			m_listDeviceClassify.clear();
		}
		
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount()
	{
		return m_listDeviceClassify.size();
	}

	@Override
	public Object getItem(int pos)
	{
		
		// A position past the end yields null instead of throwing.
		if(pos<m_listDeviceClassify.size()) {
			return m_listDeviceClassify.get(pos);
		} else {
			return null;
		}
	}
	
	@Override
	public long getItemId(int pos)
	{
		// Row ids are just positions, so they change when records are reordered.
		return pos;
	}
	
	/**
	 * 获取感应设备状态信息
	 */
	private void getSensorStatus(StringBuilder status, HashMap<String, Object> hashMap,
			 int devType) {
		// Picks the key to read from the first "Sn" entry; a devType with no case keeps the empty
		// key, so the lookups below find nothing for it.
		String keys = "";
		switch (devType) {
		case 1://烟雾
			keys = "SmokeStatus";
			break;
		case 2://水浸
			keys = "WatterStatus";
			break;
		case 3: //燃气
			keys = "GasStatus";
			break;
		case 10:
			keys = "DoorStatus"; //门磁
			break;
		case 11://红外
			keys = "RayStatus";
			break;
		case 6: //声光报警
			keys = "WarmStatus";
			break;
		case 13: //CO传感器
			keys = "CoStatus";
			break;
		case 25://紧急按钮
			keys = "EmergencyButtonStatus";
			break;
		}
				
		List<HashMap<String, String>> listHm = (List<HashMap<String, String>>)hashMap.get("Sn");
		if (listHm != null) {
			// Door sensors read 1 as open and any other value as closed, and unlike the branch
			// below they always append text once an Sn entry exists.
			if (10 == devType && listHm.size() > 0) {
				String doorOpen = m_context.getString(R.string.dev_door_open); //门是开的
				String doorClose = m_context.getString(R.string.dev_door_close); //门是关的
				int status_ = XmlDevice.getS32Value((String)listHm.get(0).get(keys));
				if (status_ == 1) { 
					status.append(doorOpen);
				} else {
					status.append(doorClose);
				}
			} else {
				String normalText = m_context.getString(R.string.dev_status_normal); //正常状态
				String alarmText = m_context.getString(R.string.dev_status_alarm); //报警状态
				// For the other sensors 1 means normal and any other value means alarm; a missing
				// key appends nothing, leaving the status text empty.
				if (listHm.size() > 0 && listHm.get(0).containsKey(keys)) {
					int status_ = XmlDevice.getS32Value((String)listHm.get(0).get(keys));
					if (status_ == 1) { 
						status.append(normalText);
					} else {
						status.append(alarmText);
					}
				}
			}			
		} else {
			LogUtil.d("getSensorStatus() listHm == null");
		}	
	}

	
	@Override
	public View getView(int pos, View convertView, ViewGroup parent)
	{
		View gView = null;
		// Each call inflates a new row and ignores convertView, so the TextViews and grid added to
		// layoutCtrl and layDevCtrl below never pile up on a reused row.
		if (m_listDeviceClassify.get(pos).isHeadName()) {
			gView = m_inflater.inflate(R.layout.item_smart_device_head, null);
			TextView tv = (TextView)gView.findViewById(R.id.tv_name);
			int devType = XmlDevice.getS32Value((String)m_listDeviceClassify.get(pos).getDevMap().get("DevType"));
			// A DevType past the end of the name array shows the last name instead of throwing.
			tv.setText(devType < m_arrayDeviceName.length ? 
					m_arrayDeviceName[devType] : m_arrayDeviceName[m_arrayDeviceName.length-1]);
		} else {
			gView = m_inflater.inflate(R.layout.item_smart_device_ex, null);
			
			TextView tv = (TextView)gView.findViewById(R.id.tv_name);
			ImageView iv = (ImageView)gView.findViewById(R.id.iv_icon);
			SlipButton sBtn = (SlipButton)gView.findViewById(R.id.sbtn_ctrl);
			ImageView ivNext = (ImageView)gView.findViewById(R.id.iv_next);
			LinearLayout layoutIcon = (LinearLayout)gView.findViewById(R.id.layout_icon);
			LinearLayout layoutCtrl = (LinearLayout)gView.findViewById(R.id.layout_ctrl);
			LinearLayout layDevCtrl = (LinearLayout)gView.findViewById(R.id.layout_dev_ctrl);
			LinearLayout layoutSBtn = (LinearLayout)gView.findViewById(R.id.layout_sbutton);
			LinearLayout.LayoutParams layoutParams = 
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
							LinearLayout.LayoutParams.MATCH_PARENT);
			
			HashMap<String, Object> hm = m_listDeviceClassify.get(pos).getDevMap();
			
			int devType = XmlDevice.getS32Value((String)hm.get("DevType"));
			tv.setText(XmlDevice.getStrResult((String)hm.get("Name")));
			
			// Only an Online value of 1 counts as online; status text and the switch state are
			// filled in only in this branch.
			if (XmlDevice.getS32Value((String)hm.get("Online")) == 1) {
				//在线
				if (devType < m_arrayIconOnStatusIds.length) {
					// A DevType outside the icon array gets a fixed icon and skips all status
					// handling.
					iv.setImageResource(m_arrayIconOnStatusIds[devType]);
					
					StringBuilder status = new StringBuilder();
					switch (devType) {
					case 0://插座
					case 7://三联灯
						List<HashMap<String, String>> listHm = (List<HashMap<String, String>>)hm.get("Sn");
						// The switch state is taken only when exactly one Sn entry exists: 1
						// checks it, any other value unchecks it.
						if (listHm != null && listHm.size() == 1) {
							//真正根据值来
							int status_ = XmlDevice.getS32Value((String)listHm.get(0).get("OnOffStatus"));
							if (status_ == 1) { //on
								sBtn.setCheck(true);
							} else if (status_ == 2) { //off
								sBtn.setCheck(false);
							} else {
								sBtn.setCheck(false);
							}
						}

						break;
					case 10://门磁
					case 11:// 红外
					case 6: //声光报警
						//状态设备默认是没有开关按钮的
						
						getSensorStatus(status, hm, devType);
						TextView tvStatus = new TextView(m_context);
						tvStatus.setText(status.toString());
						tvStatus.setPadding(0, 0, 16, 0);
						tvStatus.setTextSize(16);
						tvStatus.setTextColor(Color.parseColor("#999999"));
						layoutCtrl.addView(tvStatus);
						layoutCtrl.setGravity(Gravity.RIGHT);
						// Sensor rows show text at the right instead of a switch.
						layoutSBtn.setVisibility(View.GONE);
						
						break;
						
					case 13: //CO传感器
					case 3: //燃气
					case 1: //烟雾
					case 2: //水浸
						getSensorStatus(status, hm, devType);
						TextView tvStatus_ = new TextView(m_context);
						tvStatus_.setText(status.toString());
						tvStatus_.setPadding(0, 0, 16, 0);
						tvStatus_.setTextSize(16);
						tvStatus_.setTextColor(Color.parseColor("#999999"));
						layoutCtrl.addView(tvStatus_);
						layoutCtrl.setGravity(Gravity.RIGHT);
						layoutSBtn.setVisibility(View.GONE);
						break;
						
						
					case 9: //温湿度从机
						//温湿度类型
						List<HashMap<String, String>> listHm_ = (List<HashMap<String, String>>)hm.get("Sn");
						if (listHm_ == null || listHm_.isEmpty()) {
							break;
						}
						// The temperature arrives in hundredths of a degree: 2550 gives "25.50",
						// and -1234 gives int_ -12 and float_ -34, so "-12.34"; the sign is added
						// separately so that -5, where int_ is 0, still reads "-0.05".
						int curTemp = XmlDevice.getS32Value((String)listHm_.get(0).get("CurTemptrue"));
						int int_ = curTemp / 100;
						int float_= curTemp % 100; //保留两位
						String temperature = (curTemp < 0 ? "-" : "") + String.valueOf(Math.abs(int_)) + "." + String.format("%02d", Math.abs(float_));
						
						TextView tvTemp = new TextView(m_context);
						String tvText = String.format(m_context.getString(R.string.dev_status_current_temp), temperature);
						tvTemp.setText(tvText);
						tvTemp.setPadding(0, 0, 16, 0);
						tvTemp.setTextSize(16);
						tvTemp.setTextColor(Color.parseColor("#999999"));
						layoutCtrl.addView(tvTemp);
						layoutCtrl.setGravity(Gravity.RIGHT);
						layoutSBtn.setVisibility(View.GONE);
						break;

						
					}
				} else {
					iv.setImageResource(R.drawable.device_wlalarm_on);
				}				
			} else {
				//离线
				if (devType < m_arrayIconOffStatusIds.length) {
					iv.setImageResource(m_arrayIconOffStatusIds[devType]);
				} else {
					iv.setImageResource(R.drawable.device_wlalarm_off);
				}
			}
			
			// This second switch runs for online and offline rows alike and sets which of switch,
			// arrow and grid are shown.
			switch (devType) {
				case 0://插座
				case 7: //三联灯
					List<HashMap<String, String>>listHm = 
							(List<HashMap<String, String>>)hm.get("Sn");
					if (listHm != null && listHm.size() > 0) {
						int deviceCount = listHm.size(); //设备数量
						
						switch (deviceCount) {
						case 1:
							//一号设备 只有一个开关插座
							sBtn.setVisibility(View.VISIBLE);
							// The position is stored in the tag so the listener can read it back
							// when the switch is flipped.
							sBtn.setTag(Integer.valueOf(pos));
							sBtn.SetOnChangedListener(new SlipButton.OnChangedListener() {					
								@Override
								public void OnChanged(View v, boolean CheckState) {
									int pos = (Integer)v.getTag();
									int cmd = CMD_ONCLICK;
									// Checking the switch sends CMD_ONCLICK_OPEN and unchecking
									// sends CMD_ONCLICK_CLOSE, both with the row position.
									if (CheckState) {
										cmd = CMD_ONCLICK_OPEN;
										if (m_adapterCallBackListener != null) {
											m_adapterCallBackListener.onListenerCallBack(cmd, pos, 0, null);
										}
									} else {
										cmd = CMD_ONCLICK_CLOSE;
										if (m_adapterCallBackListener != null) {
											m_adapterCallBackListener.onListenerCallBack(cmd, pos, 0, null);
										}
									}			
								}
							});
							
							break;							
						default:
							// With several Sn entries the single switch is replaced by a grid
							// holding one lamp icon per entry, on when OnOffStatus is 1 and off
							// otherwise.
							if (deviceCount > 1) {
								
								ivNext.setVisibility(View.VISIBLE);
								sBtn.setVisibility(View.INVISIBLE); //隐藏开关按钮
								EmGridView emGridView = new EmGridView(m_context);
								emGridView.setNumColumns(3);
								emGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
								LinearLayout.LayoutParams layoutParams_ = new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT, 
										LinearLayout.LayoutParams.WRAP_CONTENT);
								emGridView.setLayoutParams(layoutParams_);
								emGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);//设置各列的宽度
								emGridView.setGravity(Gravity.CENTER);//居中
								
								int temp = deviceCount;
								int imgIds [] = new int[temp];
								for (int i = 0; i < deviceCount;i++) {
									int onOffStatus = XmlDevice.getS32Value((String)listHm.get(i).get("OnOffStatus"));
									if (1 == onOffStatus) {//ON
										imgIds[i] = R.drawable.device_colorlight_on;
									} else {
										imgIds[i] = R.drawable.device_colorlight_off;
									}
								}
								
								// Labels are empty strings so only the lamp images show.
								String text [] = new String[deviceCount];
								for (int j = 0;j < deviceCount;j++) {
									text[j] = "";
								}
								emGridView.setAdapter(new AdapterIconText(m_context, text, imgIds));
								// The grid is tagged with DevNo rather than the row position, so a
								// tap reports the device plus the lamp index; e.g. with three
								// lamps, tapping the second calls onCtrlDev(devNo, 1, 0,
								// CMD_ONCLICK_THREE_LED).
								emGridView.setTag(Integer.valueOf(XmlDevice.getS32Value((String)hm.get("DevNo"))));
								emGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

									@Override
									public void onItemClick(AdapterView<?> gView, View view,
											int pos,long id) {
										int devNo = (Integer)gView.getTag();
										if (m_callbackCtrlDev != null) {
											m_callbackCtrlDev.onCtrlDev(devNo, pos, 0, CMD_ONCLICK_THREE_LED);
										}
									}
								});
								
								layDevCtrl.setLayoutParams(layoutParams_);
								layDevCtrl.setGravity(Gravity.CENTER);
								layDevCtrl.addView(emGridView);
								
							}
							break;
						}											
					} else {
						// With no Sn entries the switch is shown but gets no listener, and the
						// arrow is hidden.
						sBtn.setVisibility(View.VISIBLE);
						ivNext.setVisibility(View.GONE);
					}
				
				break;
			case 3:
			case 6:
			case 8:
			case 9: //温湿度从机
			case 12:
			case 19:
			case 21:
				// These types show only the arrow; the switch keeps its space but is invisible.
				ivNext.setVisibility(View.VISIBLE);
				sBtn.setVisibility(View.INVISIBLE);
				break;
				
			default:
				//隐藏开关按钮
				layoutSBtn.setVisibility(View.GONE);
				sBtn.setVisibility(View.INVISIBLE);
				ivNext.setVisibility(View.INVISIBLE);

				break;
			}
			
			// The expanded flag decides whether the grid area shows and whether the arrow points
			// down or sideways.
			if (m_listDeviceClassify.get(pos).isShowCtrl()) {
				layDevCtrl.setVisibility(View.VISIBLE);
				ivNext.setImageResource(R.drawable.all_down);
			} else {
				layDevCtrl.setVisibility(View.GONE);
				ivNext.setImageResource(R.drawable.all_next);				
			}
			
			LinearLayout linearLayout = (LinearLayout)gView.findViewById(R.id.layout_smart_device);
			// Every clickable area carries the position as an Integer tag, which both listeners
			// cast back.
			linearLayout.setTag(pos);
			linearLayout.setOnClickListener(listenerAction);
			linearLayout.setOnLongClickListener(m_longClickListerner);
			
			layoutIcon.setTag(pos);
			layoutIcon.setOnClickListener(listenerAction);
			layoutIcon.setOnLongClickListener(m_longClickListerner);
			
			layoutSBtn.setTag(pos);
			layoutSBtn.setOnClickListener(listenerAction);
			layoutSBtn.setOnLongClickListener(m_longClickListerner);
			
			linearLayout.setTag(pos);
			linearLayout.setOnLongClickListener(m_longClickListerner);
		}
		
		return gView;
	}
	
	@Override
	public void notifyDataSetChanged() {
		LogUtil.d("notifyDataSetChanged()");
		super.notifyDataSetChanged();
	}
	
	/**
	 * Reports a long press on any tagged area with its position; returning true consumes the press
	 * so no click follows.
	 */
	View.OnLongClickListener m_longClickListerner = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			
			int pos = (Integer)v.getTag();
			
			if (m_adapterCallBackListener != null) {
				m_adapterCallBackListener.onListenerCallBack(CMD_ONLONGCLICK, pos, 0, null);
			}
			
			return true;
		}
	};
	
	
	/**
	 * Reacts only to the icon and switch areas, so a plain click on the row container does nothing
	 * here.
	 */
	View.OnClickListener listenerAction = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			int id = v.getId();
			int pos = (Integer)v.getTag();

			int devType = XmlDevice.getS32Value((String)
					m_listDeviceClassify.get(pos).getDevMap().get("DevType"));
			
			if (id == R.id.layout_icon || id == R.id.layout_sbutton) {
				//点击图标或者展开的区域
				if ((0 != devType) && (7 != devType)) {
					if (m_adapterCallBackListener != null) {
						m_adapterCallBackListener.onListenerCallBack(CMD_ONCLICK_ICON, pos, 0, null);
					}
				} else {
					// Types 0 and 7 toggle their expanded flag locally and redraw, which shows or
					// hides the lamp grid without calling any callback.
					boolean bClick = m_listDeviceClassify.get(pos).isShowCtrl();
					m_listDeviceClassify.get(pos).setIsShowCtrl(!bClick);
					notifyDataSetChanged();
				}
			}
		}
	};
}
