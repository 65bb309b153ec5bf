package com.garrovo.my2c2psdk.cores;

import android.view.View;

/**
 * Used to identify user action and performs respective operation based on user action.
 */
final class ResendClickListener implements View.OnClickListener {

    /**
     * Activity whose resendOTP is called on every click; this class does nothing to limit repeated
     * taps.
     */
    private OTPActivity activity;

    /** Constructor */
    ResendClickListener(final OTPActivity activity) {
        this.activity = activity;
    }

    /** {@inheritDoc} */
    @Override
    public final void onClick(final View view) {
        activity.resendOTP();
    }
}
