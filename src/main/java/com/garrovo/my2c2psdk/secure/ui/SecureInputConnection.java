/*
 * An input connection that points the keyboard at the field's real text buffer, supplied by
 * SecureEditText, instead of the empty buffer that the field's getText returns.
 */
package com.garrovo.my2c2psdk.secure.ui;

import android.text.Editable;
import android.view.inputmethod.BaseInputConnection;

/**
 * @hide
 */
final class SecureInputConnection extends BaseInputConnection {
    private Editable editable;

    public SecureInputConnection(SecureEditText editText, Editable editable) {
        super(editText, true);
        this.editable = editable;
    }

    @Override
    public final Editable getEditable() {
        // Returns the stored buffer, or null if none was supplied.
        return editable != null ? editable : null;
    }
}
