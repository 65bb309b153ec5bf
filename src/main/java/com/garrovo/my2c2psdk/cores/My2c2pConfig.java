/*
 * Loads the SDK settings once from a bundled raw resource and keeps them in one process-wide
 * instance. The resource text is passed through PaymentCrypto.decryptEmbedded. Then decompress
 * Base64-decodes and inflates it, and Gson maps the resulting JSON onto the public fields by name.
 * initPK runs the same steps on a key string from the caller and copies only the two private-key
 * fields into the shared instance, loading that instance first if needed.
 */
package com.garrovo.my2c2psdk.cores;

import android.content.Context;
import android.content.res.Resources;

import com.garrovo.my2c2psdk.R;
import com.garrovo.my2c2psdk.network.PaymentCrypto;
import com.garrovo.my2c2psdk.utils.Base64Helper;
import com.garrovo.my2c2psdk.utils.PrivateKeyException;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.zip.Inflater;

public class My2c2pConfig {

    /**
     * Stays null until a load succeeds, so getInstance tries the load again on each call while it
     * is null.
     */
    private static My2c2pConfig instance = null;

    /**
     * Filled only by Gson from JSON keys with the same name; a key absent from the JSON leaves its
     * field null, or false for isProductionMode.
     */
    public String baseUrl;
    public String baseUrlProd;
    public String baseSecureUrl;
    public String baseSecureUrlProd;
    public String apiACSUrl;
    public String apiACSUrlProd;
    public String apiTermUrl;
    public String apiTermUrlProd;
    public String apiTermUrlProdRegex;
    public String apiTermUrlRegex;
    public String apiMerchantPaymentOptionUrl;
    public String apiMerchantPaymentOptionUrlProd;
    public String publicKey;
    public String publicKeyProd;
	public boolean isProductionMode;

	public String privateKey;
	public String privateKeyPwd;

    public String publicKeyHostedPay;
    public String publicKeyHostedPayProd;

    /**
     * Every exception is printed and swallowed here, so a failed read, decrypt, inflate or parse
     * makes this call return null.
     */
    public static My2c2pConfig getInstance(Context context) {
        if(instance == null) {
            try {
                Resources resources = context.getResources();
                InputStream is = resources.openRawResource(R.raw.my2c2p);
                byte[] buffer = new byte[is.available()];
                is.read(buffer);

                String tomcrytStr = new String(buffer);
                String tomdecrypt = PaymentCrypto.decryptEmbedded(tomcrytStr);
                byte[] jsonBytes = decompress(tomdecrypt);
                String jsonString = new String(jsonBytes);

                Gson gson = new Gson();
                instance = gson.fromJson(jsonString, My2c2pConfig.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return instance;
    }

    // Decodes the string and inflates the compressed bytes
    private static byte[] decompress(String input)
    {
        // Returns null for null input or on any decode or inflate error. The default Inflater
        // expects zlib-wrapped data, and output is drained at most 1024 bytes per round until the
        // inflater reports finished.
        byte[] output = null;
        if (input != null)
        {
            try
            {
                byte[] compressData = Base64Helper.decode(input);
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream(compressData.length);
                Inflater inflater = new Inflater();
                inflater.setInput(compressData);
                byte [] buffer = new byte[1024];
                while (!inflater.finished()) {
                    int count = inflater.inflate(buffer);
                    outputStream.write(buffer, 0, count);
                }

                outputStream.close();
                output = outputStream.toByteArray();
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }

        return output;
    }

    /**
     * Everything in the decoded JSON except privateKey and privateKeyPwd is discarded. A
     * PrivateKeyException is printed and then rethrown to the caller.
     */
    public static void initPK(Context context, String key) throws PrivateKeyException{
        try {
            String tomdecrypt = PaymentCrypto.decryptEmbedded(key);
            byte[] jsonBytes = decompress(tomdecrypt);
            String jsonString = new String(jsonBytes);
            Gson gson = new Gson();
            My2c2pConfig my2c2pConfig = gson.fromJson(jsonString, My2c2pConfig.class);
            getInstance(context).privateKey = my2c2pConfig.privateKey;
            getInstance(context).privateKeyPwd = my2c2pConfig.privateKeyPwd;
        } catch (PrivateKeyException exK) {
            exK.printStackTrace();
            throw exK;
        }
    }
}
