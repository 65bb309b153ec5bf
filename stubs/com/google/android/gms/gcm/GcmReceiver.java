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
     * Hands a received message to this app's service that handles it, holding a wake lock.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        intent.setComponent(null);
        intent.setPackage(context.getPackageName());
        startWakefulService(context, intent);
    }
}
