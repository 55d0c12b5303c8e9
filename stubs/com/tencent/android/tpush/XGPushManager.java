package com.tencent.android.tpush;

import android.content.Context;
import android.util.Log;

import java.util.UUID;

/**
 * Stand-in for the Tencent XG push SDK's XGPushManager. There is no XG server here: registerPush makes the device token
 * locally (random, 40 hex digits, kept until unregisterPush) and answers through the callback with it; enableService
 * switches the delivery of pushed messages to XGPushBaseReceiver.
 */
public class XGPushManager {
	private static final String TAG = "XGPushManager";
	private static String s_strToken;
	static boolean s_bServiceEnabled = true;

	public static synchronized void registerPush(Context context, String account, XGIOperateCallback callback) {
		if (s_strToken == null) {
			s_strToken = (UUID.randomUUID().toString() + UUID.randomUUID().toString()).replace("-", "").substring(0, 40);
		}
		if (XGPushConfig.s_bDebug) {
			Log.d(TAG, "registerPush account=" + account + " token=" + s_strToken);
		}
		callback.onSuccess(s_strToken, 0);
	}

	public static synchronized void unregisterPush(Context context) {
		s_strToken = null;
		if (XGPushConfig.s_bDebug) {
			Log.d(TAG, "unregisterPush");
		}
	}

	public static void enableService(Context context, boolean enable) {
		s_bServiceEnabled = enable;
		if (XGPushConfig.s_bDebug) {
			Log.d(TAG, "enableService " + enable);
		}
	}
}
