/*
 * Reacts to the system broadcast that closes system dialogs. When its reason extra reads homekey,
 * it posts a notification whose tap reopens MaIndexActivity. It posts with id 0x8000, the same id
 * JiGuangPushReceiver uses for its state notifications, so each replaces the other.
 */
package com.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.belmemex.MaApplication;
import com.belmemex.MaIndexActivity;
import com.belmemex.R;
import com.tech.util.LogUtil;

public class BackRunReceiver extends BroadcastReceiver
{
	/**
	 * These are the extra key and value the system sets on ACTION_CLOSE_SYSTEM_DIALOGS; any other
	 * reason, or a missing one, makes onReceive do nothing.
	 */
	private final String SYSTEM_DIALOG_REASON_KEY = "reason";
	private final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

	public BackRunReceiver()
	{
		LogUtil.d("BackRunReceiver()");
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		LogUtil.d("onReceive()");
		if (intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
		{
			String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);

			if (reason != null)
			{
				if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY))
				{
					Intent popIntent = new Intent(context, MaIndexActivity.class);
					// SINGLE_TOP lets an index activity already on top of its task take this
					// intent instead of stacking a second copy.
					popIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					// FLAG_CANCEL_CURRENT drops any earlier pending intent with request code 0 for
					// this activity before a new one is made, so a tap always carries the current
					// intent.
					PendingIntent contentIntent = PendingIntent.getActivity(context, 0, popIntent, PendingIntent.FLAG_CANCEL_CURRENT);
					
					NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(MaApplication.getContext());
					mBuilder.setContentTitle(MaApplication.getContext().getString(R.string.alarm_security_equipment_alarm))
							.setContentText(MaApplication.getContext().getString(R.string.alarm_alarm_video))
							.setContentIntent(contentIntent)
							.setWhen(System.currentTimeMillis())
							.setPriority(Notification.PRIORITY_DEFAULT)
							.setAutoCancel(true)
							.setOngoing(false)
							.setSound(Uri.parse("android.resource://" + MaApplication.getContext().getPackageName() + "/2131492866"))
							.setSmallIcon(R.drawable.info_grey)
							.setLargeIcon(BitmapFactory.decodeResource( MaApplication.getContext().getResources(), R.drawable.icon ));
					
					manager.notify(0x8000, mBuilder.build());
				}
			}
		}
	}
}
