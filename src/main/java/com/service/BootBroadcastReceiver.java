/*
 * Watches boot, connectivity, Bluetooth state, media mount and power connect or disconnect
 * broadcasts to keep PushService alive. On any of them it scans the running services for
 * PushService in this app's package. If it is not found, it asks PollingUtils to start it now and
 * again every 60 seconds with the action ACTION_ALARM_XML. Any other action is ignored.
 */
package com.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belmemex.MaApplication;

public class BootBroadcastReceiver extends BroadcastReceiver
{
	/**
	 * Holds the context of the latest broadcast; it is used only to read this app's package name
	 * for the service match.
	 */
	private Context m_context;

	static final String ACTION_BOOT_COMPLETED = "android.intent.action.BOOT_COMPLETED";
	static final String ACTION_CONNECTIVITY_CHANGE = "android.net.conn.CONNECTIVITY_CHANGE";
	static final String ACTION_STATE_CHANGED = "android.bluetooth.adapter.action.STATE_CHANGED";
	static final String ACTION_MEDIA_MOUNTED = "android.intent.action.MEDIA_MOUNTED";
	static final String ACTION_ACTION_POWER_CONNECTED = "android.intent.action.ACTION_POWER_CONNECTED";
	static final String ACTION_ACTION_POWER_DISCONNECTED = "android.intent.action.ACTION_POWER_DISCONNECTED";

	public int onStartCommand(Intent intent, int flags, int startId)
	{
		return Service.START_NOT_STICKY;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		m_context = context;
		
		if (intent.getAction().equals(ACTION_CONNECTIVITY_CHANGE)
			|| intent.getAction().equals(ACTION_BOOT_COMPLETED)
			|| intent.getAction().equals(ACTION_STATE_CHANGED)
			|| intent.getAction().equals(ACTION_MEDIA_MOUNTED)
			|| intent.getAction().equals(ACTION_ACTION_POWER_CONNECTED)
			|| intent.getAction().equals(ACTION_ACTION_POWER_DISCONNECTED))
		{
			boolean IsExistService = false;
			// Integer.MAX_VALUE asks for every running service. A match needs both the class name
			// and this app's package, so a class of the same name in another app does not count.
			ActivityManager manager = (ActivityManager) MaApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
			for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
			{
				if ("com.service.PushService".equals(service.service.getClassName()) && m_context.getPackageName().equals(service.service.getPackageName()))
				{
					IsExistService = true;
				}
			}
			
			// The 60 is in seconds; PollingUtils multiplies it by 1000, giving a 60000 ms repeat
			// interval.
			if (IsExistService == false && MaApplication.getPushMode() == 0)
			{
				PollingUtils.startPollingService(MaApplication.getContext(), 60, PushService.class, "ACTION_ALARM_XML");
			}
			else if (IsExistService == false)
			{
				PollingUtils.startPollingService(MaApplication.getContext(), 60, PushService.class, "ACTION_ALARM_XML");
			}
		}
	}
}
