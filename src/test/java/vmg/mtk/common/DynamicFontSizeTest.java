/*
 * Checks DynamicFontSize under fixed screen configurations. getFontSize must return four sizes
 * joined by ";;", one set for a listed configuration and a default set for another.
 * setViewGroupTextsize must reach a text view nested two groups deep.
 */
package vmg.mtk.common;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class DynamicFontSizeTest {

    private static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void listedWidthGetsItsSizes() {
        assertEquals("12;;22;;28;;55", DynamicFontSize.getFontSize(activity()));
    }

    @Test
    @Config(qualifiers = "w400dp-h640dp-mdpi")
    public void otherWidthGetsTheDefault() {
        assertEquals("32;;35;;45;;25", DynamicFontSize.getFontSize(activity()));
    }

    @Test
    public void textSizeReachesNestedTextView() {
        Activity activity = activity();
        LinearLayout outer = new LinearLayout(activity);
        LinearLayout inner = new LinearLayout(activity);
        TextView text = new TextView(activity);
        inner.addView(text);
        outer.addView(inner);
        // The TextView sits inside an inner group, so the size only arrives if the call descends
        // into child groups.
        DynamicFontSize.setViewGroupTextsize(outer, 33f);
        assertEquals(33f, text.getTextSize(), 0f);
    }
}
