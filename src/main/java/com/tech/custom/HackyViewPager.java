package com.tech.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;

import com.tech.util.LogUtil;

/**
 * ViewPager for the image viewer: multi-touch zooming inside a page can make ViewPager throw
 * IllegalArgumentException (pointer index out of range); the event is dropped instead.
 */
public class HackyViewPager extends ViewPager
{
	public HackyViewPager(Context context)
	{
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		try
		{
			return super.onInterceptTouchEvent(ev);
		}
		catch (IllegalArgumentException e)
		{
			LogUtil.e("onInterceptTouchEvent " + e);
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		try
		{
			return super.onTouchEvent(ev);
		}
		catch (IllegalArgumentException e)
		{
			LogUtil.e("onTouchEvent " + e);
			return false;
		}
	}
}
