package fr.fenvara.leveldown.notifications;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Hands each GCM message to GcmIntentService, holding a wake lock until it is handled.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		startWakefulService(context, intent.setComponent(new ComponentName(context, GcmIntentService.class)));
	}
}
