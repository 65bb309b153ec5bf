package com.garrovo.my2c2psdk.cores;

import android.view.View;

/**
 * Used to identify user action and performs respective operation based on user action.
 */
final class DismissClickListener implements View.OnClickListener {

    /**
     * The dialog this listener closes; it is fixed at construction.
     */
    private CvvDialog dialog;

    /** Constructor */
    DismissClickListener(final CvvDialog dialog) {
        this.dialog = dialog;
    }

    /** {@inheritDoc} */
    @Override
    public final void onClick(final View view) {
        // Closes only the dialog passed in; the hosting activity stays open.
        dialog.dismiss();
    }
}
