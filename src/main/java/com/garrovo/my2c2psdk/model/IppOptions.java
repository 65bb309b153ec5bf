package com.garrovo.my2c2psdk.model;

import com.google.gson.annotations.SerializedName;

/**
 * One installment option: the number of months, its interest type and the label shown for it.
 */
public class IppOptions {

    @SerializedName("option")           private int mOption;
    @SerializedName("interestType")     private String mInterestType;
    @SerializedName("optionLabel")      private String mOptionLabel;

    public int getOption() {
        return mOption;
    }

    public String getInterestType() {
        return mInterestType;
    }

    public String getOptionLabel() {
        return mOptionLabel;
    }
}
