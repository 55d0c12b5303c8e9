/*
 * Supplies a fixed two-row menu. Each row shows an icon from accountIcon and the label at the same
 * index of the AccountMenu string array. Four icons are mapped, but getCount limits the list to
 * positions 0 and 1, so only the first two icons and labels appear.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmemex.R;

import java.util.HashMap;
import java.util.Map;

public class AdapterAccountMenu extends BaseAdapter{
	
	private String [] m_arrayAreaMenu;
	private Context m_Context;
	private LayoutInflater m_inflater;
	public Map<Integer, Integer> accountIcon;
	
	public AdapterAccountMenu(Context context){
		m_Context = context;
		m_inflater = LayoutInflater.from(m_Context);
		m_arrayAreaMenu = m_Context.getResources().getStringArray(R.array.AccountMenu);
		
		initIcon();
	}
	
	/**
	 * Keys are list positions, used directly by getView to pick the background drawable for each
	 * row.
	 */
	private void initIcon(){
		
		accountIcon = new HashMap<Integer, Integer>();
		
		accountIcon.put(0, R.drawable.account_local);
		accountIcon.put(1, R.drawable.account_platform);
		accountIcon.put(2, R.drawable.account_p2p);
		accountIcon.put(3, R.drawable.account_multi);
	}
	
	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused: every call inflates a fresh item layout and looks up its icon
		// and name views.
		View view = m_inflater.inflate(R.layout.item_common_h, null);
		ImageView iconView = (ImageView) view.findViewById(R.id.iv_icon);
		TextView nameView = (TextView) view.findViewById(R.id.tv_name);

		iconView.setBackgroundResource(accountIcon.get(position));
		nameView.setText(m_arrayAreaMenu[position]);

		return view;
	}

}
