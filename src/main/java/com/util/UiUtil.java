package com.util;

import android.widget.Toast;

import com.belmemex.MaApplication;

/** App-wide toast tips, shown with the application context. */
public class UiUtil {
	private static Toast m_toast;

	public static void showToastTips(int s32ResId) {
		showToastTips(MaApplication.getContext().getString(s32ResId));
	}

	/** The resource text followed by strAppend, e.g. "Set format err 1~99". */
	public static void showToastTips(int s32ResId, String strAppend) {
		showToastTips(MaApplication.getContext().getString(s32ResId) + strAppend);
	}

	public static void showToastTips(String strText) {
		// The previous tip is cancelled so quick successive tips do not queue up.
		if (m_toast != null) {
			m_toast.cancel();
		}
		m_toast = Toast.makeText(MaApplication.getContext(), strText, Toast.LENGTH_SHORT);
		m_toast.show();
	}
}
