// Stand-in for Google Mobile Ads' AdRequest and its builder.
package com.google.android.gms.ads;

public class AdRequest {

    /** Error code of a request that found no ad. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
