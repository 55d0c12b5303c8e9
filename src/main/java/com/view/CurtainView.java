package com.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Curtain on a rail: two panels drawn from the sides towards the middle. The scale percent is the
 * share of the window they cover, 20 when open and 100 when closed; open/close slide the panels
 * there and stop halts them where they are. The inner curtain is a light sheer, the outer one
 * opaque.
 */
public class CurtainView extends View
{
	private static final int PERCENT_OPEN = 20;
	private static final int PERCENT_CLOSED = 100;
	private static final int MS_PER_PERCENT = 30;
	private static final int PLEAT_WIDTH = 24;

	private int m_s32Percent = PERCENT_CLOSED;
	private int m_s32Color;
	private int m_s32PleatColor;
	private ValueAnimator m_animator;
	private Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CurtainView(Context context, boolean bInner)
	{
		super(context);
		m_s32Color = bInner ? 0xAAF2F2F2 : 0xFFB0784A;
		m_s32PleatColor = bInner ? 0xAADDDDDD : 0xFF94603A;
	}

	public void open()
	{
		animateTo(PERCENT_OPEN);
	}

	public void close()
	{
		animateTo(PERCENT_CLOSED);
	}

	public void stop()
	{
		if (m_animator != null)
		{
			m_animator.cancel();
		}
	}

	public void setScalePercent(int percent)
	{
		stop();
		m_s32Percent = Math.max(0, Math.min(PERCENT_CLOSED, percent));
		invalidate();
	}

	private void animateTo(int percent)
	{
		stop();
		m_animator = ValueAnimator.ofInt(m_s32Percent, percent);
		m_animator.setDuration(Math.abs(percent - m_s32Percent) * MS_PER_PERCENT);
		m_animator.setInterpolator(new LinearInterpolator());
		m_animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
		{
			@Override
			public void onAnimationUpdate(ValueAnimator animation)
			{
				m_s32Percent = (Integer) animation.getAnimatedValue();
				invalidate();
			}
		});
		m_animator.start();
	}

	@Override
	protected void onDetachedFromWindow()
	{
		stop();
		super.onDetachedFromWindow();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		int w = getWidth();
		int h = getHeight();
		int rail = Math.max(4, h / 40);
		// Each panel covers half of the covered share, from its own side.
		int panel = w * m_s32Percent / 200;

		m_paint.setColor(0xFF555555);
		canvas.drawRect(0, 0, w, rail, m_paint);
		for (int x = 0; x < panel; x += PLEAT_WIDTH)
		{
			int right = Math.min(x + PLEAT_WIDTH, panel);
			m_paint.setColor((x / PLEAT_WIDTH) % 2 == 0 ? m_s32Color : m_s32PleatColor);
			canvas.drawRect(x, rail, right, h, m_paint);
			canvas.drawRect(w - right, rail, w - x, h, m_paint);
		}
	}
}
