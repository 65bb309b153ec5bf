/*
 * Handles a tap in the bank picker dialog by storing the bank at that position of the merchant's
 * agent bank list on the bank fragment and showing its name.
 */
package com.garrovo.my2c2psdk.fragments;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

final class BankItemClickListener implements AdapterView.OnItemClickListener {

    private final AlertDialog dialog;
    private BankPaymentFragment bankFragment;

    BankItemClickListener(BankPaymentFragment fragment, AlertDialog dialog) {
        this.bankFragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        bankFragment.selectedBank = bankFragment.merchantInfo.getOptions().getAgentBankList().get(position);
        bankFragment.bankInput.setText(bankFragment.selectedBank.getName());
        // Channels belong to a bank, so picking a bank clears the earlier channel choice and its
        // text, and the user must pick a channel again.
        bankFragment.paymentMethodInput.setText("");
        bankFragment.selectedChannel = null;
        dialog.dismiss();
    }
}
