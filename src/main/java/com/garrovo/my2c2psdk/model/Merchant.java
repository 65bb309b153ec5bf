/*
 * Gson model of the merchant details. Each field is read from the JSON key in its annotation and
 * returned unchanged by its getter.
 */
package com.garrovo.my2c2psdk.model;

import com.google.gson.annotations.SerializedName;

/**
 * The merchant shown in the payment header. An absent autoRedirectImmediate reads as false.
 */
public class Merchant {

    @SerializedName("tradingName")              private String mTradingName;
    @SerializedName("address")                  private String mAddress;
    @SerializedName("email")                    private String mEmail;
    @SerializedName("logoUrl")                  private String mLogoUrl;
    /**
     * A primitive boolean, so when the key is missing Gson leaves the default false, never null.
     */
    @SerializedName("autoRedirectImmediate")    private boolean mAutoRedirectImmediate;

    public String getTradingName() {
        return mTradingName;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getLogoUrl() {
        return mLogoUrl;
    }

    public boolean getAutoRedirectImmediate() {
        return mAutoRedirectImmediate;
    }
}
