package com.tech.custom;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/** EditText with a clear icon at its right end, shown while it has focus and text; a tap on the icon empties it. */
public class ClearEditText extends EditText {
	private Drawable m_drawableClear;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_drawableClear = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel, null);
		int s32Size = (int) getTextSize();
		m_drawableClear.setBounds(0, 0, s32Size, s32Size);
		updateClearIcon();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& event.getX() >= getWidth() - getTotalPaddingRight()) {
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		updateClearIcon();
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		updateClearIcon();
	}

	private void updateClearIcon() {
		// Also called from the EditText constructor, before the icon exists.
		if (m_drawableClear == null) {
			return;
		}
		Drawable[] drawables = getCompoundDrawables();
		setCompoundDrawables(drawables[0], drawables[1], hasFocus() && length() > 0 ? m_drawableClear : null, drawables[3]);
	}
}
