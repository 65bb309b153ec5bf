/*
 * Gson model holding the single string read from the JSON key maskedPan.
 */
package com.garrovo.my2c2psdk.model;

import com.google.gson.annotations.SerializedName;

public class Payment {

    @SerializedName("maskedPan")        private String maskedPan;

    public String getMaskedPan() {
        return maskedPan;
    }
}
