/*
 * Lists scene trigger devices from maps of string values, each row showing a device icon, a name
 * and an enable switch. The values under "DevType", "Name" and "EnTrigger" pass through XmlDevice
 * helpers before use. A key that is absent or null leaves that part of the row as inflated.
 * Flipping a switch reports the row position and "T" or "F" through the listener from
 * setCallbackListener, with 0 as the command.
 */
package com.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.SlipButton;
import com.belmemex.R;
import com.tech.custom.CallBackListener;
import com.tech.xml.XmlDevice;

import java.util.HashMap;
import java.util.List;

public class AdapterSceneTrigger extends BaseAdapter {
    /** CONTEXT */
    private Context m_context;
    /** INFLATER */
    private LayoutInflater m_inflater;
    /** ICONS SELECTED */
	private int[] m_arrayIconSelIds;
    /** HASH MAP DATA */
    private List<HashMap<String, String>> m_listHmData;
    /** CALLBACK LISTENER */
    private CallBackListener m_callBackListener;
    
    public AdapterSceneTrigger(Context c, List<HashMap<String, String>> listHmData) {
        this.m_context = c;
        this.m_inflater = LayoutInflater.from(m_context);
        this.m_listHmData = listHmData;
        
        TypedArray array = c.getResources().obtainTypedArray(R.array.DeviceIcon);
        m_arrayIconSelIds = new int[array.length()];
        for (int i = 0; i < array.length(); i++) {
			m_arrayIconSelIds[i] = array.getResourceId(i, 0);
		}
		array.recycle();
    }
    
    /**
     * Until this is called, switch changes are dropped, because the change handler checks for a
     * null listener.
     */
    public void setCallbackListener(CallBackListener callBackListener) {
        this.m_callBackListener = callBackListener;
    }
    
	@Override
	public int getCount() {
		return m_listHmData.size();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
	    // A new row is inflated on every call, so each switch gets its own tag and listener.
	    convertView = m_inflater.inflate(R.layout.item_scene_trigger, null);
	    TextView tvName = (TextView)convertView.findViewById(R.id.tv_name);
	    ImageView ivImageView = (ImageView)convertView.findViewById(R.id.iv_picture);
	    SlipButton sbtnEnable = (SlipButton)convertView.findViewById(R.id.sbtn_enable);
	    
	    HashMap<String, String> hmData = m_listHmData.get(position);
	    
        if(hmData.containsKey("DevType")) {
            if(hmData.get("DevType") != null) {
            	// Device types at or past the end of the icon array use the last icon. For
            	// example, with 6 icons, type 9 uses index 5.
            	int s32IconId = XmlDevice.getStringIntValue(hmData.get("DevType"));
            	if (s32IconId < m_arrayIconSelIds.length) {
            		ivImageView.setImageResource(m_arrayIconSelIds[s32IconId]);
            	} else {
            		ivImageView.setImageResource(m_arrayIconSelIds[m_arrayIconSelIds.length - 1]);
            	}
            }
        }
        
        if(hmData.containsKey("Name")) {
            if(hmData.get("Name") != null) {
                tvName.setText(XmlDevice.getStrResult(hmData.get("Name")));
            }
        }
	    
        if(hmData.containsKey("EnTrigger")) {
            if(hmData.get("EnTrigger") != null) {
                String enTrigger = XmlDevice.getStrResult(hmData.get("EnTrigger"));
                // Only the exact string "T" turns the switch on, and anything else, including
                // null, turns it off.
                if(enTrigger != null && enTrigger.equals("T")) {
                    sbtnEnable.setCheck(true);
                } else {
                    sbtnEnable.setCheck(false);
                }
            }
        }
        // The tag carries the position into the change handler, which reads it back as an Integer.
        sbtnEnable.setTag(position);
        
        // The listener is attached after setCheck, so setting the initial state cannot reach this
        // listener.
        sbtnEnable.SetOnChangedListener(new SlipButton.OnChangedListener() {
            @Override
            public void OnChanged(View view, boolean CheckState) {
                int s32Pos = (Integer)view.getTag();
                if(CheckState) {
                    if(m_callBackListener != null) {
                        m_callBackListener.onVideoCallBack(s32Pos, 0, "T");
                    }
                } else {
                    if(m_callBackListener != null) {
                        m_callBackListener.onVideoCallBack(s32Pos, 0, "F");
                    }
                }
            }
        });
	    
		return convertView;
	}

}
