package com.garrovo.my2c2psdk.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Gives every text view of a screen the SDK's typeface.
 */
public final class FontUtils {

    private static Typeface typeface;

    private FontUtils() {
    }

    public static void init(Context context) {
        if (typeface == null) {
            typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
        }
    }

    /**
     * Walks the view tree under v, nested groups included.
     */
    public static void overrideFonts(Context context, View v) {
        init(context);
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                overrideFonts(context, vg.getChildAt(i));
            }
        } else if (v instanceof TextView) {
            ((TextView) v).setTypeface(typeface);
        }
    }
}
