/*
 * Schedules and cancels a repeating wakeup alarm that starts a service. Both start variants fire
 * at once, then every given number of seconds on the elapsed-realtime clock, waking the device if
 * needed. Stopping cancels only an alarm whose intent matches the started one, meaning the same
 * component and action under request code 0.
 */
package com.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.tech.util.LogUtil;

public class PollingUtils
{
	/**
	 * 开启轮询服务
	 * 
	 * @param context
	 */
	public static void startPollingService(Context context, int seconds, Class<?> cls, String action)
	{
		// 获取AlarmManager系统服务
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		// 包装需要执行Service的Intent
		Intent intent = new Intent(context, cls);
		// A null or empty action leaves the intent with no action; stop must get the same action
		// for its pending intent to match.
		if (action != null && action.length() > 0) {
			intent.setAction(action);
		}
		// With request code 0 and FLAG_UPDATE_CURRENT a matching pending intent is reused, so a
		// repeated start replaces the earlier schedule instead of adding a second alarm.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// 触发服务的起始时间
		long triggerAtTime = SystemClock.elapsedRealtime();

		// 使用AlarmManger的setRepeating方法，设置任务在triggerAtTime时间开始，每隔一段时间执行一次PendingIntent
		manager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, seconds * 1000, pendingIntent);
	}

	/**
	 * Has the same schedule as the variant above, but the caller-built intent decides which
	 * service and action fire.
	 */
	public static void startPollingService(Context context, Intent intent, int seconds, Class<?> cls)
	{
		LogUtil.i("startPollingService");

		// 获取AlarmManager系统服务
		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		// stopPollingService can cancel this alarm only when this intent has the class and action
		// that stop builds.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// 触发服务的起始时间
		long triggerAtTime = SystemClock.elapsedRealtime();

		// 使用AlarmManger的setRepeating方法，设置任务在triggerAtTime时间开始，每隔一段时间执行一次PendingIntent
		manager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime, seconds * 1000, pendingIntent);
	}

	/**
	 * 停止轮询服务
	 * 
	 * @param context
	 */
	public static void stopPollingService(Context context, Class<?> cls, String action)
	{
		LogUtil.i("stopPollingService");

		AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		// 包装需要执行Service的Intent
		Intent intent = new Intent(context, cls);
		if (action != null && action.length() > 0) {
			intent.setAction(action);
		}
		// This rebuilds the intent that start created, so cancel finds the alarm registered under
		// it.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		// 取消正在执行的服务
		manager.cancel(pendingIntent);
	}
}
