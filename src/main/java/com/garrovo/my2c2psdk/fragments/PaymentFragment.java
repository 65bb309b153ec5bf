/*
 * Fragment logic for a payment run inside My3DSActivity: it checks the payment settings held in
 * its My2c2pSDK object, turns them into an XML PaymentRequest, encrypts it and returns loader
 * callbacks that post it to a configured URL. validateInputs must run before the XML is built,
 * because it computes the hashValue field that buildPaymentXml sends. The submit methods show a
 * progress dialog that FragmentHandler dismisses on a message whose what is 0; the handler also
 * reads the static paymentInProgress flag to ask the activity for its payment UI fragment.
 * Failures go to the activity through sendResult, and results returned under request code 2 either
 * finish the activity, show the fail reason, or start a payment inquiry.
 */
package com.garrovo.my2c2psdk.fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.text.TextUtils;
import android.view.View;

import com.garrovo.my2c2psdk.R;
import com.garrovo.my2c2psdk.adapter.BankAdapter.PaymentUtils;
import com.garrovo.my2c2psdk.cores.My2c2pConfig;
import com.garrovo.my2c2psdk.cores.My2c2pResponse;
import com.garrovo.my2c2psdk.cores.My2c2pSDK;
import com.garrovo.my2c2psdk.cores.My3DSActivity;
import com.garrovo.my2c2psdk.model.MerchantInfo;
import com.garrovo.my2c2psdk.network.PaymentCrypto;
import com.garrovo.my2c2psdk.secure.ui.SecureEditText;
import com.garrovo.my2c2psdk.utils.DialogUtils;
import com.garrovo.my2c2psdk.utils.PrivateKeyException;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses call validateInputs or the secure-view checks, then one of the submit methods, and
 * hand the returned callbacks to a LoaderManager; the fragment must be attached to a
 * My3DSActivity, because several methods cast getActivity() to that type.
 */
class PaymentFragment extends Fragment {

    /**
     * Created in onCreate, shown by the submit and inquiry methods, dismissed by the handler or
     * onDestroy, and set to null in onDestroy so the handler's null check stops later dismiss
     * attempts.
     */
    private ProgressDialog progressDialog;

    /**
     * One handler per fragment instance; messages posted to it are processed on the thread whose
     * Looper it was bound to when the fragment was constructed.
     */
    final FragmentHandler handler = new FragmentHandler(this);

    /**
     * Static nested class, so it holds no implicit reference to the fragment; the fragment is
     * reached only through the weak reference below.
     */
    static final class FragmentHandler extends Handler {
        /**
         * Once the fragment has been garbage collected, get() returns null and any message still
         * queued is ignored.
         */
        private final WeakReference<PaymentFragment> fragmentRef;

        public FragmentHandler(PaymentFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public final void handleMessage(Message msg) {
            // Resolved once per message; a null result means the fragment is gone and nothing at
            // all is done.
            PaymentFragment fragment = fragmentRef.get();
            if (fragment != null) {
                // Message code 0 asks for the progress dialog to be closed; any other code skips
                // straight to the paymentInProgress check.
                if (msg.what == 0) {
                    // isAdded() guards against touching the dialog of a fragment already detached
                    // from its activity, and the null test covers the state after onDestroy.
                    if (fragment.isAdded() && fragment.progressDialog != null && fragment.progressDialog.isShowing()) {
                        fragment.progressDialog.dismiss();
                    }
                }

                // paymentInProgress is static, so this reads a flag shared by every
                // PaymentFragment instance, not one owned by this fragment; the cast below assumes
                // the activity is My3DSActivity.
                if (paymentInProgress) {
                    ((My3DSActivity) fragment.getActivity()).showPaymentUiFragment();
                }

            }
        }
    }

    /**
     * Payment settings read from the "My2c2pSDK" argument in onCreate; null after onDestroy, and
     * validateInputs may change its desc field in place.
     */
    protected My2c2pSDK sdk;

    /**
     * Hash sent in the request; starts as "", set only by validateInputs for versions 8 and above,
     * either copied from sdk.hashValue or computed from the secret key.
     */
    protected String hashValue = "";

    /**
     * Taken from the activity in onCreate; onActivityResult branches on whether it is null and on
     * its auto-redirect setting.
     */
    protected MerchantInfo merchantInfo;

    /**
     * Holds the first validation failure; onCreate sets it to "" and validateInputs returns true
     * only while it is empty.
     */
    protected String errorMessage = null;

    /**
     * Read in onResume, where a "1001" response code with a non-empty openURL starts a payment
     * inquiry; cleared in onDestroy.
     */
    protected JSONObject responseJson;

    /**
     * Static, so one flag shared across all instances; onCreate resets it to false and
     * FragmentHandler reads it.
     */
    protected static boolean paymentInProgress = false;

    /**
     * Builds the plain XML request body that the submit methods encrypt; each field value is
     * filled from the sdk object in the same order as the tags in the format string.
     */
    private String buildPaymentXml() {

        // A recurring payment always sends storeCard as "Y", because the flag is forced on here
        // before the format arguments are read.
        if (sdk.recurring) {
            sdk.storeCard = true;
        }

        // Values passed through getValue are escaped, while the Y/N flags, the formatted amounts
        // and the integer fields are inserted as they are; -1 in installmentPeriod,
        // recurringInterval or recurringCount sends an empty tag, and the credit card channel
        // sends an empty paymentChannel while other channels send their channel name.
        return String.format("<PaymentRequest>"
                + "<version>%s</version>"
                + "<timeStamp>%s</timeStamp>"
                + "<merchantID>%s</merchantID>"
                + "<uniqueTransactionCode>%s</uniqueTransactionCode>"
                + "<desc>%s</desc>"
                + "<amt>%s</amt>"
                + "<currencyCode>%s</currencyCode>"
                + "<pan>%s</pan>"
                + "<expiry>"
                + "<month>%s</month>"
                + "<year>%s</year>"
                + "</expiry>"
                + "<storeCardUniqueID>%s</storeCardUniqueID>"
                + "<securityCode>%s</securityCode>"
                + "<clientIP></clientIP>"
                + "<panCountry>%s</panCountry>"
                + "<panBank>%s</panBank>"
                + "<cardholderName>%s</cardholderName>"
                + "<cardholderEmail>%s</cardholderEmail>"
                + "<payCategoryID>%s</payCategoryID>"
                + "<userDefined1>%s</userDefined1>"
                + "<userDefined2>%s</userDefined2>"
                + "<userDefined3>%s</userDefined3>"
                + "<userDefined4>%s</userDefined4>"
                + "<userDefined5>%s</userDefined5>"
                + "<storeCard>%s</storeCard>"
                + "<ippTransaction>%s</ippTransaction>"
                + "<installmentPeriod>%s</installmentPeriod>"
                + "<interestType>%s</interestType>"
                + "<recurring>%s</recurring>"
                + "<invoicePrefix>%s</invoicePrefix>"
                + "<recurringAmount>%s</recurringAmount>"
                + "<allowAccumulate>%s</allowAccumulate>"
                + "<maxAccumulateAmt>%s</maxAccumulateAmt>"
                + "<recurringInterval>%s</recurringInterval>"
                + "<recurringCount>%s</recurringCount>"
                + "<chargeNextDate>%s</chargeNextDate>"
                + "<promotion>%s</promotion>"
                + "<hashValue>%s</hashValue>"
                + "<request3DS>%s</request3DS>"
                + "<paymentChannel>%s</paymentChannel>"
                + "<hostedCardInfo>%s</hostedCardInfo>"
                + "<statementDescriptor>%s</statementDescriptor>"
                + "<agentCode>%s</agentCode>"
                + "<channelCode>%s</channelCode>"
                + "<paymentExpiry>%s</paymentExpiry>"
                + "<mobileNo>%s</mobileNo>"
                + "<deviceType>%s</deviceType>"
                + "<sdkVersion>%s</sdkVersion>"
                + "<paymentUI>%s</paymentUI>"
                + "<mobilePaymentData>%s</mobilePaymentData>"
                + "</PaymentRequest>",
                getValue(sdk.version),
                new SimpleDateFormat("ddMMyyHHmmss", Locale.US).format(new Date()),
                getValue(sdk.merchantID),
                getValue(sdk.uniqueTransactionCode),
                getValue(sdk.desc),
                PaymentUtils.formatAmount(sdk.currencyCode, sdk.amount),
                getValue(sdk.currencyCode),
                getValue(sdk.pan),
                getValue(sdk.cardExpireMonth),
                getValue(sdk.cardExpireYear),
                getValue(sdk.storedCardUniqueID),
                getValue(sdk.securityCode),
                getValue(sdk.panCountry),
                getValue(sdk.panBank),
                getValue(sdk.cardHolderName),
                getValue(sdk.cardHolderEmail),
                getValue(sdk.payCategoryID),
                getValue(sdk.userDefined1),
                getValue(sdk.userDefined2),
                getValue(sdk.userDefined3),
                getValue(sdk.userDefined4),
                getValue(sdk.userDefined5),
                sdk.storeCard ? "Y" : "N",
                sdk.ippTransaction ? "Y" : "N",
                (sdk.installmentPeriod == -1 ? "" : sdk.installmentPeriod),
                getValue(sdk.interestType),
                sdk.recurring ? "Y" : "N",
                getValue(sdk.invoicePrefix),
                PaymentUtils.formatAmount(sdk.currencyCode, sdk.recurringAmount),
                sdk.allowAccumulate ? "Y" : "N",
                PaymentUtils.formatAmount(sdk.currencyCode, sdk.maxAccumulateAmt),
                (sdk.recurringInterval == -1 ? "" : sdk.recurringInterval),
                (sdk.recurringCount == -1 ? "" : sdk.recurringCount),
                getValue(sdk.chargeNextDate),
                getValue(sdk.promotion),
                getValue(hashValue),
                getValue(sdk.request3DS),
                getValue(sdk.paymentChannel.equals(My2c2pSDK.PaymentChannel.CREDIT_CARD) ? "" : sdk.paymentChannel.getChannelName()),
                getValue(sdk.additionalInfo1),
                getValue(sdk.statementDescriptor),
                getValue(sdk.agentCode),
                getValue(sdk.channelCode),
                getValue(sdk.paymentExpiry),
                getValue(sdk.mobileNo),
                getValue("A"),
                getValue("3.0.4"),
                sdk.paymentUI ? "Y" : "N",
                getValue(sdk.additionalInfo2));
    }

    /**
     * Wraps one encrypted value and its key in a two-member JSON object under the SecureEditText
     * key names; buildSecureJson uses empty strings for fields it has no data for.
     */
    private static JSONObject buildEncryptedField(String encrypted, String key) throws JSONException {
        JSONObject obj = new JSONObject();
        obj.put(SecureEditText.HOSTED_PAY_ENCRYPTED_TEXT, encrypted);
        obj.put(SecureEditText.HOSTED_PAY_ENCRYPTED_KEY, key);
        return obj;
    }

    /**
     * Null or empty input gives ""; anything else is HTML-escaped. For example, "A&B" becomes
     * "A&amp;B", which keeps the request XML well formed.
     */
    private static String getValue(String val) {
        // Used for every escaped value in both request XMLs, so a null field such as hashValue
        // after onDestroy still yields an empty tag.
        return PaymentUtils.isEmpty(val) ? "" : TextUtils.htmlEncode(val);
    }

    /**
     * Builds the four-field secure JSON for a payment where only the CVV is entered; returns "" if
     * any JSON step throws, after reporting failure code 501.
     */
    protected final String buildSecureJson(SecureEditText etCvv) {
        String json = "";
        try {
            // Every field starts as an empty text/key pair, so the output always carries all four
            // members.
            JSONObject cardnumberJSON = buildEncryptedField("", "");
            JSONObject cvvJSON = buildEncryptedField("", "");
            JSONObject monthJSON = buildEncryptedField("", "");
            JSONObject yearJSON = buildEncryptedField("", "");

            // Only the CVV is filled in; the other fields stay empty.
            ArrayList<String> list = etCvv.getSecureText(false);
            // An empty list from getSecureText leaves the CVV member as the empty pair.
            if (list.size() > 0) {
                cvvJSON = buildEncryptedField(list.get(SecureEditText.ENCRYPTED_TEXT), list.get(SecureEditText.ENCRYPTED_KEY));
            }

            // Member names come from SecureEditText constants, so both overloads produce the same
            // JSON shape.
            JSONObject output = new JSONObject();
            output.put(SecureEditText.HOSTED_PAY_CARD_NUMBER_KEY, cardnumberJSON);
            output.put(SecureEditText.HOSTED_PAY_CVV_KEY, cvvJSON);
            output.put(SecureEditText.HOSTED_PAY_MONTH_KEY, monthJSON);
            output.put(SecureEditText.HOSTED_PAY_YEAR_KEY, yearJSON);
            json = output.toString();
        } catch (Exception ex) {
            // The failure is reported to the activity, yet the method still returns the empty
            // string, so callers receive "" rather than partial JSON.
            sendResult("501", "Invalid securePay json", null);
            ex.printStackTrace();
        }

        return json;
    }

    /**
     * Full variant: encrypted card number, CVV, and expiry month and year taken from three secure
     * fields; any field whose getSecureText list is empty is sent as an empty text/key pair.
     */
    protected final String buildSecureJson(SecureEditText etCardNo, SecureEditText etCvv, SecureEditText etExpiryDate) {

        String json = "";
        try {
            JSONObject cvvJSON = buildEncryptedField("", "");
            JSONObject monthJSON = buildEncryptedField("", "");
            JSONObject yearJSON = buildEncryptedField("", "");

            // The false argument asks for the plain text/key pair; the expiry field below passes
            // true and is read through the month and year index constants instead.
            ArrayList<String> list = etCardNo.getSecureText(false);
            JSONObject cardnumberJSON = buildEncryptedField("", "");
            if (list.size() > 0) {
                cardnumberJSON = buildEncryptedField(list.get(SecureEditText.ENCRYPTED_TEXT), list.get(SecureEditText.ENCRYPTED_KEY));
            }

            list = etCvv.getSecureText(false);
            cvvJSON = buildEncryptedField("", "");
            if (list.size() > 0) {
                cvvJSON = buildEncryptedField(list.get(SecureEditText.ENCRYPTED_TEXT), list.get(SecureEditText.ENCRYPTED_KEY));
            }

            // With true the returned list is indexed by separate month and year positions, giving
            // one text/key pair for each; an empty list leaves both as empty pairs.
            list = etExpiryDate.getSecureText(true);
            if (list.size() > 0) {
                monthJSON = buildEncryptedField(list.get(SecureEditText.ENCRYPTED_MONTH_TEXT), list.get(SecureEditText.ENCRYPTED_MONTH_KEY));
                yearJSON = buildEncryptedField(list.get(SecureEditText.ENCRYPTED_YEAR_TEXT), list.get(SecureEditText.ENCRYPTED_YEAR_KEY));
            }


            JSONObject output = new JSONObject();
            output.put(SecureEditText.HOSTED_PAY_CARD_NUMBER_KEY, cardnumberJSON);
            output.put(SecureEditText.HOSTED_PAY_CVV_KEY, cvvJSON);
            output.put(SecureEditText.HOSTED_PAY_MONTH_KEY, monthJSON);
            output.put(SecureEditText.HOSTED_PAY_YEAR_KEY, yearJSON);
            // On success this is the only assignment of json; any exception before here leaves it
            // as "".
            json = output.toString();
        } catch (Exception ex) {
            sendResult("501", "Invalid securePay json", null);
            ex.printStackTrace();
        }

        return json;
    }

    /**
     * All failure reports in this fragment go through here, with codes "501" for input or build
     * errors and "201" for key or setup errors; the activity cast fails if the fragment is hosted
     * elsewhere.
     */
    protected final void sendResult(String respCode, String failReason, JSONObject json) {
        ((My3DSActivity) getActivity()).finishWithFailure(respCode, failReason, json);
    }

    /**
     * Checks the four required secure input views in fixed order and reports only the first one
     * that fails, naming its id in the message; findViewById returns null for a missing view, and
     * null is never an instance of a type, so a missing view also fails.
     */
    protected final boolean validateSecureViews(View view) {
        if (!(view.findViewById(R.id.et_cardNo) instanceof SecureEditText)) {
            sendResult("501", getResources().getString(R.string.my2c2pSDK_err_invalid_secure_edit_text, "et_cardNo"), null);
        } else if (!(view.findViewById(R.id.et_cvv) instanceof SecureEditText)) {
            sendResult("501", getResources().getString(R.string.my2c2pSDK_err_invalid_secure_edit_text, "et_cvv"), null);
        } else if (!(view.findViewById(R.id.et_cvv2) instanceof SecureEditText)) {
            sendResult("501", getResources().getString(R.string.my2c2pSDK_err_invalid_secure_edit_text, "et_cvv2"), null);
        } else if (!(view.findViewById(R.id.et_expiryDate) instanceof SecureEditText)) {
            sendResult("501", getResources().getString(R.string.my2c2pSDK_err_invalid_secure_edit_text, "et_expiryDate"), null);
        } else {
            // Reached only when all four views are SecureEditText instances.
            return true;
        }

        // Every failure branch has already called sendResult before falling through to here.
        return false;
    }

    /**
     * Same checks as validateSecureViews but on fields already looked up; since the parameters are
     * typed SecureEditText, each instanceof test is false only for a null argument.
     */
    protected final boolean validateSecureFields(SecureEditText etCardNo, SecureEditText etCvv, SecureEditText etCvv2, SecureEditText etExpiryDate) {
        if (!(etCardNo instanceof SecureEditText)) {
            sendResult("501", getResources().getString(R.string.my2c2pSDK_err_invalid_secure_edit_text, "et_cardNo"), null);
        } else if (!(etCvv instanceof SecureEditText)) {
            sendResult("501", getResources().getString(R.string.my2c2pSDK_err_invalid_secure_edit_text, "et_cvv"), null);
        } else if (!(etCvv2 instanceof SecureEditText)) {
            sendResult("501", getResources().getString(R.string.my2c2pSDK_err_invalid_secure_edit_text, "et_cvv2"), null);
        } else if (!(etExpiryDate instanceof SecureEditText)) {
            sendResult("501", getResources().getString(R.string.my2c2pSDK_err_invalid_secure_edit_text, "et_expiryDate"), null);
        } else {
            return true;
        }

        return false;
    }

    /**
     * Runs the input rules in a fixed order and records at most one message: each later group runs
     * only while errorMessage is still empty; returns true when no message was recorded.
     */
    protected final boolean validateInputs() {
        // Stays 0 when sdk.version does not parse, which makes every later version comparison act
        // as a version below 8.
        double version = 0;
        try {
            // For example "8.3" parses to 8.3, which the later equality tests against 8.3 match;
            // "abc" throws and records the invalid-version message.
            version = Double.parseDouble(sdk.version);
        } catch (Exception e) {
            try {
                // The inner catches are reached only if reading the string resource itself throws;
                // then the method returns at once.
                errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_version);
                e.printStackTrace();
            } catch (NumberFormatException nfEx) {
                nfEx.printStackTrace();
                errorMessage = nfEx.getMessage();
                return PaymentUtils.isEmpty(errorMessage);
            } catch (Exception ex) {
                ex.printStackTrace();
                errorMessage = ex.getMessage();
                return PaymentUtils.isEmpty(errorMessage);
            }

        }
        try {
            // A description longer than 46 characters is cut to its first 46 characters plus
            // "...", so 50 characters become 49; this changes sdk.desc itself, before the
            // description checks below.
            if (sdk.desc.length() > 46) {
                sdk.desc = sdk.desc.substring(0, 46) + "...";
            }

            // errorMessage is not cleared at the start, so a message from the version parse or
            // from an earlier call keeps this group and all later groups skipped.
            if (PaymentUtils.isEmpty(errorMessage)) {
                if (PaymentUtils.isEmpty(sdk.version)) {
                    errorMessage = getResources().getString(R.string.my2c2pSDK_empty_version);
                } else if (PaymentUtils.isEmpty(sdk.merchantID)) {
                    errorMessage = getResources().getString(R.string.my2c2pSDK_empty_merchantID);
                } else if (PaymentUtils.isEmpty(sdk.uniqueTransactionCode)) {
                    errorMessage = getResources().getString(R.string.my2c2pSDK_empty_uniqueTransactionCode);
                } else if (PaymentUtils.isEmpty(sdk.desc)) {
                    errorMessage = getResources().getString(R.string.my2c2pSDK_empty_description);
                } else if (PaymentUtils.hasSpecialChar(sdk.desc)) {
                    errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_description);
                } else if (PaymentUtils.isNotEmpty(sdk.statementDescriptor) && sdk.statementDescriptor.length() > 20) {
                    errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_statement_descriptor_length);
                } else if (PaymentUtils.isNotEmpty(sdk.statementDescriptor) && !sdk.statementDescriptor.matches("^[a-zA-Z_0-9]+(?: [a-zA-Z_0-9 ]+)?$")) {
                    errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_statement_descriptor_special);
                } else if (PaymentUtils.isEmpty(sdk.amount)) {
                    errorMessage = getResources().getString(R.string.my2c2pSDK_empty_amount);
                } else if (sdk.amount <= 0) {
                    errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_amount);
                } else if (PaymentUtils.isEmpty(sdk.currencyCode)) {
                    errorMessage = getResources().getString(R.string.my2c2pSDK_empty_currencyCode);
                } else if (version != 8.3 && sdk.paymentChannel.equals(My2c2pSDK.PaymentChannel.CREDIT_CARD)) {
                    if (PaymentUtils.isEmpty(sdk.securityCode) && sdk.paymentUI == false) {
                        errorMessage = getResources().getString(R.string.my2c2pSDK_empty_securityCode);
                    } else if (!sdk.securityCode.matches("\\d+(\\.\\d+)?") && sdk.paymentUI == false) {
                        errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_securityCode);
                    } else if ((sdk.securityCode.length() < 3 || sdk.securityCode.length() > 4) && sdk.paymentUI == false) {
                        errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_length_securityCode);
                    }
                } else if (!PaymentUtils.isEmpty(sdk.request3DS)) {
                    if (!sdk.request3DS.equalsIgnoreCase("Y") && !sdk.request3DS.equalsIgnoreCase("N") && !sdk.request3DS.equalsIgnoreCase("F")) {
                        errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_request3DS);
                    }
                }
            }

            // Card detail rules apply only when no stored card ID is given; a stored card skips
            // this whole block.
            if (PaymentUtils.isEmpty(errorMessage) && PaymentUtils.isEmpty(sdk.storedCardUniqueID)) {
                // Entering card details directly needs version 8 or above.
                if (version < 8) {
                    errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_non_stored_version80);
                } else if (version != 8.3 && sdk.paymentChannel.equals(My2c2pSDK.PaymentChannel.CREDIT_CARD)) {
                    // As above, the card number and expiry checks are skipped when paymentUI is
                    // true, while cardholder name, email format and card country are still
                    // checked.
                    if (PaymentUtils.isEmpty(sdk.pan) && sdk.paymentUI == false) {
                        errorMessage = getResources().getString(R.string.my2c2pSDK_empty_pan);
                    } else if ((sdk.pan.length() < 14 || sdk.pan.length() > 16) && sdk.paymentUI == false) {
                        errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_length_pan);
                    } else if (!PaymentUtils.isValidLuhn(sdk.pan) && sdk.paymentUI == false) {
                        errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_pan);
                    } else if (PaymentUtils.isEmpty(sdk.cardExpireMonth) && sdk.paymentUI == false) {
                        errorMessage = getResources().getString(R.string.my2c2pSDK_empty_expiryMonth);
                    } else if (!(sdk.cardExpireMonth.matches("\\d+(\\.\\d+)?") && sdk.cardExpireMonth.length() == 2 && Integer.parseInt(sdk.cardExpireMonth) >= 0 && Integer.parseInt(sdk.cardExpireMonth) <= 12) && sdk.paymentUI == false) {
                        errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_expiryMonth);
                    } else if (PaymentUtils.isEmpty(sdk.cardExpireYear) && sdk.paymentUI == false) {
                        errorMessage = getResources().getString(R.string.my2c2pSDK_empty_expiryYear);
                    } else if (!sdk.cardExpireYear.matches("\\d+(\\.\\d+)?") && sdk.paymentUI == false) {
                        errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_expiryYear);
                    } else if (sdk.cardExpireYear.length() != 4 && sdk.paymentUI == false) {
                        errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_expiryYear);
                    } else if (!(sdk.cardExpireYear.matches("\\d+(\\.\\d+)?") && sdk.cardExpireYear.length() != 4) && PaymentUtils.isYearNotPast(sdk.cardExpireYear) == false && sdk.paymentUI == false) {
                        errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_expiryYear);
                    } else if (!PaymentUtils.isExpiryDateValid(sdk.cardExpireMonth + sdk.cardExpireYear) && sdk.paymentUI == false) {
                        errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_expiryDate);
                    } else if (PaymentUtils.isEmpty(sdk.cardHolderName)) {
                        errorMessage = getResources().getString(R.string.my2c2pSDK_empty_cardHolderName);
                    } else if (version >= 8 && PaymentUtils.isEmpty(sdk.cardHolderEmail) == false && !PaymentUtils.isValidEmail(sdk.cardHolderEmail)) {
                        errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_cardHolderEmail);
                    } else if (PaymentUtils.isEmpty(sdk.panCountry)) {
                        errorMessage = getResources().getString(R.string.my2c2pSDK_empty_panCountry);
                    }
                }
            }

            // Installment payments need version 8.2 or above, an installment period other than -1,
            // and interest type C or M in any case.
            if (PaymentUtils.isEmpty(errorMessage) && sdk.ippTransaction) {
                if (version < 8.2) {
                    errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_version82);
                } else if (sdk.installmentPeriod == -1) {
                    errorMessage = getResources().getString(R.string.my2c2pSDK_empty_installmentPeriod);
                } else if (PaymentUtils.isEmpty(sdk.interestType)) {
                    errorMessage = getResources().getString(R.string.my2c2pSDK_empty_interestType);
                } else if (!sdk.interestType.equalsIgnoreCase("C") && !sdk.interestType.equalsIgnoreCase("M")) {
                    errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_interestType);
                }
            }

            // Recurring payments need version 8 or above, an invoice prefix, a positive recurring
            // amount, an interval other than -1 and at most 365, and a count other than -1.
            if (PaymentUtils.isEmpty(errorMessage) && sdk.recurring) {
                if (version < 8) {
                    errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_recurring_version80);
                } else if (PaymentUtils.isEmpty(sdk.invoicePrefix)) {
                    errorMessage = getResources().getString(R.string.my2c2pSDK_empty_invoicePrefix);
                } else if (PaymentUtils.isEmpty(sdk.recurringAmount)) {
                    errorMessage = getResources().getString(R.string.my2c2pSDK_empty_recurringAmount);
                } else if (sdk.recurringAmount <= 0) {
                    errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_recurringAmount);
                } else if (sdk.recurringInterval == -1) {
                    errorMessage = getResources().getString(R.string.my2c2pSDK_empty_recurringInterval);
                } else if (sdk.recurringInterval > 365) {
                    errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_recurringInterval);
                } else if (sdk.recurringCount == -1) {
                    errorMessage = getResources().getString(R.string.my2c2pSDK_empty_recurringCount);
                } else if (sdk.allowAccumulate && PaymentUtils.isEmpty(sdk.maxAccumulateAmt)) {
                    errorMessage = getResources().getString(R.string.my2c2pSDK_empty_maxAccumulateAmount);
                } else if (sdk.allowAccumulate && sdk.maxAccumulateAmt <= 0) {
                    errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_maxAccumulateAmount);
                }
            }

            if (PaymentUtils.isEmpty(errorMessage)) {
                // Below version 8 no hash is set here, so hashValue keeps its previous value.
                if (version >= 8) {
                    if (PaymentUtils.isEmpty(sdk.hashValue)) {
                        // A hash supplied in sdk.hashValue is used as given; otherwise the secret
                        // key is required to compute one.
                        if (PaymentUtils.isEmpty(sdk.secretKey)) {
                            errorMessage = getResources().getString(R.string.my2c2pSDK_empty_secretKey);
                        } else {
                            // The amount is formatted the same way as in the request XML, so the
                            // hash input matches the amt tag that is sent.
                            String amt = PaymentUtils.formatAmount(sdk.currencyCode, sdk.amount);

                            // The hash input is merchant ID, transaction code and formatted amount
                            // joined with no separator: merchant "M1", code "T9" and formatted
                            // amount A give "M1T9" followed by A.
                            hashValue = PaymentUtils.hmacSha1(sdk.merchantID + sdk.uniqueTransactionCode + amt, sdk.secretKey);
                        }
                    } else {
                        hashValue = sdk.hashValue;
                    }
                }

                // Paying with a stored card needs version 8 or above.
                if (PaymentUtils.isEmpty(errorMessage) && PaymentUtils.isNotEmpty(sdk.storedCardUniqueID) && version < 8) {
                    errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_stored_version80);
                }

                // Channels other than credit card need version 8.4 or above unless paymentUI is
                // true.
                if (PaymentUtils.isEmpty(errorMessage) && !sdk.paymentChannel.equals(My2c2pSDK.PaymentChannel.CREDIT_CARD) && version < 8.4 && sdk.paymentUI == false) {
                    errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_version84);
                }

                // Only below KitKat and in production mode: version 8.3 without paymentUI is
                // rejected, and version 8.4 or above is rejected for the MPU channel.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                    if (sdk.productionMode && PaymentUtils.isEmpty(errorMessage)) {
                        if ((version == 8.3 || version >= 8.4) && sdk.paymentUI == false) {
                            if (version == 8.3) {
                                errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_prod_mpu_version83);
                            } else if (version >= 8.4) {
                                if (!sdk.paymentChannel.equals(My2c2pSDK.PaymentChannel.CREDIT_CARD)
                                        && sdk.paymentChannel.equals(My2c2pSDK.PaymentChannel.MPU)) {
                                    errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_prod_mpu_version83);
                                }
                            }
                        }
                    }
                }

                // The 123 channel needs version 9 or above, an agent code, a cardholder name, and
                // a cardholder email that passes isValidEmail.
                if (PaymentUtils.isEmpty(errorMessage) && sdk.paymentChannel.equals(My2c2pSDK.PaymentChannel.ONE_TWO_THREE)) {
                    if (version < 9) {
                        errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_123_version90);
                    } else if (PaymentUtils.isEmpty(sdk.agentCode)) {
                        errorMessage = getResources().getString(R.string.my2c2pSDK_counter_agent_code_empty);
                    } else if (PaymentUtils.isEmpty(sdk.cardHolderName)) {
                        errorMessage = getResources().getString(R.string.my2c2pSDK_empty_cardHolderName);
                    } else if (PaymentUtils.isEmpty(sdk.cardHolderEmail)) {
                        errorMessage = getResources().getString(R.string.my2c2pSDK_empty_cardHolderEmail);
                    } else if (PaymentUtils.isEmpty(sdk.cardHolderEmail) == false && !PaymentUtils.isValidEmail(sdk.cardHolderEmail)) {
                        errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_cardHolderEmail);
                    }
                }

                // MasterPass needs version 9 or above.
                if (PaymentUtils.isEmpty(errorMessage) && sdk.paymentChannel.equals(My2c2pSDK.PaymentChannel.MASTER_PASS)) {
                    if (version < 9) {
                        errorMessage = getResources().getString(R.string.my2c2pSDK_invalid_master_pass_version90);
                    }
                }
            }
            PaymentUtils.isEmpty(errorMessage);
        } catch (NumberFormatException nfEx) {
            nfEx.printStackTrace();
            errorMessage = nfEx.getMessage();
        } catch (Exception ex) {
            ex.printStackTrace();
            errorMessage = ex.getMessage();
        }
        return PaymentUtils.isEmpty(errorMessage);
    }

    /**
     * Prepares a secure payment post: makes sure a private key is configured, shows the progress
     * dialog, encrypts the request XML and returns callbacks bound to the secure base URL; the
     * caller still has to start a loader with them.
     */
    protected final LoaderManager.LoaderCallbacks<JSONObject> submitSecurePayment() {
        PaymentUtils.log("my3ds activity submitSecurePayment");
        // The private key is loaded from sdk.privateKey only when the shared config has none yet;
        // a PrivateKeyException reports failure code 201.
        if (PaymentUtils.isEmpty(My2c2pConfig.getInstance(getActivity()).privateKey)) {
            try {
                My2c2pConfig.initPK(getActivity(), sdk.privateKey);
            } catch (PrivateKeyException ex) {
                sendResult("201", "Invalid My2c2pKey", null);
            }
        }

        // The dialog is shown only when the fragment is attached and not already showing it;
        // FragmentHandler dismisses it on a message with what 0.
        if (isAdded()) {
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
        Map<String, String> params = new HashMap<>();
        try {
            // getBytes() with no argument uses the platform default charset; on any exception the
            // failure is reported with code 501 and params is left without payment_xml.
            params.put("payment_xml", PaymentCrypto.encrypt(getActivity(), buildPaymentXml().getBytes()));
        } catch (Exception ex) {
            sendResult("501", ex.getMessage(), null);
        }

        // productionMode picks the production or the other secure URL from the shared config.
        return new SecurePayLoaderCallbacks(PaymentFragment.this, getActivity(), params, sdk.productionMode ? My2c2pConfig.getInstance(getActivity()).baseSecureUrlProd : My2c2pConfig.getInstance(getActivity()).baseSecureUrl);
    }

    /**
     * Same preparation as submitSecurePayment, but callbacks are bound to the plain base URL; a
     * null paymentXML means build and encrypt the request here.
     */
    protected final LoaderManager.LoaderCallbacks<JSONObject> submitPayment(String paymentXML) {
        PaymentUtils.log("my3ds activity submitPayment");
        if (PaymentUtils.isEmpty(My2c2pConfig.getInstance(getActivity()).privateKey)) {
            try {
                My2c2pConfig.initPK(getActivity(), sdk.privateKey);
            } catch (PrivateKeyException ex) {
                sendResult("201", "Invalid My2c2pKey", null);
            }
        }

        if (isAdded()) {
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        Map<String, String> params = new HashMap<>();
        if (paymentXML == null) {
            try {
                params.put("payment_xml", PaymentCrypto.encrypt(getActivity(), buildPaymentXml().getBytes()));
            } catch (Exception ex) {
                sendResult("501", ex.getMessage(), null);
            }
        } else {
            // A non-null argument is put into the request as given, with no encryption step in
            // this method.
            params.put("payment_xml", paymentXML);
        }

        // productionMode selects between the production and the other plain base URL, the same
        // pair used by createInquiryLoader.
        return new PaymentLoaderCallbacks(PaymentFragment.this, getActivity(), params, sdk.productionMode ? My2c2pConfig.getInstance(getActivity()).baseUrlProd : My2c2pConfig.getInstance(getActivity()).baseUrl);
    }

    /**
     * Prepares the inquiry post: same key setup and progress dialog as the submit methods, then
     * encrypts the given inquiry XML into payment_xml for PaymentInquiryLoaderCallbacks.
     */
    private LoaderManager.LoaderCallbacks<JSONObject> createInquiryLoader(String paymentInquiryXML) {
        PaymentUtils.log("my3ds activity submit123PaymentInquiry");

        if (PaymentUtils.isEmpty(My2c2pConfig.getInstance(getActivity()).privateKey)) {
            try {
                My2c2pConfig.initPK(getActivity(), sdk.privateKey);
            } catch (PrivateKeyException ex) {
                sendResult("201", "Invalid My2c2pKey", null);
            }
        }

        if (isAdded()) {
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
        Map<String, String> params = new HashMap<>();
        try {
            // A null inquiry XML throws here and is reported as failure code 501; inquirePayment
            // always passes a built string.
            params.put("payment_xml", PaymentCrypto.encrypt(getActivity(), paymentInquiryXML.getBytes()));
        } catch (Exception ex) {
            sendResult("501", ex.getMessage(), null);
        }

        // Inquiries go to the plain base URL, not the secure one, with productionMode picking
        // which of the pair.
        return new PaymentInquiryLoaderCallbacks(PaymentFragment.this, getActivity(), params, sdk.productionMode ? My2c2pConfig.getInstance(getActivity()).baseUrlProd : My2c2pConfig.getInstance(getActivity()).baseUrl);
    }

    /**
     * Asks for the status of the current transaction and starts the loader that sends the request.
     */
    private void inquirePayment() {
        // The inquiry hash uses merchant ID and transaction code only, with no amount, keyed by
        // sdk.secretKey; merchant "M1" and code "T9" hash the input "M1T9".
        String hashResponse = PaymentUtils.hmacSha1(sdk.merchantID + sdk.uniqueTransactionCode, sdk.secretKey);
        // The transaction code is sent as the invoice number, and every value goes through
        // getValue for escaping.
        String paymentInquiryXml = String.format("<PaymentInquiryReq>"
                        + "<invoiceNo>%s</invoiceNo>"
                        + "<merchantID>%s</merchantID>"
                        + "<version>%s</version>"
                        + "<hashValue>%s</hashValue>"
                        + "</PaymentInquiryReq>",
                getValue(sdk.uniqueTransactionCode),
                getValue(sdk.merchantID),
                getValue("7.0"),
                getValue(hashResponse));

        LoaderManager.LoaderCallbacks<JSONObject> callback = createInquiryLoader(paymentInquiryXml);
        // restartLoader with ID 1 discards any loader already running under that ID on the
        // activity's loader manager and starts a new one with these callbacks.
        getActivity().getSupportLoaderManager().restartLoader(1, null, callback);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset for each new instance; because the flag is static this also clears it for any
        // other live PaymentFragment.
        paymentInProgress = false;
        merchantInfo = ((My3DSActivity) getActivity()).getMerchantInfo();
        if (getArguments() != null) {
            // Settings come from the "My2c2pSDK" parcelable argument passed through
            // My2c2pSDK.copy; with no arguments sdk stays null.
            sdk = My2c2pSDK.copy((My2c2pSDK) getArguments().getParcelable("My2c2pSDK"));
        }

        // A missing setting object ends the flow with code 201 through the activity.
        if (sdk == null) {
            sendResult("201", "My2c2pSDK param is not set", null);
        }

        // Gives validateInputs an empty starting message, so its first group of checks runs.
        errorMessage = "";

        progressDialog = DialogUtils.getProgressDialog(getActivity());
    }

    /**
     * Handles only request code 2; every other request code is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 2:
                // Without merchant info, only response code "003" with payment channel "003"
                // starts a payment inquiry; every other case passes the result up and finishes the
                // activity.
                if (merchantInfo == null) {
                    if (data != null) {
                        My2c2pResponse response = data.getParcelableExtra("Response");
                        if (response.getRespCode().equals("003")) {
                            if(response.getPaymentChannel().equals("003") == true){
                                inquirePayment();
                            }else {
                                getActivity().setResult(resultCode, data);
                                getActivity().finish();
                            }
                        } else {
                            getActivity().setResult(resultCode, data);
                            getActivity().finish();
                        }

                    } else {
                        getActivity().setResult(resultCode, data);
                        getActivity().finish();
                    }
                } else if (merchantInfo.getMerchant().getAutoRedirectImmediate()) {
                    getActivity().setResult(resultCode, data);
                    getActivity().finish();
                } else if (data != null) {
                    My2c2pResponse response = data.getParcelableExtra("Response");
                    // Codes "00", "001" and "000" finish the activity with the result.
                    if (response.getRespCode().equals("00") || response.getRespCode().equals("001") || response.getRespCode().equals("000")) {
                        getActivity().setResult(resultCode, data);
                        getActivity().finish();
                    } else if (response.getRespCode().equals("003")) {
                        if(response.getPaymentChannel().equals("003") == true){
                            inquirePayment();
                        }else{
                            DialogUtils.showDialog(getActivity(), response.getFailReason());
                        }
                    } else {
                        DialogUtils.showDialog(getActivity(), response.getFailReason());
                    }
                } else {
                    getActivity().setResult(resultCode, data);
                    getActivity().finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // responseJson is never assigned in this class apart from the reset in onDestroy, so this
        // branch runs only after another part of the code sets it.
        if (responseJson != null) {
            // optString with a "" default avoids exceptions when a key is missing; because
            // responseJson is not cleared here, each resume while it holds "1001" and an openURL
            // starts a new inquiry.
            String respCode = responseJson.optString("respCode", "");
            String openURLStr = responseJson.optString("openURL", "");
            if(respCode.equals("1001") && PaymentUtils.isNotEmpty(openURLStr)) {
                // Response with an open URL: query the payment status.
                inquirePayment();
            }
        }
    }

    @Override
    public void onDestroy() {
        // References are cleared so work that finishes later finds no payment data; hashValue
        // becomes null, which getValue still turns into "".
        sdk = null;
        responseJson = null;
        hashValue = null;
        errorMessage = null;
        // A dialog still showing when the fragment is destroyed is dismissed here, because a
        // dialog left open on a destroyed window leaks that window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Setting the field to null makes the handler's null check skip any later dismiss message.
        progressDialog = null;
        super.onDestroy();
    }

}
