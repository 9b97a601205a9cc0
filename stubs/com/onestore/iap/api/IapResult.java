// Stand-in for OneStore IAP's IapResult (the OneStore SDK is not served here): the results the
// stand-in gives or the code checks, with their descriptions.
package com.onestore.iap.api;

public enum IapResult {
    RESULT_USER_CANCELED("Payment was canceled by the user"),
    RESULT_ITEM_NOT_OWNED("The item is not owned"),
    RESULT_NEED_LOGIN("Login to ONE store is needed");

    private final String mDescription;

    IapResult(String description) {
        mDescription = description;
    }

    public String getDescription() {
        return mDescription;
    }
}
