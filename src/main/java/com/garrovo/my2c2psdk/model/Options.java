/*
 * Gson model of the payment options carried in the merchant details: allowed channels, accepted
 * card brands, and lists of banks, agents, kiosks and IPP bank options. Each field is tied to its
 * JSON key only by @SerializedName, so Java names may change but the key strings must match the
 * server's. Keys missing from the JSON leave Java defaults: false for flags, 0 for activeTab and
 * null for lists.
 */
package com.garrovo.my2c2psdk.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Options {

    /**
     * Stays 0 when "activeTab" is missing; no range is checked here.
     */
    @SerializedName("activeTab")                private int mActivetab;
    /**
     * JSON keys differ from field names: "dsAgentBank" fills the bank list, "dtAgentKiosk" the
     * kiosk list and "dtAgent123" the agent list.
     */
    @SerializedName("dsAgentBank")              private ArrayList<Bank> mAgentBankList;
    @SerializedName("dtAgentKiosk")             private ArrayList<AgentKiosk> mAgentKioskList;
    @SerializedName("dtAgent123")               private ArrayList<Agent> mAgentList;
    @SerializedName("allow123Payment")          private boolean mAllow123Payment;
    @SerializedName("allowAlipay")              private boolean mAllowAlipay;
    @SerializedName("allowBankChannelPayment")  private boolean mAllowBankChannelPayment;
    @SerializedName("allowCCPayment")           private boolean mAllowCCPayment;
    @SerializedName("allowCardSafe")            private boolean mAllowCardSafe;
    @SerializedName("allowIPP")                 private boolean mAllowIPP;
    @SerializedName("allowMPU")                 private boolean mAllowMPU;
    @SerializedName("allowMasterPass")          private boolean mAllowMasterPass;
    @SerializedName("allowOthers")              private boolean mAllowOthers;
    @SerializedName("allowUPOP")                private boolean mAllowUPOP;
    /**
     * Plain strings as sent; this class does not tie them to the card flags below.
     */
    @SerializedName("allowedCardTypeList")      private ArrayList<String> mAllowedCardTypeList;
    /**
     * Example: {"ccVisa":true,"ccAMEX":false} makes isCCVisa true and isCCAMEX false, and
     * isCCMaster false because its key is missing.
     */
    @SerializedName("ccAMEX")                   private boolean mCCAMEX;
    @SerializedName("ccDiners")                 private boolean mCCDiners;
    @SerializedName("ccJCB")                    private boolean mCCJCB;
    @SerializedName("ccMaster")                 private boolean mCCMaster;
    @SerializedName("ccUnionPay")               private boolean mCCUnionPay;
    @SerializedName("ccVisa")                   private boolean mCCVisa;
    @SerializedName("ippBankOptions")           private ArrayList<IppBankOptions> mIppBankOptions;

    public int getActivetab() {
        return mActivetab;
    }

    /**
     * List getters return the stored list itself, not a copy, so a caller's edits change this
     * object; they return null when the key was missing.
     */
    public ArrayList<Bank> getAgentBankList() {
        return mAgentBankList;
    }

    public ArrayList<AgentKiosk> getAgentKioskList() {
        return mAgentKioskList;
    }

    public ArrayList<Agent> getAgentList() {
        return mAgentList;
    }

    public ArrayList<String> getAllowedCardTypeList() {
        return mAllowedCardTypeList;
    }

    public ArrayList<IppBankOptions> getIppBankOptions() {
        return mIppBankOptions;
    }

    public boolean isAllow123Payment() {
        return mAllow123Payment;
    }

    public boolean isAllowAlipay() {
        return mAllowAlipay;
    }

    public boolean isAllowBankChannelPayment() {
        return mAllowBankChannelPayment;
    }

    public boolean isAllowCCPayment() {
        return mAllowCCPayment;
    }

    public boolean isAllowCardSafe() {
        return mAllowCardSafe;
    }

    public boolean isAllowIPP() {
        return mAllowIPP;
    }

    public boolean isAllowMPU() {
        return mAllowMPU;
    }

    public boolean isAllowMasterPass() {
        return mAllowMasterPass;
    }

    public boolean isAllowOthers() {
        return mAllowOthers;
    }

    public boolean isAllowUPOP() {
        return mAllowUPOP;
    }

    public boolean isCCAMEX() {
        return mCCAMEX;
    }

    public boolean isCCDiners() {
        return mCCDiners;
    }

    public boolean isCCJCB() {
        return mCCJCB;
    }

    public boolean isCCMaster() {
        return mCCMaster;
    }

    public boolean isCCUnionPay() {
        return mCCUnionPay;
    }

    public boolean isCCVisa() {
        return mCCVisa;
    }
}
