/*
 * Shows the bank or channel page in a WebView, loading the ACS URL with a session cookie passed in
 * the intent extras. Each finished page URL is classified by three patterns (payment process,
 * slip, result) into shared flags. Those flags decide the cancel button's label and what
 * finishWithCancel returns. When the page matches the configured term URL, an injected script
 * reads the "paymentResponse" field and calls JsBridge through the "HTMLOUT" interface, which
 * hands the value to PaymentResponseParser on the UI thread. A load error other than a tolerated
 * UnionPay lookup failure ends the activity with code "500".
 */
package com.garrovo.my2c2psdk.cores;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.garrovo.my2c2psdk.R;
import com.garrovo.my2c2psdk.adapter.BankAdapter.PaymentUtils;
import com.garrovo.my2c2psdk.utils.FontUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OTPActivity extends FragmentActivity {
    private LinearLayout rootLayout;
    private WebView webView;
    ProgressBar progressBar;
    /**
     * Records whether the progress bar is showing, so page start and page finish each toggle it
     * only once.
     */
    boolean progressVisible;

    /**
     * acsUrl is the first page loaded. termUrl is the page whose arrival means the result is
     * ready, and termUrlRegex reduces both it and the current page to comparable keys.
     */
    private String acsUrl,
                   termUrl,
                   termUrlRegex;
    My2c2pSDK sdk;
    private Map<String, String> headers;
    /**
     * Being static, these keep the values from an earlier launch when a later launch has no
     * extras.
     */
    private static String cookieDomain;
    private static String cookieValue;
    Button cancelButton;
    
    /**
     * Recomputed from each finished page URL; they select the cancel result and the button label.
     */
    boolean isPaymentProcessPage = false;
    boolean isSlipPage = false;
    boolean isResultPage = false;

    /**
     * Finishes with a cancel result; once the payment page or slip has been reached
     * (or for WEBPAY) the transaction details are returned as well.
     */
    static void finishWithCancel(OTPActivity activity) {
        Intent intent = new Intent();
        My2c2pResponse res = new My2c2pResponse();
        if (!activity.isPaymentProcessPage && !activity.isSlipPage && !activity.sdk.channelCode.equals("WEBPAY")) {
            res.setStatus("C");
            res.setRespCode("301");
            res.setFailReason("The transaction is canceled");
        }
        else {
            if (activity.sdk.channelCode.equals("WEBPAY")) {
                res.setStatus("003");
                res.setRespCode("003");
                res.setFailReason("The transaction is canceled");
            }
            else {
                res.setStatus("001");
                res.setRespCode("001");
                res.setFailReason("success (pending)");
            }
            res.setVersion(activity.sdk.version);
            res.setMerchantID(activity.sdk.merchantID);
            res.setAmount(PaymentUtils.formatAmount(activity.sdk.currencyCode, activity.sdk.amount));
            res.setUniqueTransactionCode(activity.sdk.uniqueTransactionCode);
            res.setPaymentChannel(activity.sdk.channelCode.equals("WEBPAY") ? "003" : "002");
        }
        intent.putExtra("Response", res);
        // Returns RESULT_CANCELED, whereas finishWithError and load errors return RESULT_OK with
        // status "F".
        activity.setResult(RESULT_CANCELED, intent);
        activity.finish();
    }

    /**
     * Reports status "F" and respCode "501" with the given message.
     */
    private void finishWithError(String message) {
        Intent intent = new Intent();
        My2c2pResponse res = new My2c2pResponse();
        res.setStatus("F");
        res.setRespCode("501");
        res.setFailReason(message);
        intent.putExtra("Response", res);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        /**
         * To disable the back button
         * */
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my2c2p_otp);

        FontUtils.init(this);
        FontUtils.overrideFonts(this, findViewById(android.R.id.content));

        // Empty defaults for when the extras are absent; termUrlRegex then stays null, which skips
        // term-page detection.
        termUrl = "";
        acsUrl = "";
        rootLayout = findViewById(R.id.ll_root);
        progressBar = findViewById(R.id.pb_loading);
        cancelButton = findViewById(R.id.btn_cancel);
        // The button is wired before the extras are read, so it works even if setup fails later.
        cancelButton.setOnClickListener(new OTPCancelClickListener(this));

        Intent intent = getIntent();
        Bundle extra = intent.getExtras();
        if (extra != null) {
            sdk = extra.getParcelable("My2c2pSDK");
            if (sdk == null) {
                finishWithError(getResources().getString(R.string.my2c2pSDK_invalid_sdk));
                return;
            }
            String invoiceNo = sdk.uniqueTransactionCode;

            acsUrl = sdk.productionMode
                    ? My2c2pConfig.getInstance(this).apiACSUrlProd
                    : My2c2pConfig.getInstance(this).apiACSUrl;
            termUrl = sdk.productionMode
                    ? My2c2pConfig.getInstance(this).apiTermUrlProd
                    : My2c2pConfig.getInstance(this).apiTermUrl;
            termUrlRegex = sdk.productionMode
                    ? My2c2pConfig.getInstance(this).apiTermUrlProdRegex
                    : My2c2pConfig.getInstance(this).apiTermUrlRegex;

            cookieDomain = extra.getString("MY2C2P_COOKIE_DOMAIN");
            cookieValue = extra.getString("MY2C2P_COOKIE_VALUE");
        }

        // No page loads without both cookie values; the activity finishes with the invalid-cookie
        // message instead.
        if (cookieDomain != null && cookieValue != null) {
            CookieSyncManager.createInstance(this);
            CookieManager instance = CookieManager.getInstance();
            // Clears every existing cookie, using the pre-21 methods or their API 21 replacements,
            // so only the given session cookie remains.
            if (Build.VERSION.SDK_INT < 21) {
                instance.removeSessionCookie();
                instance.removeAllCookie();
            }
            else {
                instance.removeSessionCookies(null);
                instance.removeAllCookies(null);
            }
            instance.setAcceptCookie(true);
            instance.setCookie(cookieDomain, cookieValue);
            CookieSyncManager.getInstance().sync();

            // The cookie is also sent as an explicit header on the first request.
            headers = new HashMap<String, String>();
            headers.put("Cookie", cookieValue);

            progressBar.setVisibility(View.VISIBLE);
            progressVisible = true;

            RelativeLayout.LayoutParams layoutParam = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParam.addRule(RelativeLayout.BELOW, 101);

            webView = new WebView(this);
            webView.setLayoutParams(layoutParam);
            // JavaScript is required for the injected result script and the HTMLOUT bridge.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setSupportZoom(true);
            webView.setWebViewClient(new PaymentWebViewClient());
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);

            JsBridge jsBridge = new JsBridge();
            // The name "HTMLOUT" must match window.HTMLOUT in the scripts built in onPageFinished.
            webView.addJavascriptInterface(jsBridge, "HTMLOUT");

            webView.loadUrl(acsUrl, headers);

            rootLayout.addView(webView);

        }
        else {
            finishWithError(getResources().getString(R.string.my2c2pSDK_invalid_cookie));
        }
    }

    final class PaymentWebViewClient extends WebViewClient {
        final OTPActivity activity = OTPActivity.this;
        /**
         * Posted 62 seconds after each page start and removed when a non-result page finishes.
         */
        private Runnable timeoutRunnable = new ProgressVisibilityRunnable(this);
        boolean pageLoading;

        @Override
        public final void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            pageLoading = false;

            String pageUrl = url;
            if (pageUrl.indexOf("?") != -1) {
                pageUrl = pageUrl.substring(0, pageUrl.indexOf("?"));
            }

            try {
                // The three page patterns are tested against the full url, query included, not
                // against pageUrl.
                Pattern urlPattern = Pattern.compile(
                        "(?i)^https://([a-zA-Z0-9.]+)/payment/paywith123process.aspx([?a-zA-Z0-9=&]*)",
                        Pattern.CASE_INSENSITIVE);
                Matcher urlMatcher = urlPattern.matcher(url);
                isPaymentProcessPage = urlMatcher.matches();
            }
            catch (Exception e) {}

            try {
                // Because matches() needs the whole string, the slip page counts only when the url
                // ends exactly at /payment/pay/slip; a query string makes it fail.
                Pattern urlPattern = Pattern.compile(
                        "(?i)^https://([a-zA-Z0-9./]+)/payment/pay/slip",
                        Pattern.CASE_INSENSITIVE);
                Matcher urlMatcher = urlPattern.matcher(url);
                isSlipPage = urlMatcher.matches();
            }
            catch (Exception e) {}

            try {
                // The result page also needs a ?response= parameter with a non-empty value.
                Pattern urlPattern = Pattern.compile(
                        "(?i)^https://([a-zA-Z0-9.]+)/payment/result([?a-zA-Z0-9=&.]*)\\?response=([?a-zA-Z0-9=&]+)",
                        Pattern.CASE_INSENSITIVE);
                Matcher urlMatcher = urlPattern.matcher(url);
                isResultPage = urlMatcher.matches();
            }
            catch (Exception e) {}

            try {
                if (cancelButton != null && timeoutRunnable != null) {
                    // On the result page the button hides and the pending timeout stays posted; on
                    // any other page the timeout is cancelled.
                    if (isResultPage) {
                        pageLoading = true;
                        cancelButton.setVisibility(View.GONE);
                    }
                    else {
                        cancelButton.setVisibility(View.VISIBLE);
                        cancelButton.removeCallbacks(timeoutRunnable);
                    }
                }

                // The label becomes "close" on the process, slip or result page or for WEBPAY.
                // These are the cases where finishWithCancel returns transaction details, plus the
                // result page.
                if (isResultPage || isSlipPage || isPaymentProcessPage || sdk.channelCode.equals("WEBPAY"))
                    cancelButton.setText(getResources().getString(R.string.my2c2pSDK_close));
                else
                    cancelButton.setText(getResources().getString(R.string.my2c2pSDK_btn_cancel));

                if (progressVisible) {
                    if (progressBar == null)
                        progressBar = findViewById(R.id.pb_loading);
                    if (progressBar != null) {
                        progressBar.setVisibility(View.GONE);
                    }
                    progressVisible = false;
                }

                if (termUrl != null && termUrlRegex != null) {
                    try {
                        // The session cookie is applied again before each term check.
                        if (cookieDomain != null && cookieValue != null) {
                            CookieSyncManager.createInstance(OTPActivity.this);
                            CookieManager instance = CookieManager.getInstance();
                            instance.setAcceptCookie(true);
                            instance.setCookie(cookieDomain, cookieValue);
                            CookieSyncManager.getInstance().sync();
                        }

                        String resultTermUrl = "";
                        String currentUrl = "";

                        // Both URLs are reduced the same way: if the regex finds a match with at
                        // least two groups, the text between group 1's start and end is cut from
                        // the matched text; otherwise the key stays empty.
                        Pattern termUrlPattern = Pattern.compile(termUrlRegex);
                        Matcher termUrlMatcher = termUrlPattern.matcher(termUrl);
                        if (termUrlMatcher.find()) {
                            if (termUrlMatcher.groupCount() > 1) {
                                StringBuilder strBuilder = new StringBuilder(termUrlMatcher.group(0));
                                strBuilder.replace(termUrlMatcher.start(1), termUrlMatcher.end(1), "");
                                resultTermUrl = strBuilder.toString();
                            }
                        }

                        Matcher currentUrlMatcher = termUrlPattern.matcher(pageUrl);
                        if (currentUrlMatcher.find()) {
                            if (currentUrlMatcher.groupCount() > 1) {
                                StringBuilder strBuilder = new StringBuilder(currentUrlMatcher.group(0));
                                strBuilder.replace(currentUrlMatcher.start(1), currentUrlMatcher.end(1), "");
                                currentUrl = strBuilder.toString();
                            }
                        }

                        // Both keys are non-empty and equal ignoring case, which means the term
                        // page was reached: the cancel button hides and the result script runs.
                        if (!resultTermUrl.isEmpty() && !currentUrl.isEmpty() && resultTermUrl.equalsIgnoreCase(currentUrl)) {
                            if (cancelButton != null)
                                cancelButton.setVisibility(View.GONE);
                            // The script reads the value of the element with id "paymentResponse"
                            // and passes it to JsBridge.my2c2pCallback.
                            String script = "javascript:" +
                                    "( " +
                                    "function () { " +
                                    "var resultSrc = document.getElementById(\"paymentResponse\").value; " +
                                    "window.HTMLOUT.my2c2pCallback(resultSrc); " +
                                    "} " +
                                    ")" +
                                    " ()";
                            view.loadUrl(script);
                        }

                        if (resultTermUrl.isEmpty() && currentUrl.isEmpty() && termUrl.replaceAll("(https:|http:)", "").equalsIgnoreCase(pageUrl.replaceAll("(https:|http:)", ""))) {
                            if (cancelButton != null)
                                cancelButton.setVisibility(View.GONE);
                            String script = "javascript:" +
                                    "( " +
                                    "function () { " +
                                    "var resultSrc = document.getElementById(\"paymentResponse\").value; " +
                                    "window.HTMLOUT.my2c2pCallback(resultSrc); " +
                                    "} " +
                                    ")" +
                                    " ()";
                            view.loadUrl(script);
                        }
                    }
                    catch (Exception ex) {
                        // Any exception in the regex handling, such as an invalid termUrlRegex,
                        // leads to the same scheme-free comparison.
                        if (termUrl.replaceAll("(https:|http:)", "").equalsIgnoreCase(pageUrl.replaceAll("(https:|http:)", ""))) {
                            if (cancelButton != null)
                                cancelButton.setVisibility(View.GONE);
                            String script = "javascript:" +
                                    "( " +
                                    "function () { " +
                                    "var resultSrc = document.getElementById(\"paymentResponse\").value; " +
                                    "window.HTMLOUT.my2c2pCallback(resultSrc); " +
                                    "} " +
                                    ")" +
                                    " ()";
                            view.loadUrl(script);
                        }
                    }
                }
            }
            catch (Exception ex) {
                // A failure anywhere else leaves the cancel button visible so the user can still
                // leave.
                if (cancelButton != null)
                    cancelButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public final void onPageStarted(WebView view, String url, Bitmap favicon) {
            // The session cookie is applied again at each page start.
            if (view != null && url != null && cookieDomain != null && cookieValue != null) {
                CookieSyncManager.createInstance(OTPActivity.this);
                CookieManager instance = CookieManager.getInstance();
                instance.setAcceptCookie(true);
                instance.setCookie(cookieDomain, cookieValue);
                CookieSyncManager.getInstance().sync();
            }

            pageLoading = true;

            try {
                if (cancelButton != null) {
                    // 62000 ms is 62 seconds; the runnable is cancelled in onPageFinished unless
                    // the result page loaded.
                    cancelButton.postDelayed(timeoutRunnable, 62000);

                    // During loading the cancel button stays visible only for the ONE_TWO_THREE
                    // channel when the channel code is not WEBPAY.
                    if (!sdk.paymentChannel.equals(My2c2pSDK.PaymentChannel.ONE_TWO_THREE)
                            || sdk.channelCode.equals("WEBPAY"))
                        cancelButton.setVisibility(View.GONE);
                }

                if (!progressVisible) {
                    if (progressBar == null)
                        progressBar = findViewById(R.id.pb_loading);
                    if (progressBar != null)
                        progressBar.setVisibility(View.VISIBLE);
                    progressVisible = true;
                }
            }
            catch (Exception ex) {
                // do nothing
            }
        }

        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading URLs that start with "alipays"; all
            // other URLs get the default handling.
            if (url != null && url.startsWith("alipays")) {
                return true;
            }
            else {
                return super.shouldOverrideUrlLoading(view, url);
            }
        }

        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            OTPActivity context = OTPActivity.this;
            boolean isUnionPayDeviceIdError = false;

            // A host-lookup failure on a unionpay.com URL goes to the default handler and does not
            // end the activity.
            if (failingUrl.contains("unionpay.com") && errorCode == WebViewClient.ERROR_HOST_LOOKUP)
                isUnionPayDeviceIdError = true;

            if (!isUnionPayDeviceIdError) {
                // Any other error hides the progress bar and finishes with status "F" and code
                // "500", appending " , Please try again." to the description or using a generic
                // message when it is empty.
                OTPActivity.this.progressVisible = false;
                OTPActivity.this.progressBar.setVisibility(View.INVISIBLE);
                Intent intent = new Intent();
                My2c2pResponse res = new My2c2pResponse();
                res.setStatus("F");

                if (description != null && !description.isEmpty())
                    res.setFailReason(description + " , Please try again.");
                else
                    res.setFailReason("Couldn't connect to server, Please try again.");

                res.setRespCode("500");
                intent.putExtra("Response", res);
                OTPActivity.this.setResult(RESULT_OK, intent);
                OTPActivity.this.finish();
            }
            else {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        }
    }

    final class JsBridge {
        final OTPActivity activity = OTPActivity.this;
        @JavascriptInterface
        public final void my2c2pCallback(final String paymentResponse) {
            OTPActivity.this.runOnUiThread(new PaymentResponseParser(this, paymentResponse));
        }
    }
}
