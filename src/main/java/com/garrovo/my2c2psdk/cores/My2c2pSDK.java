/*
 * Holds the data for one payment request as public mutable fields and passes it between Android
 * components through Parcelable. A caller builds an instance with the privateKey constructor,
 * which gives every other field a default, and then assigns fields directly. copy clones an
 * instance field by field. writeToParcel and the Parcel constructor serialise and rebuild it in
 * one shared fixed order. The nested PaymentChannel enum names the channel, and toString prints
 * most fields to standard output with card and key data masked.
 */
package com.garrovo.my2c2psdk.cores;

import android.os.Parcel;
import android.os.Parcelable;

public class My2c2pSDK implements Parcelable {
    public static final String PARAMS = "My2c2pSDK";
    /**
     * Numeric API version constants; the default points at 9.1, the same value the public
     * constructor stores in version as the string "9.1".
     */
    public static final double API_VERSION_8_0 = 8.0;
    public static final double API_VERSION_8_2 = 8.2;
    public static final double API_VERSION_8_3 = 8.3;
    public static final double API_VERSION_8_4 = 8.4;
    public static final double API_VERSION_8_5 = 8.5;
    public static final double API_VERSION_8_6 = 8.6;
    public static final double API_VERSION_9_0 = 9.0;
    public static final double API_VERSION_9_1 = 9.1;
    public static final double API_VERSION_DEFAULT = API_VERSION_9_1;

    /**
     * Reads fields back in exactly the order writeToParcel writes them: all the strings, then the
     * three ints, the three doubles and the seven boolean bytes. Adding, removing or reordering a
     * field on only one side shifts every later read onto the wrong value.
     */
    protected My2c2pSDK(Parcel in) {
        version = in.readString();
        merchantID = in.readString();
        uniqueTransactionCode = in.readString();
        desc = in.readString();
        currencyCode = in.readString();
        pan = in.readString();
        cardExpireMonth = in.readString();
        cardExpireYear = in.readString();
        storedCardUniqueID = in.readString();
        securityCode = in.readString();
        panCountry = in.readString();
        panBank = in.readString();
        cardHolderName = in.readString();
        cardHolderEmail = in.readString();
        payCategoryID = in.readString();
        userDefined1 = in.readString();
        userDefined2 = in.readString();
        userDefined3 = in.readString();
        userDefined4 = in.readString();
        userDefined5 = in.readString();
        interestType = in.readString();
        invoicePrefix = in.readString();
        chargeNextDate = in.readString();
        promotion = in.readString();
        secretKey = in.readString();
        privateKey = in.readString();
        request3DS = in.readString();
        hashValue = in.readString();
        // The channel is carried as its enum constant name, not its channelName, so MASTER_PASS is
        // rebuilt from "MASTER_PASS" rather than "MPASS"; Enum.valueOf throws
        // IllegalArgumentException for a name that matches no constant.
        paymentChannel = PaymentChannel.valueOf(in.readString());
        additionalInfo1 = in.readString();
        statementDescriptor = in.readString();
        agentCode = in.readString();
        channelCode = in.readString();
        paymentExpiry = in.readString();
        mobileNo = in.readString();
        additionalInfo2 = in.readString();
        installmentPeriod = in.readInt();
        recurringInterval = in.readInt();
        recurringCount = in.readInt();
        amount = in.readDouble();
        recurringAmount = in.readDouble();
        maxAccumulateAmt = in.readDouble();
        // Each boolean was written as byte 1 or 0, and any nonzero byte reads back as true.
        paymentUI = in.readByte() != 0;
        storeCard = in.readByte() != 0;
        enableStoreCard = in.readByte() != 0;
        ippTransaction = in.readByte() != 0;
        recurring = in.readByte() != 0;
        allowAccumulate = in.readByte() != 0;
        productionMode = in.readByte() != 0;
    }

    /**
     * Android's unmarshalling looks up this public static CREATOR to rebuild single instances and
     * typed arrays; newArray returns an array of nulls for the framework to fill.
     */
    public static final Creator<My2c2pSDK> CREATOR = new Creator<My2c2pSDK>() {
        @Override
        public My2c2pSDK createFromParcel(Parcel in) {
            return new My2c2pSDK(in);
        }

        @Override
        public My2c2pSDK[] newArray(int size) {
            return new My2c2pSDK[size];
        }
    };

    public String version;
    public String merchantID;
    public String uniqueTransactionCode;
    public String desc;
    public double amount;
    public String currencyCode;
    public String pan;

    public String cardExpireMonth;
    public String cardExpireYear;
    public String storedCardUniqueID;
    public String securityCode;
    public String panCountry;
    public String panBank;
    public String cardHolderName;
    public String cardHolderEmail;

    public String payCategoryID;
    public String userDefined1;
    public String userDefined2;
    public String userDefined3;
    public String userDefined4;
    public String userDefined5;
    public boolean storeCard;

    public boolean ippTransaction;

    public int installmentPeriod;
    public String interestType;

    public boolean recurring;
    public String invoicePrefix;
    public double recurringAmount;
    public boolean allowAccumulate;
    public double maxAccumulateAmt;
    public int recurringInterval;
    public int recurringCount;
    public String chargeNextDate;

    public String promotion;
    public String hashValue;
    public String request3DS;
    public PaymentChannel paymentChannel;
    public String additionalInfo1;
    public String statementDescriptor;
    public String agentCode;
    public String channelCode;
    public String paymentExpiry;
    public String mobileNo;
    public String additionalInfo2;

    public boolean paymentUI = false;
    public boolean enableStoreCard;
    public String privateKey;
    public String secretKey;
    public boolean productionMode;

    /**
     * Gives every field a starting value, so that after construction no string field is null and
     * paymentChannel is set. Only privateKey comes from the caller, and secretKey starts empty.
     */
    public My2c2pSDK(String privateKey) {
        version = "9.1";
        merchantID = "";
        uniqueTransactionCode = "";
        desc = "";
        amount = 0.00;
        currencyCode = "";
        pan = "";
        cardExpireMonth = "";
        cardExpireYear = "";
        storedCardUniqueID = "";
        securityCode = "";
        panCountry = "";
        panBank = "";
        cardHolderName = "";
        cardHolderEmail = "";
        payCategoryID = "";
        userDefined1 = "";
        userDefined2 = "";
        userDefined3 = "";
        userDefined4 = "";
        userDefined5 = "";
        storeCard = false;
        ippTransaction = false;
        // The three int counters (installmentPeriod, recurringInterval, recurringCount) start at
        // -1, while the three doubles start at zero.
        installmentPeriod = -1;
        interestType = "";
        recurring = false;
        invoicePrefix = "";
        recurringAmount = 0.00;
        allowAccumulate = false;
        maxAccumulateAmt = 0.00;
        recurringInterval = -1;
        recurringCount = -1;
        chargeNextDate = "";
        promotion = "";
        hashValue = "";
        // These are the only non-empty defaults besides version: request3DS starts as "Y" and the
        // channel as CREDIT_CARD.
        request3DS = "Y";
        paymentChannel = PaymentChannel.CREDIT_CARD;
        additionalInfo1 = "";
        statementDescriptor = "";
        this.privateKey = privateKey;
        this.secretKey = "";
        enableStoreCard = false;
        productionMode = false;
        paymentUI = false;
        agentCode = "";
        channelCode = "";
        paymentExpiry = "";
        mobileNo = "";
        additionalInfo2 = "";
    }

    /**
     * Each constant carries a separate channelName string, which can differ from the constant's
     * own name, for example MASTER_PASS maps to "MPASS" and ONE_TWO_THREE to "123".
     */
    public enum PaymentChannel {
        CREDIT_CARD("CREDIT_CARD"),
        MPU("MPU"),
        ALIPAY("ALIPAY"),
        UPOP("UPOP"),
        MASTER_PASS("MPASS"),
        ONE_TWO_THREE("123");
        String channelName;

        PaymentChannel(String channelName) {
            this.channelName = channelName;
        }

        /**
         * Returns the stored channelName, not name(); the Parcel code uses name(), so the two
         * forms must not be swapped when reading or writing.
         */
        public final String getChannelName() {
            return channelName;
        }

    }

    /**
     * Builds a new instance through the public constructor, which first sets every default, and
     * then overwrites each field from childData. Every field is a String, an enum constant or a
     * primitive, so the copy shares no mutable object with the source. The privateKey assignment
     * later on repeats what the constructor already set.
     */
    public static My2c2pSDK copy(My2c2pSDK childData) {
        My2c2pSDK my2c2pSDK = new My2c2pSDK(childData.privateKey);
        my2c2pSDK.version = childData.version;
        my2c2pSDK.merchantID = childData.merchantID;
        my2c2pSDK.uniqueTransactionCode = childData.uniqueTransactionCode;
        my2c2pSDK.desc = childData.desc;
        my2c2pSDK.currencyCode = childData.currencyCode;
        my2c2pSDK.pan = childData.pan;

        my2c2pSDK.cardExpireMonth = childData.cardExpireMonth;
        my2c2pSDK.cardExpireYear = childData.cardExpireYear;
        my2c2pSDK.storedCardUniqueID = childData.storedCardUniqueID;
        my2c2pSDK.securityCode = childData.securityCode;
        my2c2pSDK.panCountry = childData.panCountry;
        my2c2pSDK.panBank = childData.panBank;
        my2c2pSDK.cardHolderName = childData.cardHolderName;
        my2c2pSDK.cardHolderEmail = childData.cardHolderEmail;

        my2c2pSDK.payCategoryID = childData.payCategoryID;
        my2c2pSDK.userDefined1 = childData.userDefined1;
        my2c2pSDK.userDefined2 = childData.userDefined2;
        my2c2pSDK.userDefined3 = childData.userDefined3;
        my2c2pSDK.userDefined4 = childData.userDefined4;
        my2c2pSDK.userDefined5 = childData.userDefined5;

        my2c2pSDK.interestType = childData.interestType;
        my2c2pSDK.invoicePrefix = childData.invoicePrefix;
        my2c2pSDK.chargeNextDate = childData.chargeNextDate;

        // secretKey is copied explicitly, because the constructor resets it to an empty string.
        my2c2pSDK.promotion = childData.promotion;
        my2c2pSDK.secretKey = childData.secretKey;
        my2c2pSDK.privateKey = childData.privateKey;
        my2c2pSDK.request3DS = childData.request3DS;
        my2c2pSDK.hashValue = childData.hashValue;

        my2c2pSDK.installmentPeriod = childData.installmentPeriod;
        my2c2pSDK.recurringInterval = childData.recurringInterval;
        my2c2pSDK.recurringCount = childData.recurringCount;
        my2c2pSDK.amount = childData.amount;
        my2c2pSDK.recurringAmount = childData.recurringAmount;
        my2c2pSDK.maxAccumulateAmt = childData.maxAccumulateAmt;

        my2c2pSDK.paymentUI = childData.paymentUI;
        my2c2pSDK.storeCard = childData.storeCard;
        my2c2pSDK.enableStoreCard = childData.enableStoreCard;
        my2c2pSDK.ippTransaction = childData.ippTransaction;
        my2c2pSDK.recurring = childData.recurring;
        my2c2pSDK.allowAccumulate = childData.allowAccumulate;
        my2c2pSDK.productionMode = childData.productionMode;

        // Copies the enum reference directly, so a null channel in the source stays null here.
        my2c2pSDK.paymentChannel = childData.paymentChannel;
        my2c2pSDK.additionalInfo1 = childData.additionalInfo1;
        my2c2pSDK.statementDescriptor = childData.statementDescriptor;

        my2c2pSDK.agentCode = childData.agentCode;
        my2c2pSDK.channelCode = childData.channelCode;
        my2c2pSDK.paymentExpiry = childData.paymentExpiry;
        my2c2pSDK.mobileNo = childData.mobileNo;
        my2c2pSDK.additionalInfo2 = childData.additionalInfo2;
        return my2c2pSDK;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        System.out.println("version : "+version);
        System.out.println("merchantID : "+merchantID);
        System.out.println("uniqueTransactionCode : "+uniqueTransactionCode);
        System.out.println("desc : "+desc);
        System.out.println("currencyCode : "+currencyCode);
        // Goes through maskPan, so only the last four characters can appear, for example a
        // 16-digit value prints as *** followed by its final four digits.
        System.out.println("pan : "+maskPan(pan));
        System.out.println("cardExpireMonth : "+"***");
        System.out.println("cardExpireYear : "+"***");
        System.out.println("storedCardUniqueID : "+storedCardUniqueID);
        // secrets are masked so they never reach the log
        System.out.println("securityCode : "+"***");
        System.out.println("panCountry : "+panCountry);
        System.out.println("panBank : "+panBank);
        System.out.println("cardHolderName : "+"***");
        System.out.println("cardHolderEmail : "+"***");
        System.out.println("payCategoryID : "+payCategoryID);
        System.out.println("userDefined1 : "+userDefined1);
        System.out.println("userDefined2 : "+userDefined2);
        System.out.println("userDefined3 : "+userDefined3);
        System.out.println("userDefined4 : "+userDefined4);
        System.out.println("userDefined5 : "+userDefined5);
        System.out.println("interestType : "+interestType);
        System.out.println("invoicePrefix : "+invoicePrefix);
        System.out.println("chargeNextDate : "+chargeNextDate);
        System.out.println("promotion : "+promotion);
        System.out.println("secretKey : "+"***");
        System.out.println("request3DS : "+request3DS);
        System.out.println("installmentPeriod : "+installmentPeriod);
        System.out.println("recurringInterval : "+recurringInterval);
        System.out.println("recurringCount : "+recurringCount);
        System.out.println("paymentUI : "+paymentUI);
        System.out.println("storeCard : "+storeCard);
        System.out.println("enableStoreCard : "+enableStoreCard);
        System.out.println("ippTransaction : "+ippTransaction);
        System.out.println("recurring : "+recurring);
        System.out.println("allowAccumulate : "+allowAccumulate);
        System.out.println("productionMode : "+productionMode);
        System.out.println("amount : "+amount);
        System.out.println("recurringAmount : "+recurringAmount);
        System.out.println("maxAccumulateAmt : "+maxAccumulateAmt);
        // Prints the enum constant name, such as MASTER_PASS, rather than its channelName.
        System.out.println("paymentChannel : "+paymentChannel.name());
        System.out.println("statementDescriptor : "+statementDescriptor);
        System.out.println("agentCode : "+agentCode);
        System.out.println("channelCode : "+channelCode);
        System.out.println("paymentExpiry : "+paymentExpiry);
        System.out.println("mobileNo : "+mobileNo);

        // Returns Object's default text of class name and hash code.
        return super.toString();
    }

    /**
     * Keeps only the last four characters behind a "***" prefix. For "1234567890123456" it gives
     * "***3456". A null value, or one of four characters or fewer such as "1234", gives just
     * "***", so a short value never shows in full.
     */
    private static String maskPan(String value) {
        if (value == null || value.length() <= 4) {
            return "***";
        }
        return "***" + value.substring(value.length() - 4);
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(version);
        parcel.writeString(merchantID);
        parcel.writeString(uniqueTransactionCode);
        parcel.writeString(desc);
        parcel.writeString(currencyCode);
        parcel.writeString(pan);
        parcel.writeString(cardExpireMonth);
        parcel.writeString(cardExpireYear);
        parcel.writeString(storedCardUniqueID);
        parcel.writeString(securityCode);
        parcel.writeString(panCountry);
        parcel.writeString(panBank);
        parcel.writeString(cardHolderName);
        parcel.writeString(cardHolderEmail);
        parcel.writeString(payCategoryID);
        parcel.writeString(userDefined1);
        parcel.writeString(userDefined2);
        parcel.writeString(userDefined3);
        parcel.writeString(userDefined4);
        parcel.writeString(userDefined5);
        parcel.writeString(interestType);
        parcel.writeString(invoicePrefix);
        parcel.writeString(chargeNextDate);
        parcel.writeString(promotion);
        parcel.writeString(secretKey);
        parcel.writeString(privateKey);
        parcel.writeString(request3DS);
        parcel.writeString(hashValue);
        // Writes the constant name so that PaymentChannel.valueOf can rebuild it on the reading
        // side.
        parcel.writeString(paymentChannel.name());
        parcel.writeString(additionalInfo1);
        parcel.writeString(statementDescriptor);
        parcel.writeString(agentCode);
        parcel.writeString(channelCode);
        parcel.writeString(paymentExpiry);
        parcel.writeString(mobileNo);
        parcel.writeString(additionalInfo2);
        parcel.writeInt(installmentPeriod);
        parcel.writeInt(recurringInterval);
        parcel.writeInt(recurringCount);
        parcel.writeDouble(amount);
        parcel.writeDouble(recurringAmount);
        parcel.writeDouble(maxAccumulateAmt);
        // Booleans become byte 1 or 0, in the same order the Parcel constructor reads them back
        // with the != 0 test.
        parcel.writeByte((byte) (paymentUI ? 1 : 0));
        parcel.writeByte((byte) (storeCard ? 1 : 0));
        parcel.writeByte((byte) (enableStoreCard ? 1 : 0));
        parcel.writeByte((byte) (ippTransaction ? 1 : 0));
        parcel.writeByte((byte) (recurring ? 1 : 0));
        parcel.writeByte((byte) (allowAccumulate ? 1 : 0));
        parcel.writeByte((byte) (productionMode ? 1 : 0));
    }
}
