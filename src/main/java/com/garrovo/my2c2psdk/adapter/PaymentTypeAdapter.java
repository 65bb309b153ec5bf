/*
 * Shows the list of payment types, each row holding an icon drawable and a title that both come
 * straight from a PaymentTypeInfo. getView inflates a row only when no recycled view is passed in,
 * keeps the icon and title views in a PaymentTypeHolder set as the row's tag, and rebinds both
 * from the item at that position every time.
 */
package com.garrovo.my2c2psdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrovo.my2c2psdk.R;
import com.garrovo.my2c2psdk.model.PaymentTypeInfo;

import java.util.ArrayList;

public final class PaymentTypeAdapter extends BaseAdapter {
    private ArrayList<PaymentTypeInfo> paymentTypes;
    private Context mContext;

    public PaymentTypeAdapter(Context context, ArrayList<PaymentTypeInfo> paymentTypes) {
        this.paymentTypes = paymentTypes;
        this.mContext = context;
    }

    @Override
    public final int getCount() {
        return this.paymentTypes.size();
    }

    @Override
    public final Object getItem(int index) {
        return this.paymentTypes.get(index);
    }

    @Override
    public final long getItemId(int i) {
        // The row id is the position, with nothing read from the PaymentTypeInfo.
        return i;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        PaymentTypeHolder holder;
        // A non-null view is one this adapter inflated earlier, so its tag already holds a
        // PaymentTypeHolder.
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.row_my2c2p_payment_type, parent, false);
            holder = new PaymentTypeHolder();
            holder.titleView = (TextView) view.findViewById(R.id.tv_payment_type_title);
            holder.iconView = (ImageView) view.findViewById(R.id.iv_payment_type_icon);
            view.setTag(holder);
        } else {
            holder = (PaymentTypeHolder) view.getTag();
        }
        // The icon is a ready drawable on the model, so it is set at once with no loading step,
        // unlike the agent rows.
        holder.iconView.setImageDrawable(this.paymentTypes.get(position).getPaymentTypeIcon());
        holder.titleView.setText(this.paymentTypes.get(position).getPaymentTypeTitle());
        return view;
    }

    public final class PaymentTypeHolder {
        TextView titleView;
        ImageView iconView;
    }
}
