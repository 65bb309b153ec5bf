/*
 * Handles a tap in the channel picker dialog. The position picks an entry from the selected bank's
 * channel list, which is stored on the bank fragment and shown in its payment method field before
 * the dialog closes.
 */
package com.garrovo.my2c2psdk.fragments;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

final class ChannelItemClickListener implements AdapterView.OnItemClickListener {

    private final AlertDialog dialog;
    private BankPaymentFragment bankFragment;

    ChannelItemClickListener(BankPaymentFragment fragment, AlertDialog dialog) {
        this.bankFragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // selectedBank is non-null here because the fragment opens this picker only after a bank
        // is chosen.
        bankFragment.selectedChannel = bankFragment.selectedBank.getChannels().get(position);
        bankFragment.paymentMethodInput.setText(bankFragment.selectedChannel.getName());
        dialog.dismiss();
    }
}
