/*
 * Shows left-menu rows, each with an icon and a label taken from parallel arrays, plus an optional
 * selection mark. The arrays come from resource ids or from caller-supplied arrays. getView
 * recycles row views through a ViewHolder stored in the view tag, and shows iv_selected only where
 * the selection array is true at that position. getCount uses the label array, so every label
 * position needs an icon id.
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

public class AdapterLeftMenu extends BaseAdapter
{
	
	private LayoutInflater m_inflater;
	
	private Context m_context;
	
	private String[] m_arrayAreaText;
	private int[] m_arrayIconIds;
	/**
	 * Optional per-position selection flags. Null, or a position past its end, leaves the mark
	 * hidden.
	 */
	private boolean[] m_arrayIsSelected = null;
	
	public AdapterLeftMenu(Context context, int textArrayId, int iconArrayId)
	{
		m_context = context;
		m_inflater = LayoutInflater.from(m_context);
		m_arrayAreaText = m_context.getResources().getStringArray(textArrayId);
		// Each typed-array entry becomes its resource id, or 0 if the entry is not a resource. The
		// TypedArray is recycled once read.
		TypedArray iconArray = m_context.getResources().obtainTypedArray(iconArrayId);
		m_arrayIconIds = new int[iconArray.length()];
		for(int i=0; i < iconArray.length(); i++)
		{
			m_arrayIconIds[i] = iconArray.getResourceId(i, 0);
		}
		iconArray.recycle();
	}

	public AdapterLeftMenu(Context context, String[] arrayAreaText, int[] arrayIconIds)
	{
		m_context = context;
		m_inflater = LayoutInflater.from(m_context);
		m_arrayAreaText = arrayAreaText;
		if(arrayIconIds != null)
		{
			m_arrayIconIds = new int[arrayIconIds.length];
		}
		// Copies the icon ids when they are given. A null argument leaves m_arrayIconIds null, and
		// the label array is shared by reference.
		m_arrayIconIds = arrayIconIds != null ? arrayIconIds.clone() : null;
	}

	public void setIsSelectedArray(boolean[] arrayIsSelected)
	{
		// Not copied, so later edits to the caller's array appear once the visible rows redraw.
		m_arrayIsSelected = arrayIsSelected;
	}

	@Override
	public int getCount() 
	{
		return m_arrayAreaText.length;
	}

	@Override
	public Object getItem(int position) 
	{
		return position;
	}
	
	public String getItemText(int position)
	{
		// Positions past the end get the fixed text "Device name" instead of an exception.
		String itemText = "Device name";
		if(position < m_arrayAreaText.length)
		{
			itemText = m_arrayAreaText[position];
		}
		
		return itemText;
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder;
		
		if(convertView == null)
		{
			// A row is inflated only when none is recycled, with layout params from the parent but
			// not attached to it.
			convertView = m_inflater.inflate(R.layout.item_leftmenu, parent, false);
			holder = new ViewHolder();
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.item_icon);
			holder.tvLabel = (TextView) convertView.findViewById(R.id.item_name);
			holder.ivSelected = (ImageView) convertView.findViewById(R.id.iv_selected);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		holder.ivIcon.setImageResource(m_arrayIconIds[position]);
		holder.tvLabel.setText(m_arrayAreaText[position]);
		
		// Visibility is set in every branch, because a recycled row would otherwise keep the mark
		// from another position.
		if(m_arrayIsSelected != null && position < m_arrayIsSelected.length)
		{
			if(m_arrayIsSelected[position])
			{
				holder.ivSelected.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.ivSelected.setVisibility(View.GONE);
			}
		}
		else // 无效
		{
			holder.ivSelected.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	private class ViewHolder
	{
		ImageView ivIcon;
		TextView tvLabel;
		ImageView ivSelected;
	}

}
