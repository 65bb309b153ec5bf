package com.garrovo.my2c2psdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garrovo.my2c2psdk.R;
import com.garrovo.my2c2psdk.model.IppBankOptions;

import java.util.ArrayList;

/**
 * Adapter with one row per installment bank, showing its name. Item ids are list positions.
 */
public final class BankAdapter2 extends BaseAdapter {
    private ArrayList<IppBankOptions> banks;
    private Context mContext;

    public BankAdapter2(Context context, ArrayList<IppBankOptions> banks) {
        this.banks = banks;
        this.mContext = context;
    }

    @Override
    public final int getCount() {
        return this.banks.size();
    }

    @Override
    public final Object getItem(int index) {
        return this.banks.get(index);
    }

    @Override
    public final long getItemId(int i) {
        return (long) i;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        if (view == null) {
            view = LayoutInflater.from(this.mContext).inflate(R.layout.row_my2c2p_payment_installment_bank_options, parent, false);
        }
        ((TextView) view.findViewById(R.id.tv_payment_install_option_title)).setText(this.banks.get(position).getBankName());
        return view;
    }
}
