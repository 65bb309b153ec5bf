/*
 * Turns the encrypted payment result passed to the JS bridge into the activity's result and then
 * closes the activity. run hides the progress bar and makes sure the private key is set up. It
 * then base64-decodes and decrypts responseData and parses the XML with XmlResponseHandler under
 * the root PaymentResponse. The JSON result is wrapped in My2c2pResponse with the raw string
 * attached. Failures still report RESULT_OK but carry status "F" and code "501", so callers must
 * check the response status, not the result code.
 */
package com.garrovo.my2c2psdk.cores;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.Arrays;
import java.util.HashSet;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONObject;
import org.spongycastle.util.encoders.Base64;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

import com.garrovo.my2c2psdk.network.PaymentCrypto;
import com.garrovo.my2c2psdk.utils.PrivateKeyException;
import com.garrovo.my2c2psdk.utils.XmlResponseHandler;

/**
 * Used to parse the payment gateway response data to user defined receiver class
 */
final class PaymentResponseParser implements Runnable {

    /**
     * Its activity field is used for the UI, the key setup, decryption and the final result.
     */
    private OTPActivity.JsBridge jsBridge;
    private final String responseData;

    PaymentResponseParser(final OTPActivity.JsBridge jsBridge, final String responseData) {
        this.jsBridge = jsBridge;
        this.responseData = responseData;
    }

    /** {@inheritDoc} */
    @Override
    public final void run() {

        try {
            // Runs first, so the progress bar is already hidden on every exit path below.
            jsBridge.activity.progressBar.setVisibility(View.INVISIBLE);
            jsBridge.activity.progressVisible = false;

            // make sure that pk has been initialized
            My2c2pConfig.initPK(jsBridge.activity, jsBridge.activity.sdk.privateKey);

            String responseString;

            responseString = PaymentCrypto
                .decryptWithConfig(jsBridge.activity, Base64.decode(responseData));

            // Finishes without calling setResult here, so this path returns no Response extra.
            if (responseString == null) {
                jsBridge.activity.finish();
                return;
            }

            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xmlReader = sp.getXMLReader();

            // ignore external entities in the response
            xmlReader.setEntityResolver(new EntityResolver() {
                @Override
                public InputSource resolveEntity(final String publicId, final String systemId) {
                    // Gives an empty source for any external entity, so the parser reads nothing
                    // beyond the decrypted text.
                    return new InputSource(new StringReader(""));
                }
            });

            // These element names, with the root name, are what XmlResponseHandler is given to
            // build the JSON result.
            HashSet<String> keys = new HashSet<>(Arrays.asList(
                new String[]{"version", "timeStamp", "merchantID", "respCode", "pan", "amt",
                    "uniqueTransactionCode", "tranRef", "approvalCode", "refNumber", "eci",
                    "dateTime", "status", "failReason", "userDefined1", "userDefined2",
                    "userDefined3", "userDefined4", "userDefined5", "acsURL", "PaReq", "TermUrl",
                    "MD", "storeCardUniqueID", "ippPeriod", "ippInterestType", "ippInterestRate",
                    "ippMerchantAbsorbRate", "paidChannel", "paidAgent", "paymentChannel",
                    "backendInvoice", "issuerCountry", "bankName"}));
            XmlResponseHandler responseHandler = new XmlResponseHandler(keys, "PaymentResponse");
            xmlReader.setContentHandler(responseHandler);
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            xmlReader.parse(
                new InputSource(new ByteArrayInputStream(responseString.getBytes())));

            // Blocks the running thread for 500 ms before the result is read and the activity
            // finishes.
            SystemClock.sleep(500);

            JSONObject result = responseHandler.getResult();

            Intent resultIntent = new Intent();
            My2c2pResponse response = new My2c2pResponse(result);
            // Keeps the still-encrypted base64 string as the raw value beside the parsed fields.
            response.setRaw(responseData);
            resultIntent.putExtra("Response", response);

            jsBridge.activity.setResult(Activity.RESULT_OK, resultIntent);
            jsBridge.activity.finish();

        } catch (PrivateKeyException e) {
            // These error codes are used for any error related to private key
            e.printStackTrace();
            // Key errors pass the exception message on as the fail reason; every other failure
            // below uses the fixed text "parsing error".
            Intent resultIntent = new Intent();
            // Catches errors thrown from base64 decoding, decryption and Gson alike, so the caller
            // gets code "501" for each of them.
            My2c2pResponse response = new My2c2pResponse();
            response.setStatus("F");
            response.setFailReason(e.getMessage());
            response.setRespCode("501");

            resultIntent.putExtra("Response", response);
            jsBridge.activity.setResult(Activity.RESULT_OK, resultIntent);
            jsBridge.activity.finish();
        } catch (Exception e) {
            e.printStackTrace();
            Intent resultIntent = new Intent();
            My2c2pResponse response = new My2c2pResponse();
            response.setStatus("F");
            response.setRespCode("501");
            response.setFailReason("parsing error");
            resultIntent.putExtra("Response", response);
            jsBridge.activity.setResult(Activity.RESULT_OK, resultIntent);
            jsBridge.activity.finish();
        }

    }
}
