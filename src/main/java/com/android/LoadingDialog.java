/*
 * Builds a modal wait dialog in code: a rounded translucent dark panel holding a spinner and a
 * white text line that defaults to the please-wait string and can be replaced through setText.
 */
package com.android;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belmemex.R;

/**
 * Modal "please wait" dialog: a spinner and one text line. Back cancels it (callers react in their
 * dismiss listeners); a touch outside does not.
 */
public class LoadingDialog extends Dialog {
	private TextView m_tvText;

	public LoadingDialog(Context context) {
		super(context, R.style.loadingDialogStyle);
		float fDensity = context.getResources().getDisplayMetrics().density;
		// Padding is 16 dp converted to pixels, e.g. density 2.0 gives 32 px; the corner radius
		// scales the same way.
		int s32Pad = (int) (16 * fDensity);
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setPadding(s32Pad, s32Pad, s32Pad, s32Pad);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(0xCC000000);
		bg.setCornerRadius(8 * fDensity);
		layout.setBackground(bg);
		layout.addView(new ProgressBar(context));
		m_tvText = new TextView(context);
		m_tvText.setTextColor(Color.WHITE);
		m_tvText.setPadding(s32Pad, 0, 0, 0);
		m_tvText.setText(R.string.all_please_wait);
		layout.addView(m_tvText);
		setContentView(layout);
		// Only outside taps are blocked; Back still cancels the dialog.
		setCanceledOnTouchOutside(false);
	}

	public void setText(String strText) {
		m_tvText.setText(strText);
	}
}
