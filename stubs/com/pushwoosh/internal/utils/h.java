/*
 * Stand-in for the push library's settings helper (the library is not served by any registry).
 */
package com.pushwoosh.internal.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class h {

    /** Preferences in which the push library keeps its user id under "user_id". */
    public static final String PREFERENCES = "pushwoosh";

    /**
     * The application code: the PW_APPID meta-data of the manifest, or null when it has none.
     */
    public static String e(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            return metaData == null ? null : metaData.getString("PW_APPID");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The user id, empty until one is set.
     */
    public static String j(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getString("user_id", "");
    }
}
