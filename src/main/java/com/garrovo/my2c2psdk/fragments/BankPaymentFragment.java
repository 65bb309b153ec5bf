/*
 * Collects a bank payment: the user picks a bank, then one of that bank's channels, from list
 * dialogs, and enters name, email and mobile number. The dialogs hand their choice back through
 * BankItemClickListener and ChannelItemClickListener, which write selectedBank, selectedChannel
 * and the two input fields directly, so these stay package-visible. Generating a slip checks the
 * fields in a fixed order, copies them into the shared sdk object and restarts loader 1 with the
 * submitPayment callbacks. Cancel returns to the payment choice screen.
 */
package com.garrovo.my2c2psdk.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garrovo.my2c2psdk.R;
import com.garrovo.my2c2psdk.adapter.BankAdapter;
import com.garrovo.my2c2psdk.adapter.ChannelListAdapter;
import com.garrovo.my2c2psdk.adapter.BankAdapter.PaymentUtils;
import com.garrovo.my2c2psdk.cores.My2c2pSDK;
import com.garrovo.my2c2psdk.cores.My3DSActivity;
import com.garrovo.my2c2psdk.model.Bank;
import com.garrovo.my2c2psdk.model.Channels;
import com.garrovo.my2c2psdk.utils.DialogUtils;

public final class BankPaymentFragment extends PaymentFragment implements View.OnClickListener {

    private LinearLayout rootLayout;
    private Button cancelButton;
    private Button generateSlipButton;
    private TextView titleText;
    /**
     * Package-visible so the pick listeners can set the chosen names into these fields.
     */
    EditText paymentMethodInput;
    EditText bankInput;
    private EditText usernameInput;
    private EditText emailInput;
    private EditText mobileInput;

    /**
     * Null until a channel is picked, and reset to null whenever a different bank is picked.
     */
    Channels selectedChannel;
    Bank selectedBank;

    @Override
    public void onClick(View v) {

        String errorText = null;
        // Focus moves to the root first, so a field focused by the checks below is the one that
        // stays focused.
        rootLayout.requestFocus();

        if (v == cancelButton) {
            ((My3DSActivity)getActivity()).showPaymentUiFragment();

        } else if (v == bankInput) {

            // The dialog is created before its list so the listener can be given the dialog and
            // dismiss it after a pick; the view is set only once the list is wired.
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
            AlertDialog dialog = dialogBuilder.create();
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View layout = inflater.inflate(R.layout.layout_my2c2p_payment_installment_option_droplist, null, false);

            ListView listOption = (ListView)layout.findViewById(R.id.list_installment_option);

            // Rows come from the same agent bank list that the listener indexes by position, so
            // both must keep the same order.
            BankAdapter adapter = new BankAdapter(getActivity(), merchantInfo.getOptions().getAgentBankList());
            listOption.setAdapter(adapter);
            listOption.setOnItemClickListener(new BankItemClickListener(this, dialog));
            listOption.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

            dialog.setView(layout);
            dialog.show();

        } else if (v == paymentMethodInput) {

            // Channels come from the chosen bank, so the channel picker refuses to open until a
            // bank is chosen.
            if (selectedBank == null) {
                Toast.makeText(getActivity(), getResources().getString(R.string.my2c2pSDK_bank_empty_bank_agent), Toast.LENGTH_LONG).show();
            } else {

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
                AlertDialog dialog = dialogBuilder.create();
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                View layout = inflater.inflate(R.layout.layout_my2c2p_payment_installment_option_droplist, null, false);

                ListView listOption = (ListView)layout.findViewById(R.id.list_installment_option);

                ChannelListAdapter adapter = new ChannelListAdapter(getActivity(), selectedBank.getChannels());
                listOption.setAdapter(adapter);
                listOption.setOnItemClickListener(new ChannelItemClickListener(this, dialog));
                listOption.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

                dialog.setView(layout);
                dialog.show();

            }

        } else if (v == generateSlipButton) {

            // Checks run in order and the first one that fails sets errorText. For example, with a
            // bank and channel chosen but an empty name, only the name-empty message shows and
            // focus goes to the name field.
            if (selectedBank == null) {
                errorText = getResources().getString(R.string.my2c2pSDK_bank_empty_bank_agent);
            } else if (selectedChannel == null) {
                errorText = getResources().getString(R.string.my2c2pSDK_bank_empty_payment_method);
            } else if (usernameInput.getText().toString().isEmpty()) {
                errorText = getResources().getString(R.string.my2c2pSDK_bank_username_empty);
                usernameInput.requestFocus();
            } else if (PaymentUtils.hasSpecialChar(usernameInput.getText().toString())) {
                errorText = getResources().getString(R.string.my2c2pSDK_err_invalid_name);
                usernameInput.requestFocus();
            } else if (emailInput.getText().toString().isEmpty()) {
                errorText = getResources().getString(R.string.my2c2pSDK_bank_email_empty);
                emailInput.requestFocus();
            } else if (!PaymentUtils.isValidEmail(emailInput.getText().toString())) {
                errorText = getResources().getString(R.string.my2c2pSDK_bank_email_invalid);
                emailInput.requestFocus();
            }

            if (errorText != null) {
                DialogUtils.showToast(getActivity(), errorText);
            } else {
                // Values reach sdk only after all field checks pass. Name, email and mobile are
                // trimmed here, while the checks above looked at the untrimmed text.
                sdk.agentCode = selectedBank.getCode() ;
                sdk.channelCode = selectedChannel.getCode();

                sdk.cardHolderName = usernameInput.getText().toString().trim();
                sdk.cardHolderEmail = emailInput.getText().toString().trim();
                sdk.mobileNo = mobileInput.getText().toString().trim();

                // validateInputs comes from PaymentFragment and leaves its failure text in
                // errorMessage. On success loader 1 is restarted, replacing any loader already
                // running under that id.
                if (validateInputs()) {
                    getActivity().getSupportLoaderManager().restartLoader(1, null, submitPayment(null));
                } else {
                    DialogUtils.showToast(getActivity(), errorMessage);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set on creation so the sdk fields match this payment type before any submission.
        sdk.version = "9.1";
        sdk.paymentChannel = My2c2pSDK.PaymentChannel.ONE_TWO_THREE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup)inflater.inflate(R.layout.fragment_my2c2p_payment_bank, container, false);
        rootLayout = (LinearLayout)rootView.findViewById(R.id.ll_root);
        cancelButton = (Button)rootView.findViewById(R.id.btn_cancel);
        generateSlipButton = (Button)rootView.findViewById(R.id.btn_generate_slip);
        bankInput = (EditText)rootView.findViewById(R.id.et_bank);
        paymentMethodInput = (EditText)rootView.findViewById(R.id.et_payment_method);
        usernameInput = (EditText)rootView.findViewById(R.id.et_username);
        emailInput = (EditText)rootView.findViewById(R.id.et_email);
        mobileInput = (EditText)rootView.findViewById(R.id.et_mobile_no);
        titleText = (TextView)rootView.findViewById(R.id.tv_fragment_title);

        titleText.setText(getResources().getString(R.string.my2c2pSDK_payment_type_bank));

        // Only these four views react to taps. All of them go to onClick, which tells them apart
        // by identity.
        cancelButton.setOnClickListener(this);
        generateSlipButton.setOnClickListener(this);
        bankInput.setOnClickListener(this);
        paymentMethodInput.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Drops the references to views and picks when the fragment is destroyed.
        rootLayout = null;
        cancelButton = null;
        generateSlipButton = null;
        titleText = null;
        paymentMethodInput = null;
        bankInput = null;
        usernameInput = null;
        emailInput = null;
        mobileInput = null;
        selectedBank = null;
        selectedChannel = null;
        super.onDestroy();
    }
}
