/*
 * Shows a card payment form that works in one of two modes: entry of a new card (number, expiry,
 * CVV2, holder name, country, bank, email) or reuse of a stored card token, where only the CVV and
 * possibly an email are asked. onCreateView binds the views and picks the mode from
 * sdk.storedCardUniqueID. onClick routes taps: info opens a CVV dialog, cancel returns to the
 * hosting My3DSActivity's payment UI, change card switches to new-card mode, and the country field
 * opens a picker. Submit validates the visible form, writes the result into the shared sdk object
 * and restarts loader 1 with submitSecurePayment(). The picker shares countryList,
 * selectedCountryIndex, selectedCountryCode and countryInput with CountryScrollTask and
 * CountrySelectListener.
 */
package com.garrovo.my2c2psdk.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garrovo.my2c2psdk.R;
import com.garrovo.my2c2psdk.adapter.BankAdapter.PaymentUtils;
import com.garrovo.my2c2psdk.adapter.CountryAdapter;
import com.garrovo.my2c2psdk.cores.CvvDialog;
import com.garrovo.my2c2psdk.cores.My3DSActivity;
import com.garrovo.my2c2psdk.model.Country;
import com.garrovo.my2c2psdk.secure.ui.SecureEditText;
import com.garrovo.my2c2psdk.utils.DialogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class CardPaymentFragment extends PaymentFragment implements View.OnClickListener {

    private LinearLayout cardDetailsLayout;
    /**
     * Shown instead of cardDetailsLayout while a stored card is in use; switchCardMode keeps
     * exactly one of the two visible.
     */
    private LinearLayout storedCardDetailsLayout;
    private LinearLayout storedCardEmailLayout;

    private EditText cardHolderInput;
    private EditText emailInput;
    /**
     * Package-visible so CountrySelectListener can write the chosen country name into it; it is
     * filled only through the picker opened by a click.
     */
    EditText countryInput;
    private EditText bankNameInput;
    private EditText storedCardEmailInput;

    /**
     * The secure inputs validate themselves and are packed into sdk.additionalInfo1 by
     * buildSecureJson instead of being copied as plain text.
     */
    private SecureEditText cardNoInput;
    private SecureEditText expiryDateInput;
    private SecureEditText cvv2Input;

    private SecureEditText cvvInput;
    private ImageButton infoButton;
    private ImageButton infoButton2;
    private TextView maskedCardNoView;
    private TextView titleView;
    private CheckBox storeCardCheckBox;
    /**
     * Token of the stored card in use, or an empty string in new-card mode; submit picks its
     * validation branch from this value.
     */
    private String storedCardId;
    /**
     * Code of the country chosen in the picker, empty until one is chosen; sent as sdk.panCountry
     * for a new card.
     */
    String selectedCountryCode;
    private Button cancelButton;
    private Button changeCardButton;
    private Button submitButton;
    private LinearLayout rootLayout;

    public CardPaymentFragment() {
        new PaymentHandler(this);
    }

    /**
     * Despite its name this holds the CVV help dialog, created on the first info tap and reused
     * afterwards.
     */
    private CvvDialog loadingDialog;

    /**
     * Holds the fragment through a WeakReference so queued messages do not keep a destroyed
     * fragment reachable; only messages with what == 101 are handled.
     */
    static final class PaymentHandler extends Handler {
        private final WeakReference<CardPaymentFragment> fragmentRef;

        public PaymentHandler(CardPaymentFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public final void handleMessage(Message msg) {
            final CardPaymentFragment fragment = fragmentRef.get();
            if (fragment != null) {
                switch (msg.what) {
                    case 101:
                        if (!fragment.getActivity().isFinishing()) {
                            // no progress dialog is held by this fragment
                            final ProgressDialog pDialog = null;
                            if (pDialog.isShowing()) {
                                pDialog.dismiss();
                            }
                        }
                        break;
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Submit sets the same version again before sending.
        sdk.version = "9.1";
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ViewGroup v = (ViewGroup) inflater.inflate(R.layout.fragment_my2c2p_payment_cc, container, false);

        // Views are bound and wired only when the inherited validateSecureViews accepts the
        // inflated tree; otherwise the layout is returned with every field left null.
        if (validateSecureViews(v)) {

            rootLayout = v.findViewById(R.id.ll_root);

            // layout
            cardDetailsLayout = v.findViewById(R.id.ll_cardDetails);
            storedCardDetailsLayout = v.findViewById(R.id.ll_storeCardDetails);
            storedCardEmailLayout = v.findViewById(R.id.ll_storeCardEmail);
            final RelativeLayout storeCardLayout = v.findViewById(R.id.ll_storeCard);

            // text view
            titleView = v.findViewById(R.id.tv_fragment_title);
            maskedCardNoView = v.findViewById(R.id.tv_maskedCardNo);

            // edit text
            cardNoInput = v.findViewById(R.id.et_cardNo);
            expiryDateInput = v.findViewById(R.id.et_expiryDate);
            cvv2Input = v.findViewById(R.id.et_cvv2);
            cvvInput = v.findViewById(R.id.et_cvv);
            cardHolderInput = v.findViewById(R.id.et_cardHolderName);
            countryInput = v.findViewById(R.id.et_bankCountry);
            bankNameInput = v.findViewById(R.id.et_bankName);
            emailInput = v.findViewById(R.id.et_email);
            storedCardEmailInput = v.findViewById(R.id.et_storedCardEmail);

            // check box
            storeCardCheckBox = v.findViewById(R.id.cb_storeCard);

            // buttons
            cancelButton = v.findViewById(R.id.btn_cancel);
            changeCardButton = v.findViewById(R.id.btn_changeCard);
            submitButton = v.findViewById(R.id.btn_submit);

            // image buttons
            infoButton = v.findViewById(R.id.ib_info);
            infoButton2 = v.findViewById(R.id.ib_info2);

            // placeholders
            storedCardId = "";
            selectedCountryCode = "";

            // production mode for secure inputs
            cardNoInput.setIsProductionMode(sdk.productionMode);
            expiryDateInput.setIsProductionMode(sdk.productionMode);
            cvv2Input.setIsProductionMode(sdk.productionMode);
            cvvInput.setIsProductionMode(sdk.productionMode);

            // listeners
            cancelButton.setOnClickListener(this);
            submitButton.setOnClickListener(this);
            countryInput.setOnClickListener(this);
            changeCardButton.setOnClickListener(this);
            infoButton.setOnClickListener(this);
            infoButton2.setOnClickListener(this);

            // set title
            titleView.setText(getResources().getString(R.string.my2c2pSDK_payment_type_cc));

            // customize
            final String cardToken = sdk.storedCardUniqueID;

            // store card
            storeCardCheckBox.setChecked(false);
            if (sdk.enableStoreCard) {
                storeCardLayout.setVisibility(View.VISIBLE);
                storeCardCheckBox.setChecked(true);
            } else {
                storeCardLayout.setVisibility(View.GONE);
            }

            // card details / change card
            if (PaymentUtils.isNotEmpty(cardToken)) {
                String cardNo = "";

                if (merchantInfo != null && merchantInfo.getPayment() != null) {
                    cardNo = merchantInfo.getPayment().getMaskedPan();
                }

                switchCardMode(true, cardToken, cardNo);
            } else {
                switchCardMode(false, "", "");
            }
        }

        return v;
    }

    @Override
    public final void onDestroy() {

        // Clears view references and form state; resetting selectedCountryIndex to 0 and
        // countryList to null means a new view will reload the country list on its first picker
        // open.
        rootLayout  = null;
        cardDetailsLayout = null;
        storedCardDetailsLayout = null;
        storedCardEmailLayout = null;

        titleView = null;
        maskedCardNoView = null;

        cardNoInput = null;
        expiryDateInput = null;
        cvv2Input = null;

        cvvInput = null;
        cardHolderInput = null;
        countryInput = null;
        bankNameInput = null;
        emailInput = null;
        storedCardEmailInput = null;

        storeCardCheckBox = null;

        cancelButton = null;
        changeCardButton = null;
        submitButton = null;

        infoButton = null;
        infoButton2 = null;

        loadingDialog = null;

        errorMessage = null;
        hashValue = null;
        storedCardId = null;
        selectedCountryCode = null;

        selectedCountryIndex = 0;
        countryList = null;
        super.onDestroy();
    }

    @Override
    public final void onClick(View v) {
        // Moves focus to the root layout first, taking it off whichever input held it before the
        // tap is handled.
        rootLayout.requestFocus();

        if (v == infoButton || v == infoButton2) {
            // info icon
            if (loadingDialog == null) {
                loadingDialog = new CvvDialog(getActivity());
            }
            loadingDialog.show();
        } else if (v == cancelButton) {
            // cancel button
            ((My3DSActivity) getActivity()).showPaymentUiFragment();
        } else if (v == changeCardButton) {
            // change card button
            sdk.storedCardUniqueID = "";
            sdk.pan = "";
            switchCardMode(false, "", "");
        } else if (v == countryInput) {
            // country input
            // initial list
            if (countryList == null) {
                Country.initCountryList();
                countryList = Country.getCountryList();
            }

            final AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
            final View dropDownListView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_my2c2p_payment_installment_option_droplist, null, false);
            final ListView list = dropDownListView.findViewById(R.id.list_installment_option);
            list.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            list.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.my2c2psdk_white));

            // Finds the row matching selectedCountryCode; for example with "TH" at position 5,
            // selectedCountryIndex becomes 5 and a CountryScrollTask selects row 5 after 50 ms.
            // With no match, as on a first open with an empty code, no scroll is posted and the
            // index keeps its previous value.
            for (int i = 0; i < countryList.size(); i++) {
                if (selectedCountryCode.equals(countryList.get(i).getCode())) {
                    selectedCountryIndex = i;
                    list.postDelayed(new CountryScrollTask(this, list), 50L);
                    break;
                }
            }

            // The adapter gets the current code to mark the selected row, and
            // CountrySelectListener writes a new choice back and closes this alert.
            list.setAdapter(new CountryAdapter(getActivity(), countryList, selectedCountryCode));
            list.setOnItemClickListener(new CountrySelectListener(this, alert));

            alert.setView(dropDownListView);
            alert.show();
        } else if (v == changeCardButton) {
            // change card
            sdk.storedCardUniqueID = "";
            sdk.pan = "";
            switchCardMode(false, "", "");
        } else if (v == submitButton) {

            // submit button
            final String errorMsg;

            // validate card token
            if (PaymentUtils.isEmpty(storedCardId)) {
                // validate input
                final String ccErrorMsg = cardNoInput.validateCardNumber();
                final String cvv2ErrorMsg = cvv2Input.validateCVV();
                final String dateErrorMsg = expiryDateInput.validateExpiryDate();
                final String cardHolderErrorMsg;
                final String countryErrorMsg;
                final String emailErrorMsg;

                if (ccErrorMsg != null) {
                    // card no
                    cardNoInput.requestFocus();
                    errorMsg = ccErrorMsg;
                } else if (PaymentUtils.isEmpty(cardHolderInput.getText())) {
                    // card holder
                    cardHolderErrorMsg = getResources().getString(R.string.my2c2pSDK_err_empty_card_holder);
                    cardHolderInput.requestFocus();
                    errorMsg = cardHolderErrorMsg;
                } else if (PaymentUtils.hasSpecialChar(cardHolderInput.getText().toString())) {
                    // card holder
                    cardHolderErrorMsg = getResources().getString(R.string.my2c2pSDK_err_invalid_card_holder);
                    cardHolderInput.requestFocus();
                    errorMsg = cardHolderErrorMsg;
                } else if (dateErrorMsg != null) {
                    // expiry date
                    expiryDateInput.requestFocus();
                    errorMsg = dateErrorMsg;
                } else if (cvv2ErrorMsg != null) {
                    // cvv2
                    cvv2Input.requestFocus();
                    errorMsg = cvv2ErrorMsg;
                } else if (PaymentUtils.isEmpty(countryInput.getText())) {
                    // country
                    countryErrorMsg = getResources().getString(R.string.my2c2pSDK_err_empty_country);
                    errorMsg = countryErrorMsg;
                } else if (emailInput != null
                        && emailInput.getText().toString().trim().length() > 0
                        && !PaymentUtils.isValidEmail(emailInput.getText().toString())) {
                    // email
                    emailErrorMsg = getResources().getString(R.string.my2c2pSDK_err_invalid_email);
                    emailInput.requestFocus();
                    errorMsg = emailErrorMsg;
                } else {
                    // pass all input
                    errorMsg = null;
                }
            } else {
                // validate input
                final String cvvErrorMsg = cvvInput.validateCVV();

                final String emailErrorMsg;

                if (cvvErrorMsg != null) {
                    // cvv
                    cvvInput.requestFocus();
                    errorMsg = cvvErrorMsg;
                } else if (PaymentUtils.isEmpty(sdk.cardHolderEmail)
                        && storedCardEmailInput != null
                        && storedCardEmailInput.getText().toString().trim().length() > 0
                        && !PaymentUtils.isValidEmail(storedCardEmailInput.getText().toString())) {
                    // email
                    emailErrorMsg = getResources().getString(R.string.my2c2pSDK_err_invalid_email);
                    storedCardEmailInput.requestFocus();
                    errorMsg = emailErrorMsg;
                } else {
                    // pass all input
                    errorMsg = null;
                }
            }

            // if there is any error message
            boolean pass = true;
            if (errorMsg != null) {
                DialogUtils.showToast(getActivity(), errorMsg);
                pass = false;
            }

            // validate secure view
            if (pass && validateSecureFields(cardNoInput, cvvInput, cvv2Input, expiryDateInput)) {
                // reset error message
                errorMessage = "";

                // data preparation

                // settlement options
                sdk.ippTransaction = false;
                sdk.installmentPeriod = -1;
                sdk.interestType = "";
                sdk.chargeNextDate = "";
                sdk.promotion = "";
                sdk.payCategoryID = "";
                sdk.statementDescriptor = "";

                PaymentUtils.log("my3ds is " + sdk.request3DS);

                // The checkbox state is taken as is; when the store-card row is hidden it was left
                // unchecked in onCreateView.
                sdk.storeCard = storeCardCheckBox.isChecked();
                sdk.version = "9.1";

                // Stored-card branch: the token, the masked number and secure JSON built from the
                // CVV alone are sent, and the typed email is used only when sdk has none yet.
                if (PaymentUtils.isNotEmpty(sdk.storedCardUniqueID)) {
                    sdk.storedCardUniqueID = storedCardId;
                    sdk.pan = maskedCardNoView.getText().toString();
                    sdk.additionalInfo1 = buildSecureJson(cvvInput);

                    if (PaymentUtils.isEmpty(sdk.cardHolderEmail)
                            && storedCardEmailInput != null) {
                        sdk.cardHolderEmail = storedCardEmailInput.getText().toString();
                    }
                } else {
                    // New-card branch: bank, country code and holder name are copied as plain
                    // text, while number, CVV2 and expiry go only into the secure JSON; the email
                    // field overwrites sdk.cardHolderEmail even when blank.
                    sdk.storedCardUniqueID = "";
                    sdk.panBank = bankNameInput.getText().toString();
                    sdk.panCountry = selectedCountryCode;
                    sdk.cardHolderName = cardHolderInput.getText().toString();
                    sdk.additionalInfo1 = buildSecureJson(cardNoInput, cvv2Input, expiryDateInput);

                    if (emailInput != null) {
                        sdk.cardHolderEmail = emailInput.getText().toString();
                    }
                }

                // Plain card fields are cleared after sdk.additionalInfo1 is built, so card data
                // travels only in sdk.additionalInfo1.
                sdk.pan = "";
                sdk.cardExpireMonth = "";
                sdk.cardExpireYear = "";
                sdk.securityCode = "";

                // main logic
                if (validateInputs()) {
                    getActivity().getSupportLoaderManager().restartLoader(1, null, submitSecurePayment());
                } else {
                    // invalid data
                    DialogUtils.showToast(getActivity(), errorMessage);
                }
            }
        }
    }

    /**
     * Toggles between the stored-card and new-card layouts and keeps storedCardId in step with the
     * chosen mode. In stored mode the email row is made visible only when sdk has no
     * cardHolderEmail; in new mode the holder name and email are prefilled from sdk.
     */
    private void switchCardMode(boolean useExistingCard, String cardToken, String cardNo) {
        // also set data in memory
        if (useExistingCard) {
            // existing card
            cardDetailsLayout.setVisibility(View.GONE);
            storedCardDetailsLayout.setVisibility(View.VISIBLE);

            // masked credit card no
            maskedCardNoView.setText(PaymentUtils.maskCardNumber(cardNo));

            // From here on submit validates only the CVV and optional email for this card.
            storedCardId = cardToken;

            if (PaymentUtils.isEmpty(sdk.cardHolderEmail)
                    && storedCardEmailLayout != null) {
                storedCardEmailLayout.setVisibility(View.VISIBLE);
            }

        } else {
            // new card
            cardDetailsLayout.setVisibility(View.VISIBLE);
            storedCardDetailsLayout.setVisibility(View.GONE);

            // predefined data
            cardHolderInput.setText(sdk.cardHolderName);
            if (emailInput != null) {
                emailInput.setText(sdk.cardHolderEmail);
            }

            // An empty id makes the next submit validate the full new-card form.
            storedCardId = "";
        }
    }

    /**
     * These stay package-visible because CountryScrollTask and CountrySelectListener read them
     * directly.
     */
    int selectedCountryIndex;
    ArrayList<Country> countryList;
}
