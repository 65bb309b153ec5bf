/*
 * Passes each touch on a SecureEditText to its gesture detector while leaving the view's normal
 * touch handling in place.
 */
package com.garrovo.my2c2psdk.secure.ui;

import android.view.MotionEvent;
import android.view.View;

final class SecureTouchListener implements View.OnTouchListener {
    private SecureEditText editText;

    SecureTouchListener(SecureEditText editText) {
        this.editText = editText;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        editText.gestureDetector.onTouchEvent(event);
        // Returning false lets the view's own touch handling run afterward, so the field still
        // receives the event.
        return false;
    }
}
