package com.tech.util;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

/**
 * Finds a Button in an Activity or a View and sets its click listener; the Ex forms also darken it while pressed
 * (ViewUtil.TouchDark).
 */
public class ButtonUtil {
	public static Button setButtonListener(Activity act, int id, OnClickListener listener) {
		return (Button) ViewUtil.setViewListener(act, id, listener);
	}

	public static Button setButtonListener(View parent, int id, OnClickListener listener) {
		return (Button) ViewUtil.setViewListener(parent, id, listener);
	}

	public static Button setButtonListenerEx(Activity act, int id, OnClickListener listener) {
		return (Button) ViewUtil.setViewListenerEx(act, id, listener);
	}

	public static Button setButtonListenerEx(View parent, int id, OnClickListener listener) {
		return (Button) ViewUtil.setViewListenerEx(parent, id, listener);
	}
}
