/*
 * Handles the reply to a payment submission run through a PaymentLoader and routes it by response
 * code. Code "1000" opens OTPActivity for a result. Code "1001" decrypts an embedded XML reply and
 * opens its openURL in an outside viewer. Any other code is returned to the caller of the activity
 * or shown as a failure dialog. Errors and exceptions go to the fragment's sendResult with code
 * "501", and after every delivery the loader is destroyed and the fragment's handler is sent
 * message 0.
 */
package com.garrovo.my2c2psdk.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.Loader;

import com.garrovo.my2c2psdk.R;
import com.garrovo.my2c2psdk.adapter.BankAdapter.PaymentUtils;
import com.garrovo.my2c2psdk.cores.My2c2pResponse;
import com.garrovo.my2c2psdk.cores.OTPActivity;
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

final class PaymentLoaderCallbacks extends PaymentCallbacks {

    private PaymentFragment fragment;

    PaymentLoaderCallbacks(PaymentFragment fragment, Context context, Map<String, String> header, String bodyData) {
        super(context, header, bodyData, false);
        this.fragment = fragment;
    }

    @Override
    public void deliver(Loader<JSONObject> loader, JSONObject jsonObject) {
        super.deliver(loader, jsonObject);
        // Destroying the loader after the base delivery lets loader id 1 be started again for the
        // next submission.
        fragment.getActivity().getSupportLoaderManager().destroyLoader(loader.getId());

        fragment.handler.sendEmptyMessage(0);
    }

    @Override
    public void onSuccess(PaymentLoader loader, JSONObject result) {
        try {
            // Unlike the inquiry callbacks, the reply JSON is read directly here; it is decrypted
            // only on the "1001" branch.
            My2c2pResponse response = new My2c2pResponse(result);

            if (response.getRespCode().equals("1000")) {
                // The sdk settings and the cookie domain and value from the reply go to
                // OTPActivity. It is started with request code 2 from the fragment, so the
                // fragment receives the result.
                Intent intent = new Intent(fragment.getActivity(), OTPActivity.class);
                intent.putExtra("My2c2pSDK", fragment.sdk);
                intent.putExtra("MY2C2P_COOKIE_DOMAIN", response.getCookieDomain());
                intent.putExtra("MY2C2P_COOKIE_VALUE", response.getCookieValue());
                fragment.startActivityForResult(intent, 2);
            } else if (response.getRespCode().equals("1001")) {
                // Here the encrypted text comes from the response's raw value, and Base64 decoding
                // happens before decryption.
                byte[] encryptedRaw = Base64.decode(response.getRaw());
                String xmlRaw = PaymentCrypto.decryptWithConfig(fragment.getActivity(), encryptedRaw);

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

                // Only these elements are copied into the result JSON; openURL is the one the next
                // step needs.
                HashSet<String> paymentParams = new HashSet<String>(Arrays.asList("respCode", "dateTime", "tranRef",
                        "pan", "amt", "uniqueTransactionCode", "openURL", "userDefined1", "userDefined2",
                        "userDefined3", "userDefined4", "userDefined5"));
                XmlResponseHandler xmlHandler = new XmlResponseHandler(paymentParams, "PaymentResponse");
                reader.setContentHandler(xmlHandler);
                InputSource src = new InputSource(new ByteArrayInputStream(xmlRaw.getBytes()));
                reader.parse(src);

                // The parsed JSON is kept on the fragment. It stays set only if the viewer intent
                // starts, because every failure path below clears it.
                fragment.responseJson = xmlHandler.getResult();

                String openUrl = fragment.responseJson.optString("openURL", "");

                // An empty or missing openURL takes the else branch, since optString falls back to
                // "".
                if (PaymentUtils.isNotEmpty(openUrl)) {
                    try {
                        // ACTION_VIEW lets any installed app that handles the URL open it. If no
                        // app can, the ActivityNotFoundException is caught below.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(openUrl));
                        fragment.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        fragment.responseJson = null;
                        // With the payment UI on, the problem is shown in a dialog and the screen
                        // stays; without it, the fragment reports "501" with the same text.
                        if (fragment.sdk.paymentUI) {
                            DialogUtils.showDialog(fragment.getActivity(), "Web browser app not found");
                        } else {
                            fragment.sendResult("501", "Web browser app not found", null);
                        }
                    }
                } else {
                    fragment.responseJson = null;
                    if (fragment.sdk.paymentUI) {
                        DialogUtils.showDialog(fragment.getActivity(), "Open Url not found");
                    } else {
                        fragment.sendResult("501", "Open Url not found", null);
                    }
                }
            } else {
                // The exit rules are the same as for an inquiry reply, except that the code that
                // closes the activity under the payment UI with auto redirect off is "00". Any
                // other code shows the fail reason in a dialog.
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
                            if (response.getRespCode().equals("00")) {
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

            }
        } catch (JSONException e) {
            // A JSONException has a fixed message. Any other failure passes its own message with
            // the same "501" code.
            fragment.sendResult("501", "Invalid json", null);
            e.printStackTrace();
        } catch (Exception e){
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
