/*
 * Handles a tap in the installment option dialog. It records the tapped option on
 * InstallmentFragment, shows its label in whichever option field opened the dialog, copies its
 * period and interest type into the shared sdk, and closes the dialog.
 */
package com.garrovo.my2c2psdk.fragments;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

final class InstallmentOptionClickListener implements AdapterView.OnItemClickListener {

    private InstallmentFragment installmentFragement;
    private final EditText mEditText;
    private final AlertDialog mAlertDialog;

    InstallmentOptionClickListener(InstallmentFragment sdkBaseFragment,
                                   EditText editText,
                                   AlertDialog alertDialog) {
        installmentFragement = sdkBaseFragment;
        mEditText = editText;
        mAlertDialog = alertDialog;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // position indexes selectedBank's option list, which is the same list showOptionPicker
        // hands to InstallmentOptionAdapter. That dialog opens only when selectedBank is set.
        installmentFragement.selectedInstallment = installmentFragement.selectedBank.getIppOptions().get(position);
        mEditText.setText(installmentFragement.selectedInstallment.getOptionLabel());
        installmentFragement.sdk.installmentPeriod = installmentFragement.selectedInstallment.getOption();
        installmentFragement.sdk.interestType = installmentFragement.selectedInstallment.getInterestType();
        mAlertDialog.dismiss();
    }
}
