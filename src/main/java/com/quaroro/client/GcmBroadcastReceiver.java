/*
 * Forwards each broadcast it receives to GcmIntentService by pointing the same intent, extras
 * included, at that service in this package, then sets RESULT_OK as the result code.
 */
package com.quaroro.client;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Hands each push that GCM delivers to GcmIntentService, which shows it.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ComponentName service = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
		context.startService(intent.setComponent(service));
		setResultCode(Activity.RESULT_OK);
	}
}
