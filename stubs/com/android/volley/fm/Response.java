// Stand-in for the "fm" variant of Volley's Response: its listeners carry the request's sequence
// number. Requests themselves go through the served com.android.volley.
package com.android.volley.fm;

public class Response {

    public interface Listener<T> {
        void onResponse(int sequence, T response);
    }

    public interface ErrorListener {
        void onErrorResponse(int sequence, VolleyError error);
    }
}
