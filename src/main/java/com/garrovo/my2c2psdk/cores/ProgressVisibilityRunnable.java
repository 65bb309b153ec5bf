package com.garrovo.my2c2psdk.cores;

import android.view.View;

/**
 * Shows the cancel button when the page loading flag is set.
 */
final class ProgressVisibilityRunnable implements Runnable {

    /**
     * Holder whose pageLoading flag is read and whose activity owns the cancel button.
     */
    private OTPActivity.PaymentWebViewClient progressHolder;

    /** Constructor */
    ProgressVisibilityRunnable(final OTPActivity.PaymentWebViewClient progressHolder) {
        this.progressHolder = progressHolder;
    }

    /** {@inheritDoc} */

    @Override
    public final void run() {
        // pageLoading is read when this runs, not when it was posted. If loading has already
        // finished, the button stays as it was. A null button is skipped.
        if (progressHolder.pageLoading && progressHolder.activity.cancelButton != null) {
            progressHolder.activity.cancelButton.setVisibility(View.VISIBLE);
        }
    }
}
