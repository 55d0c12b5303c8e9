package com.custom.time;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Wheel widget type; SimpleTimeWheelActivity only declares fields of it.
 */
public class WheelView extends View
{
	public WheelView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
}
