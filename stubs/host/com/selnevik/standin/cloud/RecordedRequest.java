// Stand-in for the vendor cloud used by runs and tests: one request as the stand-in received it.
package com.selnevik.standin.cloud;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** What the app sent: method, raw path, raw query, headers and body. */
public final class RecordedRequest {
    public final String method;
    /** Raw (still percent-encoded) path, e.g. /uac/GET/listDevice/00s/01/... */
    public final String path;
    /** Raw query string or null. */
    public final String query;
    public final Map<String, List<String>> headers;
    public final byte[] bodyBytes;
    public final long receivedAt = System.currentTimeMillis();

    RecordedRequest(String method, String path, String query, Map<String, List<String>> headers, byte[] body) {
        this.method = method;
        this.path = path;
        this.query = query;
        this.headers = Collections.unmodifiableMap(headers);
        this.bodyBytes = body;
    }

    /** The body as UTF-8 text. */
    public String body() {
        return new String(bodyBytes, StandardCharsets.UTF_8);
    }

    /** First value of a header, matched without regard to case, or null. */
    public String header(String name) {
        for (Map.Entry<String, List<String>> h : headers.entrySet()) {
            if (h.getKey().equalsIgnoreCase(name) && !h.getValue().isEmpty()) {
                return h.getValue().get(0);
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return method + " " + path + (query == null ? "" : "?" + query);
    }
}
