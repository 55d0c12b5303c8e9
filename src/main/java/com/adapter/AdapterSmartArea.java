/*
 * Shows a list of areas as rows with an icon and a name, one of which is marked as the current
 * area. Each area's type picks its icon from two parallel resource arrays, one for the current
 * area and one for the others. The row count is cached and refreshed only by this class's
 * notifyDataSetChanged. setPos moves the current area and redraws the list, and getCurrentAreaNo
 * reads that position back as an area number.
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

import com.belmemex.R;
import com.tech.struct.StructArea;

import java.util.List;

public class AdapterSmartArea extends BaseAdapter {
	private Context m_context; 	
	/**
	 * Cached row count, set in the constructor and by notifyDataSetChanged, so changes to the list
	 * show in getCount only after one of those runs.
	 */
	private int m_s32Size;

	private LayoutInflater m_inflater;
	private int m_arrayIconSel[];
	private int m_arrayIcon[];
	/**
	 * Index in m_listArea of the current area; it starts at 0, so the first row is marked until
	 * setPos is called.
	 */
	private int m_s32AreaPos = 0;
	private List<StructArea> m_listArea;
	
	public AdapterSmartArea(Context context, List<StructArea> listArea) {
		m_context = context;	
		m_inflater = LayoutInflater.from(m_context);
        
		// Resource ids are read into plain int arrays so the TypedArray can be recycled at once;
		// an entry with no resource reads as 0.
		TypedArray ar = m_context.getResources().obtainTypedArray(R.array.AreaIconSel);
		m_arrayIconSel = new int[ar.length()];
		for (int i = 0; i < ar.length(); i++) {
			m_arrayIconSel[i] = ar.getResourceId(i, 0);
		}
		ar.recycle();
		
		ar = m_context.getResources().obtainTypedArray(R.array.AreaIcon);
		m_arrayIcon = new int[ar.length()];
		for (int i = 0; i < ar.length(); i++) {
			m_arrayIcon[i] = ar.getResourceId(i, 0);
		}
		ar.recycle();	
		
		m_listArea = listArea;	
		
		if (null != m_listArea) {
			m_s32Size = m_listArea.size(); 
		} else {
			m_s32Size = 0; 
		}  
	}

	/**
	 * Linear search that skips null entries and returns the index of the first area whose number
	 * matches, or -1 when the list is null, empty or has no match.
	 */
	public int getAreaListPos(int areaNum) {
		if (null != m_listArea  && m_listArea.size() > 0) {
			for (int i = 0; i < m_listArea.size(); i++) {
				if (m_listArea.get(i) != null) {
					if (m_listArea.get(i).getAreaNo() == areaNum) {
						return i;
					}
				}
			}
		} else {
			return -1;
		}
		return -1;
	}
	
	public void setPos(int pos) {
		m_s32AreaPos = pos;
		// Calls the base method directly, so the cached count is not refreshed here.
		super.notifyDataSetChanged();
	}
	
	public int getCurrentAreaNo() {
		if (null != m_listArea && m_listArea.size() != 0 && m_s32AreaPos < m_listArea.size()) {
			return m_listArea.get(m_s32AreaPos).getAreaNo();
		} else {
			return -1;
		}
	}
	
	@Override
	public int getCount() {
		return m_s32Size;
	}

	@Override
	public Object getItem(int position) {
		if (position < m_listArea.size()) {
			return m_listArea.get(position);
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = m_inflater.inflate(R.layout.item_area, parent, false);
			holder = new ViewHolder();
			holder.ivIcon = (ImageView)convertView.findViewById(R.id.item_icon);
			holder.tvLabel = (TextView)convertView.findViewById(R.id.item_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		if( null != m_listArea && position < m_listArea.size() )
		{
			int type;
			int icon_num;	
			type = m_listArea.get(position).getType();
			// Types are 1-based, so type 1 picks icon index 0; a type outside 1..array length sets
			// no icon.
			icon_num = type - 1 ; 			
			if( icon_num >=0 && icon_num < m_arrayIconSel.length )
			{
				if( position == m_s32AreaPos )
				{
					holder.ivIcon.setImageResource(m_arrayIconSel[icon_num]);
				}
				else 
				{
					holder.ivIcon.setImageResource(m_arrayIcon[icon_num]);
				}	
			}			
		}		
		
		if( (null != m_listArea) && ( position < m_listArea.size()) )
		{			
			holder.tvLabel.setText(m_listArea.get(position).getName());
		}		
		return convertView;
	}
	
	@Override
	public void notifyDataSetChanged() {
		// Re-reads the list size before redrawing so getCount matches the list after items are
		// added or removed.
		m_s32Size = m_listArea.size();
		super.notifyDataSetChanged();
	}
	
	private class ViewHolder {
        TextView tvLabel;
        ImageView ivIcon;
    }
}
