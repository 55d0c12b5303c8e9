package com.util;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * In-app digit keypad for a password field whose system keyboard is off (TYPE_NULL). The pad is
 * built in code at the end of the given layout, once (found again by its tag), and types into the field.
 */
public class KeyboardUtil {
	private static final String TAG_PAD = "keypad";
	private static final String[] KEYS = { "1", "2", "3", "4", "5", "6", "7", "8", "9", "", "0", "\u232B" };
	private Activity m_activity;
	private Context m_context;
	private EditText m_edtInput;
	private LinearLayout m_layoutParent;

	public KeyboardUtil(Activity activity, Context context, EditText edtInput, LinearLayout layoutParent) {
		m_activity = activity;
		m_context = context;
		m_edtInput = edtInput;
		m_layoutParent = layoutParent;
	}

	public void showKeyboard() {
		InputMethodManager imm = (InputMethodManager) m_activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(m_edtInput.getWindowToken(), 0);
		LinearLayout layoutPad = (LinearLayout) m_layoutParent.findViewWithTag(TAG_PAD);
		if (layoutPad == null) {
			layoutPad = new LinearLayout(m_context);
			layoutPad.setTag(TAG_PAD);
			layoutPad.setOrientation(LinearLayout.VERTICAL);
			m_layoutParent.addView(layoutPad, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		// Rebuilt on every show, so the keys type into the field of this call.
		layoutPad.removeAllViews();
		LinearLayout layoutRow = null;
		for (int i = 0; i < KEYS.length; i++) {
			if (i % 3 == 0) {
				layoutRow = new LinearLayout(m_context);
				layoutPad.addView(layoutRow);
			}
			Button btnKey = new Button(m_context);
			btnKey.setText(KEYS[i]);
			btnKey.setEnabled(KEYS[i].length() > 0);
			btnKey.setOnClickListener(m_keyListener);
			layoutRow.addView(btnKey, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
	}

	private final View.OnClickListener m_keyListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String strKey = ((Button) v).getText().toString();
			Editable text = m_edtInput.getText();
			if (strKey.equals(KEYS[KEYS.length - 1])) {
				if (text.length() > 0) {
					text.delete(text.length() - 1, text.length());
				}
			} else {
				text.append(strKey);
			}
		}
	};
}
