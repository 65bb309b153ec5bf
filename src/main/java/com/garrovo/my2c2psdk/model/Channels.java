package com.garrovo.my2c2psdk.model;

import com.google.gson.annotations.SerializedName;

/**
 * One way of paying at a bank, such as ATM or internet banking.
 */
public class Channels {

    @SerializedName("name")         private String mName;
    @SerializedName("code")         private String mCode;

    public String getName() {
        return mName;
    }

    public String getCode() {
        return mCode;
    }
}
