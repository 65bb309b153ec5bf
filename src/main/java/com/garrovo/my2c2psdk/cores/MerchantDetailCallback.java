/*
 * Loader callback that fetches merchant details for My3DSActivity and stores them in its
 * merchantInfo field. onSuccess base64-decodes and decrypts "merchantDetailRes" and parses it with
 * Gson. It then either posts message 0 to the activity handler when resCode is "000" or ends
 * through finishWithFailure with code "501".
 */
package com.garrovo.my2c2psdk.cores;

import android.content.Context;
import android.support.v4.content.Loader;

import com.garrovo.my2c2psdk.R;
import com.garrovo.my2c2psdk.model.MerchantInfo;
import com.garrovo.my2c2psdk.network.PaymentCrypto;
import com.garrovo.my2c2psdk.network.PaymentLoader;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Map;

import org.json.JSONObject;
import org.spongycastle.util.encoders.Base64;

/**
 * Loader callbacks class for retrieving merchant detail from server
 */
final class MerchantDetailCallback extends PaymentLoader.PaymentCallbacks {

    private My3DSActivity activity;

    /** Constructor */
    MerchantDetailCallback(final My3DSActivity context, final Context pContext, final Map<String, String> parameters,
                                  final String operation) {
        super(pContext, parameters, operation, false);
        activity = context;
    }

    /** {@inheritDoc} */
    @Override
    public final void deliver(final Loader<JSONObject> loader, final JSONObject data) {
        super.deliver(loader, data);
        // Removes this loader by its own id once super.deliver has handed the result on, so the
        // LoaderManager keeps no finished loader for this request.
        activity.getSupportLoaderManager().destroyLoader(loader.getId());

        // Posted after every delivery, whatever the outcome.
        activity.handler.sendEmptyMessage(1);
    }

    /** {@inheritDoc} */
    @Override
    public final void onSuccess(final PaymentLoader loader, final JSONObject data) {
        String merchantDetailsStr = "";
        try {
            if (data.has("merchantDetailRes")) {
                // The decrypted text must itself hold a nested "merchantDetailRes" object, because
                // MerchantInfo maps that key.
                merchantDetailsStr = PaymentCrypto.decryptWithConfig(activity, Base64.decode(data.getString("merchantDetailRes")));

                Gson mGson = new GsonBuilder()
                    .create();

                activity.merchantInfo = mGson.fromJson(merchantDetailsStr, MerchantInfo.class);

                if (activity.merchantInfo != null) {
                    // A missing resCode or nested object throws here and is reported by the catch
                    // below as "Invalid json".
                    if (activity.merchantInfo.getResCode().equals("000")) {
                        activity.handler.sendEmptyMessage(0);
                    } else {

                        activity.finishWithFailure("501", activity.merchantInfo.getResDesc() != null ? activity.merchantInfo.getResDesc() : "Merchent details is null", null);
                    }
                } else {
                    // Also reached if decryption yields null or empty text, since Gson returns
                    // null for such input.
                    activity.finishWithFailure("501", "Merchent details is null", null);
                }
            } else {
                activity.finishWithFailure("501", "Merchent details not found", null);
            }
        } catch (Exception e) {
            activity.finishWithFailure("501", "Invalid json", null);
            e.printStackTrace();
        }
    }

    @Override
    public final void onError(final JSONObject error) {
        activity.finishWithFailure("501", activity.getResources().getString(R.string.my2c2pSDK_err_connection), error);
    }
}
