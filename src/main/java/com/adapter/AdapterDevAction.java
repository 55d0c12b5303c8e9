/*
 * Builds list rows for a list of device actions, looking up each action's device and area in the
 * SmartDeviceManage singleton. Devices of type 0, 7 or 8 get a row with a delay button and an
 * area-prefixed name, and types 0 and 7 also get open/close buttons. Other types get a plain
 * device row, and actions whose device is not found get an empty row with the default icon. A
 * click on the delay button and a long press on any row both report the row position through the
 * CallBackListener, using CMD_ONCLICK_DELAY or CMD_ONLONGCLICK. The row count is cached, and only
 * the constructor and notifyDataSetChanged recompute it.
 */
package com.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldeto.manage.SmartDeviceManage;
import com.belmemex.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructArea;
import com.tech.struct.StructDevAction;
import com.tech.struct.StructDevice;

import java.util.List;

/**
 * 灯光、开关等设备列表显示
 */
public class AdapterDevAction extends BaseAdapter {
	
	private Context m_Context;
	private LayoutInflater m_inflater;
	private CallBackListener m_callBackListener;
	
	private List<StructDevAction> m_listDevAction;
	/**
	 * Cached list size returned by getCount, and 0 for a null list. It goes stale when the list
	 * changes until notifyDataSetChanged recounts it.
	 */
	private int m_s32Size; //数据多少条
	
	private int[] m_arrayIconSelIds;
	/**
	 * Drawable ids indexed by device type. getView falls back to index 0 for types past the end of
	 * the array.
	 */
	private int[] m_arrayIconOnStatusIds;
	
	/**
	 * Command codes passed as the second argument of onVideoCallBack, so one listener can tell a
	 * delay-button click from a row long press.
	 */
	public static final int CMD_ONCLICK_DELAY = 0;
	public static final int CMD_ONLONGCLICK = 1;
	
	public AdapterDevAction(Context mContext, List<StructDevAction> listDevAction, 
			CallBackListener callBackListener)
	{
		m_Context = mContext;
		m_inflater = LayoutInflater.from(m_Context);
		m_callBackListener = callBackListener;
		m_listDevAction = listDevAction;
		if(m_listDevAction == null)
		{
			m_s32Size = 0;
		}
		else
		{
			m_s32Size = m_listDevAction.size();
		}
		
		// Reads each entry of R.array.DeviceIcon as a resource id, with 0 for an entry that is not
		// a resource. The TypedArray is recycled afterwards and must not be read after that.
		TypedArray iconArray = (TypedArray) m_Context.getResources().obtainTypedArray(R.array.DeviceIcon);
		m_arrayIconSelIds = new int[iconArray.length()];
		for(int i=0; i < iconArray.length(); i++)
		{
			m_arrayIconSelIds[i] = iconArray.getResourceId(i, 0);
		}
		iconArray.recycle();
		
		iconArray = (TypedArray) m_Context.getResources().obtainTypedArray(R.array.DeviceIcon);
		m_arrayIconOnStatusIds = new int[iconArray.length()];
		for(int i=0; i < iconArray.length(); i++)
		{
			m_arrayIconOnStatusIds[i] = iconArray.getResourceId(i, 0);
		}
		iconArray.recycle();
	}

	@Override
	public int getCount() 
	{
		return m_s32Size;
	}
	
	@Override
	public Object getItem(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		View viewDevice = null;
		
		int type;
		String name;
		StructDevAction structDeviceAction;
		TextView tvName;
		ImageView ivIcon;
		StructArea structArea;
		// The device is looked up on every row from the action's device number. A null result
		// takes the invalid-data branch at the end.
		StructDevice structDevice = SmartDeviceManage.getSingleton().getDeviceByNo(m_listDevAction.get(position).getDevNo());
		if(structDevice != null) // 数据有效
		{
			type = structDevice.getType();
			structDeviceAction = m_listDevAction.get(position);
			// Only types 0 and 7 gain the open/close buttons in the switch below; type 8 keeps
			// just the delay button.
			if(type == 8 || type == 0 || type == 7) // 显示带延时按钮的动作列表
			{
				// A new row is inflated on every call and convertView is ignored, so nothing from
				// an earlier row carries over.
				viewDevice = m_inflater.inflate(R.layout.item_smart_device_action, null);
				tvName = (TextView) viewDevice.findViewById(R.id.tv_name);
				ivIcon = (ImageView) viewDevice.findViewById(R.id.iv_icon);
				LinearLayout layoutCtrl = (LinearLayout) viewDevice.findViewById(R.id.layout_ctrl);
				View lineUp = (View) viewDevice.findViewById(R.id.line_up);
				final Button btnDelay = (Button) viewDevice.findViewById(R.id.btn_delay);
				btnDelay.setText(structDeviceAction.getDelayTime() + "s");
				btnDelay.setTag(position); //保存位置信息
				btnDelay.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View btnView)
					{
						// The position is read back from the button's tag at click time, and the
						// listener receives that index.
						int position = (Integer)btnView.getTag();
						if(m_callBackListener != null)
						{
							m_callBackListener.onVideoCallBack(position, CMD_ONCLICK_DELAY, null);
						}
					}
				});
				// Hides the upper divider on the first row only.
				if(position == 0)
				{
					lineUp.setVisibility(View.INVISIBLE);
				}
				
				structArea = SmartDeviceManage.getSingleton().getAreaByNo(structDevice.getAreaNo());
				// The name is the area name, a space, then the device name. With no area found it
				// starts with the space, e.g. " Lamp".
				name = "";
				if(structArea != null)
				{
					name = structArea.getName();
				}
				name += " " + structDevice.getName();
				tvName.setText(name);
				
				// An out-of-range type falls back to icon 0. For example, with a 5-entry icon
				// array, type 7 shows icon 0.
				if(type < m_arrayIconOnStatusIds.length)
				{
					ivIcon.setImageResource(m_arrayIconOnStatusIds[type]);
				}
				else
				{
					ivIcon.setImageResource(m_arrayIconOnStatusIds[0]);
				}
				
				// Full-size params make the inflated button block fill layoutCtrl, and RIGHT
				// gravity pushes its buttons to the right edge.
				LinearLayout.LayoutParams lp_p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
				switch(type)
				{
				case 0:
				case 7:
					LinearLayout layoutLightOnOff = (LinearLayout) m_inflater.inflate(R.layout.dev_action_open, null);
					layoutLightOnOff.findViewById(R.id.btn_stop).setVisibility(View.GONE);
					layoutLightOnOff.setGravity(Gravity.RIGHT);
					layoutLightOnOff.setLayoutParams(lp_p);
					layoutCtrl.addView(layoutLightOnOff);
					
					Button btnOn = (Button) layoutLightOnOff.findViewById(R.id.btn_open);
					Button btnOff = (Button) layoutLightOnOff.findViewById(R.id.btn_close);
					// Action command 1 leaves only the open button and 2 leaves only the close
					// button. Any other value shows both.
					if(structDeviceAction.getActCmd() == 1)
					{
						btnOff.setVisibility(View.GONE);
					}
					else if(structDeviceAction.getActCmd() == 2)
					{
						btnOn.setVisibility(View.GONE);
					}
					break;
					
				default:
					break;
				}
			}
			else // 显示一般设备列表
			{
				viewDevice = m_inflater.inflate(R.layout.item_smart_device_list, null);
				tvName = (TextView) viewDevice.findViewById(R.id.tv_name);
				ivIcon = (ImageView) viewDevice.findViewById(R.id.iv_icon);
				tvName.setText(structDevice.getName());
				if(type < m_arrayIconOnStatusIds.length)
				{
					ivIcon.setImageResource(m_arrayIconOnStatusIds[type]);
				}
				else
				{
					ivIcon.setImageResource(m_arrayIconOnStatusIds[0]);
				}
			}
		}
		else // 数据无效
		{
			// Device not found: a plain row with only the default icon set, and the name is left
			// as the layout has it.
			viewDevice = m_inflater.inflate(R.layout.item_smart_device_list, null);
			ivIcon = (ImageView) viewDevice.findViewById(R.id.iv_icon);
			ivIcon.setImageResource(m_arrayIconOnStatusIds[0]);
		}
		
		// Every row is tagged with its position for the long-click callback. Returning true
		// consumes the long press, so no ordinary click follows it.
		viewDevice.setTag(position);
		viewDevice.setOnLongClickListener(new View.OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View v) 
			{
				int position = (Integer)v.getTag();
				if(m_callBackListener != null)
				{
					m_callBackListener.onVideoCallBack(position, CMD_ONLONGCLICK, null);
				}
				return true;
			}
		});
		return viewDevice;
	}
	
	@Override
	public void notifyDataSetChanged()
	{
		// Recounts before the base class notifies observers, so the list view sees the new size.
		if(m_listDevAction == null)
		{
			m_s32Size = 0;
		}
		else
		{
			m_s32Size = m_listDevAction.size();
		}
		
		super.notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}
	
	public void updateData()
	{
	}

}
