package com.tech.custom;

import android.content.Context;

/** The app's alert dialog (CustomDialog) under the name MaReplayTimeSeekActivity declares. */
public class CustomAlertDialog extends CustomDialog {
	protected CustomAlertDialog(Context context) {
		super(context);
	}
}
