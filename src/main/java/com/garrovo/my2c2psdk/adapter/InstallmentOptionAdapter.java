package com.garrovo.my2c2psdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garrovo.my2c2psdk.R;
import com.garrovo.my2c2psdk.model.IppOptions;

import java.util.ArrayList;

/**
 * Adapter with one row per installment option, showing its label. Item ids are list positions.
 */
public final class InstallmentOptionAdapter extends BaseAdapter {
    private ArrayList<IppOptions> options;
    private Context mContext;

    public InstallmentOptionAdapter(Context context, ArrayList<IppOptions> options) {
        this.options = options;
        this.mContext = context;
    }

    @Override
    public final int getCount() {
        return this.options.size();
    }

    @Override
    public final Object getItem(int index) {
        return this.options.get(index);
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
        ((TextView) view.findViewById(R.id.tv_payment_install_option_title)).setText(this.options.get(position).getOptionLabel());
        return view;
    }
}
