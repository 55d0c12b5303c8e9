/*
 * Supplies a fixed three-entry menu, where each entry's text comes from a string resource chosen
 * by position. Rows reuse recycled views through a ViewHolder stored in the view tag, and
 * setDisplayText uses that same tag to change a row's text in place without rebuilding the list.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belmemex.R;

public class AdapterZoneManage extends BaseAdapter {

	private Context m_context;
	private LayoutInflater m_inflater;

	public AdapterZoneManage(Context context) {
		m_context = context;
		m_inflater = LayoutInflater.from(m_context);
	}

	@Override
	public int getCount() {
		// Always three rows, matching the three cases in getView.
		return 3;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		TextView tvName;
	}

	/**
	 * getChildAt counts only visible children, so position matches the row only while the first
	 * row is on screen; getView later restores the resource text.
	 */
	public void setDisplayText(AdapterView<?> adapterView, int position, String text) {
		if (position < 3 && adapterView.getChildAt(position) != null) {
			// The tag holds the ViewHolder because getView set it when the row was inflated.
			ViewHolder vh = (ViewHolder) adapterView.getChildAt(position).getTag();
			vh.tvName.setText(text);
		}
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {

		ViewHolder vh;
		// A new view gets a holder stored in its tag; a recycled view's holder is reused, so each
		// row looks up its TextView only once.
		if (convertView == null) {
			convertView = m_inflater.inflate(R.layout.item_simple_text, parent, false);
			vh = new ViewHolder();
			vh.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		String menu = null;
		switch (pos) {
		case 0:
			menu = m_context.getString(R.string.device_config_modify);
			break;
		case 1:
			menu = m_context.getString(R.string.device_config_bypass_enable);
			break;
		case 2:
			menu = m_context.getString(R.string.all_del);
			break;
		}
		vh.tvName.setText(menu);

		return convertView;
	}
}
