// Stand-in for the "fm" variant of Volley's Request: a served com.android.volley.Request whose
// errors reach an fm Response.ErrorListener together with the request's sequence number.
package com.android.volley.fm;

public abstract class Request<T> extends com.android.volley.Request<T> {

    private final Response.ErrorListener mErrorListener;

    public Request(int method, String url, Response.ErrorListener errorListener) {
        super(method, toAscii(url), null);
        mErrorListener = errorListener;
    }

    /** Percent-encodes a URL's non-ASCII characters and spaces as UTF-8, as Android's HTTP stack does. */
    static String toAscii(String url) {
        if (url == null) {
            return null;
        }
        StringBuilder ascii = new StringBuilder();
        for (byte b : url.getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
            ascii.append(b < 0 || b == ' ' ? String.format("%%%02X", b & 0xff) : String.valueOf((char) b));
        }
        return ascii.toString();
    }

    @Override
    public void deliverError(com.android.volley.VolleyError error) {
        if (mErrorListener != null && !isCanceled()) {
            mErrorListener.onErrorResponse(getSequence(), VolleyError.from(error));
        }
    }
}
