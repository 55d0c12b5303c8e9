/*
 * Lists recorded files with a marker on each row: a checkbox when the file is selected, a lock
 * icon when it is locked, and nothing otherwise. The selection and lock flags live on the caller's
 * StructFile objects. selectAll, changeSelection, markLockSelectedItem and deleteSelectedItem
 * therefore change the shared list directly, and getView reads the flags back. getSelectedFilePath
 * collects the paths of the selected files.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmemex.R;
import com.tech.struct.StructFile;

import java.util.ArrayList;

public class AdapterReplay extends BaseAdapter {
	/** CONTEXT */
	private Context m_context;
	/** INFLATER */
	private LayoutInflater m_inflater;
	/** FILE LIST */
	private ArrayList<StructFile> m_listFile = new ArrayList<StructFile>();
	/** VIEW HODLER */
	class ViewHolder {
		/**
		 * The holder keeps the row's child views and is stored as the row's tag, and
		 * changeSelection depends on that tag.
		 */
		ImageView imageViewSelected;
		TextView tvName;
		LinearLayout layout_replay;
	}
	
	public AdapterReplay(Context context, ArrayList<StructFile> listFile) {
		m_context = context;
		m_inflater = LayoutInflater.from(m_context);
		m_listFile = listFile;
	}
	
	@Override
	public int getCount() {
		return m_listFile.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	public void selectAll(AdapterView<?> parent, boolean bIsSelected) {
		for(int i = 0; i < m_listFile.size(); i++) {
			m_listFile.get(i).setSeleted(bIsSelected);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Toggles one file's flag and updates the given row in place without a full refresh, so v must
	 * be a row built by getView. Deselecting hides the marker even for a locked file, and the lock
	 * icon only comes back on the next getView.
	 */
	public void changeSelection(View v, int position) {
		if(m_listFile.get(position).isSeleted()) {
			m_listFile.get(position).setSeleted(false);
			((ViewHolder)v.getTag()).imageViewSelected.setImageResource
			(R.drawable.btn_checkbox_sel);
			((ViewHolder)v.getTag()).imageViewSelected.setVisibility(View.GONE);
		} else {
			m_listFile.get(position).setSeleted(true);
			((ViewHolder)v.getTag()).imageViewSelected.setImageResource
			(R.drawable.btn_checkbox_sel);
			((ViewHolder)v.getTag()).imageViewSelected.setVisibility(View.VISIBLE);
		}
	}
	
	/** DELETE SELECTED ITEM */
	public void deleteSelectedItem(ArrayList<String> listDeletedFileName) {
		for(int i = 0; i < listDeletedFileName.size(); i++) {
			for(int j = 0; j < m_listFile.size(); j++) {
				// Matching is by substring, so any file whose path contains the given name is
				// removed, and one name can remove several files.
				int index = m_listFile.get(j)
						.getFilePath().indexOf(listDeletedFileName.get(i));
				if(-1 != index) {
					m_listFile.remove(j);
					// Stepping j back re-checks the element that moved into slot j after the
					// removal. Without this, the next file would be skipped.
					j--;
				}
			}
		}
		notifyDataSetChanged();
	}
	
	/** MARK LOCK ITEM */
	public void markLockSelectedItem(ArrayList<String> listLockFileName, 
			boolean isLock) {
		for(int i = 0; i < listLockFileName.size(); i++) {
			for(int j = 0; j < m_listFile.size(); j++) {
				int index = m_listFile.get(j)
						.getFilePath().indexOf(listLockFileName.get(i));
				// Lock state uses the same substring match as deletion, so every file whose path
				// contains the name is updated.
				if(-1 != index) {
					m_listFile.get(j).setIsLocked(
							isLock);
				}
			}
		}
		notifyDataSetChanged();
	}
	
	/** 
	 * GET SELECTED FILE PATH 
	 */
	public ArrayList<String> getSelectedFilePath() {
		ArrayList<String> listSelectedFileName = new ArrayList<String>();
		for(int i = 0; i < m_listFile.size(); i++) {
			if(m_listFile.get(i).isSeleted()) {
				listSelectedFileName.add(m_listFile.get(i).getFilePath());
			}
		}
		return listSelectedFileName;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = m_inflater.inflate(R.layout.item_replay, parent, false);
			holder = new ViewHolder();
			holder.tvName = (TextView)convertView.findViewById(R.id.tv_name);
			holder.imageViewSelected = (ImageView)convertView.findViewById(R.id.iv_selected);
			holder.layout_replay = (LinearLayout)convertView.findViewById(R.id.layout_replay);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Selection is checked before the lock, so a selected file that is also locked shows the
		// checkbox, not the lock.
		if(m_listFile.get(position).isSeleted()) {
			holder.imageViewSelected.setImageResource
		    (R.drawable.btn_checkbox_sel);
			holder.imageViewSelected.setVisibility(View.VISIBLE);
		} else if(m_listFile.get(position).isLocked()) {
			holder.imageViewSelected.setImageResource
		    (R.drawable.lock_icon);
			holder.imageViewSelected.setVisibility(View.VISIBLE);
		} else {
			holder.imageViewSelected.setImageResource
		    (R.drawable.btn_checkbox_sel);
			holder.imageViewSelected.setVisibility(View.GONE);
		}
		holder.tvName.setText(m_listFile.get(position).getFileName());
		return convertView;
	}

}
