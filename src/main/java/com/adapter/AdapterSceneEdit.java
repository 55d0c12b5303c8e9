/*
 * Lists the device actions of a scene being edited, each row showing the device's name and icon,
 * the action's icon and a delay in seconds. Device details come from the SmartDeviceManage
 * singleton by device number, not from the action list. Tapping the delay text reports the row
 * position through the CallBackListener with CMD_ONCLICK_DELAY. The row count is cached and
 * refreshed in notifyDataSetChanged.
 */
package com.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.database.SmartHomeDefined;
import com.seldeto.manage.SmartDeviceManage;
import com.belmemex.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructDevAction;
import com.tech.struct.StructDevice;

import java.util.List;

public class AdapterSceneEdit extends BaseAdapter{
	/** COMMAND */
	public static final int CMD_ONCLICK_DELAY = 0;
	/**
	 * These command codes are passed as the second callback argument, so a listener can tell which
	 * event it received.
	 */
	public static final int CMD_ONLONGCLICK   = 1;
	/** CONTEXT */
	private Context m_context;
	/** LAYOUT INFLATER */
	private LayoutInflater m_inflater;
	/** ICONS ON STATUS */
	private int[] m_arrayIconOnStatusIds;
    /** DEVICE LIST */
	private List<StructDevAction> m_listDevAction;
	/** SIZE */
	private int m_s32Size = 0;
    /** CALL BACK LISTENER */
	private CallBackListener m_callBackListener;
	
	/**
	 * A null list gives zero rows. The device icon ids are copied from the DeviceIcon resource
	 * array before the TypedArray is recycled.
	 */
	public AdapterSceneEdit(Context c, List<StructDevAction> listDevAction, 
			CallBackListener callBackListener) {
		m_context = c;
		m_inflater = LayoutInflater.from(m_context);
		m_callBackListener = callBackListener;
		m_listDevAction = listDevAction;
		if(m_listDevAction == null) {
			m_s32Size = 0;
		} else {
			m_s32Size = m_listDevAction.size();
		}
		
		TypedArray array = c.getResources().obtainTypedArray(R.array.DeviceIcon);
		m_arrayIconOnStatusIds = new int[array.length()];
		for (int i = 0; i < array.length(); i++) {
			m_arrayIconOnStatusIds[i] = array.getResourceId(i, 0);
		}
		array.recycle();
	}
	
    /** 
     * GET COUNT 
     */
	@Override
	public int getCount() {
		return m_s32Size;
	}

	/** 
	 * GET ITEM 
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    StructDevice structDevice = 
	            SmartDeviceManage.getSingleton().getDeviceByNo(
	                    m_listDevAction.get(position).getDevNo());
	    // When no device matches the number, an empty row layout is still returned, so the list
	    // keeps one view per position.
	    if(structDevice != null) {
	        int s32DeviceType = structDevice.getType();
	        
	        StructDevAction structDevAction = m_listDevAction.get(position);
	        
	        convertView =  m_inflater.inflate(R.layout.item_scene_edit, null);
	        
	        TextView tvName = (TextView)convertView.findViewById(R.id.tv_name);
	        TextView tvDelay= (TextView)convertView.findViewById(R.id.tv_delay);
	        ImageView ivDeviceIcon = (ImageView)convertView.findViewById(R.id.iv_icon);
	        ImageView ivActionIcon = (ImageView)convertView.findViewById(R.id.iv_action);
	        
	        tvName.setText(structDevice.getName());
	        tvDelay.setText(structDevAction.getDelayTime() + "s");
	        
	        // The position is stored on the view's tag so the click handler can report which row
	        // was tapped.
	        tvDelay.setTag(position);
	        tvDelay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int s32Pos = (Integer)v.getTag();
                    if(m_callBackListener != null) {
                        m_callBackListener.onVideoCallBack(s32Pos, 
                                CMD_ONCLICK_DELAY, null);
                    }
                }
            });
	        
	        // Device types at or past the end of the icon array fall back to the first icon, index
	        // 0.
	        if (s32DeviceType < m_arrayIconOnStatusIds.length) {
	            ivDeviceIcon.setImageResource(m_arrayIconOnStatusIds[s32DeviceType]);
	        } else {
	            ivDeviceIcon.setImageResource(m_arrayIconOnStatusIds[0]);
	        }
	        
	        int s32ActionIconId = R.drawable.act_default;        
	        // If the action icon lookup throws, the act_default icon is kept.
	        try {
	            s32ActionIconId = 
	                    SmartHomeDefined.SCENE_ACTION_ICON.get(structDevAction.getActionFun());                
	        } catch(Exception e) {}
	        ivActionIcon.setImageResource(s32ActionIconId);
	    } else {
	        convertView =  m_inflater.inflate(R.layout.item_scene_edit, null);
	    }
		
		return convertView;
	}
	
    /** 
     * UPDATE DATA
     */
    public void updateData() {
    }

    /** 
     * NOTIFY DATA SETTING
     */
    @Override
    public void notifyDataSetChanged() {
        // The cached count is recomputed before the base class tells observers, and a null list
        // gives 0.
        if(this.m_listDevAction == null) {
            m_s32Size = 0;
        } else {
            m_s32Size = m_listDevAction.size();
        }
        super.notifyDataSetChanged();
    }
	 
}
