package com.android;

import android.app.Activity;
import android.view.View;

/**
 * The same helper as com.tech.util.ButtonUtil (whose click forms it inherits) plus a form that sets
 * a touch listener, for press-and-hold buttons.
 */
public class ButtonUtil extends com.tech.util.ButtonUtil {
	public static void setButtonListener(Activity act, int id, View.OnTouchListener listener) {
		act.findViewById(id).setOnTouchListener(listener);
	}
}
