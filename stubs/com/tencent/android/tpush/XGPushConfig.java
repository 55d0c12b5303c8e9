package com.tencent.android.tpush;

import android.content.Context;

/**
 * Stand-in for the Tencent XG push SDK's XGPushConfig: the debug switch, which makes XGPushManager log its operations.
 */
public class XGPushConfig {
	static boolean s_bDebug;

	public static void enableDebug(Context context, boolean debug) {
		s_bDebug = debug;
	}
}
