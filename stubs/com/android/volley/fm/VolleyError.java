// Stand-in for the "fm" variant of Volley's VolleyError: the served com.android.volley.VolleyError
// under the package the code imports.
package com.android.volley.fm;

import com.android.volley.NetworkResponse;

public class VolleyError extends com.android.volley.VolleyError {

    public VolleyError() {
        super();
    }

    public VolleyError(String message) {
        super(message);
    }

    public VolleyError(NetworkResponse response) {
        super(response);
    }

    /** Wraps an error of the served Volley, keeping its HTTP response and cause. */
    static VolleyError from(com.android.volley.VolleyError error) {
        if (error instanceof VolleyError) {
            return (VolleyError) error;
        }
        VolleyError result = error instanceof com.android.volley.TimeoutError
                ? new TimeoutError() : new VolleyError(error.networkResponse);
        result.initCause(error);
        return result;
    }

    @Override
    public String getMessage() {
        String message = super.getMessage();
        return message == null && getCause() != null ? getCause().toString() : message;
    }
}
