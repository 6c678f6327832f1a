/*
 * Two callbacks for an HTTP result: success gets status, headers and JSON; failure also gets the
 * throwable.
 */
package com.selnevik.p70;

import org.apache.http.Header;
import org.json.JSONObject;

public interface PushMessCallback {
    public void pushMessSuccess(int statusCode, Header[] headers, JSONObject response);

    public void pushMessFail(int statusCode, Header[] headers, Throwable throwable,
                             JSONObject errorResponse);
}
