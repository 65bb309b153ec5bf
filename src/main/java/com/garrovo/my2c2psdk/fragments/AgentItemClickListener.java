/*
 * Handles a tap in the agent picker dialog. The tapped row's position picks an entry from the
 * merchant's agent list, and that agent is stored on the counter fragment, shown in its agent
 * field, and the dialog is closed.
 */
package com.garrovo.my2c2psdk.fragments;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

final class AgentItemClickListener implements AdapterView.OnItemClickListener {
    private final AlertDialog dialog;
    private CounterPaymentFragment counterFragment;

    AgentItemClickListener(CounterPaymentFragment fragment, AlertDialog dialog) {
        this.counterFragment = fragment;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position only matches the right agent because the dialog's adapter is built from
        // this same agent list, in the same order.
        counterFragment.selectedAgent = counterFragment.merchantInfo.getOptions().getAgentList().get(position);
        counterFragment.agentInput.setText(counterFragment.selectedAgent.getName());
        dialog.dismiss();
    }
}
