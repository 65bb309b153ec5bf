/*
 * Shows a spinner dialog with a message the user cannot dismiss. It keeps the same fragment
 * instance across configuration changes, so the message, held only in a field, is not lost.
 */
package com.garrovo.my2c2psdk.fragments;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.garrovo.my2c2psdk.utils.ProgressDialogEx;

public final class ProgressDialogFragment extends DialogFragment {

    private CharSequence message;

    /**
     * The message is stored in a field instead of the arguments, so it survives only because
     * onCreate retains the instance.
     */
    public static ProgressDialogFragment newInstance(final String message) {
        ProgressDialogFragment fragment = new ProgressDialogFragment();
        fragment.setCancelable(false);
        fragment.message = message;
        return fragment;
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public final Dialog onCreateDialog(final Bundle savedInstanceState) {
        ProgressDialogEx progressDialog = new ProgressDialogEx(getActivity());

        progressDialog.setMessage(message);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Together with setCancelable(false) on the fragment, neither back presses nor outside
        // taps close the dialog; only code can dismiss it.
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        return progressDialog;
    }

    /**
     * Nothing is written and super is not called; the retained instance carries the state instead.
     */
    @Override
    public final void onSaveInstanceState(final Bundle bundle) {

    }
}
