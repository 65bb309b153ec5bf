/*
 * Handles a tap in the country picker: looks up the row in fragment.countryList by position,
 * copies its name into countryInput and its code into selectedCountryCode, then dismisses the
 * dialog.
 */
package com.garrovo.my2c2psdk.fragments;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import com.garrovo.my2c2psdk.model.Country;

final class CountrySelectListener implements AdapterView.OnItemClickListener {

    CountrySelectListener(CardPaymentFragment fragment, AlertDialog alert) {
        this.fragment = fragment;
        dialog = alert;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        final Country country = fragment.countryList.get(position);
        // A null entry leaves the earlier choice unchanged, but the dialog still closes.
        if (country != null) {
            fragment.countryInput.setText(country.getName());
            fragment.selectedCountryCode = country.getCode();
        }

        dialog.dismiss();
    }

    private final AlertDialog dialog;
    private CardPaymentFragment fragment;
}
