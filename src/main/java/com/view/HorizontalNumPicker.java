/*
 * Shows a horizontally swiped row of centred black text labels, one page each, with a ViewPager.
 * setChannel fills the pages with "1" to maxNumber, and setText fills them with given strings;
 * both rebuild the shared view list and tell the adapter. The adapter serves those views by
 * identity, and getNum reads back the selected page index.
 */
package com.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class HorizontalNumPicker extends LinearLayout
{

	private Context m_Context;
	private ViewPager m_ViewPager;
	private List<View> m_listViews;
	private AdapterViewPager adapter;
	
	public HorizontalNumPicker(Context context) 
	{
		super(context);
		// Each constructor ends here, so a new picker always starts with a single page labelled
		// "1".
		InitWidge(context);
	}
	
	public HorizontalNumPicker(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		InitWidge(context);
	}
	
	public HorizontalNumPicker(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		InitWidge(context);
	}
	
	private void InitWidge(Context context)
	{
		m_Context = context;
		
		m_listViews = new ArrayList<View>();
		m_ViewPager = new ViewPager(m_Context);
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		m_ViewPager.setLayoutParams(layoutParams);
		
		addView(m_ViewPager,layoutParams);
		
		adapter = new AdapterViewPager();
		
		m_ViewPager.setAdapter(adapter);
		
		// Fills the pager with one page straight away, so it is never empty after construction.
		setChannel(1);
	}
	
	/**
	 * @Description 设置编号
	 * @param maxNumber
	 */
	public void setChannel(int maxNumber) 
	{
		
		// One layout params object is shared by every label created in this call.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		
		// SET DATA
		m_listViews.clear();
		
		// A maxNumber of 0 or less leaves the list empty, so the pager has no pages.
		for (int i = 0; i < maxNumber; i++) 
		{
			TextView view = new TextView(m_Context);;
			view.setGravity(Gravity.CENTER);
			view.setLayoutParams(layoutParams);
			// Labels start from 1 while page indices start from 0, so getNum returns the shown
			// number minus one.
			view.setText(i + 1 + "");
			view.setTextColor(Color.BLACK);
			m_listViews.add(view);
		}
		adapter.notifyDataSetChanged();
		
	}
	
	/**
	 * Like setChannel, but each page shows values[i] as given; the array must not be null.
	 */
	public void setText(String values[])
	{
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		m_listViews.clear();
		
		for (int i = 0; i < values.length; i++)
		{
			TextView view = new TextView(m_Context);;
			view.setGravity(Gravity.CENTER);
			view.setLayoutParams(layoutParams);
			view.setText(values[i]);
			view.setTextColor(Color.BLACK);
			m_listViews.add(view);
		}
		
		adapter.notifyDataSetChanged();
	}
	
	
	
	
	
	private class AdapterViewPager extends PagerAdapter
	{

		@Override
		public void destroyItem(View container, int position, Object object) 
		{
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public int getItemPosition(Object object)
		{
			// POSITION_NONE marks every page as changed, so notifyDataSetChanged destroys and
			// rebuilds all pages instead of keeping views from the old list.
			return POSITION_NONE;
		}

		@Override
		public void finishUpdate(View container) 
		{
			
		}

		@Override
		public int getCount()
		{
			return m_listViews.size();
		}

		@Override
		public Object instantiateItem(View container,int position)
		{
			
			((ViewPager) container).addView(m_listViews.get(position),0);
			
			return m_listViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) 
		{
			
		}

		@Override
		public Parcelable saveState()
		{
			return null;
		}

		@Override
		public void startUpdate(View container) 
		{
			
		}
		
	}

	/**
	 * Zero-based index of the current page, not its label text; with setChannel, page 0 shows "1".
	 */
	public int getNum()
	{
		return m_ViewPager.getCurrentItem();
	}
	
	

}
