/*
 * Draws a disc filled with a horizontal three-stop gradient plus a ring marker, and turns touches
 * into a position from 0 to 100 across the disc. onSizeChanged sets the radius that drawing and
 * touch handling wait for; the listener receives that position, boxed as an Integer.
 */
package com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour-temperature picker: a disc shaded from warm (left) through neutral to cold (right).
 * Touching it moves the marker and reports the horizontal position, 0 (warmest) to 100 (coldest).
 */
public class ColorWarmView extends View
{
	/**
	 * Left, middle and right stops, spaced evenly by the gradient and interpolated the same way by
	 * colorAt.
	 */
	private static final int[] WARM_COLORS = { 0xFFFFA957, 0xFFFFE4CE, 0xFFDDEBFF };

	private int m_s32Position = 50;
	private float m_fRadius;
	private Paint m_paintDisc = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint m_paintMarker = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnColorSelectedListener m_listener;

	public interface OnColorSelectedListener
	{
		void colorSelected(Integer color);
	}

	public ColorWarmView(Context context)
	{
		super(context);
		m_paintMarker.setStyle(Paint.Style.STROKE);
		m_paintMarker.setStrokeWidth(4);
		m_paintMarker.setColor(Color.DKGRAY);
	}

	public void setListener(OnColorSelectedListener listener)
	{
		m_listener = listener;
	}

	// Places the marker where the shading is closest to the given colour.
	public void setColor(int color)
	{
		long best = Long.MAX_VALUE;
		for (int p = 0; p <= 100; p++)
		{
			int c = colorAt(p);
			long dr = Color.red(c) - Color.red(color);
			long dg = Color.green(c) - Color.green(color);
			long db = Color.blue(c) - Color.blue(color);
			long dist = dr * dr + dg * dg + db * db;
			// Strict comparison keeps the lowest position on ties; nothing is reported to the
			// listener here.
			if (dist < best)
			{
				best = dist;
				m_s32Position = p;
			}
		}
		invalidate();
	}

	private static int colorAt(int position)
	{
		int from = (position < 50) ? WARM_COLORS[0] : WARM_COLORS[1];
		int to = (position < 50) ? WARM_COLORS[1] : WARM_COLORS[2];
		// Position 25 gives f = 0.5, halfway between the first two stops; at 100 the modulo yields
		// 0, so 1 is added to land on the last stop.
		float f = (position % 50) / 50f + ((position == 100) ? 1 : 0);
		return Color.rgb((int) (Color.red(from) + (Color.red(to) - Color.red(from)) * f),
				(int) (Color.green(from) + (Color.green(to) - Color.green(from)) * f),
				(int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * f));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		// Keeps the view square: width 600 with an at-most height of 400 gives 400 by 400.
		int size = (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) ? w : Math.min(w, h);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		// An 8 px margin: a 400 px view gets radius 192.
		m_fRadius = Math.min(w, h) / 2f - 8;
		m_paintDisc.setShader(new LinearGradient(w / 2f - m_fRadius, 0, w / 2f + m_fRadius, 0, WARM_COLORS,
				null, Shader.TileMode.CLAMP));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		if (m_fRadius <= 0)
		{
			return;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		canvas.drawCircle(cx, cy, m_fRadius, m_paintDisc);
		canvas.drawCircle(cx - m_fRadius + 2 * m_fRadius * m_s32Position / 100f, cy, 12, m_paintMarker);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (m_fRadius <= 0)
		{
			return false;
		}
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN)
		{
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP)
		{
			float left = getWidth() / 2f - m_fRadius;
			// With width 400 and radius 192 the disc starts at x 8, so a touch at x 200 gives 192
			// * 100 / 384 = 50; touches outside the disc clamp to 0 or 100.
			int pos = Math.max(0, Math.min(100, (int) ((event.getX() - left) * 100 / (2 * m_fRadius))));
			// Moves report only a changed position; lifting the finger always reports the last one.
			if (pos != m_s32Position || action != MotionEvent.ACTION_MOVE)
			{
				m_s32Position = pos;
				invalidate();
				if (m_listener != null)
				{
					m_listener.colorSelected(pos);
				}
			}
		}
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}
}
