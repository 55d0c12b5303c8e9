/*
 * Shows emergency contacts from a List of StructContact; each row has "name(tel)" text, a call
 * area and an edit area. Clicks on either area report the row position to the
 * ContactAdapterCallBack set with setCallBackListener: type 0 for the call area, 1 for edit. The
 * adapter reads the list it was given directly, so getCount and getItem always reflect the list's
 * current contents.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmemex.R;
import com.tech.struct.StructContact;

import java.util.List;

/**
 * 紧急求救联系人Adapter
 * 
 */
public class AdapterContact extends BaseAdapter {

	private Context m_context;
	private LayoutInflater m_inflater;
	private List<StructContact> m_listContact;
	private ContactAdapterCallBack m_contactAdapterCallBack;

	public AdapterContact(Context context, List<StructContact> listLists) {
		m_context = context;
		m_inflater = LayoutInflater.from(m_context);
		m_listContact = listLists;
	}

	@Override
	public int getCount() {

		return m_listContact.size();
	}

	@Override
	public Object getItem(int position) {

		return m_listContact.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a fresh row on every call and ignores convertView, so no earlier row's
		// visibility or text carries over.
		View view = m_inflater.inflate(R.layout.item_emergency_call,
				(ViewGroup) null);
		TextView contactView = (TextView) view.findViewById(R.id.tv_contact);
		LinearLayout editLayout = (LinearLayout) view
				.findViewById(R.id.layout_edit);
		LinearLayout telLayout = (LinearLayout) view
				.findViewById(R.id.layout_tel);

		// Text is set unless both tel and name are null or empty. For example, name "Ann" with tel
		// "" shows "Ann()". A contact with neither field keeps the layout's default text.
		if (!((m_listContact.get(position).getTel() == null || m_listContact
				.get(position).getTel().equals("")) && (m_listContact.get(
				position).getName() == null || m_listContact.get(position)
				.getName().equals("")))) {
			contactView.setText(m_listContact.get(position).getName() + "("
					+ m_listContact.get(position).getTel() + ")");
		}
		// Type 1 contacts get an invisible edit area that still takes up its space in the row.
		if (m_listContact.get(position).getType() == 1) {
			editLayout.setVisibility(View.INVISIBLE);
		}
		// The row position is stored as the tag on both areas so their click handlers can report
		// which contact was tapped.
		telLayout.setTag(position);
		telLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int int_position = (Integer) v.getTag();
				if (m_contactAdapterCallBack != null) {
					m_contactAdapterCallBack.onCallBack(0, null, int_position);
				}
			}
		});
		editLayout.setTag(position);
		editLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int int_position = (Integer) v.getTag();
				if (m_contactAdapterCallBack != null) {
					m_contactAdapterCallBack.onCallBack(1, null, int_position);
				}
			}
		});

		return view;
	}

	public void setCallBackListener(ContactAdapterCallBack callBack) {
		m_contactAdapterCallBack = callBack;
	}
  
	/**
	 * type says which area was clicked. szData is always null from this adapter, and nLayerId
	 * carries the row position.
	 */
	public interface ContactAdapterCallBack {
		public void onCallBack(int type, String szData, int nLayerId);
	}

}
