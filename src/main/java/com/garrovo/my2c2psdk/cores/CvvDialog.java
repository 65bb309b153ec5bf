package com.garrovo.my2c2psdk.cores;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.Button;

import com.garrovo.my2c2psdk.R;

/**
 * Dialog used to display information about CVV Code to user.
 */
public final class CvvDialog extends Dialog {

    /**
     * Assigned once in the constructor; the layout must provide a Button with id btn_close, or the
     * cast or the listener call fails while the dialog is built.
     */
    private Button closeButton;

    public CvvDialog(final Context context) {
        super(context);

        /** 'Window.FEATURE_NO_TITLE' - Used to hide title */
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The no-title feature has to be requested before setContentView; Android refuses window
        // features once content has been added.
        setContentView(R.layout.dialog_my2c2p_cvv);

        closeButton = (Button) findViewById(R.id.btn_close);
        // The listener keeps a reference to this dialog, so a click can close it.
        closeButton.setOnClickListener(new DismissClickListener(this));
    }
}
