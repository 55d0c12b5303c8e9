/*
 * Lists zones, each row showing the zone name and its WlId, and reports taps on a row's text area
 * through an optional listener set after construction. Each row carries its position as a tag so
 * the shared click code can tell which zone was tapped. A button is shown only for zones whose
 * status string is "1".
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmemex.R;
import com.tech.struct.StructZone;

import java.util.List;

public class AdapterZone extends BaseAdapter {

	/**
	 * Kept by reference; a null list gives an empty adapter but getView needs it non-null.
	 */
	List<StructZone> m_listZone;
	private Context      m_context;
	private LayoutInflater m_inflater;
	private callBackListener m_callBackListener;
	/**
	 * Receives a function code, optional data and the row position; this adapter only sends code 1
	 * with null data.
	 */
	public interface callBackListener{
		void onCallBack(int Func, String data, int position);
	}
	
	public AdapterZone(Context context, List<StructZone> listZone) {

		m_context = context;
		m_inflater = LayoutInflater.from(m_context);
		m_listZone = listZone;
	}

	@Override
	public int getCount() {
		if(m_listZone != null)
		    return m_listZone.size();
		return 0;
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

		// A new row is inflated on every call, so no state carries over from recycled views.
		convertView = m_inflater.inflate(R.layout.item_show, null);

		TextView tvOption = (TextView) convertView.findViewById(R.id.tv_option);
		TextView tvData   = (TextView) convertView.findViewById(R.id.tv_data);
		tvOption.setText(m_listZone.get(pos).getName());
		tvData.setText(m_listZone.get(pos).getWlId());
		LinearLayout text = (LinearLayout)convertView.findViewById(R.id.layout_text);
		// The position in the tag is what the click handler reports, since one handler is created
		// for each row.
		text.setTag(pos);
		text.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				int position = (Integer) v.getTag();
				// Taps before a listener is set are dropped.
				if(m_callBackListener !=null)
					m_callBackListener.onCallBack(1, null, position);
			}
		});
		Button show = (Button)convertView.findViewById(R.id.btn_show);
		// A null status hides the button like any value other than "1"; INVISIBLE keeps its space
		// so rows line up.
		if(m_listZone.get(pos).getZoneStatus() != null && m_listZone.get(pos).getZoneStatus().equals("1") )
		    show.setVisibility(View.VISIBLE) ;		
		else
			show.setVisibility(View.INVISIBLE);
		return convertView;
	}
	
	public void setCallBackListener(callBackListener callBackListener)
	{
		m_callBackListener = callBackListener;
	}
}
