/*
 * Runs one payment under Robolectric. It fills a My2c2pSDK request from system properties and
 * starts My3DSActivity for a result from a plain Activity. It then runs the payment screen and its
 * queued main-thread work, hands the finished screen's result back and prints the response it
 * carries.
 */
package com.garrovo.my2c2psdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.garrovo.my2c2psdk.cores.My2c2pResponse;
import com.garrovo.my2c2psdk.cores.My2c2pSDK;
import com.garrovo.my2c2psdk.cores.My3DSActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The SDK's example (not a test): a merchant screen starts a payment with the values it is given
 * and prints the My2c2pResponse that comes back. Run it with
 * mvn -q test -Dtest=PaymentExample -Dpay.privateKey=... -Dpay.merchantID=... (README).
 */
@RunWith(RobolectricTestRunner.class)
public class PaymentExample {

    private static final int PAYMENT = 1;

    @Test
    public void pay() {
        // Every property has a default, so a missing one does not stop the run. pay.amount must
        // still parse as a double, or parseDouble throws.
        My2c2pSDK sdk = new My2c2pSDK(System.getProperty("pay.privateKey", ""));
        sdk.paymentUI = Boolean.parseBoolean(System.getProperty("pay.paymentUI", "true"));
        sdk.merchantID = System.getProperty("pay.merchantID", "");
        sdk.secretKey = System.getProperty("pay.secretKey", "");
        sdk.uniqueTransactionCode = System.getProperty("pay.uniqueTransactionCode", "");
        sdk.desc = System.getProperty("pay.desc", "");
        sdk.currencyCode = System.getProperty("pay.currencyCode", "");
        sdk.amount = Double.parseDouble(System.getProperty("pay.amount", "0"));

        ActivityController<Activity> merchant = Robolectric.buildActivity(Activity.class).setup();
        merchant.get().startActivityForResult(new Intent(merchant.get(), My3DSActivity.class)
                .putExtra(My2c2pSDK.PARAMS, sdk), PAYMENT);

        // Robolectric records the started intent but does not launch it. The intent is taken from
        // the shadow and used to build My3DSActivity by hand, so the screen gets the extras as
        // sent.
        Intent started = shadowOf(merchant.get()).getNextStartedActivityForResult().intent;
        Activity payment = Robolectric.buildActivity(My3DSActivity.class, started).setup().get();
        // Runs the tasks posted to the main looper, so work queued during setup is done before the
        // finishing check.
        ShadowLooper.idleMainLooper();
        // Only a finishing screen has set a result to read. If it is still open, its title is
        // printed and the run ends.
        if (!payment.isFinishing()) {
            System.out.println("The payment screen is still open: " + payment.getTitle());
            return;
        }
        Intent result = shadowOf(payment).getResultIntent();
        // Delivers the result to the merchant activity as a real return would, before the response
        // is read.
        shadowOf(merchant.get()).receiveResult(started, shadowOf(payment).getResultCode(), result);
        My2c2pResponse response = result.getParcelableExtra(My2c2pResponse.RESPONSE);
        System.out.println(response);
    }
}
