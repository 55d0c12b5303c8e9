/*
 * onMeasure makes the view square and sizes the generated items and the other children; onLayout
 * places item i at m_fStartAngle + 360*i/n degrees. Turning only changes m_fStartAngle and asks
 * for a new layout, so the dispatchTouchEvent drag, the fling runnable and onLayout share that one
 * field. dispatchTouchEvent sees every event before the children, which still get them so their
 * clicks work.
 */
package com.tech.custom.circlelayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Round menu: icon + text items evenly spaced on a circle, the first at the top, going clockwise.
 * Children declared in XML are laid out in the middle and act as the centre item. When flinging is
 * allowed, dragging turns the circle and a fast release lets it spin on and slow down.
 */
public class CircleMenuLayout extends ViewGroup
{
	/**
	 * Degrees per second; a slower release does not spin on.
	 */
	private static final float FLING_MIN_SPEED = 300;
	/**
	 * Milliseconds between fling steps.
	 */
	private static final int FLING_INTERVAL = 30;

	/**
	 * Generated items in circle order; any other child counts as a centre child.
	 */
	private List<View> m_listItems = new ArrayList<View>();
	private boolean m_bCanFling = true;
	private float m_fPadding;
	private int m_s32PaddingMode;
	/**
	 * Degrees of item 0, growing clockwise on screen because y points down; -90 is the top.
	 */
	private float m_fStartAngle = -90;
	private float m_fLastAngle;
	private float m_fMovedAngle;
	/**
	 * Event time of ACTION_DOWN, used to turn the net turn into a speed.
	 */
	private long m_lDownTime;
	private float m_fFlingSpeed;
	private Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnMenuItemClickListener m_listener;

	public interface OnMenuItemClickListener
	{
		void itemClick(View view, int pos);

		void itemCenterClick(View view);
	}

	private Runnable m_runnableFling = new Runnable()
	{
		@Override
		public void run()
		{
			// Each step moves by speed times 30 ms: at 600 degrees/s a step turns 18 degrees.
			m_fStartAngle += m_fFlingSpeed * FLING_INTERVAL / 1000;
			// 8% slower each step, stopping below 20 degrees/s; from 600 that takes 41 steps,
			// about 1.2 s.
			m_fFlingSpeed *= 0.92f;
			requestLayout();
			if (Math.abs(m_fFlingSpeed) > 20)
			{
				postDelayed(this, FLING_INTERVAL);
			}
		}
	};

	public CircleMenuLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		setWillNotDraw(false);
		// Fill colour of the background disc drawn in onDraw.
		m_paint.setColor(0xEEFFFFFF);
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener)
	{
		m_listener = listener;
	}

	public void setIsCanFling(boolean bCanFling)
	{
		m_bCanFling = bCanFling;
	}

	// Gap between the rim and the items; mode 0 takes it in px, any other mode in dp.
	public void setPadding(float padding)
	{
		m_fPadding = padding;
		requestLayout();
	}

	public void setPaddingMode(int mode)
	{
		m_s32PaddingMode = mode;
		requestLayout();
	}

	/**
	 * Removes only items made here earlier, so XML children stay. The item count is the longer
	 * array, so an item can have just an icon or just a text; two nulls leave no items.
	 */
	public void setMenuItemIconsAndTexts(int[] icons, String[] texts)
	{
		for (View v : m_listItems)
		{
			removeView(v);
		}
		m_listItems.clear();
		int count = Math.max(icons == null ? 0 : icons.length, texts == null ? 0 : texts.length);
		for (int i = 0; i < count; i++)
		{
			LinearLayout item = new LinearLayout(getContext());
			item.setOrientation(LinearLayout.VERTICAL);
			item.setGravity(Gravity.CENTER);
			if (icons != null && i < icons.length)
			{
				ImageView iv = new ImageView(getContext());
				iv.setImageResource(icons[i]);
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// Height 0 with weight 1 lets the icon take the height the text leaves.
				item.addView(iv, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
			}
			if (texts != null && i < texts.length)
			{
				TextView tv = new TextView(getContext());
				tv.setText(texts[i]);
				tv.setGravity(Gravity.CENTER);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
				item.addView(tv);
			}
			// Final copy so each click handler reports its own position.
			final int pos = i;
			item.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (m_listener != null)
					{
						m_listener.itemClick(v, pos);
					}
				}
			});
			m_listItems.add(item);
			addView(item);
		}
	}

	@Override
	protected void onFinishInflate()
	{
		super.onFinishInflate();
		// The children present when inflation ends are the XML ones; each gets the centre-click
		// handler.
		for (int i = 0; i < getChildCount(); i++)
		{
			getChildAt(i).setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (m_listener != null)
					{
						m_listener.itemCenterClick(v);
					}
				}
			});
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		// An unspecified dimension falls back to the shorter screen side.
		int screen = Math.min(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED)
		{
			w = screen;
		}
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED)
		{
			h = screen;
		}
		// Square: 1080 wide by 1500 high gives 1080.
		int size = Math.min(w, h);
		setMeasuredDimension(size, size);

		// For size 1080, items are exactly 270 px square and centre children at most 360 px.
		int itemSpec = MeasureSpec.makeMeasureSpec(size / 4, MeasureSpec.EXACTLY);
		int centerSpec = MeasureSpec.makeMeasureSpec(size / 3, MeasureSpec.AT_MOST);
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			if (m_listItems.contains(child))
			{
				child.measure(itemSpec, itemSpec);
			}
			else
			{
				child.measure(centerSpec, centerSpec);
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		float c = getMeasuredWidth() / 2f;
		float padding = (m_s32PaddingMode == 0) ? m_fPadding : m_fPadding * getResources().getDisplayMetrics().density;
		// Item centres lie on a circle whose radius leaves room for half an item inside the rim:
		// size 1080, padding 10 dp at density 2 gives 540 - 20 - 135 = 385.
		float dist = c - padding - getMeasuredWidth() / 8f;
		int n = m_listItems.size();
		for (int i = 0; i < n; i++)
		{
			View item = m_listItems.get(i);
			// With 6 items, start -90 and i=1 the angle is -30 degrees, up and to the right of the
			// centre.
			double angle = Math.toRadians(m_fStartAngle + 360f * i / n);
			int left = (int) (c + dist * Math.cos(angle) - item.getMeasuredWidth() / 2f);
			int top = (int) (c + dist * Math.sin(angle) - item.getMeasuredHeight() / 2f);
			item.layout(left, top, left + item.getMeasuredWidth(), top + item.getMeasuredHeight());
		}
		// Non-item children are centred.
		for (int i = 0; i < getChildCount(); i++)
		{
			View child = getChildAt(i);
			if (!m_listItems.contains(child))
			{
				int left = (int) (c - child.getMeasuredWidth() / 2f);
				int top = (int) (c - child.getMeasuredHeight() / 2f);
				child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, m_paint);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		// With flinging off, the circle never turns and events pass on untouched.
		if (!m_bCanFling)
		{
			return super.dispatchTouchEvent(ev);
		}
		// Finger angle around the centre, from -180 to 180 degrees.
		float angle = (float) Math.toDegrees(Math.atan2(ev.getY() - getHeight() / 2f, ev.getX() - getWidth() / 2f));
		switch (ev.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			removeCallbacks(m_runnableFling);
			m_fLastAngle = angle;
			m_fMovedAngle = 0;
			m_lDownTime = ev.getEventTime();
			break;

		case MotionEvent.ACTION_MOVE:
			// The step is kept within -180..180 so crossing the +-180 line does not jump.
			float delta = ((angle - m_fLastAngle) % 360 + 540) % 360 - 180;
			// From 170 to -170 degrees the step is +20, not -340.
			m_fLastAngle = angle;
			// Net signed turn since ACTION_DOWN, used to tell a turn from a tap; turning back and
			// forth cancels out.
			m_fMovedAngle += delta;
			m_fStartAngle += delta;
			requestLayout();
			break;

		case MotionEvent.ACTION_UP:
			if (Math.abs(m_fMovedAngle) > 3)
			{
				// A turn is no click: the children get a cancel instead of the up.
				m_fFlingSpeed = m_fMovedAngle * 1000 / (ev.getEventTime() - m_lDownTime + 1);
				if (Math.abs(m_fFlingSpeed) > FLING_MIN_SPEED)
				{
					post(m_runnableFling);
				}
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		}
		super.dispatchTouchEvent(ev);
		// Returning true here keeps this view receiving the gesture; children still get each down
		// and move, so a drag that starts on an item also reaches it.
		return true;
	}
}
