// Stand-in for the "fm" variant of Volley's Request: a served com.android.volley.Request whose
// errors reach an fm Response.ErrorListener together with the request's sequence number.
package com.android.volley.fm;

public abstract class Request<T> extends com.android.volley.Request<T> {

    private final Response.ErrorListener mErrorListener;

    public Request(int method, String url, Response.ErrorListener errorListener) {
        super(method, url, null);
        mErrorListener = errorListener;
    }

    @Override
    public void deliverError(com.android.volley.VolleyError error) {
        if (mErrorListener != null && !isCanceled()) {
            mErrorListener.onErrorResponse(getSequence(), VolleyError.from(error));
        }
    }
}
