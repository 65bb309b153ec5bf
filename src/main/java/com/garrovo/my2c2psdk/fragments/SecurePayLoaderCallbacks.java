/*
 * Runs the first step of a two-request payment. When its request succeeds, the reply's raw string
 * is passed to the fragment's submitPayment and loader 1 is restarted with those callbacks.
 * Failures go to the fragment's sendResult with code "501".
 */
package com.garrovo.my2c2psdk.fragments;

import android.content.Context;
import android.support.v4.content.Loader;

import com.garrovo.my2c2psdk.R;
import com.garrovo.my2c2psdk.network.PaymentLoader;
import com.garrovo.my2c2psdk.network.PaymentLoader.PaymentCallbacks;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

final class SecurePayLoaderCallbacks extends PaymentCallbacks {

    private PaymentFragment fragment;

    SecurePayLoaderCallbacks(PaymentFragment fragment, Context context, Map<String, String> header, String bodyData) {
        super(context, header, bodyData, true);
        this.fragment = fragment;
    }

    @Override
    public void deliver(Loader<JSONObject> loader, JSONObject jsonObject) {
        // Unlike the other callbacks, delivery leaves the loader alone. onSuccess destroys it
        // instead, just before starting the next request under id 1.
        super.deliver(loader, jsonObject);
    }

    @Override
    public void onSuccess(PaymentLoader loader, JSONObject result) {
        fragment.getActivity().getSupportLoaderManager().destroyLoader(loader.getId());
        try {
            // getString throws a JSONException when raw is missing, which is reported as "Invalid
            // securePay json".
            String raw = result.getString("raw");
            fragment.getActivity().getSupportLoaderManager().restartLoader(1, null, fragment.submitPayment(raw));
        } catch (JSONException e) {
            fragment.sendResult("501", "Invalid securePay json", null);
            e.printStackTrace();
        } catch (Exception e){
            fragment.sendResult("501", e.getMessage(), null);
        }
    }

    @Override
    public void onError(JSONObject result) {
        fragment.sendResult("501", fragment.getResources().getString(R.string.my2c2pSDK_err_connection), result);
    }
}
