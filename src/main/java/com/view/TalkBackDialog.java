/*
 * Dialog in the loadingDialogStyle theme that shows one string resource over a partly transparent
 * panel. setText only stores the id, and onCreate reads it once when the dialog is first shown, so
 * the id must be set before that.
 */
package com.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belmemex.R;

public class TalkBackDialog extends Dialog {

	private TextView m_tvText;
	private int m_s32TextId;
	
	public TalkBackDialog(Context context) {
		super(context, R.style.loadingDialogStyle);
	}

	private TalkBackDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public void setText(int strId) {
		m_s32TextId = strId;
	}
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_talkback);
		
		m_tvText = (TextView) findViewById(R.id.tv_text);
		m_tvText.setText(m_s32TextId);
		
		LinearLayout layoutTalk = (LinearLayout) findViewById(R.id.LinearLayout);
		// 210 of 255 makes the panel background about 82% opaque.
		layoutTalk.getBackground().setAlpha(210);
		
	}

}
