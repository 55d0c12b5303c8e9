/*
 * Fills a module list in which each row has a background icon, a name and a description from three
 * resource arrays. The LocalOrP2P argument picks which arrays to use: 2 or 3 select the
 * IndexP2PGprs arrays, and 0 or any other value selects the IndexLocalDvr arrays. getView indexes
 * all three arrays by row position, so the description and icon arrays must be at least as long as
 * the name array. Each row is inflated fresh.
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

import com.belmemex.R;

public class AdapterIndexModule extends BaseAdapter
{

	private LayoutInflater m_inflater;
	
	private Context m_context;
	
	private String[] m_arrayMoudle;
	private String[] m_arrayMoudleDescription;
	private int[] m_arrayIconIds;
	
	public AdapterIndexModule(Context context, int LocalOrP2P, int Ryp)
	{		
		int MIconids=0;
		m_context = context;
		m_inflater = LayoutInflater.from(m_context);
		// For example, mode 1 has no branch of its own, so it falls through to the same local
		// arrays as mode 0.
		if(LocalOrP2P==0)
		{
			MIconids = R.array.IndexLocalDvrIcon;
			m_arrayMoudle = m_context.getResources().getStringArray(
					R.array.IndexLocalDvr);
			m_arrayMoudleDescription = m_context.getResources().getStringArray(
					R.array.IndexLocalDvrDescription);
		}
		
		else if(LocalOrP2P==2 || LocalOrP2P==3)
		{
			MIconids = R.array.IndexP2PGprsIcon;
			m_arrayMoudle = m_context.getResources().getStringArray(
					R.array.IndexP2PGprs);
			m_arrayMoudleDescription = m_context.getResources().getStringArray(
					R.array.IndexP2PGprsDescription);
		}
		else
		{
			MIconids = R.array.IndexLocalDvrIcon;
			m_arrayMoudle = m_context.getResources().getStringArray(
					R.array.IndexLocalDvr);
			m_arrayMoudleDescription = m_context.getResources().getStringArray(
					R.array.IndexLocalDvrDescription);
		}
		
		if(MIconids!=0){
		// Converts the chosen typed array into plain resource ids, with 0 for an entry that is not
		// a resource, and then recycles it.
		TypedArray iconArray = m_context.getResources()
				.obtainTypedArray(MIconids);
		m_arrayIconIds = new int[iconArray.length()];
		for (int i = 0; i < iconArray.length(); i++)
		{
			m_arrayIconIds[i] = iconArray.getResourceId(i, 0);
		}
		iconArray.recycle();
		}
	}

	@Override
	public int getCount()
	{
		// The name array sets the row count. Descriptions and icons are read at the same position.
		return m_arrayMoudle.length;
	}

	@Override
	public Object getItem(int position)
	{
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A new view is inflated on every call with no parent, and convertView is not reused.
		View indexMoudleView = m_inflater
				.inflate(R.layout.item_index_module, null);
		ImageView ivIcon = (ImageView) indexMoudleView
				.findViewById(R.id.iv_icon);
		TextView tvName = (TextView) indexMoudleView
				.findViewById(R.id.tv_name);
		TextView tvDescription = (TextView) indexMoudleView
				.findViewById(R.id.tv_description);

		// The icon is set as the background, so it is stretched to the view's bounds rather than
		// drawn as the image content.
		ivIcon.setBackgroundResource(m_arrayIconIds[position]);
		tvName.setText(m_arrayMoudle[position]);
		tvDescription.setText(m_arrayMoudleDescription[position]);

		return indexMoudleView;
	}

}
