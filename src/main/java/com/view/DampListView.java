/*
 * Tracks vertical finger travel between touch events and, while the list sits at its very top,
 * turns that travel into changes of the header image's layout height instead of scrolling. The
 * natural height is read once from the image and bounds every resize; lifting the finger animates
 * back to it.
 */
package com.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * ListView with a header image that zooms when the list is pulled down at its top. The image grows
 * by half the finger's travel (damped), up to m_s32ZoomRatio times its own height, and springs back
 * when the finger lifts.
 */
public class DampListView extends ListView
{
	private static final int RESTORE_DURATION = 200;

	private ImageView m_ivParallax;
	private int m_s32ImageHeight;
	private int m_s32ZoomRatio = 2;
	private float m_fLastY;
	private boolean m_bZoomed;

	public DampListView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public void setZoomRatio(int ratio)
	{
		m_s32ZoomRatio = ratio;
	}

	public void setParallaxImageView(ImageView iv)
	{
		m_ivParallax = iv;
		m_ivParallax.setScaleType(ImageView.ScaleType.CENTER_CROP);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// Interception sees each DOWN before any child does, so the start point and zoom flag are
		// reset even when a child takes the touch.
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
		{
			m_fLastY = ev.getY();
			m_bZoomed = false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			m_fLastY = ev.getY();
			break;

		case MotionEvent.ACTION_MOVE:
			float dy = ev.getY() - m_fLastY;
			m_fLastY = ev.getY();
			// Only when the first row's top edge is fully shown.
			if (m_ivParallax != null && getFirstVisiblePosition() == 0 && getChildCount() > 0
					&& getChildAt(0).getTop() >= 0)
			{
				if (m_s32ImageHeight <= 0)
				{
					m_s32ImageHeight = m_ivParallax.getHeight();
				}
				// A WRAP_CONTENT or MATCH_PARENT height is negative, so the natural height stands
				// in for it.
				int height = m_ivParallax.getLayoutParams().height;
				if (height <= 0)
				{
					height = m_s32ImageHeight;
				}
				// Pulling down grows the image; pushing up first shrinks it back before the list
				// scrolls.
				if (m_s32ImageHeight > 0 && (dy > 0 || height > m_s32ImageHeight))
				{
					// Half the travel, clamped to natural..natural * ratio: natural 300, ratio 2
					// and a 40 px pull give 320; the cap is 600.
					setImageHeight(Math.max(m_s32ImageHeight,
							Math.min(m_s32ImageHeight * m_s32ZoomRatio, height + (int) (dy / 2))));
					m_bZoomed = true;
					// Consumed without calling super, so the list itself does not scroll.
					return true;
				}
			}
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (m_ivParallax != null && m_s32ImageHeight > 0 && m_ivParallax.getLayoutParams().height > m_s32ImageHeight)
			{
				ValueAnimator animator = ValueAnimator.ofInt(m_ivParallax.getLayoutParams().height, m_s32ImageHeight);
				animator.setDuration(RESTORE_DURATION);
				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
				{
					@Override
					public void onAnimationUpdate(ValueAnimator animation)
					{
						setImageHeight((Integer) animation.getAnimatedValue());
					}
				});
				animator.start();
			}
			if (m_bZoomed)
			{
				m_bZoomed = false;
				// A lift that ended a zoom reaches super as a cancel, so it is not taken as a row
				// click.
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void setImageHeight(int height)
	{
		// setLayoutParams requests a new layout, which makes the new height take effect.
		ViewGroup.LayoutParams lp = m_ivParallax.getLayoutParams();
		lp.height = height;
		m_ivParallax.setLayoutParams(lp);
	}
}
