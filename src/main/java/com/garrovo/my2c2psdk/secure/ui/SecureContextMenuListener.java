package com.garrovo.my2c2psdk.secure.ui;

import android.view.ContextMenu;
import android.view.View;

/**
 * Empties the context menu of a SecureEditText, so its text can't be selected, cut or copied.
 */
final class SecureContextMenuListener implements View.OnCreateContextMenuListener {

    @Override
    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.clear();
    }
}
