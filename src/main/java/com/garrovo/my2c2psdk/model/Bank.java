package com.garrovo.my2c2psdk.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A bank agent of the bank channel payment, with the channels it offers.
 */
public class Bank {

    @SerializedName("name")         private String mName;
    @SerializedName("code")         private String mCode;
    @SerializedName("channels")     private ArrayList<Channels> mChannels;

    public String getName() {
        return mName;
    }

    public String getCode() {
        return mCode;
    }

    public ArrayList<Channels> getChannels() {
        return mChannels;
    }
}
