/*
 * Dialog in the loadingDialogStyle theme that shows either literal text or a string resource over
 * a partly transparent panel. Both setters only store values, and onCreate applies them once when
 * the dialog is first shown.
 */
package com.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmemex.R;

public class TalkToastView extends Dialog {

	private TextView m_tvText;
	private int m_strTextId;
	private String m_strText;

	public TalkToastView(Context context) {
		super(context, R.style.loadingDialogStyle);
	}

	private TalkToastView(Context context, int theme) {
		super(context, theme);
	}
	
	public void setText(int strId) {
		m_strTextId = strId;
	}
	
	public void setText(String strText) {
		m_strText = strText;
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_talk);
		
		m_tvText = (TextView) findViewById(R.id.tv_text);
		// Literal text wins. If both setters were called, for example with "Hi" and a resource id,
		// "Hi" is shown. A zero id with no text leaves the layout's own text.
		if (m_strText != null) {
			m_tvText.setText(m_strText);
		} else if (m_strTextId != 0) {
			m_tvText.setText(m_strTextId);
		}
		
		LinearLayout layoutTalk = (LinearLayout) findViewById(R.id.LinearLayout);
		// 210 of 255 leaves the panel about 82% opaque.
		layoutTalk.getBackground().setAlpha(210);
	}

}
