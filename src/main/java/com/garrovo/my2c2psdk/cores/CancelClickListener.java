/*
 * Click handler that cancels the given My3DSActivity. It builds a response with status "C", code
 * "301" and a cancel message, stores it under the "Response" extra, and finishes with
 * RESULT_CANCELED.
 */
package com.garrovo.my2c2psdk.cores;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Used to identify user action and performs respective operation based on user action.
 */
final class CancelClickListener implements View.OnClickListener {

    private My3DSActivity activity;

    /** Constructor */
    CancelClickListener(final My3DSActivity activity) {
        this.activity = activity;
    }

    /** {@inheritDoc} */
    @Override public final void onClick(final View view) {

        Intent resultIntent = new Intent();
        My2c2pResponse response = new My2c2pResponse();
        response.setStatus("C");
        response.setRespCode("301");
        response.setFailReason("The transaction is canceled");
        resultIntent.putExtra("Response", response);
        // setResult must run before finish for the caller to receive this Intent.
        activity.setResult(Activity.RESULT_CANCELED, resultIntent);
        activity.finish();
    }
}
