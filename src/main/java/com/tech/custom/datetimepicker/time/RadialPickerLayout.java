package com.tech.custom.datetimepicker.time;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Holder of the time picker's clock face; TimePickerDialog hands it to onTimeSet.
 */
public class RadialPickerLayout extends FrameLayout
{
	public RadialPickerLayout(Context context)
	{
		super(context);
	}
}
