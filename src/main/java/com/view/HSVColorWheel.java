/*
 * Paints a hue sweep around the centre, overlays a white-to-transparent radial fade, then draws a
 * ring marker at the polar position of the held hue and saturation. Both touch and setColor write
 * the same HSV array that onDraw reads; touches also report it, and size changes rebuild the
 * shaders that drawing needs.
 */
package com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.view.MotionEvent;
import android.view.View;

/**
 * Colour wheel: the angle around the centre is the hue, the distance from the centre the
 * saturation (white in the middle), the value stays 1. Touching or dragging picks the colour under
 * the finger and reports it; lifting the finger reports the final colour.
 */
public class HSVColorWheel extends View
{
	/**
	 * Seven stops with the first and last equal, so the sweep closes without a seam.
	 */
	private static final int[] HUE_COLORS = { 0xFFFF0000, 0xFFFFFF00, 0xFF00FF00, 0xFF00FFFF,
			0xFF0000FF, 0xFFFF00FF, 0xFFFF0000 };

	/**
	 * Hue in degrees, saturation 0..1 and value, always 1 here.
	 */
	private float[] m_arrayHsv = { 0, 0, 1 };
	private float m_fRadius;
	private Paint m_paintHue = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint m_paintSat = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint m_paintMarker = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnColorSelectedListener m_listener;

	public interface OnColorSelectedListener
	{
		void colorSelected(Integer color);

		void colorSelectedHSV(float[] hsv);

		void colorSelectedEndHSV(float[] hsv);
	}

	public HSVColorWheel(Context context)
	{
		super(context);
		m_paintMarker.setStyle(Paint.Style.STROKE);
		m_paintMarker.setStrokeWidth(4);
	}

	public void setListener(OnColorSelectedListener listener)
	{
		m_listener = listener;
	}

	public void setColor(int color)
	{
		Color.colorToHSV(color, m_arrayHsv);
		// Value is forced to 1 to match the wheel; setColor does not notify the listener.
		m_arrayHsv[2] = 1;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		int size = (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) ? w : Math.min(w, h);
		setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		m_fRadius = Math.min(w, h) / 2f - 8;
		// A view too small for the margin leaves the shaders unset, and drawing and touch then do
		// nothing.
		if (m_fRadius <= 0)
		{
			return;
		}
		m_paintHue.setShader(new SweepGradient(w / 2f, h / 2f, HUE_COLORS, null));
		// Opaque white at the centre fading to transparent at the rim lowers saturation towards
		// the middle.
		m_paintSat.setShader(new RadialGradient(w / 2f, h / 2f, m_fRadius, 0xFFFFFFFF, 0x00FFFFFF,
				Shader.TileMode.CLAMP));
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
		canvas.drawCircle(cx, cy, m_fRadius, m_paintHue);
		canvas.drawCircle(cx, cy, m_fRadius, m_paintSat);

		double angle = Math.toRadians(m_arrayHsv[0]);
		float r = m_arrayHsv[1] * m_fRadius;
		m_paintMarker.setColor(Color.BLACK);
		// Saturation scales the distance and hue sets the angle, e.g. hue 90 puts the marker
		// straight below the centre.
		canvas.drawCircle(cx + (float) (r * Math.cos(angle)), cy + (float) (r * Math.sin(angle)), 12, m_paintMarker);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (m_fRadius <= 0)
		{
			return false;
		}
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			getParent().requestDisallowInterceptTouchEvent(true);
			// falls through: a touch picks like a move
		case MotionEvent.ACTION_MOVE:
			pickColor(event.getX(), event.getY());
			if (m_listener != null)
			{
				m_listener.colorSelected(Color.HSVToColor(m_arrayHsv));
				// Callers get copies, so later touches do not change an array they kept.
				m_listener.colorSelectedHSV(m_arrayHsv.clone());
			}
			return true;

		case MotionEvent.ACTION_UP:
			// Lifting reports only the end callback, not colorSelected or colorSelectedHSV.
			pickColor(event.getX(), event.getY());
			if (m_listener != null)
			{
				m_listener.colorSelectedEndHSV(m_arrayHsv.clone());
			}
			return true;

		default:
			// Other actions, such as cancel, report nothing.
			return true;
		}
	}

	// The screen y axis points down, so atan2 grows clockwise like the sweep gradient.
	private void pickColor(float x, float y)
	{
		float dx = x - getWidth() / 2f;
		float dy = y - getHeight() / 2f;
		float hue = (float) Math.toDegrees(Math.atan2(dy, dx));
		// atan2 gives -180..180, so a touch up-left at -135 becomes 225.
		m_arrayHsv[0] = (hue < 0) ? hue + 360 : hue;
		// Touches beyond the rim clamp to saturation 1, the edge colour.
		m_arrayHsv[1] = Math.min(1f, (float) Math.hypot(dx, dy) / m_fRadius);
		m_arrayHsv[2] = 1;
		invalidate();
	}
}
