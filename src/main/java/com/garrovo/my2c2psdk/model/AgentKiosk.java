/*
 * Gson fills each field from the JSON key in its annotation, and the getters return the values as
 * read. The fields have no initialisers, so an absent key leaves null.
 */
package com.garrovo.my2c2psdk.model;

import com.google.gson.annotations.SerializedName;

/**
 * A self-service kiosk agent and the channel it is paid through.
 */
public class AgentKiosk {

    @SerializedName("name")         private String mName;
    @SerializedName("code")         private String mCode;
    @SerializedName("channelCode")  private String mChannelCode;
    @SerializedName("imageUrl")     private String mImageUrl;

    public String getName() {
        return mName;
    }

    public String getCode() {
        return mCode;
    }

    public String getChannelCode() {
        return mChannelCode;
    }

    public String getImageUrl() {
        return mImageUrl;
    }
}
