/*
 * Chooses text sizes from the screen width in pixels and applies pixel text sizes to TextViews.
 * getFontSize returns four numbers joined by ";;", so callers must split on that separator. The
 * two setters use COMPLEX_UNIT_PX, so sizes are not scaled by density or the user's font setting.
 */
package vmg.mtk.common;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class DynamicFontSize {

    public static String getFontSize(Activity activity) {
        //get screen width
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

        int screen_width = dm.widthPixels;

        Log.e("screen width",""+screen_width);
        // setting layout size according to screen size
        String text_size ="";
        // Only the exact widths 540, 720, 1080 and 1440 have their own strings; any other width,
        // for example 768 or 1079, gets the default.
        switch (screen_width) {
            case 540:
                text_size = "10;;17;;22;;48";
                break;
            case 720:
                text_size = "12;;22;;28;;55";
                break;
            case 1080:
                text_size = "17;;32;;44;;107";
                break;
            case 1440:
                text_size = "20;;40;;50;;180";
                break;
            default:
                text_size = "32;;35;;45;;25";
                break;

        }

        Log.e("text size",text_size);
        return text_size;
    }

    /**
     * Depth-first walk: TextViews get the size, nested ViewGroups recurse, other views are
     * skipped; a null size throws on unboxing.
     */
    public static void setViewGroupTextsize(ViewGroup vg,Float size) {
        int childCount = vg.getChildCount();
        for (int i=0; i < childCount; i++) {
            View v = vg.getChildAt(i);
            if (v instanceof TextView) {
                ((TextView) v).setTextSize( TypedValue.COMPLEX_UNIT_PX, size);
            } else if (v instanceof ViewGroup)
                setViewGroupTextsize(( ViewGroup) v,size);
        }
    }

    public static void setTextViewTextsize(TextView view,Float size){
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
