/*
 * Shows a list of agents, each row holding the agent's name and an icon loaded from the agent's
 * image URL. getView inflates a row only when no recycled view is passed in, keeps its two child
 * views in an AgentHolder stored as the row's tag, and rebinds both from the agent at that
 * position on every call, so a reused row never keeps the previous agent's text.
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
import com.garrovo.my2c2psdk.model.Agent;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public final class AgentAdapter extends BaseAdapter {
    private ArrayList<Agent> agents;
    private Context mContext;

    public AgentAdapter(Context context, ArrayList<Agent> agents) {
        this.agents = agents;
        this.mContext = context;
    }

    @Override
    public final int getCount() {
        return this.agents.size();
    }

    @Override
    public final Object getItem(int index) {
        return this.agents.get(index);
    }

    @Override
    public final long getItemId(int i) {
        // The row id is just the position; nothing is read from the Agent to build it.
        return i;
    }

    @Override
    public final View getView(int position, View view, ViewGroup parent) {
        AgentHolder holder;
        // A null view means there is nothing to reuse; a non-null view was made by this adapter
        // earlier and already carries an AgentHolder in its tag.
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) this.mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.row_my2c2p_payment_counter_agent_options, parent, false);
            holder = new AgentHolder();
            holder.titleView = (TextView) view.findViewById(R.id.tv_payment_agent_option_title);
            holder.iconView = (ImageView) view.findViewById(R.id.tv_payment_agent_option_icon);
            view.setTag(holder);
        } else {
            holder = (AgentHolder) view.getTag();
        }
        holder.titleView.setText(this.agents.get(position).getName());
        // Picasso fetches the image off the main thread, and a new load into the same ImageView
        // replaces any earlier pending load for it, so a reused row ends up with this agent's
        // icon.
        Picasso.with(this.mContext).load(this.agents.get(position).getImageUrl()).into(holder.iconView);
        return view;
    }

    public final class AgentHolder {
        TextView titleView;
        ImageView iconView;
    }
}
