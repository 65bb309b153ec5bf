/*
 * Handles a tap in the agent kiosk picker dialog: it stores the tapped kiosk on the counter
 * fragment, shows the kiosk's name in the agent field and closes the dialog.
 */
package com.garrovo.my2c2psdk.fragments;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

final class AgentKioskClickListener implements AdapterView.OnItemClickListener {

    private CounterFragment counterFragement;
    private final AlertDialog mAlertDialog;

    AgentKioskClickListener(CounterFragment sdkBaseFragment, AlertDialog alertDialog) {
        counterFragement = sdkBaseFragment;
        mAlertDialog = alertDialog;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // position indexes the merchant's agent kiosk list, which is the same list CounterFragment
        // hands to AgentKioskAdapter.
        counterFragement.selectedAgent = counterFragement.merchantInfo.getOptions().getAgentKioskList().get(position);
        counterFragement.agentEdit.setText(counterFragement.selectedAgent.getName());
        mAlertDialog.dismiss();
    }
}
