package com.garrovo.my2c2psdk.utils;

import org.spongycastle.util.encoders.Base64;

/**
 * Base64 text to bytes; line breaks in the text are skipped.
 */
public final class Base64Helper {

    private Base64Helper() {
    }

    public static byte[] decode(String data) {
        return Base64.decode(data);
    }
}
