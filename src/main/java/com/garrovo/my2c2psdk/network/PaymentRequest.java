/*
 * Sends one blocking HTTP POST through Apache HttpClient and returns what came back as a list of
 * strings. With encrypted true the payload goes out as the URL-encoded form field paymentRequest,
 * and unless skipParsing is set the Base64 body is decrypted and followed by the last cookie's
 * domain and all cookies joined. With encrypted false the payload is enveloped by
 * PaymentCrypto.encrypt and the list holds only the raw body. Unknown hosts and timeouts become
 * PrivateKeyException with code "500", other failures code "501".
 */
package com.garrovo.my2c2psdk.network;

import android.content.Context;

import com.garrovo.my2c2psdk.utils.PrivateKeyException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.spongycastle.util.encoders.Base64;

public final class PaymentRequest
{
  private Context mContext;
  /**
   * Picks both the request body form and whether the response is decrypted and cookies are
   * collected.
   */
  private boolean encrypted;
  private boolean skipParsing;
  private String payload;
  private String url;

  public PaymentRequest(Context context, String paymentUrl, String paymentPayload, boolean paymentEncrypted, boolean paymentSkipParsing)
  {
    mContext = context;
    url = paymentUrl;
    payload = paymentPayload;
    encrypted = paymentEncrypted;
    skipParsing = paymentSkipParsing;
  }

  /**
   * Decodes as ISO-8859-1 and appends "\n" after every line, including the last, so a body
   * "a\r\nb" comes back as "a\nb\n". A read failure is rethrown, and the stream is closed even
   * then.
   */
  private static String readStream(InputStream is) throws IOException {
	    BufferedReader reader = null;
	    
		try {
			reader = new BufferedReader(new InputStreamReader(is, "ISO-8859-1"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	    StringBuilder sb = new StringBuilder();
	    String line = null;
	    try {
	        while ((line = reader.readLine()) != null) 
	            sb.append(line).append("\n");
	    } catch (IOException e) {
	        e.printStackTrace();               
	        throw e;
	    } finally {
	        try {
	          is.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
	    return sb.toString();   
	}
  
  public final ArrayList<String> send()
    throws PrivateKeyException
  {
	try {
	  	ArrayList<String> resultdata = null;

	    HttpParams params = new BasicHttpParams();
	    // 90000 ms, that is 90 seconds, for both connecting and reading; running out surfaces as
	    // the "Connection Timeout" error.
	    HttpConnectionParams.setConnectionTimeout(params, 90000);
	    HttpConnectionParams.setSoTimeout(params, 90000);

	    DefaultHttpClient httpclient = new DefaultHttpClient(params);
	    
	    // Zero retries and no resending of sent requests, so each call posts at most once.
	    DefaultHttpRequestRetryHandler retryHandler = new DefaultHttpRequestRetryHandler(0, false);
	    httpclient.setHttpRequestRetryHandler(retryHandler);
	    
	    HttpPost httppost = new HttpPost(url);
	    httppost.setHeader("User-Agent", "Android");
		httppost.setHeader("Content-Type", "application/x-www-form-urlencoded");

	    if(encrypted){
	    	// For example the payload "<a>" is sent as "paymentRequest=%3Ca%3E".
	    	String encpayload = "paymentRequest=" + URLEncoder.encode(payload, "UTF-8");
			StringEntity entity = new StringEntity(encpayload, "UTF-8");
			httppost.setEntity(entity);
	    }else{
	    	// The envelope is Base64 text and is sent as the whole body, still labelled as form
	    	// data by the header above.
	    	String encpayload = PaymentCrypto.encrypt(mContext, payload.getBytes());
			StringEntity entity = new StringEntity(encpayload, "UTF-8");
			httppost.setEntity(entity);
	    }
		    
	    // The client is new for every call, so its cookie store holds only cookies set during this
	    // exchange.
	    HttpContext localContext = new BasicHttpContext();
        HttpResponse response = httpclient.execute(httppost, localContext);

        // A non-null response always yields a list; with no entity it stays empty, and index 0 is
        // always the raw body when present.
        if (response != null){
        	
        	resultdata = new ArrayList<String>();
        	HttpEntity resEntity = response.getEntity();

    		if(resEntity != null) {
    			String resstring = readStream(resEntity.getContent());
    			resultdata.add(resstring);
    			
    			if(encrypted && !skipParsing){
	    			// The body must be Base64 of a CMS envelope; it is decoded to bytes and opened
	    			// with the configured private key.
	    			String decryptedstring = PaymentCrypto.decryptWithConfig(mContext,  Base64.decode(resstring));
	    			resultdata.add(decryptedstring);

	    			// The loop keeps only the last cookie, whose domain becomes entry 2 when at
	    			// least one cookie exists.
	    			List<Cookie> cookies = httpclient.getCookieStore().getCookies();
	    		    // only read last cookie
	    			Cookie cookie = null;
	    			for (int i = 0; i < cookies.size(); i++) {
	    				cookie = cookies.get(i);
	    			}
	    			if(cookie!=null){
	    				String cookieDomain = cookie.getDomain();
	    				resultdata.add(cookieDomain);
	    			}
	    			
	    			// read all cookies
	    			String cookieValue = "";
	    			for (int i = 0; i < cookies.size(); i++) {
	    				cookie = cookies.get(i);
	    				cookieValue = cookieValue + cookie.getName()+"="+cookie.getValue()+";";
	    			}
	    			
	    			if((cookieValue!=null)&&(!cookieValue.isEmpty())) {
	    				resultdata.add(cookieValue);
	    			}
    			}    			
    		}
        }
        
        return resultdata;
	} 
	
	catch(UnknownHostException e2)
	{
		e2.printStackTrace();
		throw new PrivateKeyException("Unable to connect to server. Please check your internet connection", "500");
	}	
	catch(SocketTimeoutException e2)
	{
		e2.printStackTrace();
		throw new PrivateKeyException("Connection Timeout", "500");
	}	
	catch(ConnectTimeoutException e2)
	{
		e2.printStackTrace();
		throw new PrivateKeyException("Connection Timeout", "500");
	}
	catch(UnsupportedEncodingException e5) 
	{
		e5.printStackTrace();
		throw new PrivateKeyException(e5.getMessage(), "501");
	} 
	catch (ClientProtocolException e3) 
	{
		e3.printStackTrace();
		throw new PrivateKeyException(e3.getMessage(), "501");
	} 
	catch (IOException e6) 
	{
		e6.printStackTrace();
		throw new PrivateKeyException(e6.getMessage(), "501");
	}
	catch (PrivateKeyException e7) 
	{
		e7.printStackTrace();
		throw new PrivateKeyException(e7.getMessage(), "501");
	}
	catch (Exception e7) {
		e7.printStackTrace();
		throw new PrivateKeyException(e7.getMessage(), "501");
	}

  }
}
