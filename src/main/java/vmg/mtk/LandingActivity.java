/*
 * Full-screen entry screen that applies the ZawgyiOne font to its whole layout and opens
 * RegisterDetailsActivity when the subscribe button is tapped. The newest live instance is exposed
 * through the static TAG field, which onCreate sets and onDestroy clears.
 */
package vmg.mtk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import vmg.mtk.common.TypefaceHelper;

public class LandingActivity extends AppCompatActivity
{

    /**
     * Holds the most recently created instance while it lives: null until the first onCreate runs
     * and again once that instance is destroyed.
     */
    public  static   Activity TAG;
    Button button_subscribe;
    Typeface tf_zawgyi;
    RelativeLayout relativeLayout_root;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);
        // Set before the views are bound, so TAG holds this instance even if later setup throws.
        TAG=this;

        ActionBar ab = getSupportActionBar();
        if(ab!=null)
        ab.hide();

        // The font is loaded from assets on every creation and kept only for this instance.
        tf_zawgyi = Typeface.createFromAsset(getAssets(), "ZawgyiOne.ttf");

        relativeLayout_root = (RelativeLayout) findViewById(R.id.relative_root_landing);
        button_subscribe = (Button) findViewById(R.id.btn_subscribe_landing);
        // Applies the font to the views inside the root layout, so text views added there later
        // must be styled separately.
        TypefaceHelper.setViewGroupTypeface(relativeLayout_root, tf_zawgyi);
        button_subscribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {

                // Pushes the registration screen on top without finishing this one, so Back
                // returns here.
                startActivity(new Intent(LandingActivity.this,RegisterDetailsActivity.class));
            }
        });


    }

    @Override
    protected void onDestroy() {
        // Cleared only when TAG still points at this instance, so a newer instance created before
        // this one is destroyed keeps its reference.
        if (TAG == this) TAG = null;
        super.onDestroy();
    }
}
