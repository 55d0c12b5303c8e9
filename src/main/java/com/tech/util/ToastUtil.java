/*
 * Shows toasts either from an instance's stored context or, through showTips, from the application
 * context using one shared toast.
 */
package com.tech.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.belmemex.MaApplication;

public class ToastUtil {
	private Context m_context;
	private static Toast m_toast;

	public ToastUtil(Context context) {
		m_context = context;
	}

	public void debugShow(String text) {
	}

	public void show(String text) {
		Toast toast = Toast.makeText(
				m_context.getApplicationContext(), text, Toast.LENGTH_LONG);
		toast.show();
	}

	public static void showTips(int resourceId) {
		// Cancelling the previous toast makes quick successive tips replace one another instead of
		// queueing.
		if(m_toast != null)
			m_toast.cancel();
		
		m_toast = Toast.makeText(MaApplication.getContext(), MaApplication.getContext().getString(resourceId), Toast.LENGTH_SHORT);							
		// Centered, then shifted 100 dp down through dp2px.
		m_toast.setGravity(Gravity.CENTER, 0, ViewUtil.dp2px(100));
		m_toast.show();

	}
}
