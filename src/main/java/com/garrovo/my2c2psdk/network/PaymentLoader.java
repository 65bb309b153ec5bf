/*
 * Background loader that runs one PaymentRequest and turns its list of strings into a JSONObject.
 * The api_format parameter, "xml" by default, picks the path: XML with skipParsing keeps only the
 * raw body, XML without it parses the decrypted response and adds raw body and cookies, and any
 * other format sends merchant_details and returns the first entry. Any failure becomes an object
 * with HTTP_error "1", resDesc and resCode. PaymentCallbacks builds the loader and routes the
 * result to onSuccess or onError, and the cached result is delivered again on restart.
 */
package com.garrovo.my2c2psdk.network;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import com.garrovo.my2c2psdk.utils.PrivateKeyException;
import com.garrovo.my2c2psdk.utils.XmlResponseHandler;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public final class PaymentLoader extends AsyncTaskLoader<JSONObject>
{
  
  /**
   * Volatile because load writes these on the background thread while onStartLoading reads them on
   * the main thread.
   */
  private volatile JSONObject result;
  private volatile boolean loaded;
  private final Map<String, ?> params;
  private final String url;
  private String apiFormat = "xml";
  private Context mContext;
  private boolean skipParsing;

  /**
   * Any null argument throws IllegalArgumentException. params must hold payment_xml for the XML
   * format or merchant_details otherwise; a missing key throws NullPointerException in load, which
   * is reported with resCode "999".
   */
  public PaymentLoader(Context context, String url, Map<String, ?> params, boolean skipParsing)
  {
    super(context);
    if ((url == null) || (params == null) || (context == null)) {
      throw new IllegalArgumentException();
    }
    this.url = url;
    this.params = params;
    mContext = context;
    this.skipParsing = skipParsing;
    if(params.get("api_format")!=null){
        this.apiFormat = params.get("api_format").toString();
    }
  }

  private JSONObject load()
  {
	// Cleared so that a restart during a run does not hand out an old result as the finished one.
	loaded = false;	
	
	try
    {
		if(this.apiFormat.equals("xml")){
			// A null or empty list leaves result unchanged, which is null on a first run and is
			// then reported through onError.
			if(skipParsing){
				ArrayList<String> paydata = new PaymentRequest(mContext, this.url, params.get("payment_xml").toString(), true, skipParsing).send();
				if((paydata !=null) && (paydata.size() !=0)){
					result = new JSONObject();
					result.put("raw", paydata.get(0));
				}
			}
			else
			{
				ArrayList<String> paydata = new PaymentRequest(mContext, this.url, params.get("payment_xml").toString(), true, skipParsing).send();
				// Exactly four entries means raw body, decrypted XML, cookie domain and cookie
				// string; a reply with no cookies yields two entries, skips parsing and leaves
				// result unchanged.
				if((paydata !=null) && (paydata.size() ==4)){
					SAXParserFactory spf = SAXParserFactory.newInstance();
					SAXParser sp = spf.newSAXParser();
					XMLReader xr = sp.getXMLReader();
				    // do not resolve external entities where the parser supports switching them off
				    try {
				        xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
				        xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				    } catch (SAXException e) {
				        e.printStackTrace();
				    }
				    // Only these element names are collected; the set and root name go to
				    // XmlResponseHandler, whose JSONObject is read back after parsing.
				    Set<String> allowedKeys = new HashSet<String>(Arrays.asList(new String[]{"version", "timeStamp","merchantID", "respCode","pan", "amt", "uniqueTransactionCode","tranRef", "approvalCode","refNumber", "eci", "dateTime","status", "failReason", "userDefined1", "userDefined2", "userDefined3", "userDefined4", "userDefined5", "storeCardUniqueID", "recurringUniqueID", "hashValue", "ippPeriod", "ippInterestType", "ippInterestRate", "ippMerchantAbsorbRate", "paidChannel", "paidAgent", "paymentChannel", "backendInvoice"}));
				    XmlResponseHandler handler = new XmlResponseHandler(allowedKeys, "PaymentResponse");
				    xr.setContentHandler(handler);
			
				    // decrypted response xml
				    String xml = paydata.get(1);
				    
				    InputSource src = new InputSource(new ByteArrayInputStream(xml.getBytes()));
				    xr.parse(src);
				    result = handler.getResult();
				    result.put("raw", paydata.get(0));
				    result.put("cookieDomain", paydata.get(2));
				    result.put("cookieValue", paydata.get(3));
				}
			}
		}else{
			// encrypted false makes PaymentRequest envelope the payload itself; an empty list
			// makes get(0) throw, which is reported with resCode "999".
			ArrayList<String> paydata = new PaymentRequest(mContext, this.url, params.get("merchant_details").toString(), false, false).send();
			if(paydata !=null){
				result = new JSONObject();
				result.put("merchantDetailRes", paydata.get(0));
			}	
		}
    } catch (PrivateKeyException exception) {
    	// The exception's own code, such as "500" or "501" from PaymentRequest, becomes resCode.
    	result = new JSONObject();
        try {
        	result.put("HTTP_error", "1");
			result.put("resDesc",exception.getMessage());
			result.put("resCode",exception.getCode());
		} catch (JSONException e) {
			e.printStackTrace();
		}
    } catch (Exception exception) {
    	result = new JSONObject();
        try {
        	result.put("HTTP_error", "1");
			result.put("resDesc",exception.getMessage());
			result.put("resCode","999");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	} 

    // Set on failure too, so an error object is cached and redelivered just like a success.
    loaded = true;
    return this.result;
  }

  @Override
  public final Context getContext()
  {
    return mContext;
  }

  public final JSONObject loadInBackground()
  {
    return load();
  }

  /**
   * A cached result is handed over at once; otherwise forceLoad runs loadInBackground on a worker
   * thread.
   */
  protected final void onStartLoading()
  {
    if (loaded)
    {
      deliverResult(result);
    }
    else
      forceLoad();
  }
  
  /**
   * Holds the constructor arguments so onCreateLoader can build a loader; the loader id and Bundle
   * are ignored.
   */
  public static abstract class PaymentCallbacks implements LoaderManager.LoaderCallbacks {
		private Context context;
		private Map<String, ?> params;
		private String resource;
		private boolean skipParsing;
		
		public PaymentCallbacks(Context context, Map<String, ?> params, String resource, boolean skipParsing) {
			this.context = context;
			this.resource = resource;
			this.params = params;
			this.skipParsing = skipParsing;
		}
		
		/**
		 * A null result or one holding HTTP_error goes to onError, which may therefore receive
		 * null.
		 */
		public void deliver(Loader<JSONObject> loader, JSONObject result) {
	        if ((result == null) || (result.has("HTTP_error"))) {
	          onError(result);
	        } else {
	          onSuccess((PaymentLoader)loader, result);
	        }
	    }
		
		public abstract void onSuccess(PaymentLoader loader, JSONObject result);
		public abstract void onError(JSONObject result);
		
		@Override
		public Loader<JSONObject> onCreateLoader(int id, Bundle args) {
			return new PaymentLoader(this.context, this.resource, this.params, this.skipParsing);
		}
		
		@Override
		public void onLoadFinished(Loader loader, Object output) {
			deliver(loader, (JSONObject)output);
		}

		@Override
		public void onLoaderReset(Loader loader) {
		}
		
	}
}
