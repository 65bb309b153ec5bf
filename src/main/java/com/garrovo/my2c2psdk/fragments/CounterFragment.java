/*
 * Collects what an over-the-counter payment needs: an agent kiosk picked from a dialog, a name, an
 * email and a mobile number. onCreate fixes the sdk version and channel, and onCreateView binds
 * the form and routes taps on the agent field and both buttons to onClick. Picking a kiosk goes
 * through AgentKioskClickListener, which writes selectedAgent and agentEdit back into this
 * fragment. Generate slip checks the fields in order, copies them into the shared sdk and submits
 * through loader 1; cancel returns to the payment UI fragment.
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
import com.garrovo.my2c2psdk.adapter.AgentKioskAdapter;
import com.garrovo.my2c2psdk.adapter.BankAdapter.PaymentUtils;
import com.garrovo.my2c2psdk.cores.My2c2pSDK;
import com.garrovo.my2c2psdk.cores.My3DSActivity;
import com.garrovo.my2c2psdk.model.AgentKiosk;
import com.garrovo.my2c2psdk.utils.DialogUtils;

public final class CounterFragment extends PaymentFragment implements View.OnClickListener {

    // UI content
    private LinearLayout rootLayout;
    private TextView titleText;

    /**
     * Package-private so that AgentKioskClickListener can show the picked kiosk's name here.
     */
    EditText agentEdit;
    private EditText usernameEdit;
    private EditText emailEdit;
    private EditText mobileNoEdit;

    /**
     * Null until a kiosk is tapped in the picker. AgentKioskClickListener writes it, and generate
     * slip checks it first.
     */
    AgentKiosk selectedAgent;

    private Button cancelButton;
    private Button generateSlipButton;

    @Override
    public void onClick(View v) {
        // Takes focus off the field being edited before the tap is handled.
        rootLayout.requestFocus();
        boolean pass = true;
        String errorMsg = null;
        if (v == cancelButton) {
            ((My3DSActivity) getActivity()).showPaymentUiFragment();

        } else if (v == agentEdit) {
            // The agent field opens a single-choice list of the merchant's kiosks in a dialog. The
            // listener receives the dialog so it can dismiss it after a pick.
            AlertDialog alertBuilder = new AlertDialog.Builder(getActivity()).create();
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            View promptView = layoutInflater.inflate(
                    R.layout.layout_my2c2p_payment_installment_option_droplist, null, false);
            ListView listAgent = (ListView) promptView.findViewById(R.id.list_installment_option);
            listAgent.setAdapter(new AgentKioskAdapter(getActivity(), merchantInfo.getOptions().getAgentKioskList()));
            listAgent.setOnItemClickListener(new AgentKioskClickListener(this, alertBuilder));
            listAgent.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            alertBuilder.setView(promptView);
            alertBuilder.show();

        } else if (v == generateSlipButton) {
            // Checks stop at the first failure, in this order: kiosk chosen, name present, name
            // without special characters, email present, email well formed. The mobile number is
            // not checked here.
            if (selectedAgent == null) {
                errorMsg = getResources().getString(R.string.my2c2pSDK_counter_empty_agent);
                agentEdit.requestFocus();

            } else if (usernameEdit.getText().toString().isEmpty()) {
                errorMsg = getResources().getString(R.string.my2c2pSDK_counter_username_empty);
                usernameEdit.requestFocus();

            } else if (PaymentUtils.hasSpecialChar(usernameEdit.getText().toString())) {
                errorMsg = getResources().getString(R.string.my2c2pSDK_err_invalid_name);
                usernameEdit.requestFocus();

            } else if (emailEdit.getText().toString().isEmpty()) {
                errorMsg = getResources().getString(R.string.my2c2pSDK_counter_email_empty);
                emailEdit.requestFocus();

            } else if (!PaymentUtils.isValidEmail(emailEdit.getText().toString())) {
                errorMsg = getResources().getString(R.string.my2c2pSDK_counter_email_invalid);
                emailEdit.requestFocus();
            }

            // pass stays true only when no check above set a message.
            if (errorMsg != null) {
                DialogUtils.showToast(getActivity(), errorMsg);
                pass = false;
            }

            if (pass) {
                // Text fields are stored trimmed, so "  x  " is sent as "x".
                sdk.channelCode = selectedAgent.getChannelCode();
                sdk.agentCode = selectedAgent.getCode();
                sdk.cardHolderName = usernameEdit.getText().toString().trim();
                sdk.cardHolderEmail = emailEdit.getText().toString().trim();
                sdk.mobileNo = mobileNoEdit.getText().toString().trim();

                // validateInputs runs on the sdk values just set. On failure its message shows as
                // a toast and the form stays open.
                if (validateInputs())
                    getActivity().getSupportLoaderManager().restartLoader(1,
                            null, submitPayment(null));
                else
                    DialogUtils.showToast(getActivity(), errorMessage);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sdk.version = "9.1";
        // The channel is fixed here, replacing any channel the sdk held before.
        sdk.paymentChannel = My2c2pSDK.PaymentChannel.ONE_TWO_THREE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_my2c2p_payment_counter, container, false);

        rootLayout = (LinearLayout) root.findViewById(R.id.ll_root);
        titleText = (TextView) root.findViewById(R.id.tv_fragment_title);
        titleText.setText(getResources().getString(R.string.my2c2pSDK_payment_type_kiosk));

        agentEdit = (EditText) root.findViewById(R.id.et_agent);
        usernameEdit = (EditText) root.findViewById(R.id.et_username);
        emailEdit = (EditText) root.findViewById(R.id.et_email);
        mobileNoEdit = (EditText) root.findViewById(R.id.et_mobile_no);
        
        cancelButton = (Button) root.findViewById(R.id.btn_cancel);
        generateSlipButton = (Button) root.findViewById(R.id.btn_generate_slip);

        cancelButton.setOnClickListener(this);
        generateSlipButton.setOnClickListener(this);
        // The agent field acts as a button: tapping it opens the kiosk picker.
        agentEdit.setOnClickListener(this);

        return root;
    }

    @Override
    public void onDestroy() {
        // Drops the view and selection references when the fragment is destroyed.
        rootLayout = null;
        cancelButton = null;
        generateSlipButton = null;

        titleText = null;
        agentEdit = null;
        usernameEdit = null;
        emailEdit = null;
        mobileNoEdit = null;

        selectedAgent = null;

        super.onDestroy();
    }
}
