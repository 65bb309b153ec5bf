/*
 * Sets a typeface on a single TextView, or on every TextView in a view tree.
 */
package vmg.mtk.common;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class TypefaceHelper {

    /**
     * Recurses into nested groups so that every TextView descendant gets the typeface.
     */
    public static void setViewGroupTypeface(ViewGroup vg, Typeface typeface) {
        int childCount = vg.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View v = vg.getChildAt(i);
            // Subclasses such as EditText and Button pass this check and are styled too. Leaf
            // views that are not text views are skipped.
            if (v instanceof TextView) {
                ((TextView) v).setTypeface(typeface);
            } else if (v instanceof ViewGroup)
                setViewGroupTypeface((ViewGroup) v, typeface);
        }
    }

    public static void setTextViewTypeface(TextView view, Typeface typeface) {
        view.setTypeface(typeface);
    }
}
