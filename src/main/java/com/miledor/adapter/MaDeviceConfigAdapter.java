/*
 * Lists wireless devices, one row per entry, showing a name and an ID chosen by the device type: 1
 * zone, 2 remote, 3 switch. The row count is cached in m_size. updateData only swaps the list, so
 * the count follows a new list only after notifyDataSetChanged recomputes it.
 */
package com.miledor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.miledor.struct.StructWirelessDevice;
import com.belmemex.R;

import java.util.ArrayList;
import java.util.List;

public class MaDeviceConfigAdapter extends BaseAdapter {
    List<StructWirelessDevice> m_listPanelZonePara;
    private Context m_Context;
    private LayoutInflater m_inflater;
    /**
     * Cached row count, refreshed only in the constructor and in notifyDataSetChanged.
     */
    private int m_size;
    
    public MaDeviceConfigAdapter(Context context, ArrayList<StructWirelessDevice> listPara) {
        m_Context = context;
        m_inflater = LayoutInflater.from(m_Context);
        // A null list is replaced by an empty one so size() and getView work from the start.
        if(listPara == null) {
            m_listPanelZonePara = new ArrayList<StructWirelessDevice>();
        } else {
            m_listPanelZonePara = listPara;
        }
        m_size = m_listPanelZonePara.size();
    }
    
    public void updateData(List<StructWirelessDevice> listPara) {
        // Until notifyDataSetChanged runs, getCount still reports the old list's size.
        m_listPanelZonePara = listPara;
    }
    
    public int getCount() {
        return m_size;
    }
    
    public void notifyDataSetChanged() {
        m_size=m_listPanelZonePara.size();
        super.notifyDataSetChanged();
    }
    
    /**
     * Returns the position itself, not the device.
     */
    public Object getItem(int i) {
        return i;
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(int i, View view, ViewGroup group) {
        int devType;
        View v;
        
        // A fresh row is inflated on every call and the recycled view argument is ignored. A type
        // other than 1–3 leaves the row's texts as the layout defines them.
        v = m_inflater.inflate(R.layout.item_ma_device, null);
        devType = m_listPanelZonePara.get(i).getDevType();
        // 1: zone, 2: remote, 3: switch
        if(devType == 1) {
            ((TextView)v.findViewById(R.id.tv_name)).setText(m_listPanelZonePara.get(i).getZoneName());
            ((TextView)v.findViewById(R.id.tv_code)).setText(m_listPanelZonePara.get(i).getZoneID());
        } else if(devType == 2) {
            ((TextView)v.findViewById(R.id.tv_name)).setText(m_listPanelZonePara.get(i).getRemoteName());
            ((TextView)v.findViewById(R.id.tv_code)).setText(m_listPanelZonePara.get(i).getRemoteID());
        } else if(devType == 3) {
            ((TextView)v.findViewById(R.id.tv_name)).setText(m_listPanelZonePara.get(i).getSwitchName());
            ((TextView)v.findViewById(R.id.tv_code)).setText(m_listPanelZonePara.get(i).getSwitchID());
        }
        return v;
    }
}
