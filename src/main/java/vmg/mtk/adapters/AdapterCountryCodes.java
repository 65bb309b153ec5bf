/*
 * Backs a list of country names held in the caller's array, which is kept by reference. The row
 * count, item and id all come from that array and the position.
 */
package vmg.mtk.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import vmg.mtk.R;

/**
 * One row per country name; the position indexes the names.
 */
public class AdapterCountryCodes extends BaseAdapter {

    String[] names;
    Context context;

    public AdapterCountryCodes(String[] names, Context context) {
        this.names = names;
        this.context = context;
    }

    @Override
    public int getCount() {
        return names.length;
    }

    @Override
    public Object getItem(int position) {
        return names[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Only new rows are inflated, and recycled ones are reused. The text is set on every
            // call, so a reused row never shows a stale name.
            convertView = LayoutInflater.from(context).inflate(R.layout.custom_country_list_row, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.txt_country_custom_list)).setText(names[position]);
        return convertView;
    }
}
