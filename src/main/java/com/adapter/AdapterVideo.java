package com.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmemex.R;

@SuppressLint("ViewHolder")
public class AdapterVideo extends BaseAdapter {
	
	private    LayoutInflater    m_Inflater;
	private    Context           m_context ;
	/**
	 * Channel count; also the row count.
	 */
	private    int               m_s32Ch = 0;
	/**
	 * Selected row position, starting at row 0.
	 */
	private    int               m_s32Select = 0 ;
	
	public AdapterVideo(Context context , int s32Ch) {
		m_context  = context	;
		m_Inflater = LayoutInflater.from(m_context);
		m_s32Ch = s32Ch;
	}
	
	public void setSelect(int s32Sel)
	{
		// Does not redraw; the caller refreshes the list to show it.
		m_s32Select = s32Sel;
	}
	
	@Override
	public int getCount() {
		return m_s32Ch;
	}

	@Override
	public Object getItem(int pos) {
		return pos;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		
			convertView   = m_Inflater.inflate(R.layout.item_video, null);
			TextView name = (TextView) convertView.findViewById(R.id.item_name);	
			// Labels are 1-based: row 0 shows "CH 1".
			name.setText("CH " + (pos+1));
			ImageView icon  = (ImageView) convertView.findViewById(R.id.item_icon);
			// Rows other than the selected one use the selector resource instead of the fixed
			// selected image.
			if(pos == m_s32Select)
				icon.setBackgroundResource(R.drawable.video_page_sel) ;
			else
			    icon.setBackgroundResource(R.xml.video_page_selector);
		
		return convertView;
	}
	

}
