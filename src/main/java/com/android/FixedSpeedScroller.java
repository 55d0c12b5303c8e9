/*
 * Scroller whose scrolls all take m_s32Duration milliseconds, 300 unless setmDuration changes it,
 * whatever duration the caller asks for.
 */
package com.android;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/** Scroller that gives every scroll the same duration; set into ViewPager.mScroller by reflection. */
public class FixedSpeedScroller extends Scroller {
	private int m_s32Duration = 300;

	public FixedSpeedScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);
	}

	public void setmDuration(int s32Duration) {
		m_s32Duration = s32Duration;
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		super.startScroll(startX, startY, dx, dy, m_s32Duration);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy, int duration) {
		// The caller's duration argument is dropped in favour of the fixed one.
		super.startScroll(startX, startY, dx, dy, m_s32Duration);
	}
}
