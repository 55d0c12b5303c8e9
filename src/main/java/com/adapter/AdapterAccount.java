/*
 * Binds each cursor row to an account list item: an icon, a name from the second "from" column,
 * and an optional delete image. Clicking that image reports the row's key and name to a registered
 * callback. Callers switch the delete image on with setIsDeleteIcon and register the listener with
 * setCallBackListener. bindView reads both on every bind, so changes show once rows are rebound.
 */
package com.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.belmemex.R;
import com.tech.custom.CallBackListener;

import java.util.HashMap;
import java.util.Map;

public class AdapterAccount extends SimpleCursorAdapter{
	public Map<Integer, Integer> m_mapAccountIcon;
	private LayoutInflater m_inflater;
	private boolean m_bIsDeleteShow;
	private CallBackListener m_callBackListener = null;
	public static final int CMD_CLICK_DELETE = 0;
	private String[] m_arrayFrom;
	private int m_s32Layout;
	private int[] m_arrayTo;
	
	/**
	 * Keeps the from columns, layout and to view ids because bindView works by index. The to ids
	 * are to[0] icon, to[1] name and to[2] delete image. The from columns are from[1] name and
	 * from[2] key.
	 */
	public AdapterAccount(Context context, int layout,
            Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to);
		m_arrayFrom = from;
		m_s32Layout = layout;
		m_arrayTo = to;
        
	}
	
	public void setIsDeleteIcon(boolean bDelete){
		m_bIsDeleteShow = bDelete;
	}
	
	public void setCallBackListener(CallBackListener callBackListener){
		m_callBackListener = callBackListener;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		LinearLayout layout = null;
		if(view == null){
			layout = (LinearLayout) m_inflater.inflate(m_s32Layout, null);
		}else{
			layout = (LinearLayout) view;
		}
		
		ImageView iconView = (ImageView) layout.findViewById(m_arrayTo[0]);
		TextView nameView = (TextView) layout.findViewById(m_arrayTo[1]);
		
		// Hides the delete view only when a third view id exists, so a two-id layout without a
		// delete image still binds while delete mode is off.
		if(!m_bIsDeleteShow && m_arrayTo.length > 2){
			layout.findViewById(m_arrayTo[2]).setVisibility(View.GONE);
		}
		if(m_bIsDeleteShow){
			ImageView imgView=(ImageView)layout.findViewById(m_arrayTo[2]);
			imgView.setVisibility(View.VISIBLE);
			// The tag map is built only when exactly three columns were mapped, since the key
			// comes from from[2]. For example, a row with key 7 and name "Home" tags the image
			// with ACCOUNT_KEY "7" and ACCOUNT_NAME "Home".
			if(m_arrayFrom.length==3){
				HashMap<String, String> hMap=new HashMap<String, String>();
				
				hMap.put("ACCOUNT_KEY", String.valueOf(cursor.getInt(cursor
						.getColumnIndex(m_arrayFrom[2]))));
				hMap.put("ACCOUNT_NAME",cursor.getString(cursor
						.getColumnIndex(m_arrayFrom[1])));
				imgView.setTag(hMap);
				
				imgView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Reads key and name back from the clicked view's tag, so each image
						// reports the row it was bound with rather than the cursor's current
						// position.
						@SuppressWarnings("unchecked")
						HashMap<String, String> hMap=(HashMap<String, String>)v.getTag();
						if(m_callBackListener!=null){
							// Parses the key string back to an int; CMD_CLICK_DELETE tells the
							// listener this was a delete click.
							m_callBackListener.onVideoCallBack(CMD_CLICK_DELETE, 
									Integer.parseInt(hMap.get("ACCOUNT_KEY")), hMap.get("ACCOUNT_NAME"));
						}
					}
				});
			}
		}
				
		iconView.setBackgroundResource(com.belmemex.R.drawable.account_platform);
				
		nameView.setText(cursor.getString(cursor.getColumnIndex(m_arrayFrom[1])));

	}

}
