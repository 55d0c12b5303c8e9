/*
 * An EditText that draws its own PIN-style box instead of its text. The box is a rounded frame,
 * vertical lines splitting it into password-length cells, and one filled dot per typed character.
 * Sizes start as sp defaults, and theme/XML attributes override them. onTextChanged records the
 * length, notifies the listener when it reaches the password length, and redraws. onMeasure makes
 * the height a sixth of the width.
 */
package com.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.widget.EditText;

import com.belmemex.R;

public class PasswordInputView extends EditText {

	// 边框宽度
	private float m_fBorderWidth = 5;
	// 边框的弧度
	private float m_fBorderRadius = 3;
	// 边框线的颜色
	private int m_s32BorderColor = 0xFFCCCCCC;

	// 密码长度
	private int m_s32PasswordLength = 6;
	/**
	 * Used as the dot radius in drawCircle.
	 */
	private float m_fPasswordWidth = 8;
	private int m_s32PasswordColor = 0xFFCCCCCC;
	private float m_fPasswordRadius = 3;

	/**
	 * Raw pixel values, not converted from sp.
	 */
	private static final int DEFAULT_CONT_MARGIN = 5;
	private static final int DEFAULT_SPLIT_LINE_WIDTH = 3;

	OnPasswordListener m_onPasswordListener;
	private Paint m_paintPassword = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint m_paintBorder = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Character count of the current text; onDraw draws this many dots.
	 */
	private int m_s32TextLength;

	public PasswordInputView(Context context, AttributeSet attrs) {
		super(context, attrs);

		// Defaults are converted from sp to pixels and truncated to whole pixels before attributes
		// are read. For example, 5 sp at a scale of 2 becomes 10 px. An attribute that is present
		// replaces the converted default.
		DisplayMetrics dm = getResources().getDisplayMetrics();
		m_fBorderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, m_fBorderWidth, dm);
		m_fBorderRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, m_fBorderRadius, dm);
		m_fPasswordWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, m_fPasswordWidth, dm);
		m_fPasswordRadius = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, m_fPasswordRadius, dm);

		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PasswordInputView, 0, 0);
		m_s32BorderColor = a.getColor(R.styleable.PasswordInputView_pivBorderColor, m_s32BorderColor);
		m_fBorderWidth = a.getDimension(R.styleable.PasswordInputView_pivBorderWitdh, m_fBorderWidth);
		m_fBorderRadius = a.getDimension(R.styleable.PasswordInputView_pivBorderRadius, m_fBorderRadius);
		m_s32PasswordLength = a.getInt(R.styleable.PasswordInputView_pivPasswordLength, m_s32PasswordLength);
		m_s32PasswordColor = a.getColor(R.styleable.PasswordInputView_pivPasswordColor, m_s32PasswordColor);
		m_fPasswordWidth = a.getDimension(R.styleable.PasswordInputView_pivPasswordWidth, m_fPasswordWidth);
		m_fPasswordRadius = a.getDimension(R.styleable.PasswordInputView_pivPasswordRadius, m_fPasswordRadius);
		a.recycle();

		m_paintBorder.setStrokeWidth(m_fBorderWidth);
		m_paintBorder.setColor(m_s32BorderColor);
		m_paintPassword.setStrokeWidth(m_fPasswordWidth);
		m_paintPassword.setStyle(Paint.Style.FILL);
		m_paintPassword.setColor(m_s32PasswordColor);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// super.onDraw is not called, so the typed characters are never rendered as text; only the
		// dots show them.
		final int w = getWidth();
		final int h = getHeight();

		// 边框
		RectF rect = new RectF(0, 0, w, h);
		m_paintBorder.setColor(m_s32BorderColor);
		canvas.drawRoundRect(rect, m_fBorderRadius, m_fBorderRadius, m_paintBorder);
		// Both rectangles are filled, because the paint keeps its default FILL style. The white
		// inner one, inset 5 px on each side, leaves a 5 px ring of border colour.
		RectF rectIn = new RectF(rect.left + DEFAULT_CONT_MARGIN, rect.top + DEFAULT_CONT_MARGIN,
				rect.right - DEFAULT_CONT_MARGIN, rect.bottom - DEFAULT_CONT_MARGIN);
		m_paintBorder.setColor(Color.WHITE);
		canvas.drawRoundRect(rectIn, m_fBorderRadius, m_fBorderRadius, m_paintBorder);

		// 分隔线
		m_paintBorder.setColor(m_s32BorderColor);
		m_paintBorder.setStrokeWidth(DEFAULT_SPLIT_LINE_WIDTH);
		for (int i = 1; i < m_s32PasswordLength; i++) {
			// Integer arithmetic: w = 600 with 6 cells puts lines at 100, 200, 300, 400 and 500.
			float x = w * i / m_s32PasswordLength;
			float y0 = 0;
			float y1 = h;
			canvas.drawLine(x, y0, x, y1, m_paintBorder);
		}

		// 密码（实心圆点）
		float cy = h / 2;
		// Each dot sits at its cell's left edge plus half a cell width. With w = 600 and 6 cells,
		// the centres are 50, 150, 250 and so on.
		int spaceWidth = w / m_s32PasswordLength;
		float cx = spaceWidth / 2;
		for (int i = 0; i < m_s32TextLength; i++) {
			float cx3 = w * i / m_s32PasswordLength;
			canvas.drawCircle(cx3 + cx, cy, m_fPasswordWidth, m_paintPassword);
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		m_s32TextLength = text.toString().length();
		// The listener fires whenever the text length equals the configured password length. A
		// later change that again leaves that many characters fires it again.
		if (m_s32TextLength == m_s32PasswordLength && m_onPasswordListener != null) {
			m_onPasswordListener.inputFinish(text.toString());
		}
		invalidate();
	}

	public int getBorderColor() {
		return m_s32BorderColor;
	}

	/**
	 * Each setter that affects a paint updates that paint as well as the field, then invalidates
	 * so onDraw uses the new value.
	 */
	public void setBorderColor(int borderColor) {
		m_s32BorderColor = borderColor;
		m_paintBorder.setColor(m_s32BorderColor);
		invalidate();
	}

	public float getBorderWidth() {
		return m_fBorderWidth;
	}

	public void setBorderWidth(float borderWidth) {
		m_fBorderWidth = borderWidth;
		m_paintBorder.setStrokeWidth(m_fBorderWidth);
		invalidate();
	}

	public float getBorderRadius() {
		return m_fBorderRadius;
	}

	public void setBorderRadius(float borderRadius) {
		this.m_fBorderRadius = borderRadius;
		invalidate();
	}

	public int getPasswordLength() {
		return m_s32PasswordLength;
	}

	/**
	 * Cell lines and dot positions are recomputed from this value on the next draw. The completion
	 * check in onTextChanged also compares against it.
	 */
	public void setPasswordLength(int passwordLength) {
		this.m_s32PasswordLength = passwordLength;
		invalidate();
	}

	public int getPasswordColor() {
		return m_s32PasswordColor;
	}

	public void setPasswordColor(int passwordColor) {
		this.m_s32PasswordColor = passwordColor;
		m_paintPassword.setColor(m_s32PasswordColor);
		invalidate();
	}

	public float getPasswordWidth() {
		return m_fPasswordWidth;
	}

	public void setPasswordWidth(float passwordWidth) {
		this.m_fPasswordWidth = passwordWidth;
		m_paintPassword.setStrokeWidth(m_fPasswordWidth);
		invalidate();
	}

	public float getPasswordRadius() {
		return m_fPasswordRadius;
	}

	public void setPasswordRadius(float passwordRadius) {
		this.m_fPasswordRadius = passwordRadius;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int m_s32Width = measureWidth(widthMeasureSpec);
		// Height is a sixth of the width, so the default six cells come out square. For example, a
		// 600 px width gives 100 px.
		int m_s32Height = m_s32Width / 6;
		setMeasuredDimension(m_s32Width, m_s32Height);
	}

	private int measureWidth(int measureSpec) {
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		int result = 0;

		// EXACTLY and AT_MOST take the spec's size. UNSPECIFIED leaves 0.
		if (specMode == MeasureSpec.EXACTLY || specMode == MeasureSpec.AT_MOST) {
			result = specSize;
		}
		return result;
	}

	public void setOnPasswordListener(OnPasswordListener onPasswordListener) {
		this.m_onPasswordListener = onPasswordListener;
	}
	/**
	 * Receives the full text each time its length equals the password length.
	 */
	public interface OnPasswordListener {
		void inputFinish(String password);
	}
}
