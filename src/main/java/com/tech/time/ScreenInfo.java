package com.tech.time;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen metrics of the given context's display.
 */
public class ScreenInfo {
	private DisplayMetrics m_metrics;

	public ScreenInfo(Context context) {
		m_metrics = context.getResources().getDisplayMetrics();
	}
}
