/*
 * Runs an installment card payment for either a new card or a stored card. onCreateView binds the
 * form only when validateSecureViews accepts the layout; setupCardMode then shows one of the two
 * card panels, and a stored card whose BIN matches no installment bank falls back to new-card
 * mode. The bank and the installment option are chosen from dialogs whose listeners write
 * selectedBank, selectedInstallment and the matching sdk fields back into this fragment. Submit
 * checks the fields for the active mode, copies them into the shared sdk, builds secure JSON from
 * the SecureEditText fields, blanks the raw card fields and starts loader 1 with
 * submitSecurePayment.
 */
package com.garrovo.my2c2psdk.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrovo.my2c2psdk.R;
import com.garrovo.my2c2psdk.adapter.BankAdapter.PaymentUtils;
import com.garrovo.my2c2psdk.adapter.InstallmentBankAdapter;
import com.garrovo.my2c2psdk.adapter.InstallmentOptionAdapter;
import com.garrovo.my2c2psdk.cores.My3DSActivity;
import com.garrovo.my2c2psdk.model.IppBankOptions;
import com.garrovo.my2c2psdk.model.IppOptions;
import com.garrovo.my2c2psdk.secure.ui.SecureEditText;
import com.garrovo.my2c2psdk.utils.DialogUtils;

public final class InstallmentFragment extends PaymentFragment implements View.OnClickListener {

    private LinearLayout rootLayout;
    private LinearLayout cardDetailsLayout;
    private LinearLayout storedCardDetailsLayout;
    private LinearLayout storeCardEmailLayout;

    private TextView titleText;
    private TextView maskedCardNoText;
    private TextView maskedBankName;
    private TextView maskedCardHolderName;
    private SecureEditText cardNoEdit;
    private SecureEditText expiryDateEdit;
    private SecureEditText cvv2Edit;
    private SecureEditText storedCardCvvEdit;
    private EditText cardHolderNameEdit;
    /**
     * Package-private, like installmentOptionEdit, selectedBank and selectedInstallment, so that
     * the picker listeners can update them.
     */
    EditText bankEdit;
    private EditText emailEdit;
    private EditText storedCardEmailEdit;
    private EditText maskedInstallmentOptionEdit;
    EditText installmentOptionEdit;
    private CheckBox storeCardCheckBox;

    private Button cancelButton;
    private Button changeCardButton;
    private Button submitButton;

    /**
     * Empty means new-card mode and non-empty means stored-card mode; submit and showOptionPicker
     * branch on it.
     */
    private String storedCardId;
    /**
     * Null until a bank is picked or a stored card's BIN matches a bank; the installment options
     * come from it.
     */
    IppBankOptions selectedBank;
    /**
     * Cleared whenever the bank or card changes, since each option belongs to one bank.
     */
    IppOptions selectedInstallment;

    /**
     * Opens the installment option list for selectedBank and shows the picked option in
     * optionEdit, which is the field that was tapped.
     */
    private void showOptionPicker(EditText optionEdit) {
        // Without a bank, the toast depends on the mode: a new card is asked to pick a bank, while
        // a stored card with no matched bank is told that installment options are not supported.
        if (selectedBank == null) {
            if (PaymentUtils.isEmpty(storedCardId))
                Toast.makeText(getActivity(),
                        getResources().getString(R.string.my2c2pSDK_installment_empty_bank_name),
                        Toast.LENGTH_LONG).show();
            else
                Toast.makeText(getActivity(),
                        getResources().getString(R.string.my2c2pSDK_installment_installment_option_not_support),
                        Toast.LENGTH_LONG).show();
        } else {
            AlertDialog alertBuilder = new AlertDialog.Builder(getActivity()).create();
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            View promptView = layoutInflater.inflate(
                    R.layout.layout_my2c2p_payment_installment_option_droplist, null, false);
            ListView listInstallment = (ListView) promptView.findViewById(R.id.list_installment_option);
            listInstallment.setAdapter(new InstallmentOptionAdapter(getActivity(), selectedBank.getIppOptions()));
            listInstallment.setOnItemClickListener(new InstallmentOptionClickListener(this, optionEdit, alertBuilder));
            listInstallment.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            alertBuilder.setView(promptView);
            alertBuilder.show();
        }
    }

    /**
     * Shows one of the two card panels and loads its fields. Stored mode fills the masked name,
     * bank and card number and may set selectedBank from the card's BIN; new mode pre-fills the
     * holder name and email from sdk.
     */
    private void setupCardMode(boolean isStoredCard, String storedCardUniqueId, String storedCardPan) {
        if (isStoredCard) {
            // Stored card
            cardDetailsLayout.setVisibility(View.GONE);
            storedCardDetailsLayout.setVisibility(View.VISIBLE);
            maskedCardHolderName.setText(sdk.cardHolderName);
            String storedCardBankName = null;
            // Needs sdk.pan to hold at least six characters; the first six form the BIN compared
            // against each bank's list.
            String panBin = sdk.pan.substring(0, 6);
            // The labelled break ends both loops at the first match, so when two banks list the
            // same BIN the earlier bank wins. For example, a panBin of 411111 selects the first
            // bank whose BIN list holds 411111, ignoring case. With no match, selectedBank keeps
            // its value and the bank name is set to null, which shows as empty.
            outerloop:
            for (int i = 0; i < merchantInfo.getOptions().getIppBankOptions().size(); i++) {
                IppBankOptions currentBank = merchantInfo.getOptions().getIppBankOptions().get(i);
                for (String bankBin : currentBank.getBinList()) {
                    if (bankBin.equalsIgnoreCase(panBin)) {
                        selectedBank = currentBank;
                        storedCardBankName = currentBank.getBankName();
                        break outerloop;
                    }
                }
            }

            maskedBankName.setText(storedCardBankName);
            maskedCardNoText.setText(PaymentUtils.maskCardNumber(storedCardPan));
            storedCardId = storedCardUniqueId;
            // The extra email field appears only when sdk holds no holder email, and submit reads
            // it under the same condition.
            if (PaymentUtils.isEmpty(sdk.cardHolderEmail) && storeCardEmailLayout != null) {
                storeCardEmailLayout.setVisibility(View.VISIBLE);
            }

        } else {
            // New card
            cardDetailsLayout.setVisibility(View.VISIBLE);
            storedCardDetailsLayout.setVisibility(View.GONE);
            cardHolderNameEdit.setText(sdk.cardHolderName);
            if (emailEdit != null) emailEdit.setText(sdk.cardHolderEmail);
            // Marks new-card mode for submit and showOptionPicker.
            storedCardId = "";
        }
    }

    @Override
    public void onClick(View v) {
        // Takes focus off the field being edited before the tap is handled.
        rootLayout.requestFocus();
        if (v == changeCardButton) {
            // Changing card clears the stored card both in sdk and here, so the next submit takes
            // the new-card path; the bank and option must then be picked again.
            sdk.storedCardUniqueID = "";
            sdk.pan = "";
            setupCardMode(false, "", "");
            selectedBank = null;
            selectedInstallment = null;

        } else if (v == cancelButton) {
            ((My3DSActivity) getActivity()).showPaymentUiFragment();

        } else if (v == maskedInstallmentOptionEdit) {
            showOptionPicker(maskedInstallmentOptionEdit);

        } else if (v == installmentOptionEdit) {
            showOptionPicker(installmentOptionEdit);

        } else if (v == bankEdit) {
            // The bank field opens a single-choice list of the merchant's installment banks. Its
            // listener resets the installment option after each pick.
            AlertDialog alertBuilder = new AlertDialog.Builder(getActivity()).create();
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            View promptView = layoutInflater.inflate(
                    R.layout.layout_my2c2p_payment_installment_option_droplist, null, false);
            ListView listInstallment = (ListView) promptView.findViewById(R.id.list_installment_option);
            listInstallment.setAdapter(new InstallmentBankAdapter(getActivity(), merchantInfo.getOptions().getIppBankOptions()));
            listInstallment.setOnItemClickListener(new InstallmentBankClickListener(this, alertBuilder));
            listInstallment.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            alertBuilder.setView(promptView);
            alertBuilder.show();

        } else if (v == submitButton) {
            String errorMsg = null;
            boolean pass = true;

            // For a new card, all five validators run first. The first failure is then reported in
            // a fixed order: card number, card type, holder name present, holder name without
            // special characters, expiry, CVV, email if typed, bank, option, and last whether the
            // card's BIN is allowed for the chosen bank.
            if (PaymentUtils.isEmpty(storedCardId)) {
                errorMsg = cardNoEdit.validateCardNumber();
                String errorMsgCardType = cardNoEdit.validateAllowedCardType(merchantInfo.getOptions());
                // Receives selectedBank even when it is null; the result is used only after the
                // bank and option checks pass.
                String errorMsgBankBin = cardNoEdit.validateAllowedBankBinList(selectedBank);

                String errorMsgCvv = cvv2Edit.validateCVV();
                String errorMsgCardExp = expiryDateEdit.validateExpiryDate();

                if (errorMsg != null) {
                    cardNoEdit.requestFocus();

                } else if (errorMsgCardType != null) {
                    errorMsg = errorMsgCardType;
                    cardNoEdit.requestFocus();

                } else if (PaymentUtils.isEmpty(cardHolderNameEdit.getText())) {
                    errorMsg = getResources().getString(R.string.my2c2pSDK_err_empty_card_holder);
                    cardHolderNameEdit.requestFocus();

                } else if (PaymentUtils.hasSpecialChar(cardHolderNameEdit.getText().toString())) {
                    errorMsg = getResources().getString(R.string.my2c2pSDK_err_invalid_card_holder);
                    cardHolderNameEdit.requestFocus();

                } else if (errorMsgCardExp != null) {
                    errorMsg = errorMsgCardExp;
                    expiryDateEdit.requestFocus();

                } else if (errorMsgCvv != null) {
                    errorMsg = errorMsgCvv;
                    cvv2Edit.requestFocus();

                } else if (emailEdit != null
                        && emailEdit.getText().toString().trim().length() > 0
                        && !PaymentUtils.isValidEmail(emailEdit.getText().toString())) {
                    errorMsg = getResources().getString(R.string.my2c2pSDK_err_invalid_email);
                    emailEdit.requestFocus();

                } else if (selectedBank == null) {
                    errorMsg = getResources().getString(R.string.my2c2pSDK_installment_empty_bank_name);
                    if (bankEdit != null) bankEdit.requestFocus();

                } else if (selectedInstallment == null) {
                    errorMsg = getResources().getString(R.string.my2c2pSDK_installment_empty_option);
                    if (installmentOptionEdit != null) installmentOptionEdit.requestFocus();

                } else if (errorMsgBankBin != null) {
                    errorMsg = errorMsgBankBin;
                    cardNoEdit.requestFocus();

                }
            } else {
                // A stored card needs its CVV, a bank and an installment option. The email is
                // checked only when sdk holds none.
                String errorMsgCvv = storedCardCvvEdit.validateCVV();
                if (errorMsgCvv != null) {
                    errorMsg = errorMsgCvv;
                    storedCardCvvEdit.requestFocus();

                } else if (PaymentUtils.isEmpty(sdk.cardHolderEmail)
                        && storedCardEmailEdit != null
                        && storedCardEmailEdit.getText().toString().trim().length() > 0
                        && !PaymentUtils.isValidEmail(storedCardEmailEdit.getText().toString())) {
                    errorMsg = getResources().getString(R.string.my2c2pSDK_err_invalid_email);
                    storedCardEmailEdit.requestFocus();

                } else if (selectedBank == null) {
                    errorMsg = getResources().getString(R.string.my2c2pSDK_installment_empty_bank_name);
                    if (bankEdit != null) bankEdit.requestFocus();

                } else if (selectedInstallment == null) {
                    errorMsg = getResources().getString(R.string.my2c2pSDK_installment_empty_option);
                    if (maskedInstallmentOptionEdit != null)
                        maskedInstallmentOptionEdit.requestFocus();
                }
            }

            // pass stays true only when no check above set a message.
            if (errorMsg != null) {
                DialogUtils.showToast(getActivity(), errorMsg);
                pass = false;
            }

            // Check SecureEditText input
            if (pass && validateSecureFields(cardNoEdit, storedCardCvvEdit, cvv2Edit, expiryDateEdit)) {
                // Reached only when the checks above passed and validateSecureFields accepted all
                // four secure fields, which are passed in both modes. Fields this form does not
                // collect are reset to empty before submission.
                errorMessage = "";
                sdk.chargeNextDate = "";
                sdk.promotion = "";
                sdk.payCategoryID = "";
                sdk.statementDescriptor = "";
                PaymentUtils.log("my3ds is " + sdk.request3DS);

                // Check stored card
                sdk.storeCard = storeCardCheckBox.isChecked();
                // Branches on sdk.storedCardUniqueID, which stays non-empty only while a stored
                // card is in use, since changing card empties it.
                if (PaymentUtils.isNotEmpty(sdk.storedCardUniqueID)) {
                    sdk.storedCardUniqueID = storedCardId;
                    sdk.pan = cardNoEdit.getText().toString();
                    // Only the stored card's CVV goes into the secure JSON. The stored-card email
                    // field fills sdk only when sdk had no email.
                    sdk.additionalInfo1 = buildSecureJson(storedCardCvvEdit);
                    if (PaymentUtils.isEmpty(sdk.cardHolderEmail) && storedCardEmailEdit != null) {
                        sdk.cardHolderEmail = storedCardEmailEdit.getText().toString();
                    }
                } else {
                    // For a new card, the holder name, the bank field text and the email come from
                    // the form, and the card number, CVV and expiry go into the secure JSON.
                    sdk.storedCardUniqueID = "";
                    sdk.pan = cardNoEdit.getText().toString();
                    sdk.panBank = bankEdit.getText().toString();
                    sdk.cardHolderName = cardHolderNameEdit.getText().toString();
                    sdk.additionalInfo1 = buildSecureJson(cardNoEdit, cvv2Edit, expiryDateEdit);
                    if (emailEdit != null) {
                        sdk.cardHolderEmail = emailEdit.getText().toString();
                    }
                }

                // Clear sensitive data
                sdk.pan = "";
                // These fields are blanked before validateInputs and submitSecurePayment run, so
                // neither sees a pan, expiry or security code here.
                sdk.cardExpireMonth = "";
                sdk.cardExpireYear = "";
                sdk.securityCode = "";

                // On failure, errorMessage shows as a toast and the form stays open for another
                // try; errorMessage was reset to empty above.
                if (validateInputs())
                    getActivity().getSupportLoaderManager().restartLoader(1,
                            null, submitSecurePayment());
                else
                    DialogUtils.showToast(getActivity(), errorMessage);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sdk.version = "9.1";
        // Marks each payment from this fragment as an installment transaction.
        sdk.ippTransaction = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_my2c2p_payment_installment, container, false);

        // When the secure views fail validation, no fields are bound and no listeners are set, so
        // the returned view handles no taps here.
        if (validateSecureViews(root)) {
            rootLayout = (LinearLayout) root.findViewById(R.id.ll_root);
            cardDetailsLayout = (LinearLayout) root.findViewById(R.id.ll_installement_cardDetails);
            storedCardDetailsLayout = (LinearLayout) root.findViewById(R.id.ll_installement_storeCardDetails);
            storeCardEmailLayout = (LinearLayout) root.findViewById(R.id.ll_storeCardEmail);
            RelativeLayout storeCardDetailsLayout = (RelativeLayout) root.findViewById(R.id.ll_storeCard);

            maskedBankName = (TextView) root.findViewById(R.id.tv_maskedBankName);
            maskedCardNoText = (TextView) root.findViewById(R.id.tv_maskedCardNo);
            maskedCardHolderName = (TextView) root.findViewById(R.id.tv_maskedCardHolderName);
            storeCardCheckBox = (CheckBox) root.findViewById(R.id.cb_storeCard);

            cardNoEdit = (SecureEditText) root.findViewById(R.id.et_cardNo);
            expiryDateEdit = (SecureEditText) root.findViewById(R.id.et_expiryDate);
            cvv2Edit = (SecureEditText) root.findViewById(R.id.et_cvv2);
            storedCardCvvEdit = (SecureEditText) root.findViewById(R.id.et_cvv);

            cardHolderNameEdit = (EditText) root.findViewById(R.id.et_cardHolderName);
            bankEdit = (EditText) root.findViewById(R.id.et_bank);
            emailEdit = (EditText) root.findViewById(R.id.et_email);
            storedCardEmailEdit = (EditText) root.findViewById(R.id.et_storedCardEmail);

            maskedInstallmentOptionEdit = (EditText) root.findViewById(R.id.et_maskedInstallmentOption);
            installmentOptionEdit = (EditText) root.findViewById(R.id.et_installmentOption);
            storedCardId = "";

            cancelButton = (Button) root.findViewById(R.id.btn_cancel);
            changeCardButton = (Button) root.findViewById(R.id.btn_changeCard);
            submitButton = (Button) root.findViewById(R.id.btn_submit);
            titleText = (TextView) root.findViewById(R.id.tv_fragment_title);
            titleText.setText(getResources().getString(R.string.my2c2pSDK_payment_type_installment));

            cardNoEdit.setIsProductionMode(sdk.productionMode);
            expiryDateEdit.setIsProductionMode(sdk.productionMode);
            cvv2Edit.setIsProductionMode(sdk.productionMode);
            storedCardCvvEdit.setIsProductionMode(sdk.productionMode);

            cancelButton.setOnClickListener(this);
            changeCardButton.setOnClickListener(this);
            maskedInstallmentOptionEdit.setOnClickListener(this);
            installmentOptionEdit.setOnClickListener(this);
            bankEdit.setOnClickListener(this);
            submitButton.setOnClickListener(this);

            // The card mode is read from the sdk as it stands when the view is created.
            String storedCardUniqueId = sdk.storedCardUniqueID;
            storeCardCheckBox.setChecked(false);

            // With store card enabled, the checkbox starts ticked; otherwise it stays hidden and
            // unticked, so submit sends storeCard as false.
            if (sdk.enableStoreCard) {
                storeCardDetailsLayout.setVisibility(View.VISIBLE);
                storeCardCheckBox.setChecked(true);
            } else {
                storeCardDetailsLayout.setVisibility(View.GONE);
            }

            if (PaymentUtils.isNotEmpty(storedCardUniqueId)) {
                // The masked card number comes from merchantInfo's payment, or is empty when
                // either of them is missing.
                setupCardMode(true, storedCardUniqueId,
                        merchantInfo != null && merchantInfo.getPayment() != null
                                ? merchantInfo.getPayment().getMaskedPan() : "");
            } else {
                setupCardMode(false, "", "");
            }

            // performClick runs onClick's change-card branch, so a stored card whose BIN matched
            // no bank drops to new-card mode. In new-card mode it repeats the same reset.
            if (selectedBank == null) changeCardButton.performClick();
        }

        return root;
    }

    @Override
    public void onDestroy() {
        // Drops views, messages and selections; errorMessage and hashValue are inherited fields.
        rootLayout = null;
        cardDetailsLayout = null;
        storedCardDetailsLayout = null;
        storeCardEmailLayout = null;
        titleText = null;

        maskedCardNoText = null;
        maskedBankName = null;
        maskedCardHolderName = null;
        cardNoEdit = null;
        expiryDateEdit = null;
        cvv2Edit = null;
        storedCardCvvEdit = null;
        cardHolderNameEdit = null;
        bankEdit = null;
        emailEdit = null;
        storedCardEmailEdit = null;
        maskedInstallmentOptionEdit = null;
        installmentOptionEdit = null;
        storeCardCheckBox = null;

        cancelButton = null;
        changeCardButton = null;
        submitButton = null;

        errorMessage = null;
        hashValue = null;
        storedCardId = null;
        selectedInstallment = null;
        selectedBank = null;
        super.onDestroy();
    }
}
