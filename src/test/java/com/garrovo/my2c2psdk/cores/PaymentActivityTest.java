/*
 * Drives My3DSActivity and OTPActivity under Robolectric and checks the My2c2pResponse each screen
 * finishes with. paymentUiRequest builds a fully filled request, and a test may change one field
 * of it. pay launches My3DSActivity with that request, requires the activity to finish with
 * RESULT_OK, and returns the parcelled response from the result intent. Together the tests fix the
 * order of checks: field errors come before the key check.
 */
package com.garrovo.my2c2psdk.cores;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PaymentActivityTest {

    /**
     * Builds a new request on each call, so a test that clears one field does not change the next
     * request it builds.
     */
    static My2c2pSDK paymentUiRequest() {
        My2c2pSDK sdk = new My2c2pSDK("AAAA");
        sdk.paymentUI = true;
        sdk.merchantID = "JT01";
        sdk.desc = "Monthly reading";
        sdk.uniqueTransactionCode = "INV-1001";
        sdk.currencyCode = "104";
        sdk.amount = 1500;
        sdk.secretKey = "secret";
        return sdk;
    }

    private static My2c2pResponse pay(My2c2pSDK sdk) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), My3DSActivity.class);
        // A null sdk adds no PARAMS extra at all, which is the case inputChecksComeFirst expects
        // to answer with "201".
        if (sdk != null) {
            intent.putExtra(My2c2pSDK.PARAMS, sdk);
        }
        // setup() runs create, start and resume, so any check done in those steps has already
        // finished the activity when get() returns.
        Activity activity = Robolectric.buildActivity(My3DSActivity.class, intent).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getParcelableExtra(My2c2pResponse.RESPONSE);
    }

    @Test
    public void goodRequestStopsAtTheKeyCheck() {
        My2c2pResponse response = pay(paymentUiRequest());
        assertEquals("F", response.getStatus());
        assertEquals("Invalid My2c2pKey", response.getFailReason());
    }

    @Test
    public void inputChecksComeFirst() {
        My2c2pSDK sdk = paymentUiRequest();
        // The key is unchanged from the request that fails the key check, so getting "03" here
        // shows the field checks run first.
        sdk.merchantID = "";
        My2c2pResponse response = pay(sdk);
        assertEquals("03", response.getRespCode());
        assertEquals("Merchant ID is empty", response.getFailReason());

        sdk = paymentUiRequest();
        sdk.amount = 0;
        assertEquals("13", pay(sdk).getRespCode());

        assertEquals("201", pay(null).getRespCode());
    }

    @Test
    public void otpPageWithoutCookieExtrasFinishesWithError() {
        // Started with no extras, so OTPActivity has no cookie data and must finish at once with
        // "501".
        Activity activity = Robolectric.buildActivity(OTPActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        My2c2pResponse response = shadowOf(activity).getResultIntent().getParcelableExtra(My2c2pResponse.RESPONSE);
        assertEquals("F", response.getStatus());
        assertEquals("501", response.getRespCode());
        assertEquals("Invalid session cookie", response.getFailReason());
    }
}
