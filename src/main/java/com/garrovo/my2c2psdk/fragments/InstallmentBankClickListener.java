/*
 * Handles a tap in the installment bank dialog. It records the tapped bank on InstallmentFragment,
 * shows the bank's name, and copies its code and country into the shared sdk. It then discards any
 * installment option chosen earlier and closes the dialog.
 */
package com.garrovo.my2c2psdk.fragments;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

final class InstallmentBankClickListener implements AdapterView.OnItemClickListener {

    private InstallmentFragment installmentFragement;
    private final AlertDialog mAlertDialog;

    InstallmentBankClickListener(InstallmentFragment sdkBaseFragment, AlertDialog alertDialog) {
        installmentFragement = sdkBaseFragment;
        mAlertDialog = alertDialog;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // position indexes the same list handed to InstallmentBankAdapter.
        installmentFragement.selectedBank = installmentFragement.merchantInfo.getOptions().getIppBankOptions().get(position);
        installmentFragement.bankEdit.setText(installmentFragement.selectedBank.getBankName());
        installmentFragement.sdk.panBank = installmentFragement.selectedBank.getBankCode();
        installmentFragement.sdk.panCountry = installmentFragement.selectedBank.getCountryCodeA2();
        // Options belong to one bank, so the option field, the selection, and the sdk period and
        // interest type are reset to empty, null, -1 and empty. Submit then asks for an option
        // again, because selectedInstallment is null.
        installmentFragement.installmentOptionEdit.setText("");
        installmentFragement.selectedInstallment = null;
        installmentFragement.sdk.installmentPeriod = -1;
        installmentFragement.sdk.interestType = "";

        mAlertDialog.dismiss();
    }
}
