package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.UUID;

/**
 * Stand-in for the JPush SDK's JPushInterface (cn.jiguang.sdk:jpush is not served by Maven Central). The ACTION_ and
 * EXTRA_ names are the SDK's broadcast intents, which the app's receiver handles. There is no JPush server here:
 * init makes the registration id locally (random, kept for the process) and announces it as the SDK does, with an
 * ACTION_REGISTRATION_ID broadcast to the app carrying EXTRA_REGISTRATION_ID, unless push was stopped by stopPush.
 */
public class JPushInterface {
	public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
	public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
	public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";
	public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
	public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";
	private static final String TAG = "JPushInterface";
	private static boolean s_bDebug;
	private static boolean s_bStopped;
	private static String s_strRegistrationId;

	public static void setDebugMode(boolean debug) {
		s_bDebug = debug;
	}

	public static synchronized void init(Context context) {
		if (s_strRegistrationId == null) {
			s_strRegistrationId = UUID.randomUUID().toString().replace("-", "").substring(0, 19);
		}
		if (s_bDebug) {
			Log.d(TAG, "init registrationId=" + s_strRegistrationId + (s_bStopped ? " (push stopped)" : ""));
		}
		if (!s_bStopped) {
			context.sendBroadcast(new Intent(ACTION_REGISTRATION_ID).setPackage(context.getPackageName())
					.putExtra(EXTRA_REGISTRATION_ID, s_strRegistrationId));
		}
	}

	public static void stopPush(Context context) {
		s_bStopped = true;
	}

	public static void resumePush(Context context) {
		s_bStopped = false;
	}
}
