/*
 * A ProgressDialog subclass with only a pass-through constructor; DialogUtils builds its spinner
 * from it.
 */
package com.garrovo.my2c2psdk.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The SDK's progress dialog.
 */
public class ProgressDialogEx extends ProgressDialog {

    public ProgressDialogEx(Context context) {
        super(context);
    }
}
