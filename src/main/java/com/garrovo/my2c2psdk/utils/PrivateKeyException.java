package com.garrovo.my2c2psdk.utils;

/**
 * Raised when a key, the crypto around it or the request using it fails. The code, when given,
 * is the response code that PaymentLoader reports ("500" network, "501" other).
 */
public class PrivateKeyException extends Exception {

    private final String code;

    public PrivateKeyException(String message) {
        this(message, null);
    }

    public PrivateKeyException(String message, String code) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
