/*
 * Binds a list of device-classify rows to a ListView, drawing either a group header or a device
 * row with its icon, status text and controls. Each row's position in the list is stored as the
 * tag of its clickable views, and the shared listeners read that tag back to find the row's entry
 * and pass its area index or device number to the CallBackListener or CallbackCtrlDev. Each entry
 * keeps an isShowCtrl flag that decides whether its multi-action control grid is expanded.
 * Clicking a type 0 or 7 row flips that flag, and updateData carries it over to the new list by
 * device number. getView reads all three icon arrays and the header names, which are loaded once
 * in the constructor.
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
import com.tech.custom.CallBackListener;
import com.tech.custom.CallbackCtrlDev;
import com.tech.custom.EmGridView;
import com.tech.struct.StructDevice;
import com.tech.struct.StructDeviceAction;
import com.tech.struct.StructDeviceClassify;

import java.util.ArrayList;
import java.util.List;

public class AdapterSmartDeviceClassify extends BaseAdapter {
	private LayoutInflater m_inflater;
	private Context m_context;
	
	/**
	 * Rows in display order, mixing header rows (isHeadName) and device rows; positions used as
	 * view tags index into this list.
	 */
	private List<StructDeviceClassify> m_listDeviceClassify;	
	
	/**
	 * Icon resource ids indexed by device type; a type past the end of the array uses the last
	 * entry instead.
	 */
	private int [] m_arrayIconSelIds;
	private int [] m_arrayIconOnStatusIds;
	private int [] m_arrayIconOffStatusIds;
	
	
	/**
	 * 所有事件回调
	 */
	private CallBackListener m_callBackListener;
	
	/**
	 * 控制设备回调
	 */
	private CallbackCtrlDev m_callbackCtrlDev = null;
	
	/**
	 * Command codes sent to CallBackListener.onVideoCallBack as its second argument, next to the
	 * row's area index, so the receiver can tell the events apart.
	 */
	public static final int CMD_ONCLICK = 0;
	public static final int CMD_ONLONGCLICK = 1;

	public static final int ONCLICK_OPEN = 2;					// 打开
	public static final int ONCLICK_CLOSE = 3;					// 关闭
	public static final int ONCLICK_UP = 4;						// 上行
	public static final int ONCLICK_DOWN = 5;					// 下行
	public static final int ONCLICK_ICON = 6;					// 点击图标
	public static final int ONCLICK_THREE_LED = 7;				// 点击三色灯
	
	
	/**
	 * Header titles indexed by device type, loaded from the DeviceText string array.
	 */
	private String[] m_arrayDeviceName;
	
	public AdapterSmartDeviceClassify(Context context, List<StructDeviceClassify> listDeviceClassify,
			CallBackListener callBackListener) {
		m_context = context;
		m_inflater = LayoutInflater.from(m_context);
		m_listDeviceClassify = new ArrayList<StructDeviceClassify>();
		m_arrayDeviceName = m_context.getResources().getStringArray(R.array.DeviceText);
		
		// The caller's list is kept as it is, not copied, so the isShowCtrl reset below changes
		// the caller's entries, and a later removeAllData before any updateData empties the
		// caller's list as well.
		m_listDeviceClassify = listDeviceClassify;
		// 设定显示 非表头的控制布局 所有设备初始化都是隐藏的
		if (m_listDeviceClassify != null) {
			for(int i = 0; i < m_listDeviceClassify.size(); ++i) {
				m_listDeviceClassify.get(i).setIsShowCtrl(false);
			}
		}		
		m_callBackListener = callBackListener;
		
		// 初始化 选中的设备小图标Ids
		TypedArray typedArraySelIcon = context.getResources().obtainTypedArray(R.array.DeviceIcon);
		// Each TypedArray is read into a plain int array and then recycled, because a TypedArray
		// cannot be used after recycle().
		m_arrayIconSelIds = new int[typedArraySelIcon.length()];
		for(int i = 0; i < typedArraySelIcon.length(); ++i) {
			m_arrayIconSelIds[i] = typedArraySelIcon.getResourceId(i, 0);
		}
		typedArraySelIcon.recycle();
		
		// 初始化 在线设备未选中的小图标Ids
		TypedArray typedArrayIconOnStatus = context.getResources().obtainTypedArray(R.array.DeviceIcon);
		m_arrayIconOnStatusIds = new int[typedArrayIconOnStatus.length()];
		for(int i = 0; i < typedArrayIconOnStatus.length(); ++i) {
			m_arrayIconOnStatusIds[i] = typedArrayIconOnStatus.getResourceId(i, 0);
		}
		typedArrayIconOnStatus.recycle();
	
		// 初始化 离线设备的小图标Ids
		TypedArray typedArrayIconOffStatus = context.getResources().obtainTypedArray(R.array.DeviceIconOffStatus);
		m_arrayIconOffStatusIds = new int[typedArrayIconOffStatus.length()];
		for(int i = 0; i < typedArrayIconOffStatus.length(); ++i) {
			m_arrayIconOffStatusIds[i] = typedArrayIconOffStatus.getResourceId(i, 0);
		}
		typedArrayIconOffStatus.recycle();
	}
	
	/**
	 * 更新数据
	 * @param list
	 */
	public void updateData(List<StructDeviceClassify> list) {
		// Builds a new list in the order of the incoming one, copying the expanded state from any
		// old entry with the same device number. The inner loop does not stop at the first match,
		// so if several old entries share a number, the last one wins. New devices keep whatever
		// isShowCtrl value they arrived with.
		List<StructDeviceClassify> temp = new ArrayList<StructDeviceClassify>();
		// 判断是否有 当前正在显示控制界面 的布局
		for(int i = 0; i < list.size(); ++i) {
			for(int j = 0; j < m_listDeviceClassify.size(); ++j) {
				if (list.get(i).getDeviceInfo().getDevNo() == m_listDeviceClassify.get(j).getDeviceInfo().getDevNo()) {
					list.get(i).setIsShowCtrl(m_listDeviceClassify.get(j).isShowCtrl());
				}
			}
			temp.add(list.get(i));
		}
		m_listDeviceClassify = temp;
		
		notifyDataSetChanged();
	}
	
	public void setCallbackCtrlDev(CallbackCtrlDev callbackCtrlDev) {
		m_callbackCtrlDev = callbackCtrlDev;
	}
		
	public void removeAllData() {
		if (m_listDeviceClassify != null) {			
			// Clears the held list in place rather than replacing it, so anyone else holding the
			// same list object sees it empty too.
			m_listDeviceClassify.clear();
		}
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return m_listDeviceClassify.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the end return null instead of throwing.
		if (position < m_listDeviceClassify.size()) {
			return  m_listDeviceClassify.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 获取传感器的状态
	 * @param sb
	 * @param structDevice
	 * @param devType
	 */
	private void getSensorStatus(StringBuilder sb, StructDevice structDevice, int devType) {
		// Appends nothing unless the device has at least one action. Otherwise it looks for the
		// first action whose name matches the one chosen for the device type below, and appends
		// text for that action only.
		if (structDevice.getDevStatus() != null
				&& structDevice.getDevStatus().getActionList() != null
				&& structDevice.getDevStatus().getActionList().size() > 0) {
			
			String StatusName = "";
			switch(devType) {
			case 1:
				StatusName = "smokeStatus";
				break;
			case 2:
				StatusName = "watterStatus";
				break;
			case 3:
				StatusName = "gasStatus";
				break;
			case 13:
				StatusName = "coStatus";
				break;
			case 6:
				StatusName = "warmStatus";
				break;
			case 10:
				StatusName = "doorStatus";
				break;
			case 11:
				StatusName = "rayStatus";
				break;
			default:
				break;
			}
			
			// 门磁报警
			if (devType == 10) {
				String strOpen = m_context.getString(R.string.dev_door_open);
				String strClose = m_context.getString(R.string.dev_door_close);
				
				for(int i = 0; i < structDevice.getDevStatus().getActionList().size(); ++i) {	
					StructDeviceAction.DeviceAction da = (StructDeviceAction.DeviceAction) structDevice.getDevStatus().getActionList().get(i);
					if (da.getActionName() != null && da.getActionName().equals(StatusName)) {
						if (da.getIntStatus() == 1) {
							// 拔出
							sb.append(strOpen);
						} else if (da.getIntStatus() == 2) {
							// 插入
							sb.append(strClose);
						}
						return;
					}
				}		
			}else {
				String strNormalStatus = m_context.getString(R.string.dev_status_normal);
				String strAlarmStatus = m_context.getString(R.string.dev_status_alarm);
				
				for(int i = 0; i < structDevice.getDevStatus().getActionList().size(); ++i) {	
					StructDeviceAction.DeviceAction da = (StructDeviceAction.DeviceAction) structDevice.getDevStatus().getActionList().get(i);
					if (da.getActionName() != null && da.getActionName().equals(StatusName)) {
						if (da.getIntStatus() == 0) {
							// 正常
							sb.append(strNormalStatus);
						} else if (da.getIntStatus() == 1) {
							// 报警
							sb.append(strAlarmStatus);
						}
						return;
					}
				}
				
			}
			
		}
	}
	
	View.OnLongClickListener m_longClickListerner = new View.OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			// The tag is the row position set in getView. Returning true consumes the long press
			// so that no click fires after it.
			int pos = (Integer) v.getTag();
			if (m_callBackListener != null) {
				m_callBackListener.onVideoCallBack(m_listDeviceClassify.get(pos).getAreaIndexNum(), CMD_ONLONGCLICK, null);
			}
			return true;
		}
	};
	
	View.OnClickListener m_onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Only the icon and switch layouts have cases here. Clicks from layout_smart_device
			// pass through the switch with no effect.
			int id = v.getId();
			int pos = (Integer) v.getTag();
			StructDevice structDevice = m_listDeviceClassify.get(pos).getDeviceInfo();
			int devType = structDevice.getType();
			
			switch (id) {
			// The icon case has no break and falls through, so the icon and the switch area share
			// the same handling.
			case R.id.layout_icon:
				// 点击小图标
			case R.id.layout_sbutton:
				// 点击多合一的 单色灯->开关
				
				if (devType == 0 
						|| devType == 7) {
					// 设备类型为 多合一设备
					// 设备类型为 三色灯
					boolean isShowCtrl = m_listDeviceClassify.get(pos).isShowCtrl();
					// Toggles the row's expanded state. Because getView rebuilds every row,
					// notifying redraws the control grid shown or hidden.
					m_listDeviceClassify.get(pos).setIsShowCtrl(!isShowCtrl);
					notifyDataSetChanged();
				} else {
					// 其他类型设备点击小图标事件 交给回调处理
					if (m_callBackListener != null) {
						m_callBackListener.onVideoCallBack(m_listDeviceClassify.get(pos).getAreaIndexNum(), ONCLICK_ICON, null);
					}
				}
				
				
				break;
			}
		}
	};
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is ignored. Views added with
		// addView below therefore never pile up on a recycled row.
		View view = null;
		
		if (m_listDeviceClassify.get(position).isHeadName()) {
			// 表头
			view = m_inflater.inflate(R.layout.item_smart_device_head, null);
			TextView tvName = (TextView) view.findViewById(R.id.tv_name);
			
			int devType = m_listDeviceClassify.get(position).getDeviceInfo().getType();
			// 设备按名称分组显示		
			if(devType < m_arrayDeviceName.length) {
				tvName.setText(m_arrayDeviceName[devType]);
			} else {
				// Example: with 20 names and header type 25, the title falls back to index 19.
				tvName.setText(m_arrayDeviceName[m_arrayDeviceName.length - 1]);
			}
			
		} else {
			view = m_inflater.inflate(R.layout.item_smart_device_ex, null);
			TextView tvName = (TextView) view.findViewById(R.id.tv_name);
			ImageView iconImage = (ImageView) view.findViewById(R.id.iv_icon);
			SlipButton sButton = (SlipButton) view.findViewById(R.id.sbtn_ctrl);
			ImageView ivNext = (ImageView) view.findViewById(R.id.iv_next);
			
			LinearLayout layoutIcon = (LinearLayout) view.findViewById(R.id.layout_icon);
			LinearLayout layoutCtrl = (LinearLayout) view.findViewById(R.id.layout_ctrl);
			
			// 设备控制布局
			LinearLayout layoutDeviceCtrl = (LinearLayout) view.findViewById(R.id.layout_dev_ctrl);
			// 开关布局-》单个设备显示使用
			LinearLayout layoutSButton = (LinearLayout) view.findViewById(R.id.layout_sbutton);
			
			LinearLayout.LayoutParams tempParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			
			// 这个设备的设备结构体内容
			StructDevice structDevice = m_listDeviceClassify.get(position).getDeviceInfo();
			// 当前设备类型
			int devType = structDevice.getType();			
	
			tvName.setText(structDevice.getName());
			
			// 初始化图标/设备状态
			if (m_listDeviceClassify.get(position).getDeviceInfo().getIsOnline() == 1) {
				// 在线			
				
				if (devType < m_arrayIconOnStatusIds.length) {
					// 小于配置文件
					iconImage.setImageResource(m_arrayIconOnStatusIds[devType]);
					// 根据设备的类型判断当前设备的状态
					StringBuilder statusStr = new StringBuilder();
					
					// Only online devices with a known type get status text or a switch state.
					// Offline rows show just the offline icon.
					switch(devType) {
					case 1:
						/* 烟感设备 */
					case 2:
						/* 水感设备 */
					case 3:
						/* 燃气设备 */
					case 13:
						/* 合并设备危险项 */
					case 10:
						/* 门磁设备 */
					case 11:
						/* 红外对射设备 */
					case 6:
						/* 居家养老空气感应设备 */
						// 获取传感器状态
						getSensorStatus(statusStr, structDevice, devType);
						// 判断添加状态
						TextView tvSensor = new TextView(m_context);
						tvSensor.setText(statusStr.toString());
						tvSensor.setPadding(0, 0, 16, 0);
						tvSensor.setTextSize(16f);
						tvSensor.setTextColor(Color.parseColor("#999999"));
						// The status text is added as an extra child on the right of the control
						// area, and the switch area is hidden for sensors.
						layoutCtrl.addView(tvSensor);					
						layoutCtrl.setGravity(Gravity.RIGHT);
						
						layoutSButton.setVisibility(View.GONE);
						
						break;
					case 9:
						/**
						 * 温湿度设备
						 */
						// 获取当前温度
						String strTemperature = "";
						if (structDevice.getDevStatus() != null
								&& structDevice.getDevStatus().getActionList() != null
								&& structDevice.getDevStatus().getActionList().size() > 0) {
							for(int i = 0; i < structDevice.getDevStatus().getActionList().size(); ++i) {	
								StructDeviceAction.DeviceAction da = (StructDeviceAction.DeviceAction) structDevice.getDevStatus().getActionList().get(i);
								if (da.getActionName() != null && da.getActionName().equals("curTemptrue")) {
									int temp = da.getIntStatus();
									// The raw value is in hundredths with the sign kept apart. For
									// example, 2350 gives "23.50" and -505 gives "-5.05", and the
									// zero padding turns 7 into "0.07". If no curTemptrue action
									// exists, the text stays empty.
									strTemperature = (temp < 0 ? "-" : "") + String.valueOf(Math.abs(temp) / 100) + "." + (Math.abs(temp) % 100 < 10 ? "0" : "") + String.valueOf(Math.abs(temp) % 100);
									break;
								}
							}
						}	
						String strTemperatureFormat = String.format(m_context.getString(R.string.dev_status_current_temp), strTemperature);
						// 判断添加状态
						TextView tvTemperature = new TextView(m_context);
						tvTemperature.setText(strTemperatureFormat);
						tvTemperature.setPadding(0, 0, 16, 0);
						tvTemperature.setTextSize(16f);
						tvTemperature.setTextColor(Color.parseColor("#999999"));
						layoutCtrl.addView(tvTemperature);					
						layoutCtrl.setGravity(Gravity.RIGHT);
					
						layoutSButton.setVisibility(View.GONE);
						
						break;
					case 0:
						/**
						 * 合并设备
						 */
					case 7:
						// The switch state is set only for single-action devices: status 1 is on,
						// and every other value shows off.
						if (structDevice.getDevStatus() != null
								&& structDevice.getDevStatus().getActionList() != null
								&& structDevice.getDevStatus().getActionList().size() == 1) {
							StructDeviceAction.DeviceAction da = (StructDeviceAction.DeviceAction) structDevice.getDevStatus().getActionList().get(0);
							if (da != null) {
								int devStatus = da.getIntStatus();
								if (devStatus == 1) {
									sButton.setCheck(true);
								} else if (devStatus == 2) {	
									sButton.setCheck(false);
								} else {
									sButton.setCheck(false);
								}	
								
								// This break leaves the whole switch; the one below covers the
								// cases where no single action was found.
								break;
							}
						}
						
						break;
						
					default:
						break;
					}
					
				}  else {
					iconImage.setImageResource(m_arrayIconOnStatusIds[m_arrayIconOnStatusIds.length - 1]);
				}
			} else {
				// 离线				
				if (devType < m_arrayIconOffStatusIds.length) {
					// 小于配置文件					
					iconImage.setImageResource(m_arrayIconOffStatusIds[devType]);
					
				}  else {
					iconImage.setImageResource(m_arrayIconOffStatusIds[m_arrayIconOffStatusIds.length - 1]);
				}
			}
			
			/**
			 * 根据设备 配置 不同类型控制布局
			 */

			// 获取当前需要显示 多合一 三色灯
			
			switch (devType) {
			case 0:
				/* 合并设备  多路开关 */
			case 7:
				/* 三色灯 */
			{
				if (structDevice.getDevStatus() != null
						&& structDevice.getDevStatus().getActionList() != null) {
					// 获取动作个数/多路个数 
					int actionSize = structDevice.getDevStatus().getActionList().size();
					// One action gives an on/off switch whose changes send ONCLICK_OPEN or
					// ONCLICK_CLOSE. More than one action gives a three-column grid of light icons
					// instead. With zero actions, neither branch runs.
					if (actionSize == 1) {
						// 单路开关->一个开关开关的按钮
						
						sButton.setVisibility(View.VISIBLE);
						
						sButton.setTag(position);
						sButton.SetOnChangedListener(new SlipButton.OnChangedListener() {
							@Override
							public void OnChanged(View v, boolean checkState) {
								// The position comes from the switch's tag, set just above, so it
								// refers to the list as it stood when this row was drawn.
								int pos = (Integer) v.getTag();
								if (checkState) {
									// 打开
									if (m_callBackListener != null) {
										m_callBackListener.onVideoCallBack(m_listDeviceClassify.get(pos).getAreaIndexNum(), ONCLICK_OPEN, "OPEN");
									}
								} else {
									// 关闭
									if (m_callBackListener != null) {
										m_callBackListener.onVideoCallBack(m_listDeviceClassify.get(pos).getAreaIndexNum(), ONCLICK_CLOSE, "CLOSE");
									}
								}
							}
						});
						
					} else if (actionSize > 1) {
						ivNext.setVisibility(View.VISIBLE);
						sButton.setVisibility(View.INVISIBLE);
						
						/* 设定 网格布局 */
						EmGridView gridView = new EmGridView(m_context);
						gridView.setNumColumns(3);
						gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
						/* 全部填充 */
						LinearLayout.LayoutParams gridParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						gridView.setLayoutParams(gridParams);
						gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
						gridView.setGravity(Gravity.CENTER);
						
						// 动态添加多合一图标Id
						int iconIds[] = new int[actionSize];
						for(int i = 0; i < actionSize; ++i) {					
							// Each grid cell shows the on icon when its action's status is 1 and
							// the off icon otherwise.
							if (((StructDeviceAction.DeviceAction) structDevice.getDevStatus().getActionList().get(i)).getIntStatus() == 1) {
								// 打开
								iconIds[i] = R.drawable.device_colorlight_on;
							} else {
								iconIds[i] = R.drawable.device_colorlight_off;
							}
						}
						

						// Cells have no labels; the text array only gives AdapterIconText one
						// empty string per icon.
						String[] itemText = new String[actionSize];
						for(int i = 0; i < actionSize; ++i) {
							itemText[i] = "";
						}
						
						AdapterIconText adapterIconText = new AdapterIconText(m_context, itemText, iconIds);
						gridView.setAdapter(adapterIconText);
						
						gridView.setTag(position);
						gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@SuppressWarnings("deprecation")
							@Override
							public void onItemClick(AdapterView<?> gridView, View v,
									int itemPosition, long itemId) {
								int pos = (Integer)gridView.getTag();
								// 当前界面显示列表
								if (m_callbackCtrlDev != null) {
									// The bounds check guards against a position taken from an
									// older list after updateData or removeAllData shrank it. The
									// clicked cell index is passed as the second argument of
									// onCtrlDev.
									if (pos >= 0 && pos < m_listDeviceClassify.size()) {
										// n合一设备  多色灯  三色灯
										m_callbackCtrlDev.onCtrlDev(m_listDeviceClassify.get(pos).getDeviceInfo().getDevNo(), itemPosition, 0, 7);
									}
								}
							}
						});
												
						layoutDeviceCtrl.setLayoutParams(gridParams);
						layoutDeviceCtrl.setGravity(Gravity.CENTER);
						layoutDeviceCtrl.addView(gridView);					
					}
				} else {
					// With no status data, the switch stays visible but no change listener is
					// attached, and the arrow is hidden.
					sButton.setVisibility(View.VISIBLE);
					ivNext.setVisibility(View.GONE);
				}
			}
				break;
			case 3:
			case 6:
			case 8:
			case 9:
			case 12:
			case 19:
			case 21:
				ivNext.setVisibility(View.VISIBLE);
				sButton.setVisibility(View.INVISIBLE);
				break;
				
			default:
				layoutSButton.setVisibility(View.GONE);
				sButton.setVisibility(View.INVISIBLE);
				ivNext.setVisibility(View.INVISIBLE);
				break;
			}
			
			// 根据当前项的show 显示或隐藏 多合一布局
			if (m_listDeviceClassify.get(position).isShowCtrl()) {
				// 显示//可见  
				layoutDeviceCtrl.setVisibility(View.VISIBLE);
				// The arrow image follows the expanded state: it points down while the grid is
				// shown and points next while it is hidden.
				ivNext.setImageResource(R.drawable.all_down);
			} else {
				layoutDeviceCtrl.setVisibility(View.GONE);
				ivNext.setImageResource(R.drawable.all_next);
			}
			
			LinearLayout layoutSmartDevice = (LinearLayout) view.findViewById(R.id.layout_smart_device);
			layoutSmartDevice.setTag(position);
			layoutSmartDevice.setOnClickListener(m_onClickListener);
			layoutSmartDevice.setOnLongClickListener(m_longClickListerner);
			layoutIcon.setTag(position);
			layoutIcon.setOnClickListener(m_onClickListener);
			layoutIcon.setOnLongClickListener(m_longClickListerner);
			
			// Tapping the switch area routes through m_onClickListener just like tapping the icon.
			layoutSButton.setTag(position);
			layoutSButton.setOnClickListener(m_onClickListener);
			layoutSButton.setOnLongClickListener(m_longClickListerner);
			
			layoutSmartDevice.setTag(position);
			layoutSmartDevice.setOnLongClickListener(m_longClickListerner);
		}
		
		return view;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
}
