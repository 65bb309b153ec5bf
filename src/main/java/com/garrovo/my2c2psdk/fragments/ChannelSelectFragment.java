/*
 * Starts payment submission as soon as its view is created, using whatever channel and fields the
 * shared sdk already holds; it sets no channel of its own. When validation fails, it sends back a
 * result with the inherited errorMessage.
 */
package com.garrovo.my2c2psdk.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garrovo.my2c2psdk.R;

public final class ChannelSelectFragment extends PaymentFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
