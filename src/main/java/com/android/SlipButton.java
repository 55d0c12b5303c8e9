/*
 * Custom view drawing a pill-shaped switch whose state lives in m_bChecked; performClick flips it,
 * redraws and notifies the listener, while setCheck just sets and redraws.
 */
package com.android;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch drawn as a track with a knob (right and coloured when on). A tap toggles it and
 * reports to the listener; setCheck only changes the state, without reporting.
 */
public class SlipButton extends View {
	public interface OnChangedListener {
		void OnChanged(View view, boolean bCheckState);
	}

	private boolean m_bChecked = false;
	private OnChangedListener m_listener;
	private Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SlipButton(Context context) {
		this(context, null);
	}

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Without this the view would not route taps to performClick.
		setClickable(true);
	}

	public boolean isSelect() {
		return m_bChecked;
	}

	public void setCheck(boolean bCheck) {
		m_bChecked = bCheck;
		invalidate();
	}

	public void SetOnChangedListener(OnChangedListener listener) {
		m_listener = listener;
	}

	@Override
	public boolean performClick() {
		// The state flips before the listener runs, so the listener receives the new value.
		setCheck(!m_bChecked);
		if (m_listener != null) {
			m_listener.OnChanged(this, m_bChecked);
		}
		return super.performClick();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float fDensity = getResources().getDisplayMetrics().density;
		// Wants 52 x 30 dp, but resolveSize lets exact or smaller parent limits win.
		setMeasuredDimension(resolveSize((int) (52 * fDensity), widthMeasureSpec),
				resolveSize((int) (30 * fDensity), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float fW = getWidth(), fH = getHeight(), fR = fH / 2;
		m_paint.setColor(m_bChecked ? 0xFF4CD964 : 0xFFCCCCCC);
		canvas.drawRoundRect(0, 0, fW, fH, fR, fR, m_paint);
		m_paint.setColor(Color.WHITE);
		// Knob radius is half the height minus 2 px; e.g. height 60 gives a 28 px knob centred 30
		// px from the left edge when off and 30 px from the right edge when on.
		canvas.drawCircle(m_bChecked ? fW - fR : fR, fR, fR - 2, m_paint);
	}
}
