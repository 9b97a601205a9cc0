// Stand-in for the "fm" variant of Volley's toolbox Volley: a queue of the served Volley (disk
// cache, HTTP stack) wrapped as an fm RequestQueue.
package com.android.volley.toolbox.fm;

import android.content.Context;

import com.android.volley.fm.RequestQueue;

public class Volley {

    public static RequestQueue newRequestQueue(Context context) {
        return new RequestQueue(com.android.volley.toolbox.Volley.newRequestQueue(context));
    }
}
