/*
 * Base for JSON requests sent by NetworkManager.requestData. The same subclass receives the parsed
 * reply, which carries ResultCode, ResultMsg and the sequence number stamped on it after arrival.
 * checkErrorCode turns known error codes into BaseResponseListener callbacks.
 */
package com.melbetix.network.data;

import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.melbetix.network.listener.BaseResponseListener;
import com.melbetix.network.listener.ResponseListener;

public abstract class BaseRequestData {

	
	private static final String TAG = BaseRequestData.class.getCanonicalName(); 
	
	@SerializedName("ResultCode")
	protected String mResultCode;
	
	@SerializedName("ResultMsg")
	protected String mResultMsg;
	
    /**
     * The sequence is held as text and parsed again on read. It stays null until
     * setRequestSequence runs, and before that getRequestSequence throws NumberFormatException.
     */
    private String mRequestSequence;
	
	/**
	 * requestData sends this as the token header; null or empty means no header is sent.
	 */
	public abstract String getToken();

    public int getRequestSequence() {
    	return Integer.parseInt(mRequestSequence);
    }
    
    public String getResultCode() {
        return mResultCode;
    }

    public String getResultMsg() {
        return mResultMsg;
    }

    public void setRequestSequence(int requestSequence) {
        this.mRequestSequence = String.valueOf(requestSequence); 
    }

    public void setResultCode(String resultCode) {
        this.mResultCode = resultCode;
    }

    public void setResultMsg( String resultMsg ) {
        this.mResultMsg = resultMsg;
    }
    
    /**
     * Uses the same code table as the multipart version, but each callback carries this reply's
     * sequence. For example, a reply with sequence 7 and code "1002" calls onInvalidSession(7,
     * ...) and returns true. Every error branch reads the sequence, so setRequestSequence must run
     * first.
     */
    public boolean checkErrorCode(ResponseListener responseListener){
    	
    	if(responseListener == null){
    		
    		Log.e(TAG, "listener is null~");
    		return false;
    	}
    	
    	if( responseListener instanceof BaseResponseListener == false){
    		
    		Log.e(TAG, "ResponseListener is not BaseResponseListener type ~");
    		return false;
    	}
    	
    	BaseResponseListener baseResponseListener = (BaseResponseListener)responseListener;
    		
    	if( mResultCode == null || mResultMsg == null){
    		
    		Log.e(TAG, "Result error~");
    		baseResponseListener.onResultError( getRequestSequence(),"Result error!");
    		return true;
    	}
    	else if( mResultCode.equals("0") ){
    		
    		Log.d(TAG, "Success~");
    		return false;
    	}
    	else if( mResultCode.equals("1000") ){
    		
    		Log.e(TAG, "Server error~");
    		baseResponseListener.onServerError( getRequestSequence(),"Server error!");
    		return true;
    	}
    	else if( mResultCode.equals("1001") ){
    		
    		Log.e(TAG, "Parameter error~");
    		baseResponseListener.onParameterError( getRequestSequence(),"Parameter error!");
    		return true;
    	}
    	else if( mResultCode.equals("1002") ){
    		
    		Log.e(TAG, "Invalid sesstion~");
    		baseResponseListener.onInvalidSession( getRequestSequence(),"Invalid session!");
    		return true;
    	}
    	
    	return false;
    }
    
}
