/*
 * Success and failure callback pair carrying the status code, headers and JSON body, with the
 * throwable added on failure.
 */
package com.selnevik.db20.inter;

import org.apache.http.Header;
import org.json.JSONObject;

public interface PushMessCallback {
    public void pushMessSuccess(int code, Header[] headers, JSONObject response);

    public void pushMessFail(int code, Header[] headers, Throwable throwable,
                             JSONObject response);
}
