package com.garrovo.my2c2psdk.secure.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Takes the double taps of a SecureEditText, so a double tap selects no word of its text.
 */
final class SecureDoubleTapListener implements GestureDetector.OnDoubleTapListener {

    @Override
    public final boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }

    @Override
    public final boolean onDoubleTap(MotionEvent e) {
        return true;
    }

    @Override
    public final boolean onDoubleTapEvent(MotionEvent e) {
        return true;
    }
}
