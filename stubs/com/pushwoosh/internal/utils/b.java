/*
 * Stand-in for the push library's device helper (the library is not served by any registry).
 */
package com.pushwoosh.internal.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class b {

    /** The device's hardware id. */
    public static String a(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** True on an Amazon device. */
    public static boolean a() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
