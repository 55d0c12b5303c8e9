/*
 * Builds the rows of a grouped smart-device list, where each StructDeviceClassify entry is either
 * a header row or a device row. getView picks one of four row forms: a header labelled by device
 * type, an edit-mode row with a selection mark, an action row whose open, close and stop buttons
 * feed listenerAction, or a plain name-and-icon row. listenerAction reads the device number stored
 * in each button's tag and passes it, with an action code, to the CallBackListener. The edit flag
 * and the selected position are shared state read by getView, so callers change them and then
 * refresh the list.
 */
package com.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.belmemex.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDevice;
import com.tech.struct.StructDeviceClassify;

import java.util.ArrayList;
import java.util.List;

public class AdapterSmartDeviceList extends BaseAdapter {

	/**
	 * The caller's list is kept by reference, so changes to it appear on the next refresh; header
	 * rows still carry a StructDevice whose type picks their label.
	 */
	private List<StructDeviceClassify> m_listDeviceClassify;
	/**
	 * Header labels indexed by device type; getView falls back to entry 0 when the type is past
	 * the end.
	 */
	private String[] m_arrayDeviceName;
	private Context           m_context;
    private LayoutInflater    m_inflater;
	private int[]             m_arrayIconSelIds;
	/**
	 * Icon resource ids indexed by device type; an entry is 0 when that array item is not a
	 * resource.
	 */
	private int[]             m_arrayIconOnStatusIds;
	private CallBackListener  m_callBackListener;
	private boolean           m_bIsEditTrigger = false;
	/**
	 * Row position marked as selected in edit mode; -1 marks no row.
	 */
	private int               m_s32SelectPos = -1;
	
	public static final int CMD_ONCLICK = 0;
	public static final int CMD_ONLONGCLICK = 1;
	/**
	 * These codes and the matching text label are the second and third arguments that
	 * listenerAction passes to onVideoCallBack.
	 */
	public static final int ONCLICK_OPEN = 2;
	public static final int ONCLICK_CLOSE = 3;
	public static final int ONCLICK_UP = 4;
	public static final int ONCLICK_DOWN = 5;
	public static final int ONCLICK_ICON = 6;
	public static final int ONCLICK_STOP = 7;
	
	
	/**
	 * One listener serves every action button; it depends on getView having set each button's tag
	 * to an Integer device number, or the cast fails.
	 */
	OnClickListener listenerAction = new OnClickListener() {

		@Override
		public void onClick(View v) {
			
			int devNo = (Integer) v.getTag();
			
			switch (v.getId()) {
			case R.id.btn_open:
				
				if(m_callBackListener != null)
					m_callBackListener.onVideoCallBack(devNo, ONCLICK_OPEN, "OPEN");
				break;				
			case R.id.btn_close:
								
				if(m_callBackListener != null)
					m_callBackListener.onVideoCallBack(devNo, ONCLICK_CLOSE, "CLOSE");
				break;
			case R.id.btn_stop:
				
				if(m_callBackListener != null)
					m_callBackListener.onVideoCallBack(devNo, ONCLICK_STOP, "STOP");
				break;	
			default: break;
			}
		}		
	};
	
	/**
	 * Reads the labels and icon ids once from resources, so later changes to those arrays need a
	 * new adapter.
	 */
	public AdapterSmartDeviceList(Context context, List<StructDeviceClassify> listDevBuffer, CallBackListener callBackListener) {
		
		m_context = context;
		m_inflater = LayoutInflater.from(m_context);
		m_listDeviceClassify = new ArrayList<StructDeviceClassify>();
		m_arrayDeviceName = m_context.getResources().getStringArray(R.array.DeviceText);
		m_callBackListener = callBackListener;	
		m_listDeviceClassify = listDevBuffer;
		
		TypedArray sel   = context.getResources().obtainTypedArray(R.array.DeviceIcon);
		m_arrayIconSelIds = new int[sel.length()];
		
		for (int i = 0; i < sel.length(); ++i) {
			m_arrayIconSelIds[i] = sel.getResourceId(i, 0);
		}
		// The TypedArray is recycled only after every id has been copied into plain ints.
		sel.recycle();
		
		sel   = context.getResources().obtainTypedArray(R.array.DeviceIcon);		
		m_arrayIconOnStatusIds = new int[sel.length()];
		
		for (int i = 0; i < sel.length(); ++i) {
			m_arrayIconOnStatusIds[i] = sel.getResourceId(i, 0);
		}
		sel.recycle();	
	}

	/**
	 * Scans rows in order, skipping headers and rows without device info, and returns the first
	 * row index whose device number matches; the index counts header rows too, and the result is
	 * -1 for a null or empty list or no match.
	 */
	public int getListPosition(int DevNo)
	{
		int position = -1;
		
		if(m_listDeviceClassify == null || m_listDeviceClassify.size() <= 0)
			return position;
		
		for(int i = 0 ; i < m_listDeviceClassify.size() ; i++)
		{
			if(m_listDeviceClassify.get(i).isHeadName() != true)
			{
				StructDevice temp = m_listDeviceClassify.get(i).getDeviceInfo();
				if( temp != null )
				{
					if(temp.getDevNo() == DevNo)
				    {
					    position = i;
					    break;
				    }
				}	
			}			
		}		
		
		return position;
	}
	
	/**
	 * The new position is only drawn by edit-mode rows, so in other modes this just redraws the
	 * list.
	 */
	public void setSelectedDataChange(int position)
	{
		m_s32SelectPos = position;
		super.notifyDataSetChanged();
	}
	
	/**
	 * Returns null for header rows, rows without device info and positions at or past the end; pos
	 * must not be negative.
	 */
	public StructDevice getDev(int pos)
	{
		StructDevice Device = null;
		
		if(m_listDeviceClassify != null && m_listDeviceClassify.size() > 0 && pos < m_listDeviceClassify.size())
		{
		    if(m_listDeviceClassify.get(pos).isHeadName() == false
		            && m_listDeviceClassify.get(pos).getDeviceInfo() != null)
		        Device = m_listDeviceClassify.get(pos).getDeviceInfo();
		}
	    
	    return Device;
	}
	/**
	 * No redraw is requested here, so the mode shows only after the list next calls getView.
	 */
	public void setIsEditTriggerMode(boolean is) 
	{
		m_bIsEditTrigger = is;
	}
	
	@Override
	public int getCount() {
		return m_listDeviceClassify.size();
	}

	@Override
	public Object getItem(int pos) {
		return pos;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}
	
	/**
	 * Every header row must have device info, since its label comes from getType.
	 */
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		
		// Each call inflates a fresh row so that a recycled view of a different row layout is
		// never reused.
		convertView = null;
		LayoutParams ld = null;
		
		if(m_listDeviceClassify.get(pos).isHeadName())
		{			
			convertView = m_inflater.inflate(R.layout.item_smart_device_head, null);
			
			TextView tvDeviceType = (TextView) convertView.findViewById(R.id.tv_name);
			int DevType = m_listDeviceClassify.get(pos).getDeviceInfo().getType();
			
			if(DevType < m_arrayDeviceName.length)
			    tvDeviceType.setText(m_arrayDeviceName[DevType]);
			else
				tvDeviceType.setText(m_arrayDeviceName[0]);
			return convertView;
		}
		
		int DevType = m_listDeviceClassify.get(pos).getDeviceInfo().getType();
		
		if(m_bIsEditTrigger)
		{
			convertView = m_inflater.inflate(R.layout.item_smart_device_with_action, null);
			TextView tvName = (TextView)convertView.findViewById(R.id.tv_name);			
			ImageView    ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);	
			ImageView ivSelect = (ImageView) convertView.findViewById(R.id.iv_select);	
			tvName.setText(m_listDeviceClassify.get(pos).getDeviceInfo().getName()); 
			// With, say, 5 icon ids and type 9, edit mode shows the last icon (entry 4), while the
			// action and plain branches show entry 0.
			if(DevType < m_arrayIconOnStatusIds.length)
				ivIcon.setImageResource(m_arrayIconOnStatusIds[DevType]);		
			else
				ivIcon.setImageResource(m_arrayIconOnStatusIds[m_arrayIconOnStatusIds.length - 1]);
			
			// Only the row whose position equals the stored selection shows the mark; GONE removes
			// it from the layout.
			if(m_s32SelectPos == pos)
				ivSelect.setVisibility(View.VISIBLE);
			else
				ivSelect.setVisibility(View.GONE);
			
			return convertView;
		}
		
		
		if( DevType == 8 || DevType == 0 || DevType == 7 ) //捲簾 電燈 滑柵
		{
			convertView = m_inflater.inflate(R.layout.item_smart_device_with_action, null);
			TextView tvName = (TextView)convertView.findViewById(R.id.tv_name);			
			ImageView    ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);	
			LinearLayout ctrl =(LinearLayout)convertView.findViewById(R.id.layout_ctrl);
			tvName.setText(m_listDeviceClassify.get(pos).getDeviceInfo().getName()); 
			if(DevType < m_arrayIconOnStatusIds.length)
			    ivIcon.setImageResource(m_arrayIconOnStatusIds[DevType]);		
			else
				ivIcon.setImageResource(m_arrayIconOnStatusIds[0]);
			
			// Makes the inflated control group fill the row's control area so that its right
			// gravity places the buttons at the right edge.
			ld = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			
			
			switch (DevType)
			{   
			//0:普通開關 燈
			  case 0:
			  case 7:
				{
				  LinearLayout a= (LinearLayout)m_inflater.inflate(R.layout.dev_action_open, null);
				  // Types 0 and 7 share the open layout but hide its stop button, leaving just
				  // open and close.
				  a.findViewById(R.id.btn_stop).setVisibility(View.GONE);
				  a.setGravity(Gravity.RIGHT);
				  a.setLayoutParams(ld);
				  ctrl.addView(a);
			      Button open  = (Button)a.findViewById(R.id.btn_open);
				  Button close = (Button)a.findViewById(R.id.btn_close);
				  
				  // The device number, not the row position, goes in the tag, so a click still
				  // reaches the right device after rows shift.
				  open.setTag(m_listDeviceClassify.get(pos).getDeviceInfo().getDevNo());
				  close.setTag(m_listDeviceClassify.get(pos).getDeviceInfo().getDevNo());
				  open.setOnClickListener(listenerAction);			
				  close.setOnClickListener(listenerAction);
				  break;				
				}
				
			//8 捲簾
			  case 8:
				{
				  LinearLayout a= (LinearLayout)m_inflater.inflate(R.layout.dev_action_curtain, null);
				  a.setGravity(Gravity.RIGHT);
				  a.setLayoutParams(ld);
				  ctrl.addView(a);				
				  Button open  = (Button)a.findViewById(R.id.btn_open);
				  Button close = (Button)a.findViewById(R.id.btn_close);
				  Button stop  = (Button)a.findViewById(R.id.btn_stop); 
	
				  open.setTag(m_listDeviceClassify.get(pos).getDeviceInfo().getDevNo());
				  close.setTag(m_listDeviceClassify.get(pos).getDeviceInfo().getDevNo());
				  stop.setTag(m_listDeviceClassify.get(pos).getDeviceInfo().getDevNo());
				  open.setOnClickListener(listenerAction);			
				  close.setOnClickListener(listenerAction);
				  stop.setOnClickListener(listenerAction);
				  break;
				}
			}
		}
		else
		{
			// Any device type other than 0, 7 or 8 gets this row with no buttons.
			convertView = m_inflater.inflate(R.layout.item_smart_device_list, null);			
			TextView tvName = (TextView)convertView.findViewById(R.id.tv_name);			
			ImageView    ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);			
			tvName.setText(m_listDeviceClassify.get(pos).getDeviceInfo().getName());
			
			if(DevType < m_arrayIconOnStatusIds.length)
			    ivIcon.setImageResource(m_arrayIconOnStatusIds[DevType]);		
			else
			    ivIcon.setImageResource(m_arrayIconOnStatusIds[0]);		
			
		}
		
	    return convertView;
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}
