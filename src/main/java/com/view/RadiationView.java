package com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

/**
 * Searching animation: a disc of the minimum radius in the centre with rings that spread from it
 * to the edge of the view and fade out, moving m_s32Speed px every frame while radiating.
 */
public class RadiationView extends View
{
	private static final int MSG_REDRAW = 1;
	private static final int DRAW_INTERVAL = 30;
	private static final int RING_COUNT = 3;
	private static final int COLOR = 0xFF16A8FF;

	private int m_s32MinRadius = 40;
	private int m_s32Speed = 2;
	private int m_s32Offset;
	private boolean m_bRadiating;
	private Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private Handler m_handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == MSG_REDRAW && m_bRadiating)
			{
				m_s32Offset += m_s32Speed;
				invalidate();
				sendEmptyMessageDelayed(MSG_REDRAW, DRAW_INTERVAL);
			}
		}
	};

	public RadiationView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		m_paint.setColor(COLOR);
	}

	public void setMinRadius(int radius)
	{
		m_s32MinRadius = radius;
		invalidate();
	}

	public void setSpeed(int speed)
	{
		m_s32Speed = speed;
	}

	public void startRadiate()
	{
		if (!m_bRadiating)
		{
			m_bRadiating = true;
			m_handler.sendEmptyMessage(MSG_REDRAW);
		}
	}

	public void stopRadiate()
	{
		m_bRadiating = false;
		m_handler.removeMessages(MSG_REDRAW);
		m_s32Offset = 0;
		invalidate();
	}

	@Override
	protected void onDetachedFromWindow()
	{
		m_handler.removeMessages(MSG_REDRAW);
		m_bRadiating = false;
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		int span = (int) Math.min(cx, cy) - m_s32MinRadius;

		if (m_bRadiating && span > 0)
		{
			m_paint.setStyle(Paint.Style.STROKE);
			m_paint.setStrokeWidth(3);
			for (int i = 0; i < RING_COUNT; i++)
			{
				// The rings are spaced evenly over the span and wrap back to the disc edge.
				int dist = (m_s32Offset + i * span / RING_COUNT) % span;
				m_paint.setAlpha(255 - 255 * dist / span);
				canvas.drawCircle(cx, cy, m_s32MinRadius + dist, m_paint);
			}
		}
		m_paint.setStyle(Paint.Style.FILL);
		m_paint.setAlpha(255);
		canvas.drawCircle(cx, cy, m_s32MinRadius, m_paint);
	}
}
