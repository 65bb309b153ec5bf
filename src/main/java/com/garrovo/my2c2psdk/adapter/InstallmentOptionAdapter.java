/*
 * Lists installment options, one row each, in the row layout the bank adapters also use. Each
 * row's title view shows the option's label instead of the default item text.
 */
package com.garrovo.my2c2psdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.garrovo.my2c2psdk.R;
import com.garrovo.my2c2psdk.model.IppOptions;

import java.util.ArrayList;

/**
 * Adapter with one row per installment option, showing its label. Item ids are list positions.
 */
public final class InstallmentOptionAdapter extends ArrayAdapter<IppOptions> {

    public InstallmentOptionAdapter(Context context, ArrayList<IppOptions> items) {
        super(context, R.layout.row_my2c2p_payment_installment_bank_options, R.id.tv_payment_install_option_title, items);
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // ArrayAdapter inflates or reuses the row and first fills the title view with the item's
        // toString(). The next line replaces that text with getOptionLabel().
        View view = super.getView(position, convertView, parent);
        ((TextView) view.findViewById(R.id.tv_payment_install_option_title)).setText(getItem(position).getOptionLabel());
        return view;
    }
}
