/*
 * Lays out a menu view fixed behind a full-width content view and slides the content sideways with
 * translationX to reveal the menu. m_fOffset holds the content position. Dragging, the animator
 * and layout all change it through setOffset, and drawing reads it. onInterceptTouchEvent decides
 * whether a gesture becomes a horizontal drag. onTouchEvent then moves the content and, on
 * release, settles it open or closed by fling speed or by how far it was dragged. dispatchDraw
 * paints the fade and the shadow over the children after they are drawn.
 */
package com.tech.custom.slidingmenu;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Side menu: the menu view lies behind the content view, which slides aside to reveal it, leaving
 * the behind offset of content visible. The content can be dragged (from the edge margin, the
 * whole screen or not at all, per touch mode) or moved by showMenu/showContent; a tap on the
 * visible content closes the menu. The menu darkens by the fade degree while covered and the
 * shadow drawable is drawn along the content's edge.
 */
public class SlidingMenu extends ViewGroup
{
	public static final int LEFT = 0;
	public static final int RIGHT = 1;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;
	private static final int ANIM_DURATION = 250;

	private View m_viewMenu;
	private View m_viewContent;
	private int m_s32Mode = LEFT;
	private int m_s32TouchMode = TOUCHMODE_MARGIN;
	private int m_s32MarginThreshold;
	private int m_s32ShadowWidth;
	private int m_s32BehindOffset;
	private Drawable m_drawableShadow;
	private float m_fFadeDegree;
	private float m_fOffset;
	private boolean m_bOpen;
	private boolean m_bAllowDrag;
	private boolean m_bDragging;
	private float m_fDownX;
	private float m_fDownY;
	private float m_fLastX;
	private int m_s32TouchSlop;
	private int m_s32MinFling;
	private VelocityTracker m_velocityTracker;
	private ValueAnimator m_animator;

	public SlidingMenu(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		ViewConfiguration vc = ViewConfiguration.get(context);
		m_s32TouchSlop = vc.getScaledTouchSlop();
		// Velocities above this value decide open or closed by direction alone. Slower releases
		// are decided by position.
		m_s32MinFling = vc.getScaledMinimumFlingVelocity() * 4;
		// 48 dp in pixels, for example 144 px at density 3.
		m_s32MarginThreshold = (int) (48 * getResources().getDisplayMetrics().density);
	}

	public void setMenu(int layoutRes)
	{
		// Any earlier menu is removed before the new one is inflated.
		if (m_viewMenu != null)
		{
			removeView(m_viewMenu);
		}
		m_viewMenu = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
		// Index 0 makes the menu the first child, so it is drawn under the content that setContent
		// appends.
		addView(m_viewMenu, 0);
	}

	public View getMenu()
	{
		return m_viewMenu;
	}

	public void setContent(int layoutRes)
	{
		if (m_viewContent != null)
		{
			removeView(m_viewContent);
		}
		m_viewContent = LayoutInflater.from(getContext()).inflate(layoutRes, this, false);
		addView(m_viewContent);
	}

	public void setMode(int mode)
	{
		m_s32Mode = mode;
		// The mode decides which edge the menu is laid out against and the sign of the open
		// offset.
		requestLayout();
	}

	public void setTouchModeAbove(int mode)
	{
		m_s32TouchMode = mode;
	}

	public void setTouchmodeMarginThreshold(int px)
	{
		m_s32MarginThreshold = px;
	}

	public void setShadowWidthRes(int resId)
	{
		m_s32ShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setBehindOffsetRes(int resId)
	{
		// The behind offset shrinks the menu width, so it changes both measuring and the open
		// offset.
		m_s32BehindOffset = getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	public void setShadowDrawable(int resId)
	{
		m_drawableShadow = getResources().getDrawable(resId);
		invalidate();
	}

	public void setFadeDegree(float degree)
	{
		m_fFadeDegree = degree;
	}

	public void setBackgroundImage(int resId)
	{
		setBackgroundResource(resId);
	}

	public void showMenu()
	{
		// The flag is set before animating, so layout and taps already see the target state while
		// the content moves.
		m_bOpen = true;
		animateTo(openOffset());
	}

	public void showContent()
	{
		m_bOpen = false;
		animateTo(0);
	}

	// Content offset when open: the menu width, to the right for a left menu.
	private float openOffset()
	{
		// Example: width 1080 and behind offset 180 give a menu of 900, so the open offset is +900
		// in LEFT mode and -900 in RIGHT mode. If the offset is wider than the view, the menu
		// width is held at 0.
		int menuWidth = Math.max(0, getWidth() - m_s32BehindOffset);
		return (m_s32Mode == LEFT) ? menuWidth : -menuWidth;
	}

	private void setOffset(float offset)
	{
		m_fOffset = offset;
		if (m_viewContent != null)
		{
			m_viewContent.setTranslationX(offset);
		}
		// dispatchDraw paints the fade and the shadow from m_fOffset, so the whole view is redrawn
		// at the new offset.
		invalidate();
	}

	private void animateTo(float target)
	{
		if (m_animator != null)
		{
			// Cancelling first keeps two animators from writing the offset at the same time.
			m_animator.cancel();
		}
		if (getWidth() == 0)
		{
			// Before the first layout nothing is animated. onLayout later places the content from
			// m_bOpen.
			return;
		}
		// The animation starts from the current offset, so a release mid-drag continues from where
		// the finger left the content.
		m_animator = ValueAnimator.ofFloat(m_fOffset, target);
		m_animator.setDuration(ANIM_DURATION);
		m_animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				setOffset((Float) animation.getAnimatedValue());
			}
		});
		m_animator.start();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// Takes the size the parent offers; under an UNSPECIFIED spec this is 0.
		int w = getDefaultSize(0, widthMeasureSpec);
		int h = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(w, h);
		int hSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
		if (m_viewMenu != null)
		{
			// The menu is measured exactly to the width minus the behind offset.
			m_viewMenu.measure(MeasureSpec.makeMeasureSpec(Math.max(0, w - m_s32BehindOffset), MeasureSpec.EXACTLY), hSpec);
		}
		if (m_viewContent != null)
		{
			m_viewContent.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), hSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int w = r - l;
		int h = b - t;
		if (m_viewMenu != null)
		{
			// In RIGHT mode the menu sits flush with the right edge: width 1080 and menu 900 give
			// left 180.
			int left = (m_s32Mode == LEFT) ? 0 : w - m_viewMenu.getMeasuredWidth();
			m_viewMenu.layout(left, 0, left + m_viewMenu.getMeasuredWidth(), h);
		}
		if (m_viewContent != null)
		{
			m_viewContent.layout(0, 0, w, h);
		}
		// The offset is not reset during a drag or a running animation, so a relayout does not
		// snap the content mid-gesture. Otherwise the open offset is reapplied, because it depends
		// on the new width.
		if (!m_bDragging && (m_animator == null || !m_animator.isRunning()))
		{
			setOffset(m_bOpen ? openOffset() : 0);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas)
	{
		super.dispatchDraw(canvas);
		int w = getWidth();
		int h = getHeight();
		// The open fraction is 0 when closed and 1 when fully open; Math.max(1, ...) keeps a zero
		// menu width from dividing by zero. Example: offset 450 of 900 gives 0.5, and with fade
		// degree 0.4 the alpha is 255 * 0.4 * 0.5 = 51.
		float open = Math.abs(m_fOffset) / Math.max(1, w - m_s32BehindOffset);
		// The uncovered part of the menu is darkened, fully by the fade degree when closed.
		int alpha = (int) (255 * m_fFadeDegree * (1 - open));
		if (alpha > 0 && m_fOffset != 0)
		{
			// The alpha goes in the top byte with RGB left at 0, so the colour is translucent
			// black.
			int color = alpha << 24;
			canvas.save();
			if (m_fOffset > 0)
			{
				// A positive offset (LEFT mode) exposes the strip from 0 to the offset. A negative
				// one (RIGHT mode) exposes the strip from w + offset to w.
				canvas.clipRect(0, 0, m_fOffset, h);
			}
			else
			{
				canvas.clipRect(w + m_fOffset, 0, w, h);
			}
			canvas.drawColor(color);
			canvas.restore();
		}
		if (m_drawableShadow != null && m_s32ShadowWidth > 0)
		{
			// The edge is the content's side facing the menu, and the shadow is drawn on the menu
			// side of it.
			int edge = (int) ((m_s32Mode == LEFT) ? m_fOffset : w + m_fOffset);
			if (m_s32Mode == LEFT)
			{
				m_drawableShadow.setBounds(edge - m_s32ShadowWidth, 0, edge, h);
			}
			else
			{
				m_drawableShadow.setBounds(edge, 0, edge + m_s32ShadowWidth, h);
			}
			m_drawableShadow.draw(canvas);
		}
	}

	// Whether a touch going down at x may drag the content.
	private boolean canDragFrom(float x)
	{
		int w = getWidth();
		if (m_bOpen)
		{
			// When open, only a touch on the visible content may drag or close. A touch on the
			// menu returns false and is left to the menu's children.
			return (m_s32Mode == LEFT) ? x >= m_fOffset : x <= w + m_fOffset;
		}
		if (m_s32TouchMode == TOUCHMODE_FULLSCREEN)
		{
			return true;
		}
		if (m_s32TouchMode == TOUCHMODE_MARGIN)
		{
			// When closed in margin mode, the touch must land within the threshold of the edge on
			// the menu's side.
			return (m_s32Mode == LEFT) ? x <= m_s32MarginThreshold : x >= w - m_s32MarginThreshold;
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			// Gesture state is reset on every new touch-down.
			m_fDownX = m_fLastX = ev.getX();
			m_fDownY = ev.getY();
			m_bDragging = false;
			m_bAllowDrag = canDragFrom(m_fDownX);
			// With the menu open, every touch on the content belongs to the menu logic.
			return m_bOpen && m_bAllowDrag;

		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getX() - m_fDownX);
			// The content is taken only for movement beyond the slop that is more horizontal than
			// vertical, so vertical scrolling stays with the children.
			if (m_bAllowDrag && dx > m_s32TouchSlop && dx > Math.abs(ev.getY() - m_fDownY))
			{
				m_bDragging = true;
				// Restarting the last x here keeps the content from jumping by the slop distance
				// already moved.
				m_fLastX = ev.getX();
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev)
	{
		if (m_velocityTracker == null)
		{
			// The tracker is created on demand and is recycled and cleared on up or cancel.
			m_velocityTracker = VelocityTracker.obtain();
		}
		m_velocityTracker.addMovement(ev);
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			m_fDownX = m_fLastX = ev.getX();
			m_fDownY = ev.getY();
			m_bAllowDrag = canDragFrom(m_fDownX);
			// Returning false for a touch outside the drag zone means this view gets no more
			// events for that gesture.
			return m_bAllowDrag;

		case MotionEvent.ACTION_MOVE:
			// When no child took the touch, dragging starts after the slop without the vertical
			// check.
			if (!m_bDragging && m_bAllowDrag && Math.abs(ev.getX() - m_fDownX) > m_s32TouchSlop)
			{
				m_bDragging = true;
			}
			if (m_bDragging)
			{
				float open = openOffset();
				float offset = m_fOffset + ev.getX() - m_fLastX;
				// Clamps between 0 and the open offset whatever its sign: [0, 900] in LEFT mode
				// and [-900, 0] in RIGHT mode. A computed 950 in LEFT mode becomes 900.
				setOffset(Math.max(Math.min(0, open), Math.min(Math.max(0, open), offset)));
			}
			m_fLastX = ev.getX();
			break;

		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (m_bDragging)
			{
				m_velocityTracker.computeCurrentVelocity(1000);
				// The velocity is in pixels per second. Its sign is flipped in RIGHT mode so that
				// a positive value always means toward open.
				float v = m_velocityTracker.getXVelocity() * ((m_s32Mode == LEFT) ? 1 : -1);
				// A fast fling opens or closes by its direction; otherwise the menu opens when
				// past half. Example: offset 500 of 900 with a slow release opens it.
				boolean open = (Math.abs(v) > m_s32MinFling) ? v > 0 : Math.abs(m_fOffset) > Math.abs(openOffset()) / 2;
				m_bDragging = false;
				if (open)
				{
					showMenu();
				}
				else
				{
					showContent();
				}
			}
			else if (m_bOpen && ev.getAction() == MotionEvent.ACTION_UP)
			{
				// A tap on the visible content of an open menu closes it; a cancelled touch does
				// not.
				showContent();
			}
			m_velocityTracker.recycle();
			m_velocityTracker = null;
			break;
		}
		// Once a touch-down has been accepted, every later event of the gesture is consumed.
		return true;
	}
}
