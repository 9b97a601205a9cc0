// Stand-in for the "fm" variant of Volley's RequestQueue: hands requests on to a served
// com.android.volley.RequestQueue, which assigns each its sequence number and sends it over HTTP.
package com.android.volley.fm;

public class RequestQueue {

    private final com.android.volley.RequestQueue mQueue;

    public RequestQueue(com.android.volley.RequestQueue queue) {
        mQueue = queue;
    }

    public <T> Request<T> add(Request<T> request) {
        mQueue.add(request);
        return request;
    }

    public void cancelAll(Object tag) {
        mQueue.cancelAll(tag);
    }
}
