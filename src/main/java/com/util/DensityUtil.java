/*
 * Converts density-independent pixels to screen pixels by handing the work to ViewUtil.dip2px.
 */
package com.util;

import android.content.Context;

import com.tech.util.ViewUtil;

/** dp to px conversion. */
public class DensityUtil {
	public static int dip2px(Context context, float fDp) {
		return ViewUtil.dip2px(context, fDp);
	}
}
