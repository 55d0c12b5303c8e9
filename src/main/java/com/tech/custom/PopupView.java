package com.tech.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

/**
 * In-layout popup panel, hidden until show(). Made in code from a layout resource (getView() is the
 * inflated view), or declared in a layout (PopupListView). Show and dismiss are reported to the
 * status listener, e.g. to show a mask behind the panel.
 */
public class PopupView extends LinearLayout {
	public interface onStatusListener {
		void onShow();

		void onDismiss();
	}

	private View m_view;
	private onStatusListener m_listener;

	public PopupView(Context context, int s32LayoutId) {
		super(context);
		setOrientation(VERTICAL);
		setVisibility(GONE);
		m_view = LayoutInflater.from(context).inflate(s32LayoutId, this, false);
		addView(m_view);
	}

	public PopupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setVisibility(GONE);
	}

	public View getView() {
		return m_view;
	}

	public boolean isShow() {
		return getVisibility() == VISIBLE;
	}

	public void show() {
		setVisibility(VISIBLE);
		if (m_listener != null) {
			m_listener.onShow();
		}
	}

	public void dismiss() {
		setVisibility(GONE);
		if (m_listener != null) {
			m_listener.onDismiss();
		}
	}

	public void setOnStatusListener(onStatusListener listener) {
		m_listener = listener;
	}
}
