/*
 * Collects a counter payment: the user picks an agent from a list dialog and enters name, email
 * and mobile number. AgentItemClickListener writes the pick back into selectedAgent and
 * agentInput, which is why those stay package-visible. Generating a slip checks the fields in a
 * fixed order, copies them into the shared sdk object and restarts loader 1 with the submitPayment
 * callbacks. Cancel returns to the payment choice screen.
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

import com.garrovo.my2c2psdk.R;
import com.garrovo.my2c2psdk.adapter.AgentAdapter;
import com.garrovo.my2c2psdk.adapter.BankAdapter.PaymentUtils;
import com.garrovo.my2c2psdk.cores.My2c2pSDK;
import com.garrovo.my2c2psdk.cores.My3DSActivity;
import com.garrovo.my2c2psdk.model.Agent;
import com.garrovo.my2c2psdk.utils.DialogUtils;

public final class CounterPaymentFragment extends PaymentFragment implements View.OnClickListener {

    private LinearLayout rootLayout;
    private TextView titleText;
    /**
     * Package-visible so AgentItemClickListener can show the chosen agent's name.
     */
    EditText agentInput;
    private EditText usernameInput;
    private EditText emailInput;
    private EditText mobileInput;
    private Button cancelButton;
    private Button generateSlipButton;

    /**
     * Null until an agent is picked in the dialog. A slip cannot be generated while it is null.
     */
    Agent selectedAgent;

    @Override
    public void onClick(View v) {

        String errorText = null;
        // Focus moves to the root first, so any requestFocus made by the checks below is the one
        // that stays.
        rootLayout.requestFocus();

        if (v == cancelButton) {
            ((My3DSActivity)getActivity()).showPaymentUiFragment();
        } else if (v == agentInput) {

            // The dialog exists before the list is wired so AgentItemClickListener can dismiss it
            // after a pick.
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
            AlertDialog dialog = dialogBuilder.create();
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            View layout = inflater.inflate(R.layout.layout_my2c2p_payment_installment_option_droplist, null, false);

            ListView listOption = (ListView)layout.findViewById(R.id.list_installment_option);

            // The adapter shows the same agent list that the listener indexes by position.
            AgentAdapter adapter = new AgentAdapter(getActivity(), merchantInfo.getOptions().getAgentList());
            listOption.setAdapter(adapter);
            listOption.setOnItemClickListener(new AgentItemClickListener(this, dialog));
            listOption.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

            dialog.setView(layout);
            dialog.show();

        } else if (v == generateSlipButton) {

            // The first failing check sets errorText and focuses its field. For example, with an
            // agent and a name given but an empty email, only the email-empty message shows.
            if (selectedAgent == null) {
                errorText = getResources().getString(R.string.my2c2pSDK_counter_empty_agent);
                agentInput.requestFocus();
            } else if (usernameInput.getText().toString().isEmpty()) {
                errorText = getResources().getString(R.string.my2c2pSDK_counter_username_empty);
                usernameInput.requestFocus();
            } else if (PaymentUtils.hasSpecialChar(usernameInput.getText().toString())) {
                errorText = getResources().getString(R.string.my2c2pSDK_err_invalid_name);
                usernameInput.requestFocus();
            } else if (emailInput.getText().toString().isEmpty()) {
                errorText = getResources().getString(R.string.my2c2pSDK_counter_email_empty);
                emailInput.requestFocus();
            } else if (!PaymentUtils.isValidEmail(emailInput.getText().toString())) {
                errorText = getResources().getString(R.string.my2c2pSDK_counter_email_invalid);
                emailInput.requestFocus();
            }

            if (errorText != null) {
                DialogUtils.showToast(getActivity(), errorText);
            } else {
                // Unlike the bank flow, no channel code is set here; only the agent code plus the
                // trimmed name, email and mobile are copied.
                sdk.agentCode = selectedAgent.getCode() ;

                sdk.cardHolderName = usernameInput.getText().toString().trim();
                sdk.cardHolderEmail = emailInput.getText().toString().trim();
                sdk.mobileNo = mobileInput.getText().toString().trim();

                // validateInputs is inherited and leaves its failure text in errorMessage. Success
                // restarts loader 1, replacing any loader under that id.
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
        // Runs on creation, before the view exists, so the sdk fields match this payment type
        // before any submission.
        sdk.version = "9.1";
        sdk.paymentChannel = My2c2pSDK.PaymentChannel.ONE_TWO_THREE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup)inflater.inflate(R.layout.fragment_my2c2p_payment_counter, container, false);
        rootLayout = (LinearLayout)rootView.findViewById(R.id.ll_root);
        titleText = (TextView)rootView.findViewById(R.id.tv_fragment_title);
        agentInput = (EditText)rootView.findViewById(R.id.et_agent);
        usernameInput = (EditText)rootView.findViewById(R.id.et_username);
        emailInput = (EditText)rootView.findViewById(R.id.et_email);
        mobileInput = (EditText)rootView.findViewById(R.id.et_mobile_no);
        cancelButton = (Button)rootView.findViewById(R.id.btn_cancel);
        generateSlipButton = (Button)rootView.findViewById(R.id.btn_generate_slip);

        // Only the two buttons and the agent field are wired; the text fields take typing, not
        // taps.
        cancelButton.setOnClickListener(this);
        generateSlipButton.setOnClickListener(this);
        agentInput.setOnClickListener(this);

        titleText.setText(getResources().getString(R.string.my2c2pSDK_payment_type_counter));

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Drops the references to views and the chosen agent when the fragment is destroyed.
        rootLayout = null;
        cancelButton = null;
        generateSlipButton = null;
        titleText = null;
        agentInput = null;
        usernameInput = null;
        emailInput = null;
        mobileInput = null;
        selectedAgent = null;
        super.onDestroy();
    }
}
