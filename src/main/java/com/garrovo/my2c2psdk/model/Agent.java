package com.garrovo.my2c2psdk.model;

import com.google.gson.annotations.SerializedName;

/**
 * A counter agent that takes 123 payments, as listed in the merchant options.
 */
public class Agent {

    @SerializedName("name")         private String mName;
    @SerializedName("code")         private String mCode;
    @SerializedName("imageUrl")     private String mImageUrl;

    public String getName() {
        return mName;
    }

    public String getCode() {
        return mCode;
    }

    public String getImageUrl() {
        return mImageUrl;
    }
}
