package vmg.mtk;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Opened by a successful registration. Only shows the payment mode layout; it has no logic.
 */
public class PaymentModeSelectionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_payment_mode_selection);

    }
}
