/*
 * Handles the reply to a payment inquiry request run through a PaymentLoader. On success the
 * encrypted raw field is Base64-decoded, decrypted with PaymentCrypto, parsed from XML into JSON
 * by XmlResponseHandler and wrapped in My2c2pResponse. The response is then either returned to the
 * caller of the activity or shown as a failure dialog. Errors and exceptions go to the fragment's
 * sendResult with code "501". After every delivery the loader is destroyed and the fragment's
 * handler is sent message 0.
 */
package com.garrovo.my2c2psdk.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.Loader;

import com.garrovo.my2c2psdk.R;
import com.garrovo.my2c2psdk.cores.My2c2pResponse;
import com.garrovo.my2c2psdk.network.PaymentCrypto;
import com.garrovo.my2c2psdk.network.PaymentLoader;
import com.garrovo.my2c2psdk.network.PaymentLoader.PaymentCallbacks;
import com.garrovo.my2c2psdk.utils.DialogUtils;
import com.garrovo.my2c2psdk.utils.XmlResponseHandler;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.spongycastle.util.encoders.Base64;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

final class PaymentInquiryLoaderCallbacks extends PaymentCallbacks {

    /**
     * The fragment supplies the activity, the sdk settings, merchantInfo and the result reporting
     * used by every callback.
     */
    private PaymentFragment fragment;

    PaymentInquiryLoaderCallbacks(PaymentFragment fragment, Context context, Map<String, String> header, String bodyData) {
        super(context, header, bodyData, true);
        this.fragment = fragment;
    }

    @Override
    public void deliver(Loader<JSONObject> loader, JSONObject jsonObject) {
        // The loader is destroyed after the base class delivers, so the same id can be started
        // again. Message 0 is then sent to the fragment's handler.
        super.deliver(loader, jsonObject);
        fragment.getActivity().getSupportLoaderManager().destroyLoader(loader.getId());
        fragment.handler.sendEmptyMessage(0);
    }

    @Override
    public void onSuccess(PaymentLoader loader, JSONObject result) {

            try {
                // A missing raw field becomes an empty string rather than an exception.
                String encryptedRaw = result.optString("raw", "");
                String xmlRaw = PaymentCrypto.decryptWithConfig(fragment.getActivity(), Base64.decode(encryptedRaw));

                SAXParserFactory factory = SAXParserFactory.newInstance();
                SAXParser saxParser = factory.newSAXParser();
                XMLReader reader = saxParser.getXMLReader();
                // External entities resolve to nothing
                reader.setEntityResolver(new EntityResolver() {
                    @Override
                    public InputSource resolveEntity(String publicId, String systemId) {
                        return new InputSource(new StringReader(""));
                    }
                });

                // Only elements named in this set are copied into the result JSON by
                // XmlResponseHandler.
                HashSet<String> paymentParams = new HashSet<String>(Arrays.asList("version", "timeStamp", "merchantID", "amt",
                        "respCode", "pan", "amt", "uniqueTransactionCode", "tranRef",
                        "approvalCode", "refNumber", "eci", "dateTime", "status", "failReason",
                        "userDefined1","userDefined2","userDefined3","userDefined4","userDefined5",
                        "acsURL", "PaReq", "TermUrl", "MD", "storeCardUniqueID",
                        "ippPeriod", "ippInterestType", "ippInterestRate", "ippMerchantAbsorbRate",
                        "paidChannel", "paidAgent", "paymentChannel", "backendInvoice",
                        "issuerCountry", "bankName"));
                String rootElement;
                // The root is picked by a plain substring test. Text containing
                // "PaymentInquiryRes" anywhere is parsed with that root; all other text is parsed
                // with "PaymentResponse".
                if (xmlRaw.contains("PaymentInquiryRes")) {
                    rootElement = "PaymentInquiryRes";
                } else {
                    rootElement = "PaymentResponse";
                }
                XmlResponseHandler xmlHandler = new XmlResponseHandler(paymentParams, rootElement);
                reader.setContentHandler(xmlHandler);
                InputSource src = new InputSource(new ByteArrayInputStream(xmlRaw.getBytes()));
                reader.parse(src);

                JSONObject resultJson = xmlHandler.getResult();
                My2c2pResponse response = new My2c2pResponse(resultJson);
                // The response keeps the still-encrypted raw string, not the decrypted XML.
                response.setRaw(encryptedRaw);

                // The activity finishes with RESULT_OK and the response in the "Response" extra in
                // every case but one: payment UI on, merchantInfo present, auto redirect off, and
                // a response code other than "000". In that case the fail reason is shown in a
                // dialog and the activity stays open.
                if (!fragment.sdk.paymentUI) {
                    Intent intent = new Intent();
                    intent.putExtra("Response", response);
                    fragment.getActivity().setResult(Activity.RESULT_OK, intent);
                    fragment.getActivity().finish();
                } else {
                    if (fragment.merchantInfo == null) {
                        Intent intent = new Intent();
                        intent.putExtra("Response", response);
                        fragment.getActivity().setResult(Activity.RESULT_OK, intent);
                        fragment.getActivity().finish();
                    } else {
                        if (fragment.merchantInfo.getMerchant().getAutoRedirectImmediate()) {
                            Intent intent = new Intent();
                            intent.putExtra("Response", response);
                            fragment.getActivity().setResult(Activity.RESULT_OK, intent);
                            fragment.getActivity().finish();
                        } else {
                            if (response.getRespCode().equals("000")) {
                                Intent intent = new Intent();
                                intent.putExtra("Response", response);
                                fragment.getActivity().setResult(Activity.RESULT_OK, intent);
                                fragment.getActivity().finish();
                            } else {
                                DialogUtils.showDialog(fragment.getActivity(), response.getFailReason());
                            }
                        }
                    }

                }

            } catch (JSONException e) {
                // A JSONException gets a fixed message. Any other failure, including decryption or
                // parse errors, passes the exception's own message with the same "501" code.
                fragment.sendResult("501", "Invalid json", null);
                e.printStackTrace();
            } catch (Exception e) {
                fragment.sendResult("501", e.getMessage(), null);
            }
    }

    @Override
    public void onError(JSONObject result) {
        // A failed request reports the connection error text with the loader's error JSON
        // attached.
        fragment.sendResult("501", fragment.getResources().getString(R.string.my2c2pSDK_err_connection), result);
    }
}
