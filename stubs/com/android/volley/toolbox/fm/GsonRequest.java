// Stand-in for the "fm" variant of Volley's GsonRequest: sends a JSON body with the given headers
// through the served Volley and parses the reply with Gson into the given class.
package com.android.volley.toolbox.fm;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.fm.Request;
import com.android.volley.fm.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;

public class GsonRequest<T> extends Request<T> {

    private final Gson mGson = new Gson();
    private final Class<T> mClass;
    private final Map<String, String> mHeaders;
    private final String mBody;
    private final Response.Listener<T> mListener;

    public GsonRequest(int method, String url, Class<T> clazz, Map<String, String> headers, String body,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        mClass = clazz;
        mHeaders = headers;
        mBody = body;
        mListener = listener;
    }

    @Override
    public Map<String, String> getHeaders() {
        return mHeaders != null ? mHeaders : Collections.<String, String>emptyMap();
    }

    @Override
    public String getBodyContentType() {
        String contentType = mHeaders != null ? mHeaders.get("Content-Type") : null;
        if (contentType == null) {
            return super.getBodyContentType();
        }
        return contentType.contains("charset") ? contentType : contentType + "; charset=utf-8";
    }

    @Override
    public byte[] getBody() {
        return mBody != null ? mBody.getBytes(StandardCharsets.UTF_8) : null;
    }

    @Override
    protected com.android.volley.Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
            return com.android.volley.Response.success(mGson.fromJson(json, mClass),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException | JsonSyntaxException e) {
            return com.android.volley.Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        if (mListener != null) {
            mListener.onResponse(getSequence(), response);
        }
    }
}
