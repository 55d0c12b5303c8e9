/*
 * Receives callbacks from the push SDK's base receiver and turns custom text messages carrying
 * JSON into alarms. Four callbacks only log their result. A shown notification sends the
 * UPDATE_LISTVIEW broadcast held in the intent field, and a clicked notification forwards its
 * custom content to the app. onTextMessage drops messages without an aid or with an aid already
 * stored. Otherwise it shows the alarm itself through processInfo and StateNotification when the
 * app's process is not running, or broadcasts it under ACTION_ALARM_JSON.
 */
package com.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.database.MaDataBase;
import com.miviza.MaMainTabActivity;
import com.belmemex.MaApplication;
import com.belmemex.MaPopVideoActivity;
import com.belmemex.R;
import com.tech.util.LogUtil;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class XinGeReceiver extends XGPushBaseReceiver
{
	/**
	 * One intent is reused for every shown-notification broadcast; it names only an action, with
	 * no package or extras.
	 */
	private Intent intent = new Intent("com.qq.xgdemo.activity.UPDATE_LISTVIEW");
	@Override
	public void onNotifactionShowedResult(Context context,
			XGPushShowedResult notifiShowedRlt)
	{
		LogUtil.d("onNotifactionShowedResult");
		if (context == null || notifiShowedRlt == null)
		{
			return;
		}
		context.sendBroadcast(intent);
	}
	
	@Override
	public void onUnregisterResult(Context context, int errorCode)
	{
		LogUtil.d("onUnregisterResult()");
		if (context == null)
		{
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = "onUnregisterResult success";
		} else {
			text = "onUnregisterResult fail:" + errorCode;
		}
		LogUtil.d(text);
	}

	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName)
	{
		LogUtil.d("onSetTagResult()");
		if (context == null)
		{
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = "\"" + tagName + "\" setting success";
		} else {
			text = "\"" + tagName + "\" setting fail: " + errorCode;
		}
		LogUtil.d(text);
	}
	
	@Override
	public void onDeleteTagResult(Context context, int errorCode,
			String tagName)
	{
		LogUtil.d("onDeleteTagResult()");
		if (context == null)
		{
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = "\"" + tagName + "\" delete success";
		} else {
			text = "\"" + tagName + "\"delete fail:" + errorCode;
		}
		LogUtil.d(text);
	}

	@Override
	public void onNotifactionClickedResult(Context context,
			XGPushClickedResult message)
	{
		LogUtil.d("onNotifactionClickedResult()");
		if (context == null || message == null)
		{
			return;
		}
		String text = "";
		// Action type 0 is a click that opened the app and 2 a cleared notification. In either
		// case, non-empty custom content is forwarded unchanged through newAlarmEvent.
		if (message.getActionType() == 0L) {
			// 通知在通知栏被点击启动应用事件
		text = "Notice open:" + message;
		} else if (message.getActionType() == 2L) {
			text = "Notice clear :" + message;
		}

		// 获取自定义key-value
		String customContent = message.getContent();
		if (customContent != null && customContent.length() != 0)
		{
			newAlarmEvent(customContent);
		}
	}

	@Override
	public void onRegisterResult(Context context, int errorCode,
			XGPushRegisterResult message)
	{
		LogUtil.d("onRegisterResult()");
		if(context == null || message == null)
		{
			return;
		}
		String text = "";
		if (errorCode == 0) {
			text = message + "register success";
			// 在这里拿token
			String token = message.getToken();
		} else {
			text = message + "register fail:" + errorCode;
		}
		LogUtil.d(text);
	}
	
	@Override
	public void onTextMessage(Context context, XGPushTextMessage message)
	{
		LogUtil.d("onTextMessage(): " + message.toString());
		// 获取自定义key-value
		String customContent = message.getContent();
		if (customContent != null && customContent.length() != 0)
		{
			 try
			 {
				 JSONObject obj = new JSONObject(customContent);
				 String strAlarmId = "";
				 // A missing or null aid leaves the ID empty, and the message is then dropped
				 // without being shown or broadcast.
				 if (!obj.isNull("aid"))
					 strAlarmId = obj.getString("aid");
				 if(strAlarmId.length() > 0)
				 {
					 MaDataBase database = new MaDataBase(context);
					// true means the ID was new and is now stored, so a repeat delivery of the
					// same aid goes to the log branch below.
					boolean bInserted = database.isInsertAlarmId(strAlarmId);
					if(bInserted)
					{
						if(isDestroyActivity(context))
						{
							//App被销毁
							processInfo(context, obj, customContent);
						}else{
							//App没被销毁
							newAlarmEvent(customContent);
						}
					}else{
						//有相同报警ID
						LogUtil.i("No insert alarm id, becase is exist");
					}
				 }
			 } catch (JSONException e)
			 {
				 e.printStackTrace();
			}
		}else{
			LogUtil.d("onTextMessage(): strCustomContent == null");
		}
	}
	
	/**
	 * Same process check as in PushService, except that a null process list returns true here, so
	 * the alarm is then shown directly instead of broadcast.
	 */
	public boolean isDestroyActivity(Context context)
	{
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		String packageName = context.getPackageName();
		
		List<ActivityManager.RunningAppProcessInfo> appProcesses
		= am.getRunningAppProcesses();
		if(appProcesses == null){
			LogUtil.e("appProcesses == null");
			return true;
		}
		for (ActivityManager.RunningAppProcessInfo info : appProcesses){
			if(info.processName.equals(packageName)){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Reads the short keys d, c, t and n, each defaulting to "" so the equals calls below cannot
	 * meet null. Codes 3441, 1401 and 3401 post a notification and a toast with the device name
	 * appended. For example, c 1401 with n Door gives the alarm_1401 text, a space, then Door. Any
	 * other code, including a missing c, opens MaPopVideoActivity with ACTION_ALARM_JSON and the
	 * raw JSON.
	 */
	public void processInfo(Context context, JSONObject obj, String strCustomContent)
	{
		LogUtil.d("processInfo()");
		 String strDid = "", strCid = "", strDateTime = "", strDevName = "";
		 try
		 {
			 if (!obj.isNull("d"))
					strDid = obj.getString("d");
			 if (!obj.isNull("c"))
					strCid = obj.getString("c");
			 if (!obj.isNull("t"))
					strDateTime = obj.getString("t");
			 if (!obj.isNull("n"))
					strDevName = obj.getString("n");
		 } catch (JSONException e)
		 {
			 e.printStackTrace();
		}
		 if (strCid.equals("3441")) {
				String strAlarmName = context.getString(R.string.alarm_3441);
				StateNotification(context, strAlarmName, Uri.parse("android.resource://"
						+ context.getPackageName() + "/2131492870"),
						strDevName);
				Toast.makeText(context, strAlarmName + " " + strDevName, Toast.LENGTH_SHORT).show();
			} else if (strCid.equals("1401")) {
				String strAlarmName = context.getString(R.string.alarm_1401);
				StateNotification(context, strAlarmName, Uri.parse("android.resource://"
						+ context.getPackageName() + "/2131492868"),
						strDevName);
				Toast.makeText(context, strAlarmName + " " + strDevName, Toast.LENGTH_SHORT).show();
			} else if (strCid.equals("3401")) {
				String strAlarmName = context
						.getString(R.string.alarm_3401);
				StateNotification(context, strAlarmName, Uri.parse("android.resource://"
						+ context.getPackageName() + "/2131492865"),
						strDevName);
				Toast.makeText(context, strAlarmName + " " + strDevName, Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(context,
						MaPopVideoActivity.class);
				// FLAG_ACTIVITY_NEW_TASK is needed because the context is a receiver's, not an
				// activity's.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("IT_DID", strDid);
				intent.putExtra("IT_DESTROY", true);
				intent.putExtra("IT_ACTION", "ACTION_ALARM_JSON");
				intent.putExtra("IT_ALARM_INFO", strCustomContent);
				context.startActivity(intent);
			}
	}
	
	/**
	 * Same notification as in PushService: the fixed id 0x8000 replaces any earlier alarm from
	 * either class, tapping opens MaMainTabActivity, and strAreaName carries the device name.
	 */
	private void StateNotification(Context context,
			String strMessage, Uri uri,
			String strAreaName) {
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// 建立一个通知
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(
				context);

		Intent intent = new Intent(context,
				MaMainTabActivity.class);
		PendingIntent pIntent = PendingIntent.getActivity(context, 0,
				intent, 0);

		notificationBuilder
				.setContentTitle(strMessage + " " + strAreaName)
				.setContentText(
						context.getString(R.string.alarm_alarm_enter_application))
				.setContentIntent(pIntent)
				.setWhen(System.currentTimeMillis())
				.setPriority(Notification.PRIORITY_DEFAULT)
				.setAutoCancel(true).setOngoing(false)
				.setSound(uri)
				.setSmallIcon(R.drawable.info_grey)
				.setLargeIcon(BitmapFactory.decodeResource(
						MaApplication.getContext().getResources(), R.drawable.icon));
		mNotificationManager.notify(0x8000, notificationBuilder.build());
	}
	
	/**
	 * Broadcast counterpart for JSON alarms: ACTION_ALARM_JSON, limited to this app's package,
	 * with the raw content under IT_ALARM_INFO.
	 */
	public static void newAlarmEvent(String strContent) {
		Intent intent = new Intent("ACTION_ALARM_JSON");
		intent.setPackage(MaApplication.getContext().getPackageName());
		intent.putExtra("IT_ALARM_INFO", strContent);
		MaApplication.getContext().sendBroadcast(intent);
	}
	
}
