// Stand-in for AppLovin MAX's MaxError: the error the stand-in ads report.
package com.applovin.mediation;

public class MaxError {

    /** Code of a request that found no ad. */
    public static final int NO_FILL = 204;

    private final int mCode;
    private final String mMessage;

    public MaxError(int code, String message) {
        mCode = code;
        mMessage = message;
    }

    public int getCode() {
        return mCode;
    }

    public String getMessage() {
        return mMessage;
    }
}
