/*
 * Builder setters only store values; create(), or a subclass builder calling build() with its own
 * dialog type, assembles the content. It stacks the title, message and custom view in a vertical
 * LinearLayout on a white rounded background, then adds a button row, and sets the result as the
 * dialog's content. Texts are read when build() runs, but button listeners are read from the
 * builder each time a button is clicked.
 */
package com.tech.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmemex.R;

/**
 * The app's alert dialog, made by its Builder: title, message and/or a custom view, and up to two
 * buttons (positive first). A button calls its listener with the dialog, which closes the dialog
 * itself; a button without a listener just closes it. MaCustomDialog and CustomAlertDialog are
 * this dialog under the names other screens use.
 */
public class CustomDialog extends Dialog {
	/**
	 * Protected, so dialogs come from Builder.create() or a subclass, always with the DialogBase
	 * style.
	 */
	protected CustomDialog(Context context) {
		super(context, R.style.DialogBase);
	}

	public static class Builder {
		protected Context m_context;
		private String m_strTitle;
		private String m_strMessage;
		private View m_view;
		/**
		 * Slot 0 is the positive button and slot 1 the negative; a null text leaves that button
		 * out.
		 */
		private String[] m_strButtons = new String[2];
		/**
		 * Parallel to m_strButtons by index; read at click time, so a later setPositiveButton on
		 * this builder also changes the listener of a dialog it already built.
		 */
		private DialogInterface.OnClickListener[] m_listeners = new DialogInterface.OnClickListener[2];

		public Builder(Context context) {
			m_context = context;
		}

		public void setTitle(int s32ResId) {
			m_strTitle = m_context.getString(s32ResId);
		}

		public void setTitle(String strTitle) {
			m_strTitle = strTitle;
		}

		public void setMessage(int s32ResId) {
			m_strMessage = m_context.getString(s32ResId);
		}

		public void setMessage(String strMessage) {
			m_strMessage = strMessage;
		}

		public void setView(View view) {
			m_view = view;
		}

		public void setPositiveButton(int s32TextId, DialogInterface.OnClickListener listener) {
			m_strButtons[0] = m_context.getString(s32TextId);
			m_listeners[0] = listener;
		}

		public void setNegativeButton(int s32TextId, DialogInterface.OnClickListener listener) {
			m_strButtons[1] = m_context.getString(s32TextId);
			m_listeners[1] = listener;
		}

		public CustomDialog create() {
			return build(new CustomDialog(m_context));
		}

		/**
		 * Generic so a subclass builder can pass its own dialog type and get it back typed. Sizes
		 * scale with density: at 2.0 the padding is 32 px and the corner radius 16 px.
		 */
		protected <T extends CustomDialog> T build(final T dialog) {
			float fDensity = m_context.getResources().getDisplayMetrics().density;
			int s32Pad = (int) (16 * fDensity);
			LinearLayout layout = new LinearLayout(m_context);
			layout.setOrientation(LinearLayout.VERTICAL);
			// At least four fifths of the screen width, e.g. 864 px on a 1080 px wide screen.
			layout.setMinimumWidth(m_context.getResources().getDisplayMetrics().widthPixels * 4 / 5);
			GradientDrawable bg = new GradientDrawable();
			bg.setColor(Color.WHITE);
			bg.setCornerRadius(8 * fDensity);
			layout.setBackground(bg);
			if (m_strTitle != null) {
				TextView tvTitle = newText(m_strTitle, s32Pad);
				tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
				tvTitle.setTextSize(18);
				layout.addView(tvTitle);
			}
			if (m_strMessage != null) {
				layout.addView(newText(m_strMessage, s32Pad));
			}
			if (m_view != null) {
				layout.addView(m_view);
			}
			LinearLayout layoutButtons = new LinearLayout(m_context);
			// Maps slot index to the which value handed to the listener.
			final int[] s32Which = { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE };
			for (int i = 0; i < 2; i++) {
				if (m_strButtons[i] == null) {
					continue;
				}
				// Final copy so each anonymous click handler keeps its own slot index.
				final int s32Index = i;
				Button btn = new Button(m_context);
				btn.setText(m_strButtons[i]);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A set listener gets the dialog and the which value and must dismiss it
						// itself; only a missing listener dismisses here.
						if (m_listeners[s32Index] != null) {
							m_listeners[s32Index].onClick(dialog, s32Which[s32Index]);
						} else {
							dialog.dismiss();
						}
					}
				});
				// Width 0 with weight 1 makes the buttons share the row equally.
				layoutButtons.addView(btn, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			}
			// With neither button set, no empty row is added.
			if (layoutButtons.getChildCount() > 0) {
				layout.addView(layoutButtons);
			}
			dialog.setContentView(layout);
			return dialog;
		}

		private TextView newText(String strText, int s32Pad) {
			TextView tv = new TextView(m_context);
			tv.setText(strText);
			tv.setTextColor(Color.BLACK);
			tv.setGravity(Gravity.CENTER_HORIZONTAL);
			// The bottom padding is half the rest, so a title and a message below it sit closer
			// together.
			tv.setPadding(s32Pad, s32Pad, s32Pad, s32Pad / 2);
			return tv;
		}
	}
}
