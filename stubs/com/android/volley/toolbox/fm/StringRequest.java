// Stand-in for the "fm" variant of Volley's StringRequest: a GET with the given headers through
// the served Volley; the reply body reaches the listener as a String.
package com.android.volley.toolbox.fm;

import com.android.volley.NetworkResponse;
import com.android.volley.fm.Request;
import com.android.volley.fm.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.Map;

public class StringRequest extends Request<String> {

    private final Map<String, String> mHeaders;
    private final Response.Listener<String> mListener;

    public StringRequest(String url, Map<String, String> headers,
                         Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, errorListener);
        mHeaders = headers;
        mListener = listener;
    }

    @Override
    public Map<String, String> getHeaders() {
        return mHeaders != null ? mHeaders : Collections.<String, String>emptyMap();
    }

    @Override
    protected com.android.volley.Response<String> parseNetworkResponse(NetworkResponse response) {
        String text;
        try {
            text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            text = new String(response.data);
        }
        return com.android.volley.Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        if (mListener != null) {
            mListener.onResponse(getSequence(), response);
        }
    }
}
