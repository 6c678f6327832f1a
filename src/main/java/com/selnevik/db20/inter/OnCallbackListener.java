/*
 * Callback for a request's outcome: status code, headers and JSON body on success, plus the
 * throwable on failure.
 */
package com.selnevik.db20.inter;

import org.apache.http.Header;
import org.json.JSONObject;

public interface OnCallbackListener {
	 public void onSuccess(int code, Header[] headers, JSONObject response);

	    public void onFail(int code, Header[] headers, Throwable throwable,
	                       JSONObject response);
}
