/*
 * Builds the rows of a device list that mixes header rows, which show a type name, with device
 * rows. Device rows take one of two layouts. In trigger-edit mode a row shows an icon, a name and
 * a mark on the selected row. Otherwise a row can open a control panel that, for types 0 and 7
 * with more than one action, holds a three-column grid of action icons. The panel's open flag and
 * the grid's selection bitmask live in each StructDeviceClassify entry, so they survive redraws.
 * Clicks on the icon and button areas go through listenerAction to CallBackListener. Grid cell
 * clicks change the bitmask and report it through CallbackCtrlDev.
 */
package com.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmemex.R;
import com.tech.custom.CallBackListener;
import com.tech.custom.CallbackCtrlDev;
import com.tech.custom.EmGridView;
import com.tech.struct.StructDevice;
import com.tech.struct.StructDeviceAction;
import com.tech.struct.StructDeviceClassify;

import java.util.ArrayList;
import java.util.List;

public class AdapterSmartDevice extends BaseAdapter {
	private Context m_context;
	private LayoutInflater m_inflater;
	private List<StructDeviceClassify> m_listDeviceClassify;
	private CallBackListener m_callBackListener;
	private String[] m_arrayDeviceName;
	private int[] m_arrayIconOnStatusIds;
	private int[] m_arrayIconSelIds;
	private boolean m_bIsEditTrigger = false;
    /**
     * Row index shown with the select mark in trigger-edit mode; -1 marks no row.
     */
    private int m_s32SelectPos = -1;
    private CallbackCtrlDev m_callbackCtrlDev = null;
    /**
     * Command codes passed to the callbacks; in this class only ONCLICK_ICON,
     * ONCLICK_CLEAR_ACTIONS and ONCLICK_MULTI_SEL are sent.
     */
    public static final int CMD_ONCLICK = 0;
    public static final int CMD_ONLONGCLICK= 1;
    public static final int ONCLICK_OPEN = 2;
    public static final int ONCLICK_CLOSE = 3;
    public static final int ONCLICK_UP = 4;
    public static final int ONCLICK_DOWN = 5;
    public static final int ONCLICK_ICON = 6;
    public static final int ONCLICK_STOP = 7;
    public static final int ONCLICK_MULTI_LED = 8;
    public static final int ONCLICK_CLEAR_ACTIONS = 9;
    public static final int ONCLICK_MULTI_SEL = 10;
    
	
	public AdapterSmartDevice(Context context,List<StructDeviceClassify> listDeviceClassify) {
		m_context = context;
		m_inflater = LayoutInflater.from(m_context);
		m_listDeviceClassify = new ArrayList<StructDeviceClassify>();
		// Header names indexed by device type.
		m_arrayDeviceName = m_context.getResources().getStringArray(R.array.DeviceText);
		m_listDeviceClassify =  listDeviceClassify;
		
		// Icon ids indexed by device type; getView reads only m_arrayIconOnStatusIds.
		TypedArray ar = m_context.getResources().obtainTypedArray(R.array.DeviceIcon);	
        m_arrayIconSelIds = new int[ar.length()];
        for (int i = 0; i < ar.length(); i++) {
        	m_arrayIconSelIds[i] = ar.getResourceId(i, 0);
        }
        ar.recycle();
        
        ar = m_context.getResources().obtainTypedArray(R.array.DeviceIcon);
        m_arrayIconOnStatusIds = new int[ar.length()];
        for (int i = 0; i < ar.length(); i++) {
        	m_arrayIconOnStatusIds[i] = ar.getResourceId(i, 0);
        }
        ar.recycle();
        
        // Every row starts with its control panel closed.
        if( null != m_listDeviceClassify ) {
        	for(int i=0; i < m_listDeviceClassify.size(); i++) {
        		m_listDeviceClassify.get(i).setIsShowCtrl(false);
        	}
        }
	}
	
	public void setOperateListener(CallBackListener callBackListener) {
		this.m_callBackListener = callBackListener;
	}
	
	public void setCallbackCtrlDev(CallbackCtrlDev callbackCtrlDev) {
		m_callbackCtrlDev = callbackCtrlDev;
	}
	
	/**
	 * Header rows are skipped, so the result is the index of the first device row with that
	 * number, or -1.
	 */
	public int getListPosition(int no) {
		if (null != m_listDeviceClassify  && m_listDeviceClassify.size() > 0) {
			for (int i = 0; i < m_listDeviceClassify.size(); i++) {
				if (!m_listDeviceClassify.get(i).isHeadName()) {
					StructDevice dev = m_listDeviceClassify.get(i).getDeviceInfo();
					if (dev != null && dev.getDevNo() == no) {
						return i;
					}
				}
			}
		} else {
			return -1;
		}
		return -1;
	}
	
	public void setSelectedDataChange(int pos) {
		m_s32SelectPos = pos;
		// Calls the base method directly, which redraws the rows so the select mark moves.
		super.notifyDataSetChanged();
	}
	
	/**
	 * Returns null for header rows, out-of-range indices and rows without device info.
	 */
	public StructDevice getDev(int index) {
		if( (null != m_listDeviceClassify ) && ( m_listDeviceClassify.size() > 0) && index < m_listDeviceClassify.size( ) ) {
			if( !m_listDeviceClassify.get(index).isHeadName()   ) {
				if(null != m_listDeviceClassify.get(index).getDeviceInfo() ) {
					return m_listDeviceClassify.get(index).getDeviceInfo();
				}
			}
					
		}
		return null;
	}
	
	public StructDeviceClassify getDevByNum( int num ) {
		if( (null != m_listDeviceClassify ) && ( m_listDeviceClassify.size() > 0) ) {
			for(int i=0; i < m_listDeviceClassify.size(); i++ ) {
				StructDeviceClassify dev = m_listDeviceClassify.get(  i);
				// Returns the whole classify entry, not just its device, so callers can reach its
				// panel flag and bitmask.
				if( ( !dev.isHeadName( ) && dev.getDeviceInfo( ).getDevNo() == num ) ) {
					return dev;
				}
			}
		}		
		return null;
	}
	
	public void setIsEditTriggerMode(boolean mode) {
		this.m_bIsEditTrigger = mode;
	}

	@Override
	public int getCount() {
		// Counts header rows as well as device rows.
		return m_listDeviceClassify.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the boxed position, not the row data.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int index, View convertView, ViewGroup parent) {
		
		View view = null;
		// convertView is not used: each call inflates a new row, so the grid below is built fresh
		// and added to an empty panel.
		if (m_listDeviceClassify.get(index).isHeadName()) {
			view = m_inflater.inflate(R.layout.item_smart_device_head, null);
			TextView name = (TextView)view.findViewById(R.id.tv_name);
			// A header row's type picks its name; a type past the end of the name array falls back
			// to the first name.
			int iconNum = m_listDeviceClassify.get(index).getDeviceInfo().getType();
			if (iconNum < m_arrayDeviceName.length) {
				name.setText(m_arrayDeviceName[iconNum]);
			} else {
				name.setText(m_arrayDeviceName[0]);
			}
		} else {
			StructDeviceClassify classify = m_listDeviceClassify.get(index);
			StructDevice dev = classify.getDeviceInfo( );	
		    int iconNum = dev.getType();
			if (m_bIsEditTrigger) {	
				view = m_inflater.inflate(R.layout.item_smart_device_with_action, null);	
				TextView name = (TextView)view.findViewById(R.id.tv_name);
				ImageView ivIcon = (ImageView)view.findViewById(R.id.iv_icon);
				ImageView ivselect = (ImageView)view.findViewById(R.id.iv_select);
				name.setText(m_listDeviceClassify.get(index).getDeviceInfo().getName());
				
				// A type past the end of the icon array shows the last icon.
				if (iconNum < m_arrayIconOnStatusIds.length) {
					ivIcon.setImageResource(m_arrayIconOnStatusIds[iconNum]);
				} else {
					ivIcon.setImageResource(m_arrayIconOnStatusIds[m_arrayIconOnStatusIds.length - 1]);
				}
				
				if (m_s32SelectPos == index) {
				    ivselect.setVisibility(View.VISIBLE);
				} else {
				    ivselect.setVisibility(View.GONE);
				}
			} else {
				view = m_inflater.inflate(R.layout.item_smart_device_list, null);
				TextView name = (TextView)view.findViewById(R.id.tv_name);
				ImageView ivIcon = (ImageView)view.findViewById(R.id.iv_icon);
				LinearLayout layout = ( LinearLayout ) view.findViewById( R.id.layout_dev_ctrl );	
				ImageView ivNext = ( ImageView ) view.findViewById( R.id.iv_next );
				
				name.setText( m_listDeviceClassify.get(index).getDeviceInfo().getName( ) );
				
				if (iconNum < m_arrayIconOnStatusIds.length) {
					ivIcon.setImageResource(m_arrayIconOnStatusIds[iconNum]);
				} else {
					ivIcon.setImageResource(m_arrayIconOnStatusIds[m_arrayIconOnStatusIds.length - 1]);
				}
				
		        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(  LinearLayout.LayoutParams.FILL_PARENT,
		        		LinearLayout.LayoutParams.FILL_PARENT);				
				// Only types 0 and 7 with more than one action get a grid and have the arrow made
				// visible here.
				if( iconNum == 0 || iconNum == 7 ) {   
	        		int s32ActionNum =	dev.getDevStatus( ).getActionList( ).size( );  
					if( s32ActionNum > 1 ) {
						ivNext.setVisibility( View.VISIBLE );
						EmGridView grid = new EmGridView( m_context );							
						grid.setNumColumns( 3 );
						grid.setVerticalSpacing( 10 );
						grid.setSelector( new ColorDrawable( Color.TRANSPARENT ) ); 
						grid.setLayoutParams( params );  
						
						// Cell j shows the on icon when action j has status 1 and the off icon
						// otherwise; its label is empty.
						int s32IconContainer[] = new int[ s32ActionNum ];  
						boolean isSelectedArray[] = new boolean[ s32ActionNum ]; 
						for( int j=0; j < s32ActionNum; j++ ) {
							if( ( ( StructDeviceAction.DeviceAction ) dev.getDevStatus( ).getActionList( ).get( j )).getIntStatus( ) ==1 ) {
								s32IconContainer[j] = R.drawable.device_colorlight_on;
							} else {
								s32IconContainer[j] = R.drawable.device_colorlight_off;	
							}
						}
						String s8TxtContainer[] = new String[s32ActionNum];
						for( int j=0; j < s32ActionNum; j++ ) {
							s8TxtContainer[j] = "";
							// Cell j is drawn as selected when bit j of the row's bitmask is set,
							// so a mask with bits 0 and 2 set marks the first and third cells.
							if( classify.isMultiPointIsBitSet( j )  ) {
								isSelectedArray[ j ] = true;	
							} else {
								isSelectedArray[ j ] = false;
							}
						}
						AdapterIconText adapter = new AdapterIconText( m_context, s8TxtContainer, s32IconContainer ); 
						adapter.setIsSelectedArray( isSelectedArray );
						grid.setAdapter( adapter );		
						// The row index is stored on the grid so the click listener can find its
						// row.
						grid.setTag( index );				 
						
						grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(android.widget.AdapterView<?> parent, View view, int pos, long id) {   							
								// Reads the row index from the grid tag and checks it against the
								// current list size before use.
								int index = ((Integer) parent.getTag()).intValue( );
								if( ( index >= 0 ) && ( index < m_listDeviceClassify.size( ) ) ) {
									StructDeviceClassify classify = m_listDeviceClassify.get(  index );
									// Flips bit pos; with bit 2 set, a click on cell 2 clears it,
									// and a second click sets it again.
									if( classify.isMultiPointIsBitSet( pos )  ) {
										classify.clearMultiPointBit( pos );
									} else {
										 classify.setMultiPointBit( pos );
									}
									// listview集合改变化 
									notifyDataSetChanged( );  			
									// setCallbackCtrlDev must be called before any grid cell is
									// clicked, because this field is used without a null check;
									// the report carries the device number, the clicked cell, the
									// full mask and ONCLICK_MULTI_SEL.
									m_callbackCtrlDev.onCtrlDev( m_listDeviceClassify.get( index ).getDeviceInfo( ).getDevNo( ), 
											pos, classify.getMultiPointSel(  ), ONCLICK_MULTI_SEL );								
								 }
							}
						});	
						
						layout.setLayoutParams( params );
						layout.addView( grid );
					} 
				}	
				
		        // The panel's visibility and the arrow image both follow the row's open flag.
		        if( m_listDeviceClassify.get( index ).isShowCtrl( )  ) {
		        	layout.setVisibility( View.VISIBLE );
		        	ivNext.setImageResource(R.drawable.all_down);
		        } else {
		        	layout.setVisibility( View.GONE );
		        	ivNext.setImageResource(R.drawable.all_next);
		        }
				
				// All three areas share one listener and carry the row index as their tag.
				LinearLayout layout_smart_device = (LinearLayout)view.findViewById( R.id.layout_smart_device );
				layout_smart_device.setTag(index);
				layout_smart_device.setOnClickListener(listenerAction);
				
				LinearLayout layout_icon = (LinearLayout)view.findViewById( R.id.layout_icon );		
				layout_icon.setTag( index );
				layout_icon.setOnClickListener( listenerAction );
				
				LinearLayout layout_sbutton = (LinearLayout)view.findViewById( R.id.layout_sbutton );
				layout_sbutton.setTag( index );
				layout_sbutton.setOnClickListener( listenerAction );
			}
		}
			
		return view;
	}
	
	View.OnClickListener listenerAction = new View.OnClickListener() {	
		
		@Override
		public void onClick(View view) {
			int id = view.getId();
			int index = (Integer)view.getTag();					
			int type = m_listDeviceClassify.get(index).getDeviceInfo().getType();
			
			// Only the icon and button areas act on a click.
			if (id == R.id.layout_icon || id == R.id.layout_sbutton) {				
				// For types 0 and 7 the callback gets ONCLICK_ICON when the panel opens and
				// ONCLICK_CLEAR_ACTIONS when it closes. The flag is flipped and the list redrawn
				// even when no listener is set.
				if( type == 0 || type == 7 ) {
					boolean isShowCtrl = m_listDeviceClassify.get( index ).isShowCtrl( );
					if( null != m_callBackListener ) {
						if( isShowCtrl ) { 
							m_callBackListener.onVideoCallBack( m_listDeviceClassify.get( index ).getAreaIndexNum( ), ONCLICK_CLEAR_ACTIONS, null);
						}
						else {				
							m_callBackListener.onVideoCallBack( m_listDeviceClassify.get( index ).getAreaIndexNum( ), ONCLICK_ICON, null);
						}
					}
					m_listDeviceClassify.get( index ).setIsShowCtrl(  !isShowCtrl );
					notifyDataSetChanged(); 
				}		
				else{
					// For other types a click only reports ONCLICK_ICON, and no panel opens.
					if (null != m_callBackListener) {
					    m_callBackListener.onVideoCallBack( m_listDeviceClassify.get( index ).getAreaIndexNum( ), ONCLICK_ICON, null);
				    }								
				}
			} 
		}
	};
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
}
