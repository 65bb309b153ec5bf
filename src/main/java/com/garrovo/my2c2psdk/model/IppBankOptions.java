/*
 * Gson model of an installment bank, filled from the JSON keys in its annotations. The fields have
 * no initialisers, so any absent key leaves its getter returning null rather than an empty value
 * or list.
 */
package com.garrovo.my2c2psdk.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A bank offering installment payments: the card BIN prefixes it issues and its installment
 * options.
 */
public class IppBankOptions {

    @SerializedName("bankName")         private String mBankName;
    @SerializedName("bankCode")         private String mBankCode;
    @SerializedName("countryCodeA2")    private String mCountryCodeA2;
    /**
     * Card number prefixes checked against a typed number. The getter returns this list itself,
     * not a copy, so a caller's changes show here.
     */
    @SerializedName("binList")          private ArrayList<String> mBinList;
    @SerializedName("ippOptions")       private ArrayList<IppOptions> mIppOptions;

    public String getBankName() {
        return mBankName;
    }

    public String getBankCode() {
        return mBankCode;
    }

    public String getCountryCodeA2() {
        return mCountryCodeA2;
    }

    public ArrayList<String> getBinList() {
        return mBinList;
    }

    public ArrayList<IppOptions> getIppOptions() {
        return mIppOptions;
    }
}
