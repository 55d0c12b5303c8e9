/*
 * Shows a list of playback file records as one text row each, turning each raw file name into a
 * readable "date, start~end, channel" label. The row count is copied from the list at construction
 * and refreshed only by notifyDataSetChanged. Callers that change the shared list must call it
 * before the view asks for rows again.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.belmemex.R;
import com.tech.struct.StructPlaybackFile;

import java.util.List;

public class AdapterPlaybackFile extends BaseAdapter {
	/** CONTEXT */
	private Context m_Context;
	/** INFLATER */
	private LayoutInflater m_inflater;
	/** LIST PLAYBACK FILE */
	List<StructPlaybackFile> m_listPlaybackFile;
	/** SIZE */
	private int m_s32Size = 0;
	 
    public AdapterPlaybackFile(Context c, List<StructPlaybackFile> listPlaybackFile){
    	this.m_Context = c;
    	this.m_inflater = LayoutInflater.from(this.m_Context);
    	this.m_listPlaybackFile = listPlaybackFile;
    	this.m_s32Size = m_listPlaybackFile.size();
    }


	@Override
	public int getCount() {
		return this.m_s32Size;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the record, so callers read records from their
		// own list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public void notifyDataSetChanged() {
		m_s32Size = m_listPlaybackFile.size();
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and the passed convertView is never reused.
		convertView = m_inflater.inflate(R.layout.item_replay, null);
		((TextView) convertView.findViewById(R.id.tv_name)).setText(
				processFileName(m_listPlaybackFile.get(position).getFileName()));
		return convertView;
	}
	
	/** 
	 * PROCESS FILE NAME 
	 */
	private String processFileName(String fileName) {
		if(fileName == null || fileName.equals("")) {
			return null;
		}
		// Names of 28 characters or fewer give null, which leaves the row text empty.
		if(fileName.length() <= 28) {
			return null;
		}
		
		fileName.substring(0, 24);
		
		// The name is read at fixed positions: characters 6 to 9 hold the channel, 11 to 16 the
		// day as two-digit year, month and day, 18 to 21 the start time and 25 to 28 the end time
		// as hhmm. For a day field "abcdef", a start of "ghij" and an end of "klmn", the result is
		// "20ab-cd-ef, gh:ij~kl:mn, " followed by the channel.
		String chl = fileName.substring(6, 10);
		String day = fileName.substring(11, 17);
		String startTime = fileName.substring(18, 22);
		String endTime = fileName.substring(25, 29);
		
		day = "20" + day.substring(0, 2) + "-" + day.substring(2, 4) + "-" + day.substring(4) + ", ";
		startTime = startTime.substring(0, 2) + ":" + startTime.substring(2) + "~";
		endTime = endTime.substring(0, 2) + ":" + endTime.substring(2) + ",";
		chl = " " + chl;
		return day + startTime + endTime + chl;
	}
}
