/*
 * Lists devices that can be added from StructAddDevice records, whose fields arrive as a string
 * map (Name, DevType, WlType, WlId) decoded with XmlDevice helpers. Each row shows a type icon and
 * a type name from two resource arrays, the wireless id when the wireless type is 0, and either an
 * add button or an added label. getCount returns a size cached at construction and refreshed by
 * notifyDataSetChanged. Rows reuse a ViewCache kept in the view tag. An add click goes to
 * AdapterCallBackListener with CMD_ADD and the row position.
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
import com.tech.struct.StructAddDevice;
import com.tech.util.LogUtil;
import com.tech.xml.XmlDevice;

import java.util.HashMap;
import java.util.List;

public class AdapterAddSmartDeviceEx extends BaseAdapter{

	private final String TAG = "SmartMonitor_" + getClass().getSimpleName();
	private int m_s32DisplayType;
	private AdapterCallBackListener m_adapterCallBackListener;
	private Context m_context;
	private LayoutInflater m_inflater;
	private List<StructAddDevice> m_listStructXmlParam;
	/**
	 * Row count returned by getCount. It is 0 for a null list and is re-read from the list only in
	 * notifyDataSetChanged.
	 */
	private int m_s32Size;
	private boolean m_bIsAddedMode = false;
	private boolean m_bIsDisplayName = false;
	private int[] m_iconIds;
	/**
	 * Type names indexed by device type, read alongside m_iconIds in getView.
	 */
	private String[] m_arrayDeviceName;
	/**
	 * Used both as the command and as the third argument of the add-click callback.
	 */
	public static final int CMD_ADD = 1;

	public AdapterAddSmartDeviceEx(Context context,
			List<StructAddDevice> listStructXmlParam,
			AdapterCallBackListener adapterCallBackListener, int s32AddDeviceIcon, int s32DeviceName) {
		m_context = context;

		m_inflater = LayoutInflater.from(m_context);
		
		m_listStructXmlParam = listStructXmlParam;
		if (m_listStructXmlParam == null) {
			m_s32Size = 0;
		} else {
			m_s32Size = m_listStructXmlParam.size();
		}
		m_adapterCallBackListener = adapterCallBackListener;
		
		// Copies each icon resource id before the typed array is recycled; non-resource entries
		// become 0.
		TypedArray iconId = context.getResources().obtainTypedArray(s32AddDeviceIcon);
		m_iconIds = new int[iconId.length()];
		for(int i = 0; i < iconId.length(); i++){
		    m_iconIds[i] = iconId.getResourceId(i, 0);
		}
		iconId.recycle();
		
		m_arrayDeviceName = context.getResources().getStringArray(s32DeviceName);
		m_bIsAddedMode = false;
	}
	
	public void setIsDisplayName(){
		m_bIsDisplayName = true;
	}
	
	public void setIsAddedMode(){
		m_bIsAddedMode = true;
	}

	@Override
	public int getCount() {
		return m_s32Size;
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
		m_s32Size = m_listStructXmlParam.size();
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewCache cache = null;
		if (convertView == null) {
			convertView = m_inflater.inflate(
					R.layout.item_ma_add_device, null);
			cache = new ViewCache(convertView);
			convertView.setTag(cache);
		} else {
			cache = (ViewCache) convertView.getTag();
		}
		
		TextView nameView = cache.getNameView();
		TextView addrView = cache.getAddrView();
		TextView addedTextView = cache.getAddedTextView();
		Button addButtonView = cache.getAddButtonView();
		ImageView iconImageView = cache.getIconImageView();
		// The record's own name is set first. The type-name lookup below replaces it, and only the
		// added branch puts it back.
		HashMap<String,String> hMap = m_listStructXmlParam.get(position).getMapData();
		nameView.setText(XmlDevice.getStrResult(hMap.get("Name")));
	
		// The device type picks both icon and name. For example, with four icons and three names,
		// type 2 shows m_iconIds[2] and m_arrayDeviceName[2]. Type 5 falls back to the wireless
		// alarm drawable and the all-sensor string, and both lengths are logged.
		int s32DevType = XmlDevice.getS32Value(hMap.get("DevType"));
		int s32WlType = XmlDevice.getS32Value(hMap.get("WlType"));
		if ( s32DevType < m_iconIds.length )
		{
			iconImageView.setImageResource(m_iconIds[s32DevType]);
		}
		else
		{
			iconImageView.setImageResource(R.drawable.device_wlalarm_on);
			LogUtil.d("s32DevType = " + s32DevType + ", m_iconIds.length = " + m_iconIds.length);
		}
		
		if ( s32DevType < m_arrayDeviceName.length )
		{
			nameView.setText(m_arrayDeviceName[s32DevType]);
		}
		else
		{
			nameView.setText(m_context.getString(R.string.all_sensor));
			LogUtil.d("s32DevType = " + s32DevType + ", m_nameIds.length = " + m_arrayDeviceName.length);
		}
		
		// The wireless id is shown only when WlType decodes to 0. Any other type sets the field to
		// an empty string, which also clears text left on a recycled row.
		addrView.setText(s32WlType == 0x00 ? 
								XmlDevice.getStrResult(hMap.get("WlId")) : "");
		// Rows not yet added, outside added mode, get the add button. Added rows show the label
		// and their stored name instead of the type name.
		if ( !m_listStructXmlParam.get(position).isAdd() && !m_bIsAddedMode)
		{
			addedTextView.setVisibility(View.GONE);
			addButtonView.setVisibility(View.VISIBLE);
			// Stores the position as the button's tag so a recycled button reports the row it
			// currently shows.
			addButtonView.setTag(position);
			addButtonView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int int_position = (Integer) v.getTag();
					if ( null != m_adapterCallBackListener )
					{
						// Passes the row position as the second argument, with no data object.
						m_adapterCallBackListener.onListenerCallBack(CMD_ADD, int_position, AdapterAddSmartDeviceEx.CMD_ADD, null);
					}
				}
			});
		}
		else
		{			
			addButtonView.setVisibility(View.GONE);
			addedTextView.setVisibility(View.VISIBLE);
			nameView.setText(XmlDevice.getStrResult(hMap.get("Name")));
		}

		return convertView;
	}
	
	/**
	 * Same lazy view-holder pattern as the other add-device adapter. Each getter looks its view up
	 * once and then returns the stored reference.
	 */
	public class ViewCache{
		private View viewBase;
		private TextView tvName, tvAddr, tvAdded;
		private Button btnAdd;
		private ImageView ivIcon;
		
		public ViewCache(View base){
			viewBase = base;
		}
		
		public TextView getNameView(){
			if( tvName == null ){
				tvName = (TextView) viewBase.findViewById(R.id.tv_name);
			}
			return tvName;
		}
		
		public TextView getAddrView(){
			if( tvAddr == null ){
				tvAddr = (TextView) viewBase.findViewById(R.id.tv_addr);
			}
			return tvAddr;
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
