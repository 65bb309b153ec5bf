/*
 * Shows a list of countries, each row holding the name and a flag looked up by country code, with
 * the row whose code equals selectedCode given a grey background. Rows are reused without a
 * holder, so child views are found again on each call, and the background and flag are reset every
 * time so that nothing from a row's previous country carries over.
 */
package com.garrovo.my2c2psdk.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrovo.my2c2psdk.R;
import com.garrovo.my2c2psdk.model.Country;

import java.util.ArrayList;

public final class CountryAdapter extends BaseAdapter {
    private ArrayList<Country> countries;
    private Context mContext;
    private LayoutInflater inflater;
    private String selectedCode;

    public CountryAdapter(Context context, ArrayList<Country> countries, String selectedCode) {
        this.countries = countries;
        this.mContext = context;
        this.selectedCode = selectedCode;
    }

    @Override
    public final int getCount() {
        // A null country list shows as an empty list rather than failing.
        return this.countries != null ? this.countries.size() : 0;
    }

    @Override
    public final Object getItem(int i) {
        // Returns the position boxed as an Integer, not the Country at that position.
        return i;
    }

    @Override
    public final long getItemId(int i) {
        return i;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout linearLayout;
        if (convertView == null) {
            // The inflater is fetched only when a new row is needed and is then kept in the field.
            this.inflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = this.inflater.inflate(R.layout.row_my2c2p_country, parent, false);
        }
        linearLayout = (LinearLayout) convertView.findViewById(R.id.ll_row);
        // Clearing the background first removes a highlight a reused row may have had for a
        // different country.
        linearLayout.setBackgroundColor(ContextCompat.getColor(this.mContext, android.R.color.transparent));
        Country country = this.countries.get(position);
        ((TextView) convertView.findViewById(R.id.tv_country)).setText(country.getName());
        // Uses the shared flag lookup, which gives null when no drawable matches the code.
        Drawable drawable = BankAdapter.PaymentUtils.getFlagDrawable(this.mContext, country.getCode());
        // The flag is set when a drawable exists for the code, and cleared otherwise so that a
        // recycled row shows no other country's flag.
        if (drawable != null) {
            ((ImageView) convertView.findViewById(R.id.iv_flag)).setImageDrawable(drawable);
        } else {
            ((ImageView) convertView.findViewById(R.id.iv_flag)).setImageDrawable(null);
        }
        // selectedCode is the receiver of equals, so it must be non-null; only the exact matching
        // code is highlighted.
        if (this.selectedCode.equals(country.getCode())) {
            linearLayout.setBackgroundColor(ContextCompat.getColor(this.mContext, R.color.my2c2psdk_grey));
        }
        return convertView;
    }
}
