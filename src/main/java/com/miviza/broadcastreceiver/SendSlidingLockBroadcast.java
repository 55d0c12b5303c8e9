/*
 * Sends a broadcast whose action and "data" extra are both "anim_passwork_box_end", through the
 * Context supplied at construction.
 */
package com.miviza.broadcastreceiver;

import android.content.Context;
import android.content.Intent;

public class SendSlidingLockBroadcast {
	private Context context;

	public SendSlidingLockBroadcast(Context context) {
		this.context = context;
	}

	public void showSlipButton() {
		Intent intent = new Intent("anim_passwork_box_end");
		intent.putExtra("data", "anim_passwork_box_end");
		context.sendBroadcast(intent);
	}
}
