/*
 * Submits a payment for a channel passed in the fragment arguments, with no user input. onCreate
 * marks the payment as in progress and copies the channel into the shared sdk. onCreateView then
 * starts the submit loader at once. When validateInputs fails, it instead sends back a result
 * carrying the inherited errorMessage.
 */
package com.garrovo.my2c2psdk.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrovo.my2c2psdk.R;
import com.garrovo.my2c2psdk.cores.My2c2pSDK;

public final class ChannelArgFragment extends PaymentFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        paymentInProgress = true;

        sdk.version = "9.1";

        // Without arguments, the sdk keeps whatever paymentChannel it already holds.
        if (getArguments() != null) {
            My2c2pSDK.PaymentChannel paymentChannel = (My2c2pSDK.PaymentChannel)
                    getArguments().getSerializable("PaymentChannel");
            sdk.paymentChannel = paymentChannel;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_my2c2p_payment_payment_channel, container, false);

        if (validateInputs())
            getActivity().getSupportLoaderManager().restartLoader(1,
                    null, submitPayment(null));
        else
            sendResult("", errorMessage, null);

        return root;
    }
}
