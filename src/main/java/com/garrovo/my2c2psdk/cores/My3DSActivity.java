/*
 * Starts a payment from the My2c2pSDK parcel in the launching intent. onCreate loads the private
 * key, then takes one of two paths. In the UI path it shows the order details and starts a loader
 * that requests the merchant's payment options; in the other it goes straight to a
 * channel-selection fragment. The nested handler reacts to two message codes: one fills the
 * merchant header from merchantInfo and opens the payment-type fragment, the other closes the
 * progress dialog. onResume runs after onCreate, checks the required fields and calls
 * finishWithFailure on the first problem, which returns a My2c2pResponse under the "Response"
 * extra.
 */
package com.garrovo.my2c2psdk.cores;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.LoaderManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrovo.my2c2psdk.R;
import com.garrovo.my2c2psdk.adapter.BankAdapter.PaymentUtils;
import com.garrovo.my2c2psdk.fragments.ChannelSelectFragment;
import com.garrovo.my2c2psdk.fragments.PaymentTypeFragment;
import com.garrovo.my2c2psdk.model.Country;
import com.garrovo.my2c2psdk.model.MerchantInfo;
import com.garrovo.my2c2psdk.utils.DialogUtils;
import com.garrovo.my2c2psdk.utils.PrivateKeyException;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class My3DSActivity extends FragmentActivity {
    /**
     * Carries a key error recorded in onCreate over to onResume, where any non-empty value ends
     * the activity.
     */
    private String errorMessage = "";

    /**
     * Never assigned in this class, but the handler reads it without a null check on message 0, so
     * it must be set before that message is posted.
     */
    MerchantInfo merchantInfo;
    private My2c2pSDK sdk;
    /**
     * Package-visible; messages posted to it with what 0 fill the merchant header, and with what 1
     * dismiss the progress dialog.
     */
    final ActivityHandler handler = new ActivityHandler(this);

    private Button cancelButton;
    private LinearLayout paymentMethodLayout;
    private TextView productDetailsView,
                     invoiceNoView,
                     amountView,
                     merchantNameView,
                     addressView,
                     contactEmailView;
    private ImageView merchantIconView;
    private ProgressDialog progressDialog;

    /**
     * Static and holding only a weak reference, so queued messages do not keep a destroyed
     * activity alive; once the activity is collected, messages are dropped.
     */
    static final class ActivityHandler extends Handler {
        /** A weak reference to the Activity. */
        private final WeakReference<My3DSActivity> activityRef;

        public ActivityHandler(My3DSActivity activity) {
            activityRef = new WeakReference< My3DSActivity>(activity);
        }

        @Override
        public final void handleMessage(final Message message) {
            final My3DSActivity activity = activityRef.get();
            if (activity != null) {
                // Assumes the payment UI layout was inflated; in the non-UI path these view fields
                // stay null.
                if (message.what == 0) {
                    activity.merchantNameView.setText(activity.merchantInfo.getMerchant().getTradingName());
                    activity.addressView.setText(activity.merchantInfo.getMerchant().getAddress());
                    // The contact-email string resource is a format pattern with one slot, filled
                    // with the merchant's email.
                    activity.contactEmailView.setText(String.format(activity.getString(R.string.my2c2pSDK_contact_email), activity.merchantInfo.getMerchant().getEmail()));
                    Picasso.with(activity)
                            .load(activity.merchantInfo.getMerchant().getLogoUrl())
                            .into(activity.merchantIconView);
                    //show payment ui
                    activity.showPaymentUiFragment();
                }
                else if (message.what == 1) {
                    // isFinishing is checked so a dialog whose window is being torn down is left
                    // alone.
                    if (!activity.isFinishing() && activity.progressDialog != null && activity.progressDialog.isShowing()) {
                        activity.progressDialog.dismiss();
                    }
                }
            }
        }
    }

    /**
     * Builds the loader that posts the merchant detail request to the production or test
     * payment-option URL, and shows the progress dialog first. If building the request throws,
     * the activity finishes with failure "501" and this returns null, so no loader is started.
     */
    private LoaderManager.LoaderCallbacks<JSONObject> createPaymentOptionLoader() {
        MerchantDetailCallback loader = null;
        try {
            String merchantPaymentOptionUrl = sdk.productionMode
                    ? My2c2pConfig.getInstance(this).apiMerchantPaymentOptionUrlProd
                    : My2c2pConfig.getInstance(this).apiMerchantPaymentOptionUrl;
            // Shows the dialog only when it is not already showing, so a repeated call does not
            // show it twice.
            if (!isFinishing() && progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }

            JSONObject merchantDetailRequest = new JSONObject();
            merchantDetailRequest.put("version", "1.0");
            merchantDetailRequest.put("timestamp", "");
            merchantDetailRequest.put("id", sdk.merchantID);
            merchantDetailRequest.put("amount", sdk.amount);
            merchantDetailRequest.put("uniqueTransactionCode", sdk.uniqueTransactionCode);
            merchantDetailRequest.put("currencyCode", sdk.currencyCode);
            merchantDetailRequest.put("interestType", sdk.interestType);
            // The credit-card channel sends an empty paymentOption; any other channel sends its
            // channel name.
            merchantDetailRequest.put("paymentOption", sdk.paymentChannel.equals(My2c2pSDK.PaymentChannel.CREDIT_CARD)?"":sdk.paymentChannel.getChannelName());
            merchantDetailRequest.put("request3DS", sdk.request3DS);
            merchantDetailRequest.put("storedCardUniqueID", sdk.storedCardUniqueID);
            merchantDetailRequest.put("recurring", sdk.recurring);
            merchantDetailRequest.put("invoicePrefix", sdk.invoicePrefix);
            merchantDetailRequest.put("promotion", sdk.promotion);

            // The server receives two form fields: api_format=json and
            // merchant_details={"merchantDetailReq":{"version":"1.0",...}}.
            JSONObject merchantDetails = new JSONObject();
            merchantDetails.put("merchantDetailReq", merchantDetailRequest);

            Map<String, String> postData = new HashMap<String, String>();
            postData.put("api_format", "json");
            postData.put("merchant_details", merchantDetails.toString());

            // Nothing is sent yet; the request runs only once onCreate passes this callback to
            // restartLoader.
            loader = new MerchantDetailCallback(this, this, postData, merchantPaymentOptionUrl);
        }
        catch (Exception e) {
            e.printStackTrace();
            // Catches JSONException from put as well as failures reading the config or sdk. If
            // e.getMessage() is null, failReason is null.
            finishWithFailure("501", e.getMessage(), null);
        }

        return loader;
    }

    /**
     * Replaces whatever is in fragment_holder with a PaymentTypeFragment carrying the same sdk
     * parcel. It uses the slide_in_left/slide_out_right pair, the reverse of showFragment.
     */
    public final void showPaymentUiFragment() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("My2c2pSDK", sdk);

        Fragment fragment = new PaymentTypeFragment();
        fragment.setArguments(bundle);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_left, R.anim.slide_out_right);
        ft.replace(R.id.fragment_holder,
                fragment,
                fragment.getClass().getSimpleName());
        // The back-stack name and the tag are both the simple class name, so findFragmentByTag can
        // locate the fragment.
        ft.addToBackStack(fragment.getClass().getSimpleName());
        // commit is asynchronous and throws IllegalStateException if run after
        // onSaveInstanceState, which matters when a handler message arrives late.
        ft.commit();
    }

    /**
     * Does the same replace-and-push as showPaymentUiFragment, but with the caller's fragment and
     * the slide_in_right/slide_out_left animation pair.
     */
    public final void showFragment(Fragment f) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left);
        ft.replace(R.id.fragment_holder,
                f,
                f.getClass().getSimpleName());
        ft.addToBackStack(f.getClass().getSimpleName());
        ft.commit();
    }

    public final MerchantInfo getMerchantInfo() {
        return merchantInfo;
    }

    /**
     * Values from errorDetail override the arguments. For example, respCode "501" with errorDetail
     * {"resCode":"99","resDesc":"x"} returns respCode "99" and failReason "x". The result code is
     * RESULT_OK even for failures, so the caller must read status "F" from the response.
     */
    public final void finishWithFailure(String respCode, String failReason, JSONObject errorDetail) {
        try {
            My2c2pResponse res = new My2c2pResponse();
            res.setStatus("F");
            res.setRespCode(respCode);
            res.setFailReason(failReason);

            if (errorDetail != null) {
                if (errorDetail.has("resDesc"))
                    res.setFailReason(errorDetail.getString("resDesc"));

                if (errorDetail.has("resCode"))
                    res.setRespCode(errorDetail.getString("resCode"));
            }

            Intent intent = new Intent();
            intent.putExtra("Response", res);
            setResult(RESULT_OK, intent);
            this.finish();
        }
        catch (JSONException e) {
            // If a getString call throws, the exception is only printed: no result is set and the
            // activity stays open.
            e.printStackTrace();
        }
    }

    /**
     * The empty body swallows the back key, so the back stack is never popped by it and leaving
     * goes through the cancel button or a finish path.
     */
    @Override
    public void onBackPressed() {
        /**
         * To disable the back button
         * */
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Bundle extra = intent.getExtras();
        if (extra != null) {
            // sdk stays null when the extras or the parcel are missing, and onResume then finishes
            // with "201".
            sdk = extra.getParcelable("My2c2pSDK");

            if (sdk != null) {
                errorMessage = "";

                try {
                    // initPK runs first. A PrivateKeyException or StringIndexOutOfBoundsException
                    // from it is caught below, so no layout is set and errorMessage carries the
                    // error to onResume.
                    My2c2pConfig.initPK(this, sdk.privateKey);
                    // Sets the mode on the shared config singleton, so later getInstance callers
                    // see the same value.
                    My2c2pConfig.getInstance(this).isProductionMode = sdk.productionMode;

                    PaymentUtils.log("isProductionMode: " + My2c2pConfig.getInstance(this).isProductionMode);
                    PaymentUtils.log("ACS: " + My2c2pConfig.getInstance(this).apiACSUrl);
                    PaymentUtils.log("ACS prod: " + My2c2pConfig.getInstance(this).apiACSUrlProd);

                    progressDialog = DialogUtils.getProgressDialog(this);

                    if (sdk.paymentUI) {
                       sdk.version = "9.1";

                        setContentView(R.layout.activity_my2c2p_3ds_payment_ui);

                        paymentMethodLayout = findViewById(R.id.ll_paymentMethodDetails);
                        productDetailsView = findViewById(R.id.tv_productDetails);
                        invoiceNoView = findViewById(R.id.tv_invoiceNo);
                        amountView = findViewById(R.id.tv_amount);
                        merchantNameView = findViewById(R.id.tv_merchant_name);
                        addressView = findViewById(R.id.tv_address);
                        contactEmailView = findViewById(R.id.tv_contact_email);
                        merchantIconView = findViewById(R.id.iv_merchant_icon);
                        cancelButton = findViewById(R.id.btn_cancel);
                        cancelButton.setOnClickListener(new CancelClickListener(this));

                        paymentMethodLayout.setVisibility(View.VISIBLE);
                        productDetailsView.setText(sdk.desc);
                        invoiceNoView.setText(sdk.uniqueTransactionCode);

                        // %.2f follows the default locale, so 1234.5 gives "1234,50" in a
                        // decimal-comma locale; the replace turns it into "1234.50". Without a
                        // grouping flag, the only comma is the decimal separator.
                        String amount = String.format("%.2f", sdk.amount);
                        if (amount.indexOf(",") != -1) {
                            amount = amount.replace(",", ".");
                        }

                        amountView.setText(String.valueOf(Country.getcurrency(sdk.currencyCode)) + " " + amount);

                        LoaderManager.LoaderCallbacks<JSONObject> paymentOptionLoader = createPaymentOptionLoader();
                        // A null loader means creation already failed and the activity is
                        // finishing, so no loader is started.
                        if (paymentOptionLoader != null)
                            getSupportLoaderManager().restartLoader(4, null, paymentOptionLoader);
                    }
                    else {
                        setContentView(R.layout.activity_my2c2p_3ds_payment_non_ui);

                        // The non-UI path fills no header views and starts no loader; it pushes
                        // ChannelSelectFragment with no animation.
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("My2c2pSDK", sdk);
                        Fragment fragment = new ChannelSelectFragment();
                        fragment.setArguments(bundle);

                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        ft.replace(R.id.fragment_holder, fragment, fragment.getClass().getSimpleName());
                        ft.addToBackStack(fragment.getClass().getSimpleName());
                        ft.commit();
                    }
                }
                catch (PrivateKeyException ex) {
                    errorMessage = "Invalid My2c2pKey";
                    ex.printStackTrace();
                }
                catch (StringIndexOutOfBoundsException ex) {
                    errorMessage = "Invalid My2c2pKey";
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the sdk and view references so the released activity does not hold them.
        sdk = null;
        cancelButton = null;
        paymentMethodLayout = null;
        errorMessage = null;
        productDetailsView = null;
        invoiceNoView = null;
        amountView = null;
        merchantNameView = null;
        addressView = null;
        contactEmailView = null;
        merchantIconView = null;

        // The dialog is dismissed before super.onDestroy so its window is not leaked.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;

        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Covers both missing extras and a missing parcel.
        if (sdk == null) {
            finishWithFailure("201", "My2c2pSDK param is not set", null);
            return;
        }

        String respCode = "";
        // Runs only in the UI flow, and the first failing check wins. For example, with merchantID
        // and desc both empty, the result is respCode "03" with the merchantID message.
        if (sdk.paymentUI) {
            if (PaymentUtils.isEmpty(sdk.merchantID)) {
                errorMessage = getResources().getString(R.string.my2c2pSDK_empty_merchantID);
                respCode = "03";
            }
            else if (PaymentUtils.isEmpty(sdk.desc)) {
                errorMessage = getResources().getString(R.string.my2c2pSDK_empty_description);
                respCode = "303";
            }
            else if (PaymentUtils.isEmpty(sdk.uniqueTransactionCode)) {
                errorMessage = getResources().getString(R.string.my2c2pSDK_empty_uniqueTransactionCode);
                respCode = "412";
            }
            else if (PaymentUtils.isEmpty(sdk.currencyCode)) {
                errorMessage = getResources().getString(R.string.my2c2pSDK_empty_currencyCode);
                respCode = "406";
            }
            else if (sdk.amount <= 0) {
                errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_amount);
                respCode = "13";
            }
            else if (PaymentUtils.isNotEmpty(sdk.storedCardUniqueID) && PaymentUtils.isEmpty(sdk.pan) && !sdk.paymentUI) {
                errorMessage = getResources().getString(R.string.my2c2pSDK_empty_pan);
                respCode = "03";
            }
            else if (PaymentUtils.isEmpty(sdk.secretKey)) {
                errorMessage = getResources().getString(R.string.my2c2pSDK_empty_secretKey);
                respCode = "99";
            }
        }
        // errorMessage may still hold the key error from onCreate. In that case the activity
        // finishes with whatever respCode the checks set, which is "" when none of them failed.
        if (PaymentUtils.isNotEmpty(errorMessage)) {
            finishWithFailure(respCode, errorMessage, null);
        }
    }
}
