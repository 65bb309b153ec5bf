/*
 * Gson model for decrypted merchant details. The outer object holds only the "merchantDetailRes"
 * object, and each public getter reaches through it to the inner MerchantDetail, which callers
 * never see. If that nested object is absent, every public getter throws NullPointerException.
 */
package com.garrovo.my2c2psdk.model;

import com.google.gson.annotations.SerializedName;

public class MerchantInfo {

    @SerializedName("merchantDetailRes")
    private MerchantDetail mMerchantDetail;

    private MerchantDetail getMerchantDetail() {
        return mMerchantDetail;
    }

    public Merchant getMerchant() {
        return getMerchantDetail().getMerchant();
    }

    public Options getOptions() {
        return getMerchantDetail().getOptions();
    }

    public Payment getPayment() {
        return getMerchantDetail().getPayment();
    }

    public String getResCode() {
        return getMerchantDetail().getResCode();
    }

    public String getResDesc() {
        return getMerchantDetail().getResDesc();
    }

    public String getTimestamp() {
        return getMerchantDetail().getTimestamp();
    }

    public String getVersion() {
        return getMerchantDetail().getVersion();
    }

    /**
     * Inner class that Gson fills from the nested object, each field from the JSON key in its
     * annotation. For example, {"resCode":"000"} sets mResCode to "000".
     */
    class MerchantDetail {

        @SerializedName("merchant")     private Merchant mMerchant;
        @SerializedName("options")      private Options mOptions;
        @SerializedName("payment")      private Payment mPayment;
        @SerializedName("resCode")      private String mResCode;
        @SerializedName("resDesc")      private String mResDesc;
        @SerializedName("timestamp")    private String mTimestamp;
        @SerializedName("version")      private String mVersion;

        /**
         * Nothing in this file calls this constructor; instances come from Gson deserialization.
         */
        private MerchantDetail() {}

        public Merchant getMerchant() {
            return mMerchant;
        }

        public Options getOptions() {
            return mOptions;
        }

        public Payment getPayment() {
            return mPayment;
        }

        public String getResCode() {
            return mResCode;
        }

        public String getResDesc() {
            return mResDesc;
        }

        public String getTimestamp() {
            return mTimestamp;
        }

        public String getVersion() {
            return mVersion;
        }
    }
}
