package com.garrovo.my2c2psdk.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

import com.garrovo.my2c2psdk.R;

/**
 * The dialogs and toasts the payment screens show.
 */
public final class DialogUtils {

    private DialogUtils() {
    }

    /**
     * A spinner that the user cannot dismiss; the caller shows and dismisses it.
     */
    public static ProgressDialog getProgressDialog(Context context) {
        ProgressDialogEx dialog = new ProgressDialogEx(context);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /**
     * Shows the message until its close button is pressed.
     */
    public static void showDialog(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.my2c2pSDK_close, null)
                .show();
    }
}
