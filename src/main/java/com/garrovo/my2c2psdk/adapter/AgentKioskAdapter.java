/*
 * Shows a list of agent kiosks, each row holding the kiosk's name and an icon loaded from its
 * image URL. A row is inflated only when no recycled view is passed in; its title and icon views
 * are kept in an AgentKioskHolder set as the row's tag, and both are rebound from the kiosk at
 * that position on every call, so reused rows never show the previous kiosk.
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
import com.garrovo.my2c2psdk.model.AgentKiosk;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public final class AgentKioskAdapter extends BaseAdapter {
    private ArrayList<AgentKiosk> agentKiosks;
    private Context mContext;

    public AgentKioskAdapter(Context context, ArrayList<AgentKiosk> agentKiosks) {
        this.agentKiosks = agentKiosks;
        this.mContext = context;
    }

    @Override
    public final int getCount() {
        return this.agentKiosks.size();
    }

    @Override
    public final Object getItem(int index) {
        return this.agentKiosks.get(index);
    }

    @Override
    public final long getItemId(int i) {
        // The row id is the position itself, not a value taken from the AgentKiosk.
        return i;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        AgentKioskHolder holder;
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Kiosk rows reuse the agent option row layout and its view ids, so this list and the
            // agent list look alike.
            view = layoutInflater.inflate(R.layout.row_my2c2p_payment_counter_agent_options, parent, false);
            holder = new AgentKioskHolder();
            holder.titleView = (TextView) view.findViewById(R.id.tv_payment_agent_option_title);
            holder.iconView = (ImageView) view.findViewById(R.id.tv_payment_agent_option_icon);
            view.setTag(holder);
        } else {
            // Every view handed back here was built by the branch above, so its tag is always an
            // AgentKioskHolder.
            holder = (AgentKioskHolder) view.getTag();
        }
        holder.titleView.setText(this.agentKiosks.get(position).getName());
        // The icon arrives asynchronously; loading into the same ImageView again supersedes the
        // earlier request, so a quickly reused row shows this kiosk's image.
        Picasso.with(this.mContext).load(this.agentKiosks.get(position).getImageUrl()).into(holder.iconView);
        return view;
    }

    public final class AgentKioskHolder {
        TextView titleView;
        ImageView iconView;
    }
}
