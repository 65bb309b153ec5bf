/*
 * Stand-in for Google Play services' GcmReceiver (GCM is not served by any registry). Its
 * startWakefulService(Context, Intent) is the support library's WakefulBroadcastReceiver one.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

public class GcmReceiver extends WakefulBroadcastReceiver {

    /**
     * Hands a received message's action and extras to this app's service that handles it,
     * holding a wake lock.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        startWakefulService(context, new Intent(intent.getAction())
                .setPackage(context.getPackageName()).putExtras(intent));
    }
}
