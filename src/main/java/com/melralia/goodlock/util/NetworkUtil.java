/*
 * Turns a network error object into a fixed message string. Timeouts, HTTP failures that carry a
 * status code, Volley errors with no response, and all other values each get their own text.
 */
package com.melralia.goodlock.util;

import android.content.Context;

import com.android.volley.fm.TimeoutError;
import com.android.volley.fm.VolleyError;

public class NetworkUtil {
	private static final String LOG_TAG = NetworkUtil.class.getSimpleName();

	public static  <T> String getErrorMsg(Context context, T error) {
		Logger.d(LOG_TAG, "getErrorMsg() " + error);

		String msg;
		
		// Checked before the general VolleyError branch, so a timeout gets its own message.
		if (error instanceof TimeoutError) {
			msg = "Timeout error";
		} else if (error instanceof VolleyError){
			VolleyError volleyError = (VolleyError)error;
			// A null networkResponse means no HTTP reply was received, so no status code is
			// available.
			if (volleyError.networkResponse != null) {
				Logger.e(LOG_TAG, "onErrorResponse() HTTP status code: " + volleyError.networkResponse.statusCode);
				msg = "Error 발생\nHTTP status " + volleyError.networkResponse.statusCode;
			} else {
				msg = "\uc11c\ubc84\uc5f0\uacb0\uc5d0 \uc2e4\ud328\ud558\uc600\uc2b5\ub2c8\ub2e4.";
			}
		} else {
			msg = "Error 발생";
		}

		Logger.d(LOG_TAG, "Error msg: " + msg);

		return msg;
	}
}
