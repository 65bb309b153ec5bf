/*
 * Builds one request's parameters and reports its outcome to a listener. getParams fills a fresh
 * map with application, hwid, version "4.8.3", a device_type and an optional userId, then hands it
 * to the subclass hook buildParams. parseResponse keeps the response text for getRawResponse.
 * setProcessed sends either this object or the stored exception to the listener.
 */
package com.pushwoosh.internal.b;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class h {

	/**
	 * Raw response text, which stays empty until parseResponse is given a non-null object.
	 */
	String a = "";
	
	private Exception exception = null; 
	
	private i listener = null;
	
	public abstract String getMethod();
	
	protected void buildParams(Context context, Map<String, Object> params) {}
	
	public final Map<String, Object> getParams(Context context) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("application", com.pushwoosh.internal.utils.h.e(context));
		params.put("hwid", com.pushwoosh.internal.utils.b.a(context));
		params.put("v", "4.8.3");
		
		// device_type is 9 when utils.b.a() returns true and 3 otherwise.
		if (com.pushwoosh.internal.utils.b.a()) {
			params.put("device_type", 9);
		} else {
			params.put("device_type", 3);
		}
		
		String userId = com.pushwoosh.internal.utils.h.j(context);
		if (!TextUtils.isEmpty(userId)) {
			params.put("userId", userId);
		}
		
		// Subclass entries are added last, so a subclass putting an existing key such as "v"
		// replaces the common value.
		buildParams(context, params);
		
		return params;
	}
	
	public String getRawResponse() {
		return a;
	}

	public void parseResponse(JSONObject response) throws JSONException {
		// A null response leaves the previous raw text unchanged.
		if (response != null) {
			a = response.toString();
		}
	}
	
	public Exception getException() {
		return exception;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}
	
	public void setListener(i listener) {
		this.listener = listener;
	}
	
	/**
	 * With no listener this does nothing; with one, a stored exception is reported instead of the
	 * success callback.
	 */
	public void setProcessed() {
        if(listener == null)
        	return;

		if(getException() == null) {
			listener.a(this);
		} else {
			listener.a(getException());
		}
	}
}
