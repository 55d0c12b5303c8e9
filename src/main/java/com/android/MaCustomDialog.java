package com.android;

import android.content.Context;

import com.tech.custom.CustomDialog;

/** The app's alert dialog (com.tech.custom.CustomDialog) under the name the control screens use. */
public class MaCustomDialog extends CustomDialog {
	private MaCustomDialog(Context context) {
		super(context);
	}

	public static class Builder extends CustomDialog.Builder {
		public Builder(Context context) {
			super(context);
		}

		@Override
		public MaCustomDialog create() {
			return build(new MaCustomDialog(m_context));
		}
	}
}
