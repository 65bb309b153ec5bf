/*
 * Carries the result of a payment transaction as plain strings and moves it between Android
 * components as a Parcelable. An instance is built in one of three ways: empty, with every
 * parceled field set to "". From a JSON object, whose present keys overwrite those defaults. Or
 * from a Parcel written by writeToParcel. writeToParcel and the Parcel constructor exchange one
 * 33-element string array whose positions must match exactly. cookieDomain and cookieValue sit
 * outside that array, so they come back null after a round trip.
 */
package com.garrovo.my2c2psdk.cores;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents response parameters of a transaction.
 */
public class My2c2pResponse implements Parcelable {

    /**
     * Public name constant; no code in this class reads it.
     */
    public static final String RESPONSE = "Response";
    
    /**
     * Every field is a String, including amounts, rates and dates, so no parsing or number
     * formatting happens in this class.
     */
    private String version;
    private String timeStamp;
    private String merchantID;
    private String respCode;
    private String pan;
    private String amount;
    private String uniqueTransactionCode;
    private String tranRef;
    private String approvalCode;
    private String refNumber;
    private String dateTime;
    private String eci;
    private String status;
    private String failReason;
    private String userDefined1;
    private String userDefined2;
    private String userDefined3;
    private String userDefined4;
    private String userDefined5;
    private String storeCardUniqueID;
    private String raw;
    private String recurringUniqueID;
    private String hashValue;
	private String ippPeriod;
	private String ippInterestType;
	private String ippInterestRate;
	private String ippMerchantAbsorbRate;
	private String paidChannel;
	private String paidAgent;
	private String paymentChannel;
	private String backendInvoice;
	private String issuerCountry;
	private String bankName;

	/**
	 * Set only by the JSON constructor. They are not parceled and the no-argument constructor
	 * gives them no default, so they are otherwise null.
	 */
	private String cookieDomain;
	private String cookieValue;

    /**
     * Creates a new instance and initializes it with fields from parcel in unparcelling process.
     * 
     * @param parcel parcel to build response from
     */
    public My2c2pResponse(final Parcel parcel) {
        // Parcel.readStringArray fills this array only when its length equals the count that was
        // written, and throws a RuntimeException otherwise. So 33 must equal the number of entries
        // in writeToParcel. Each slot must also match its write position: index 0 is respCode and
        // index 32 is bankName. Adding a field means growing the size and inserting it at the same
        // slot in both places.
        String[] fields = new String[33]; // change array size accordingly
        parcel.readStringArray(fields);
        int index = 0;
        respCode = fields[index++];
        pan = fields[index++];
        amount = fields[index++];
        uniqueTransactionCode = fields[index++];
        tranRef = fields[index++];
        approvalCode = fields[index++];
        refNumber = fields[index++];
        dateTime = fields[index++];
        eci = fields[index++];
        status = fields[index++];
        failReason = fields[index++];
        userDefined1 = fields[index++];
        userDefined2 = fields[index++];
        userDefined3 = fields[index++];
        userDefined4 = fields[index++];
        userDefined5 = fields[index++];
        storeCardUniqueID = fields[index++];
        raw = fields[index++];
        // version and timeStamp are read after raw, not first as in the field declarations,
        // because that is where writeToParcel puts them.
        version = fields[index++];
        timeStamp = fields[index++];
        recurringUniqueID = fields[index++];
        hashValue = fields[index++];
        merchantID = fields[index++];
		ippPeriod = fields[index++];
		ippInterestType = fields[index++];
		ippInterestRate = fields[index++];
		ippMerchantAbsorbRate = fields[index++];
		paidChannel = fields[index++];
		paidAgent = fields[index++];
		paymentChannel = fields[index++];
		backendInvoice = fields[index++];
		issuerCountry = fields[index++];
		bankName = fields[index++];
    }

    /**
     * Starts every parceled field at "" so their getters never return null. The JSON constructor
     * relies on this for keys the response omits.
     */
    public My2c2pResponse() {
        super();
        this.version = "";
        this.timeStamp = "";
        merchantID = "";
        respCode = "";
        pan = "";
        amount = "";
        uniqueTransactionCode = "";
        tranRef = "";
        approvalCode = "";
        refNumber = "";
        dateTime = "";
        eci = "";
        status = "";
        failReason = "";
        userDefined1 = "";
        userDefined2 = "";
        userDefined3 = "";
        userDefined4 = "";
        userDefined5 = "";
        storeCardUniqueID = "";
        raw = "";
        recurringUniqueID = "";
        hashValue = "";
		ippPeriod = "";
		ippInterestType = "";
		ippInterestRate = "";
		ippMerchantAbsorbRate = "";
		paidChannel = "";
		paidAgent = "";
		paymentChannel = "";
		backendInvoice = "";
		issuerCountry = "";
		bankName = "";
    }

    /**
     * Runs this() first, then copies only the keys that has() finds, so a missing key keeps its
     * "". For example, {"amt":"150"} gives getAmount "150" and getRespCode "". A JSONException
     * from getString propagates, and no instance is returned.
     */
    public My2c2pResponse(final JSONObject resData) throws JSONException {
        this();
        if (resData.has("version"))
        	this.version = resData.getString("version");
        
        if (resData.has("timeStamp"))
        	this.timeStamp = resData.getString("timeStamp");
        
        if (resData.has("respCode"))
            this.respCode = resData.getString("respCode");
        
        if (resData.has("merchantID"))
        	this.merchantID = resData.getString("merchantID");
        
        if (resData.has("pan"))
        	this.pan = resData.getString("pan");
        
        // The JSON key for the amount field is amt, not amount.
        if (resData.has("amt"))
        	this.amount = resData.getString("amt");
        
        if (resData.has("uniqueTransactionCode"))
        	this.uniqueTransactionCode = resData.getString("uniqueTransactionCode");
        
        if (resData.has("tranRef"))
        	this.tranRef = resData.getString("tranRef");
        
        if (resData.has("approvalCode"))
        	this.approvalCode = resData.getString("approvalCode");
        
        if (resData.has("refNumber"))
        	this.refNumber = resData.getString("refNumber");
        
        if (resData.has("dateTime"))
        	this.dateTime = resData.getString("dateTime");
        
        if (resData.has("eci"))
        	this.eci = resData.getString("eci");
        
        if (resData.has("status"))
        	this.status = resData.getString("status");
        
        if (resData.has("failReason"))
        	this.failReason = resData.getString("failReason");
        
        if (resData.has("userDefined1"))
        	this.userDefined1 = resData.getString("userDefined1");
        
        if (resData.has("userDefined2"))
        	this.userDefined2 = resData.getString("userDefined2");
        
        if (resData.has("userDefined3"))
        	this.userDefined3 = resData.getString("userDefined3");
        
        if (resData.has("userDefined4"))
        	this.userDefined4 = resData.getString("userDefined4");
        
        if (resData.has("userDefined5"))
        	this.userDefined5 = resData.getString("userDefined5");
        
        if (resData.has("storeCardUniqueID"))
        	this.storeCardUniqueID = resData.getString("storeCardUniqueID");
        
        if (resData.has("hashValue"))
        	this.hashValue = resData.getString("hashValue");
        
        if (resData.has("recurringUniqueID"))
        	this.recurringUniqueID = resData.getString("recurringUniqueID");
        
        if (resData.has("raw"))
        	this.raw = resData.getString("raw");

		// The cookie fields have no default, so without these keys getCookieDomain and
		// getCookieValue return null.
		if (resData.has("cookieDomain"))
			this.cookieDomain = resData.getString("cookieDomain");

		if (resData.has("cookieValue"))
			this.cookieValue = resData.getString("cookieValue");

		if (resData.has("ippPeriod"))
			ippPeriod = resData.getString("ippPeriod");

		if (resData.has("ippInterestType"))
			ippInterestType = resData.getString("ippInterestType");

		if (resData.has("ippInterestRate"))
			ippInterestRate = resData.getString("ippInterestRate");

		if (resData.has("ippMerchantAbsorbRate"))
			ippMerchantAbsorbRate = resData.getString("ippMerchantAbsorbRate");

		if (resData.has("paidChannel"))
			paidChannel = resData.getString("paidChannel");

		if (resData.has("paidAgent"))
			paidAgent = resData.getString("paidAgent");

		if (resData.has("paymentChannel"))
			paymentChannel = resData.getString("paymentChannel");

		if (resData.has("backendInvoice"))
			backendInvoice = resData.getString("backendInvoice");

		if (resData.has("issuerCountry"))
			issuerCountry = resData.getString("issuerCountry");

		if (resData.has("bankName"))
			bankName = resData.getString("bankName");
    }

    /**
     * 0 because the parcel carries only strings and no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Indicates the amount of the transaction.
     * @return the amount of the transaction
     */
    public String getAmount() {
        return amount;
    }

    /**
     * The approval code.
     * @return the approval code
     */
    public String getApprovalCode() {
        return approvalCode;
    }

	public String getBackendInvoice() {
		return backendInvoice;
	}

	public String getBankName() {
		return bankName;
	}

	/**
	 * Null unless the response JSON contained cookieDomain; always null on an instance rebuilt
	 * from a Parcel, since the Parcel constructor never assigns it.
	 */
	public String getCookieDomain() { return cookieDomain;}

	public String getCookieValue() {
		return cookieValue;
	}

	/**
     * Date time of the transaction
     * @return date time of the transaction
     */
    public String getDateTime() {
        return dateTime;
    }

    /**
     * the Electronic Commerce Indicator
     * @return the Electronic Commerce Indicator
     */
    public String getEci() {
        return eci;
    }

    /**
     * the reason of a failed transaction
     * @return the fail reason
     */
    public String getFailReason() {
        return failReason;
    }

    /**
     * the hash value of the response
     * @return the hash value of the response
     */
    public String getHashValue() {
        return hashValue;
    }

	public String getIppInterestRate() {
		return ippInterestRate;
	}

	public String getIppInterestType() {
		return ippInterestType;
	}

	public String getIppMerchantAbsorbRate() {
		return ippMerchantAbsorbRate;
	}

	public String getIppPeriod() {
		return ippPeriod;
	}

	public String getIssuerCountry() {
		return issuerCountry;
	}

	/**
     * merchant identifier to identify the merchant
     */
    public String getMerchantID() {
        return merchantID;
    }

	public String getPaidAgent() {
		return paidAgent;
	}

	public String getPaidChannel() {
		return paidChannel;
	}

	/**
     * PAN used for this performed payment
     * @return the PAN of the payment
     */
    public String getPan() {
        return pan;
    }

    /**
     * the payment channel.
     */
    public String getPaymentChannel() {
        return paymentChannel;
    }

    /**
     * raw data of the response
     * @return raw data
     */
    public String getRaw() {
        return raw;
    }

	/**
     * the recurring unique ID of the transaction
     * @return unique ID
     */
    public String getRecurringUniqueID() {
        return recurringUniqueID;
    }

    /**
     * reference number of the transaction
     * @return reference number
     */
    public String getRefNumber() {
        return refNumber;
    }

    /**
     * the response code representing the payment status to the merchant.
     * @return payment status
     */
    public String getRespCode() {
        return respCode;
    }
    
    /**
     * the  status code
     * @return status
     */
    public String getStatus() {
        return status;
    }

    /**
     * the unique ID of the stored card used in this session (if any)
     */
    public String getStoreCardUniqueID() {
        return storeCardUniqueID;
    }

    /**
     * time stamp of the response
     */
    public String getTimeStamp() {
        return timeStamp;
    }

    /**
     * the transaction reference number.
     * @return the transaction reference number
     */
    public String getTranRef() {
        return tranRef;
    }

    /**
     * unique ID for this transaction
     * @return the unique transaction ID
     */
    public String getUniqueTransactionCode() {
        return uniqueTransactionCode;
    }

    /**
     * user defined field 1
     */
    public String getUserDefined1() {
        return userDefined1;
    }

    /**
     * user defined field 2
     */
    public String getUserDefined2() {
        return userDefined2;
    }

    /**
     * user defined field 3
     */
    public String getUserDefined3() {
        return userDefined3;
    }

    /**
     * user defined field 4
     */
    public String getUserDefined4() {
        return userDefined4;
    }

    /**
     * user defined field 5
     */
    public String getUserDefined5() {
        return userDefined5;
    }

    /**
     * version of response data.
     * @return the version
     */
    public String getVersion() {
        return version;
    }

    /**
     * Only nine fields have setters. All are final, so subclasses cannot change how these values
     * are stored.
     */
    public final void setMerchantID(String merchantID) {
        this.merchantID = merchantID;
    }

    public final void setRespCode(String respCode) {
        this.respCode = respCode;
    }

    public final void setAmount(String amount) {
        this.amount = amount;
    }

    public final void setUniqueTransactionCode(String uniqueTransactionCode) {
        this.uniqueTransactionCode = uniqueTransactionCode;
    }

    public final void setStatus(String status) {
    	this.status = status;
    }
    
    public final void setFailReason(String failReason) {
    	this.failReason = failReason;
    }
    
    public final void setRaw(String raw) {
    	this.raw = raw;
    }
    
    public final void setPaymentChannel(String paymentChannel) {
    	this.paymentChannel = paymentChannel;
    }
    
    public final void setVersion(String version) {
    	this.version = version;
    }

    /**
     * Builds a multi-line listing of all 33 parceled fields, each value in quotes, with raw last.
     * cookieDomain and cookieValue are left out, and a null field prints as null.
     */
    @Override
    public String toString() {
        return "\n  version = \"" + version + "\"\n  timeStamp = \"" + timeStamp + "\""
        		+ "\n  merchantID = \"" + merchantID + "\"\n  respCode = \"" + respCode + "\"\n  pan = \"" + pan
                + "\"\n  amount = \"" + amount + "\"\n  uniqueTransactionCode = \"" + uniqueTransactionCode + "\""
                + "\n  tranRef = \"" + tranRef + "\"\n  approvalCode = \"" + approvalCode + "\"\n  refNumber = \""
                + refNumber + "\"\n  dateTime = \"" + dateTime + "\"\n  eci = \"" + eci + "\"\n  status = \""
                + status + "\"\n  failReason = \"" + failReason + "\"\n  userDefined1 = \"" + userDefined1 + "\""
                + "\n  userDefined2 = \"" + userDefined2 + "\"\n  userDefined3 = \"" + userDefined3 + "\""
                + "\n  userDefined4 = \"" + userDefined4 + "\"\n  userDefined5 = \"" + userDefined5 + "\""
                + "\n  storeCardUniqueID = \"" + storeCardUniqueID + "\"\n  recurringUniqueID = \"" + recurringUniqueID
                + "\"\n  hashValue = \"" + hashValue + "\"\n  ippPeriod = \"" + ippPeriod + "\""
                + "\n  ippInterestType = \"" + ippInterestType + "\"\n  ippInterestRate = \"" + ippInterestRate + "\""
                + "\n  ippMerchantAbsorbRate = \"" + ippMerchantAbsorbRate + "\"\n  paidChannel = \"" + paidChannel
                + "\"\n  paidAgent = \"" + paidAgent + "\"\n  paymentChannel = \"" + paymentChannel
                + "\"\n  backendInvoice = \"" + backendInvoice + "\"\n  issuerCountry = \"" + issuerCountry
                + "\"\n  bankName = \"" + bankName + "\"\n  raw = \"" + raw + "\"";
    }

    /**
     * The order of this array is the contract with My2c2pResponse(Parcel): 33 entries, with
     * respCode first and bankName last. flags is not used. A null field is written as a null entry
     * and is read back as null.
     */
    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        parcel.writeStringArray(new String[] {
            respCode,
            pan,
            amount,
            uniqueTransactionCode,
            tranRef,
            approvalCode,
            refNumber,
            dateTime,
            eci,
            status,
            failReason,
            userDefined1,
            userDefined2,
            userDefined3,
            userDefined4,
            userDefined5,
            storeCardUniqueID,
            raw,
            version,
            timeStamp,
            recurringUniqueID,
            hashValue,
            merchantID,
			ippPeriod,
			ippInterestType,
			ippInterestRate,
			ippMerchantAbsorbRate,
			paidChannel,
			paidAgent,
			paymentChannel,
			backendInvoice,
			issuerCountry,
			bankName
        });
    }

    /**
     * Android looks up this public static field by name to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<My2c2pResponse> CREATOR = new ResponseCreator();

    /** Reads a response back from a Parcel through My2c2pResponse(Parcel). */
    static final class ResponseCreator implements Parcelable.Creator<My2c2pResponse> {
        @Override
        public My2c2pResponse createFromParcel(final Parcel parcel) {
            return new My2c2pResponse(parcel);
        }

        @Override
        public My2c2pResponse[] newArray(final int size) {
            // Only allocates the array; its slots stay null until filled by the caller.
            return new My2c2pResponse[size];
        }
    }
}
