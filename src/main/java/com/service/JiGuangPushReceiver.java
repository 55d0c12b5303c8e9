/*
 * Handles JPush broadcasts. A registration id is saved as the JPush token, and also as the uuid
 * when push mode is 5. A custom message is parsed as JSON, checked against MaDataBase by its aid,
 * and then routed. If no process named after the package is found, processInfo shows a
 * notification and toast for three state codes, or opens MaPopVideoActivity for any other code.
 * Otherwise newAlarmEvent rebroadcasts the raw JSON inside the app. Other JPush actions are only
 * logged.
 */
package com.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.database.MaDataBase;
import com.miviza.MaMainTabActivity;
import com.belmemex.MaApplication;
import com.belmemex.MaPopVideoActivity;
import com.belmemex.R;
import com.tech.util.LogUtil;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JiGuangPushReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		try
		{
			Bundle bundle = intent.getExtras();
			if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction()))
			{
				String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
				LogUtil.d("onReceive() " + regId);
				
				MaApplication.saveJiGuangToken(regId);
				// Push mode 5 reuses the registration id as the stored uuid; every other mode
				// saves only the token.
				if (MaApplication.getPushMode() == 5)
				{
					MaApplication.saveUuid(regId);
				}
			}
			else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction()))
			{
				String strJson = bundle.getString(JPushInterface.EXTRA_MESSAGE);
				LogUtil.d("onReceive() strJson = " + strJson);
				
				JSONObject object = new JSONObject(strJson);
				// A missing or null aid leaves strAid empty, so the message is dropped without
				// touching the database or showing anything.
				String strAid = "";
				if (object.isNull("aid") == false)
				{
					strAid = object.getString("aid");
				}
				
				if (strAid.length() > 0)
				{
					MaDataBase db = new MaDataBase(context);
					// A false result is treated as an alarm id that is already stored, so a
					// repeated delivery of the same aid is logged and skipped.
					if (db.isInsertAlarmId(strAid))
					{
						// When isDestroyActivity finds no running process for this package, the
						// receiver handles the alarm itself; otherwise the JSON goes to in-app
						// listeners by broadcast.
						if (isDestroyActivity(context))
						{
							processInfo(context, object, strJson);
						}
						else
						{
							newAlarmEvent(strJson);
						}
					}
					else
					{
						LogUtil.i("No insert alarm id, becase is exist");
					}
				}
			}
			else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction()))
			{
				int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
				LogUtil.d("onReceive() " + notifactionId);
			}
			else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction()))
			{
				LogUtil.d("onReceive() open");
			}
			else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction()))
			{
				LogUtil.d("onReceive() RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
			}
			else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction()))
			{
				boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
				LogUtil.d("onReceive() " + intent.getAction() + " connected state change to " + connected);
			}
			else
			{
				LogUtil.d("onReceive() unhandled intent - " + intent.getAction());
			}
		}
		catch (Exception e)
		{
			// Any exception here, such as a JSONException from malformed message text, is printed
			// and the broadcast is otherwise ignored.
			e.printStackTrace();
		}
	}

	// 打印所有的 intent extra 数据
	@SuppressWarnings("unused")
	private static String printBundle(Bundle bundle)
	{
		// Builds one line per extra and reads each with the getter for its known type: int for the
		// notification id, boolean for connection change, and the extra JSON expanded key by key.
		// Every other key is read as a string.
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet())
		{
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID))
			{
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}
			else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE))
			{
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			}
			else if (key.equals(JPushInterface.EXTRA_EXTRA))
			{
				if (TextUtils.isEmpty(bundle.getString(JPushInterface.EXTRA_EXTRA)))
				{
					LogUtil.d("This message has no Extra data");
					// An empty EXTRA_EXTRA adds no line for that key and the loop moves on to the
					// next key.
					continue;
				}

				try
				{
					JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
					Iterator<String> it = json.keys();

					while (it.hasNext())
					{
						String myKey = it.next().toString();
						sb.append("\nkey:" + key + ", value: [" + myKey + " - " + json.optString(myKey) + "]");
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
					LogUtil.d("Get message extra JSON error!");
				}
			}
			else
			{
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	// 判断 Activity 是否 Destroy
	public boolean isDestroyActivity(Context context)
	{
		// Starts as true and becomes false only when a running process name equals the package
		// name, so a null process list also reports true.
		boolean result = true;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = context.getPackageName();
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();

		if (null == appProcesses)
		{
			LogUtil.e("appProcesses == null");
		}
		else
		{
			for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses)
			{
				if (appProcess.processName.equals(packageName))
				{
					result = false;
					break;
				}
			}
		}
		
		return result;
	}

	public void processInfo(Context context, JSONObject jsCmd, String strJsonCmd)
	{
		LogUtil.d("processInfo()");

		// Fields d, c and n stay empty when absent; t is read but its value is discarded. A
		// JSONException stops reading at that field but keeps the fields already read.
		String strDid = "";
		String strCid = "";
		String strName = "";
		try
		{
			if (jsCmd.isNull("d") == false)
			{
				strDid = jsCmd.getString("d");
			}
			if (jsCmd.isNull("c") == false)
			{
				strCid = jsCmd.getString("c");
			}
			if (jsCmd.isNull("t") == false)
			{
				jsCmd.getString("t");
			}
			if (jsCmd.isNull("n") == false)
			{
				strName = jsCmd.getString("n");
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

		LogUtil.i("strCid:" + strCid);
		// Codes 3441, 1401 and 3401 each get their own hint text and sound, a notification and a
		// short toast with the name n. Any other code, an empty one included, opens the video
		// popup with the device id and the full JSON.
		if (strCid.equals("3441"))
		{
			String strHint = context.getString(R.string.alarm_3441);
			StateNotification(context, strHint, Uri.parse("android.resource://" + context.getPackageName() + "/2131492870"), strName);
			Toast.makeText(context, strHint + " " + strName, Toast.LENGTH_SHORT).show();
		}
		else if (strCid.equals("1401"))
		{
			String strHint = context.getString(R.string.alarm_1401);
			StateNotification(context, strHint, Uri.parse("android.resource://" + context.getPackageName() + "/2131492868"), strName);
			Toast.makeText(context, strHint + " " + strName, Toast.LENGTH_SHORT).show();
		}
		else if (strCid.equals("3401"))
		{
			String strHint = context.getString(R.string.alarm_3401);
			StateNotification(context, strHint, Uri.parse("android.resource://" + context.getPackageName() + "/2131492865"), strName);
			Toast.makeText(context, strHint + " " + strName, Toast.LENGTH_SHORT).show();
		}
		else
		{
			Intent alarm = new Intent(context, MaPopVideoActivity.class);
			// NEW_TASK is needed because the context passed to a receiver is not an activity.
			alarm.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			alarm.putExtra("IT_DID", strDid);
			alarm.putExtra("IT_DESTROY", true);
			alarm.putExtra("IT_ACTION", "ACTION_ALARM_JSON");
			alarm.putExtra("IT_ALARM_INFO", strJsonCmd);
			context.startActivity(alarm);
		}
	}

	// 状态类报警通知
	private void StateNotification(Context context, String strHint, Uri rawUri, String strName)
	{
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		Intent intent = new Intent(context, MaMainTabActivity.class);
		// Flags 0 with request code 0 return any matching existing pending intent, so tapping
		// always opens MaMainTabActivity with no extras.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
		mBuilder.setContentTitle(strHint + " " + strName)
				.setContentText(context.getString(R.string.alarm_alarm_enter_application))
				.setContentIntent(contentIntent)
				.setWhen(System.currentTimeMillis())
				.setPriority(Notification.PRIORITY_DEFAULT)
				.setAutoCancel(true)
				.setOngoing(false)
				.setSound(rawUri)
				.setSmallIcon(R.drawable.info_grey)
				.setLargeIcon(BitmapFactory.decodeResource( MaApplication.getContext().getResources(), R.drawable.icon ));

		// Id 0x8000 is shared with the home-key notification, so a new state alarm replaces the
		// one shown before instead of stacking.
		manager.notify(0x8000, mBuilder.build());
	}

	// 新的报警事件
	static public void newAlarmEvent(String strJson)
	{
		// setPackage limits delivery to receivers in this app, which must register for the action
		// ACTION_ALARM_JSON and read IT_ALARM_INFO.
		Intent intent = new Intent("ACTION_ALARM_JSON");
		intent.setPackage(MaApplication.getContext().getPackageName());
		intent.putExtra("IT_ALARM_INFO", strJson);
		MaApplication.getContext().sendBroadcast(intent);
	}
}
