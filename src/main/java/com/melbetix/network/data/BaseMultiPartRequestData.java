/*
 * Base for multipart upload requests. Callers fill a map of text fields and a map of file lists,
 * and NetworkManager.requestFileUpload turns them into form parts. The JSON reply is parsed back
 * into the same class, so checkErrorCode can examine its ResultCode and ResultMsg.
 */
package com.melbetix.network.data;

import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.melbetix.network.listener.BaseResponseListener;
import com.melbetix.network.listener.ResponseListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class BaseMultiPartRequestData {

	private static final String TAG = BaseMultiPartRequestData.class.getCanonicalName(); 
	
	/**
	 * These fields are filled only from the reply JSON, as this class has no setters for them.
	 */
	@SerializedName("ResultCode")
	protected String mResultCode;
	
	@SerializedName("ResultMsg")
	protected String mResultMsg;

	private Map<String, String> mStringPartMap;
	private Map<String, ArrayList<File>> mFilePartMap;

	public BaseMultiPartRequestData(){
		
	}
	
	/**
	 * Returns null here, so no token header is sent unless a subclass overrides this.
	 */
	public String getToken() {

		return null;
	}

	/**
	 * Returns true only after it has reported an error to a BaseResponseListener: a missing code
	 * or message, or code 1000, 1001 or 1002. Code 0, any other code, a null listener or a
	 * listener of another type all give false. The sequence passed on is always -1, since uploads
	 * have none.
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
    		baseResponseListener.onResultError( -1,"Result error!");
    		return true;
    	}
    	else if( mResultCode.equals("0") ){
    		
    		Log.d(TAG, "Success~");
    		return false;
    	}
    	else if( mResultCode.equals("1000") ){
    		
    		Log.e(TAG, "Server error~");
    		baseResponseListener.onServerError( -1,"Server error!");
    		return true;
    	}
    	else if( mResultCode.equals("1001") ){
    		
    		Log.e(TAG, "Parameter error~");
    		baseResponseListener.onParameterError( -1,"Parameter error!");
    		return true;
    	}
    	else if( mResultCode.equals("1002") ){
    		
    		Log.e(TAG, "Invalid sesstion~");
    		baseResponseListener.onInvalidSession( -1,"Invalid session!");
    		return true;
    	}
    	
    	return false;
    }


	public Map<String, ArrayList<File>> getFilePartMap() {
		return mFilePartMap;
	}


	public String getResultCode() {
		return mResultCode;
	}


	public String getResultMsg() {
		return mResultMsg;
	}


	public Map<String, String> getStringPartMap() {
		return mStringPartMap;
	}


	public void setFilePartMap(Map<String, ArrayList<File>> filePartMap) {
		this.mFilePartMap = filePartMap;
	}

	public void setStringPartMap(Map<String, String> stringPartMap) {
		this.mStringPartMap = stringPartMap;
	}
}
