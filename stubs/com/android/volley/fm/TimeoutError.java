// Stand-in for the "fm" variant of Volley's TimeoutError (a request that timed out).
package com.android.volley.fm;

public class TimeoutError extends VolleyError {
}
