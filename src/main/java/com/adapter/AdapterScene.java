/*
 * Shows scenes as rows, each with a type icon, a name and a mark on the one selected row. Icon
 * resource ids and default names are read once from resource arrays in the constructor. Each row
 * then indexes those arrays by the scene's type number. setSelectedDataChange moves the mark and
 * redraws the list, and clearData empties the caller's list.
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
import com.tech.struct.StructScene;

import java.util.List;

public class AdapterScene extends BaseAdapter {
	/** CONTEXT */
	private Context m_context;
	/** LAYOUT INFLATER */
	private LayoutInflater m_layoutInflater;
	/** LIST */
	private List<StructScene> m_listScene;
	/** ARRAY ICON IDS */
	private int[] m_arrayIconIds;
	/** ARRAY NAMES */
	private String []m_arrayName;
	/** SELECTED POSITION */
	private int m_s32SelectPos = -1;
	
	public AdapterScene(Context c, List<StructScene> ls) {
		m_context = c;
		m_listScene = ls;
		m_layoutInflater = LayoutInflater.from(m_context);
		
		// The ids are copied into a plain array so the TypedArray can be recycled right away.
		TypedArray array = c.getResources().obtainTypedArray(R.array.SceneIcon);
		m_arrayIconIds = new int[array.length()];
		for (int i = 0; i < array.length(); i++) {
			m_arrayIconIds[i] = array.getResourceId(i, 0);
		}
		array.recycle();
		m_arrayName = c.getResources().getStringArray(R.array.SceneTypeName);
	}
	
	/** 
	 * CLEAR DATA 
	 */
	public void clearData() {
		if(this.m_listScene != null) {
			m_listScene.clear();
		}
		notifyDataSetChanged();
	}
	
	
	/** 
	 * SET SELECTED DATA CHANGE
	 */
	public void setSelectedDataChange(int s32SelectPos) {
		// Passing -1, which is also the initial value, matches no row, so no mark is shown.
		this.m_s32SelectPos = s32SelectPos;
		super.notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return m_listScene.size();
	}

	@Override
	public Object getItem(int position) {
		if(m_listScene != null) {
			return m_listScene.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = (View)m_layoutInflater.inflate(R.layout.item_smart_device_with_action, null);
		TextView tvName = (TextView)convertView.findViewById(R.id.tv_name);
		ImageView ivIcon = (ImageView)convertView.findViewById(R.id.iv_icon);
		ImageView ivSelected = (ImageView)convertView.findViewById(R.id.iv_select);
		if(this.m_s32SelectPos == position) {
			ivSelected.setVisibility(View.VISIBLE);
		} else {
			ivSelected.setVisibility(View.GONE);
		}
		
		StructScene structScene = m_listScene.get(position);
		int s32IconId = structScene.getScenceType();
		// Type numbers at or past the end of the icon array fall back to the last icon. For
		// example, with 5 icons, type 7 uses index 4.
		if (s32IconId < m_arrayIconIds.length) {
			ivIcon.setImageResource(m_arrayIconIds[s32IconId]);
		} else {
			ivIcon.setImageResource(m_arrayIconIds[m_arrayIconIds.length - 1]);
		}
		
		String cName = structScene.getScenceName();
		// A stored scene name is used when present. Only a null name falls back to the default
		// name for the type, with the same last-entry fallback.
		if (null == cName) {
			if (s32IconId < m_arrayName.length) {
				cName = m_arrayName[s32IconId];
			} else {
				cName = m_arrayName[m_arrayName.length - 1];
			}
		}
		tvName.setText(cName);

		return convertView;
	}

}
