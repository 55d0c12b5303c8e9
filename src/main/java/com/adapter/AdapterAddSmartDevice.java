/*
 * Lists discovered smart devices from a List of StructSmartDevice. Each row shows name, IP, MAC, a
 * type icon, and either an add button or an "added" label. getCount returns a size cached at
 * construction; after changing the list, the caller must call notifyDataSetChanged, which re-reads
 * the size. Each row's child views are found once through a ViewCache kept in the row's tag.
 * Clicking add reports the row position to the callback.
 */
package com.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmemex.R;
import com.tech.custom.CallBackListener;
import com.tech.struct.StructSmartDevice;

import java.util.List;

public class AdapterAddSmartDevice extends BaseAdapter{

	private int m_s32DisplayType;
	private Context m_Context;
	private LayoutInflater m_inflater;
	private List<StructSmartDevice> m_listStructXmlParam;
	private CallBackListener m_callBackListener;
	/**
	 * List size returned by getCount. It is 0 for a null list and is refreshed only in
	 * notifyDataSetChanged.
	 */
	private int m_size;
	private boolean m_bIsAddedMode = false;
	private boolean m_bIsDisplayName = false;
	private int[] m_iconIds;

	public AdapterAddSmartDevice(Context c,
			List<StructSmartDevice> listStructXmlParam,
			CallBackListener callBackListener, int s32AddDeviceIcon) {
		m_Context = c;

		m_inflater = LayoutInflater.from(m_Context);
		
		m_listStructXmlParam = listStructXmlParam;
		if (m_listStructXmlParam == null) {
			m_size = 0;
		} else {
			m_size = m_listStructXmlParam.size();
		}
		m_callBackListener = callBackListener;
		
		// Copies each resource id out of the typed array before recycle releases it; an entry that
		// is not a resource becomes 0. getView indexes this array by device type.
		TypedArray iconId = c.getResources().obtainTypedArray(s32AddDeviceIcon);
		m_iconIds = new int[iconId.length()];
		for(int i = 0; i < iconId.length(); i++){
		    m_iconIds[i] = iconId.getResourceId(i, 0);
		}
		iconId.recycle();
		m_bIsAddedMode = false;
	}
	
	/**
	 * Once called, the MAC field shows the device's default name instead. Nothing switches it back
	 * for this adapter.
	 */
	public void setIsDisplayName(){
		m_bIsDisplayName = true;
	}
	
	/**
	 * In added mode every row shows the added label and no add button, whatever each device's own
	 * added flag says.
	 */
	public void setIsAddedMode(){
		m_bIsAddedMode = true;
	}

	@Override
	public int getCount() {
		return m_size;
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
	public void notifyDataSetChanged() {
		// Re-reads the size from the list reference held since construction. That reference must
		// be non-null here and must be the same instance the caller changed.
		m_size = m_listStructXmlParam.size();
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewCache cache = null;
		// On a new row, a ViewCache is created and stored as its tag. On a recycled row, the cache
		// is taken back from the tag, so each child view is looked up at most once per row view.
		if (convertView == null) {
			convertView = m_inflater.inflate(
					R.layout.item_ma_add_smart_device, null);
			cache = new ViewCache(convertView);
			convertView.setTag(cache);
		} else {
			cache = (ViewCache) convertView.getTag();
		}
		
		TextView nameView = cache.getNameView();
		TextView ipView = cache.getIpView();
		TextView macView = cache.getMacView();
		TextView addedTextView = cache.getAddedTextView();
		Button addButtonView = cache.getAddButtonView();
		ImageView iconImageView = cache.getIconImageView();
		
		nameView.setText(m_listStructXmlParam.get(position).getDefName());
		ipView.setText(m_listStructXmlParam.get(position).getIp());
		macView.setText(m_listStructXmlParam.get(position).getMacAddr());
		// Overwrites the MAC text set just above, so in display-name mode the default name appears
		// in both fields.
		if(m_bIsDisplayName){
			macView.setText(m_listStructXmlParam.get(position).getDefName());
		}
		// Types at or beyond the icon array length fall back to the first icon. For example, with
		// five icons, type 7 shows m_iconIds[0] and type 3 shows m_iconIds[3].
		if ( m_listStructXmlParam.get(position).getDevType() < m_iconIds.length )
		{
			iconImageView.setImageResource(m_iconIds[m_listStructXmlParam.get(position).getDevType()]);
		}
		else
		{
			iconImageView.setImageResource(m_iconIds[0]);
		}
		
		if ( !m_listStructXmlParam.get(position).isAdded() && !m_bIsAddedMode)
		{
			addedTextView.setVisibility(View.GONE);
			addButtonView.setVisibility(View.VISIBLE);
			// Stores the position as the button's tag because a recycled button may be rebound to
			// another row. The click handler reads the current tag instead of capturing the
			// position.
			addButtonView.setTag(position);
			addButtonView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int int_position = (Integer) v.getTag();
					if ( null != m_callBackListener )
					{
						// The callback gets the row position as its first argument, 1 as its
						// second, and no string.
						m_callBackListener.onVideoCallBack(int_position, 1, null);
					}
				}
			});
		}
		else
		{			
			// Each branch sets both visibilities, so a recycled row never keeps the button or
			// label state of the row it showed before.
			addButtonView.setVisibility(View.GONE);
			addedTextView.setVisibility(View.VISIBLE);
		}

		return convertView;
	}
	
	/**
	 * Holds lazily found references to one row's child views. Each getter calls findViewById on
	 * first use and returns the same view afterwards.
	 */
	public class ViewCache{
		private View viewBase;
		private TextView tvName, tvIp, tvMac, tvAdded;
		private Button btnAdd;
		private ImageView ivIcon;
		
		public ViewCache(View base){
			viewBase = base;
		}
		
		public TextView getNameView(){
			if( tvName == null ){
				tvName = (TextView) viewBase.findViewById(R.id.tv_defname);
			}
			return tvName;
		}
		
		public TextView getIpView(){
			if( tvIp == null ){
				tvIp = (TextView) viewBase.findViewById(R.id.tv_ip);
			}
			return tvIp;
		}
		
		public TextView getMacView(){
			if( tvMac == null ){
				tvMac = (TextView) viewBase.findViewById(R.id.tv_mac);
			}
			return tvMac;
		}
		
		public TextView getAddedTextView(){
			if( tvAdded == null ){
				tvAdded = (TextView) viewBase.findViewById(R.id.tv_added);
			}
			return tvAdded;
		}
		
		public Button getAddButtonView(){
			if( btnAdd == null ){
				btnAdd = (Button) viewBase.findViewById(R.id.btn_add);
			}
			return btnAdd;
		}
		
		public ImageView getIconImageView(){
			if( ivIcon == null ){
				ivIcon = (ImageView) viewBase.findViewById(R.id.iv_icon);
			}
			return ivIcon;
		}
		
	}

}
