/*
 * Lists the actions of a scene, each row showing a name and an icon looked up by the action's name
 * in SmartHomeDefined tables. The row count is cached in m_s32Size. It changes only in the
 * constructor, clearData and notifyDataSetChanged.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.database.SmartHomeDefined;
import com.belmemex.R;
import com.tech.struct.StructDeviceAction;

import java.util.List;

public class AdapterSceneAction extends BaseAdapter {
    /** CONTEXT */
    private Context m_context;
    /** LAYOUT INFLATER */
    private LayoutInflater m_inflater;
    /** DEVICE ACTION */
    private List<StructDeviceAction.DeviceAction> m_listDeviceAction;
    /** SIZE */
    private int m_s32Size = 0;
    
    
    public AdapterSceneAction(Context c, List<StructDeviceAction.DeviceAction> listDeviceAction) {
        m_context = c;
        m_inflater = LayoutInflater.from(m_context);
        m_listDeviceAction = listDeviceAction;
        // A null list gives an empty adapter, but notifyDataSetChanged, getItem and getView still
        // read the list and need it to be set.
        if(m_listDeviceAction != null) {
            m_s32Size = listDeviceAction.size();
        } else {
            m_s32Size = 0;
        }
    }
    
    /** 
     * CLEAR DATA 
     */
    public void clearData() {
        if(m_listDeviceAction != null) {
            m_listDeviceAction.clear();
        }
        // clearData zeroes the count but does not notify observers. The caller must call
        // notifyDataSetChanged for the view to redraw.
        m_s32Size = 0;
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
        // A position past the end of the list returns null instead of throwing.
        if(position < m_listDeviceAction.size()) {
            return m_listDeviceAction.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        convertView = m_inflater.inflate(R.layout.item_area, null);
        TextView tvActionName = (TextView)convertView.findViewById(R.id.item_name);
        ImageView ivActionIcon = (ImageView)convertView.findViewById(R.id.item_icon);
        // The alarm_wrong text is kept if the name lookup throws for any reason, since the
        // exception is swallowed.
        int s32ActionId = R.string.alarm_wrong;
        try {
            s32ActionId = SmartHomeDefined.SCENE_ACTION_NAME.get(
                    m_listDeviceAction.get(position).getActionName());
        } catch(Exception e){}
        tvActionName.setText(s32ActionId);
        
        // In the same way, act_default stays as the icon if the icon lookup throws.
        int s32ActionIconId = R.drawable.act_default;
        try {
            s32ActionIconId = SmartHomeDefined.SCENE_ACTION_ICON.get(
                    m_listDeviceAction.get(position).getActionName());
        } catch(Exception e){}
        ivActionIcon.setImageResource(s32ActionIconId);
        return convertView;
    }

    /** 
     * NOTIFY DATA SETTING
     */
    @Override
    public void notifyDataSetChanged() {
        m_s32Size = m_listDeviceAction.size();
        super.notifyDataSetChanged();
    }
}
