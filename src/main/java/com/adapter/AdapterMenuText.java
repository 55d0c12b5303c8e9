/*
 * Shows a list of plain text menu rows from a string array, inflating a new row for each position.
 * setSearchOnly cuts the row count to 1, so only the first string stays visible while the array
 * itself stays unchanged.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belmemex.R;

public class AdapterMenuText extends BaseAdapter
{

	private Context m_Context;
	private LayoutInflater m_inflater;
	private String[] m_arrayString;
	
	/**
	 * The count comes from the array length at construction. getView indexes the array by position
	 * within that count.
	 */
	private int m_s32Size = 0;

	public AdapterMenuText(Context mContext, String[] arrayString)
	{
		m_Context = mContext;
		m_inflater = LayoutInflater.from(m_Context);
		m_arrayString = arrayString;
		m_s32Size = m_arrayString.length;
	}

	@Override
	public int getCount()
	{
		return m_s32Size;
	}
	
	public void setSearchOnly()
	{
		// From here on only position 0 is shown, and the observers are told to redraw.
		m_s32Size = 1;
		notifyDataSetChanged();
	}

	@Override
	public Object getItem(int position)
	{
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View viewMenu;

		// A fresh row is inflated on every call and convertView is not reused.
		viewMenu = m_inflater.inflate(R.layout.item_menu_text, null);
		TextView tvName = (TextView) viewMenu.findViewById(R.id.tv_name);

		tvName.setText(m_arrayString[position]);

		return viewMenu;
	}

}
