package com.garrovo.my2c2psdk.cores;

import android.view.View;

/**
 * Used to identify user action and performs respective operation based on user action.
 */
final class OTPCancelClickListener implements View.OnClickListener {

    /**
     * Activity that finishWithCancel finishes on every click; this class does nothing to limit
     * repeated taps.
     */
    private OTPActivity activity;

    /** Constructor */
    OTPCancelClickListener(final OTPActivity activity) {
        this.activity = activity;
    }

    /** {@inheritDoc} */
    @Override
    public final void onClick(final View view) {
        OTPActivity.finishWithCancel(activity);
    }
}
