package com.tech.custom;

import android.content.Context;
import android.widget.GridView;

/**
 * GridView for list rows: it measures every row instead of scrolling, so the row shows the whole
 * grid.
 */
public class EmGridView extends GridView
{
	public EmGridView(Context context)
	{
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
