/*
 * Both public methods build the same non-cancelable AlertDialog and differ only in the platform
 * label on its single button, OK or Cancel.
 */
package vmg.mtk.common;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Message dialogs that stay until their one button closes them.
 */
public class DialogManager {

    public static void showCustDialog(Activity activity, String message) {
        showDialog(activity, message, android.R.string.ok);
    }

    public static void showCustCancelDialog(Activity activity, String message) {
        showDialog(activity, message, android.R.string.cancel);
    }

    /**
     * With a null listener the button just closes the dialog. setCancelable(false) stops back
     * presses from closing it.
     */
    private static void showDialog(Activity activity, String message, int button) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(button, null)
                .show();
    }
}
