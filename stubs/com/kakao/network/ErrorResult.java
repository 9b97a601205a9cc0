// Stand-in for the Kakao SDK v1 ErrorResult: an error code and message.
package com.kakao.network;

public class ErrorResult {

    private final int mErrorCode;
    private final String mErrorMessage;

    public ErrorResult(int errorCode, String errorMessage) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "ErrorResult{code=" + mErrorCode + ", msg=" + mErrorMessage + "}";
    }
}
