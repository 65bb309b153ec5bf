/*
 * Inflates activity_subscription_code as its whole screen and adds no listeners, fields or other
 * behavior.
 */
package vmg.mtk;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class SubscriptionCodeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_subscription_code);

    }
}
