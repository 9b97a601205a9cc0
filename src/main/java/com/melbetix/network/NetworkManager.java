/*
 * Sends app requests to servers that are configured per request class. After init supplies a
 * Volley queue, a Gson instance and a map from request-class canonical name to ServerApiInfo,
 * requestData serializes a BaseRequestData subclass to JSON and sends it as a GsonRequest. The
 * parsed reply passes through its own checkErrorCode before it reaches the caller's
 * ResponseListener. requestDataFromOther does the same lookup but hands back the raw reply string.
 * requestFileUpload builds a multipart body from a BaseMultiPartRequestData, sends it with Apache
 * HttpClient on the calling thread, and reports progress and results to a FileServerMngrListener;
 * queued requests are tagged with their sequence number so cancelRequest can drop them.
 */
package com.melbetix.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.fm.Request;
import com.android.volley.fm.RequestQueue;
import com.android.volley.fm.Response;
import com.android.volley.fm.VolleyError;
import com.android.volley.toolbox.fm.CustomMultiPartEntity;
import com.android.volley.toolbox.fm.GsonRequest;
import com.android.volley.toolbox.fm.StringRequest;
import com.android.volley.toolbox.fm.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.melbetix.network.data.BaseMultiPartRequestData;
import com.melbetix.network.data.BaseRequestData;
import com.melbetix.network.data.ServerApiInfo;
import com.melbetix.network.listener.FileServerMngrListener;
import com.melbetix.network.listener.ResponseListener;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;

/**
 * There is one shared instance, reached through getInstance. init must run before any request
 * method, because the queue, Gson and server map all start out null.
 */
public class NetworkManager {

	private static final String logTag = NetworkManager.class.getCanonicalName();
	
	private Context context;
	private static NetworkManager instance = null;
	
    /**
     * This Volley queue runs requestData and requestDataFromOther. While it is still null,
     * cancelRequest does nothing.
     */
    private RequestQueue requestQueue;
    private Gson gson;
	
	/**
	 * Maps a request class's canonical name to its endpoint settings. Every request method looks
	 * up its ServerApiInfo here, so an unregistered class gets an error callback with sequence -1
	 * instead of a network call.
	 */
	private HashMap<String, ServerApiInfo> serverInfos;  

	private NetworkManager() {
		
		
	}
	
	/**
	 * Creates the instance on the first call; later calls return the same object, whose state is
	 * whatever the last init set.
	 */
	public static NetworkManager getInstance() {
		if(instance == null) {
			instance = new NetworkManager();
		}
		return instance;
	}
	
    /**
     * Cancels every queued request whose tag equals the given one. Both queue methods tag each
     * request with its boxed sequence number, so passing back the int they returned cancels that
     * request. A null tag is logged and ignored.
     */
    public void cancelRequest(Object tag) {
        if(tag == null) {
            Log.e(logTag, "invalid arg: tag.");
            return;
        }
        if(requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }
    
    public HashMap<String, ServerApiInfo> getServerInfos() {

        return this.serverInfos;
    }

    /**
     * Each call replaces the queue, the Gson instance and the server map. The map is stored as
     * given, so later changes the caller makes to it affect lookups.
     */
    public void init(Context context, HashMap<String, ServerApiInfo> serverInfos) {

        this.requestQueue = Volley.newRequestQueue(context);
        this.gson = new Gson();
        this.serverInfos = serverInfos;
        this.context = context;
    }
	
    
    /**
     * Returns the sequence number of the queued request. It returns -1 when the request class has
     * no ServerApiInfo or its URL is empty, and in that case the listener's onErrorResponse gets
     * -1 and a VolleyError at once, on the calling thread. The reply is parsed into the request's
     * own class, so one request object also describes the shape of its response.
     */
    public <T extends BaseRequestData> int requestData(T request_data, final ResponseListener responseListener) {
    	

    	// On success this stamps the reply with its sequence and lets checkErrorCode dispatch any
    	// server-side error code. Only when checkErrorCode returns false does the reply go on to
    	// onResponse. Exceptions thrown by the listener are caught and printed, so they do not
    	// escape into Volley's delivery.
    	Response.Listener<T> responseVolleyListsner = new Response.Listener<T>() {

            @Override
            public void onResponse(int sequence, T response) {
                try {
                    if(response != null) {

                        Log.d(logTag, "Request seq: " + sequence + " , onResponse data -> resultCode: " + response.getResultCode() + " , resultMsg: " + response.getResultMsg());

                        // This must come before checkErrorCode, which reads the sequence back
                        // through getRequestSequence and would fail to parse it if it were unset.
                        response.setRequestSequence(sequence);
                        
                        // A true result means an error callback has already fired (for example,
                        // resultCode "1001" calls onParameterError), so onResponse is skipped.
                        if( response.checkErrorCode(responseListener) ){
                        	Log.e(logTag, "Becuase error returned ~");
                    		return;
                    	}
                        
                        if(responseListener != null) {

                            responseListener.onResponse(sequence, response);
                        }
                    }
                    else {

                        Log.e(logTag, "onResponse response data is null~");
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        };

        // Forwards transport errors together with their sequence. A null error is only logged, so
        // the listener hears nothing.
        Response.ErrorListener responseErrorVolleyListsner = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(int sequence, VolleyError error) {
                try {
                    if(error != null) {

                        Log.d(logTag, "Request seq: " + sequence + " , onErrorResponse error data: " + error.toString());

                        if(responseListener != null) {

                            responseListener.onErrorResponse(sequence, error);
                        }
                    } else {

                        Log.e(logTag, "onErrorResponse error data is null~");
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        };

        // The lookup key is the runtime class, so a subclass of a registered request class needs
        // its own entry.
        ServerApiInfo serverInfo = serverInfos.get(request_data.getClass().getCanonicalName());
        if(serverInfo != null && !TextUtils.isEmpty(serverInfo.getUrl())) {

            Log.d(logTag, "request url: " + serverInfo.getUrl());
            Log.d(logTag, "request contentType: " + serverInfo.getContentType());

            String jsonString = gson.toJson(request_data);

            Log.d(logTag, "token: " + request_data.getToken());
            Log.d(logTag, "request jsonString: " + jsonString);


            Map<String, String> headers = new HashMap<String, String>();
            // The content type comes from the ServerApiInfo, which defaults to application/json.
            // The token header is added only when getToken returns non-empty text.
            headers.put("Content-Type", serverInfo.getContentType());
            if(!TextUtils.isEmpty(request_data.getToken())) {

                headers.put("token", request_data.getToken());
            }
            
            // An empty JSON body is sent as no body at all
            if(jsonString != null && jsonString.isEmpty() == true ||
            		jsonString.equals("{}") == true){
            	// Gson leaves out null fields by default, so a request whose fields are all null
            	// serializes as {} and is sent without a body.
            	jsonString = null;
            }
            
            // The unchecked cast hands GsonRequest the runtime class to parse the reply into.
            GsonRequest<T> customRequest = new GsonRequest<T>(serverInfo.getMethod(), serverInfo.getUrl(), (Class<T>) request_data.getClass(), headers, jsonString, responseVolleyListsner, responseErrorVolleyListsner);
            requestQueue.add(customRequest);
            
            // The sequence is read after the request is queued, and the tag is set from it so
            // cancelRequest can find the request by that number.
            int sequence = customRequest.getSequence();
            Log.e(logTag, "request sequence: " + sequence);
            customRequest.setTag(sequence);
            
            return sequence;
        }
        else {

            Log.e(logTag, "Server API info is null~");
            if(responseListener != null) {

                responseListener.onErrorResponse(-1, new VolleyError("Server API info is null."));
            }
        }

    	return -1;
    }
  
    /**
     * Uses the same class lookup, the same -1 error path and the same error listener as
     * requestData. The listener receives the raw reply string, with no checkErrorCode step and no
     * sequence stamping.
     */
    public <T extends BaseRequestData> int requestDataFromOther(T request_data, final ResponseListener responseListener) {
    	
    	// A null reply is only logged. Unlike the error path, exceptions from the listener are not
    	// caught here.
    	Response.Listener<String> responseVolleyListsner = new Response.Listener<String>() {

            @Override
            public void onResponse(int sequence, String response) {
            	
                if(response != null) {

                    if(responseListener != null) {

                        responseListener.onResponse(sequence, response);
                    }
                }
                else {

                    Log.e(logTag, "onResponse response data is null~");
                }
            }
        };

        Response.ErrorListener responseErrorVolleyListsner = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(int sequence, VolleyError error) {
                try {
                    if(error != null) {

                        Log.d(logTag, "Request seq: " + sequence + " , onErrorResponse error data: " + error.toString());

                        if(responseListener != null) {

                            responseListener.onErrorResponse(sequence, error);
                        }
                    } else {

                        Log.e(logTag, "onErrorResponse error data is null~");
                    }
                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
        };

        ServerApiInfo serverInfo = serverInfos.get(request_data.getClass().getCanonicalName());
        if(serverInfo != null && !TextUtils.isEmpty(serverInfo.getUrl())) {
            
        	String jsonString = gson.toJson(request_data);

            Log.d(logTag, "request url: " + serverInfo.getUrl());
            Log.d(logTag, "request contentType: " + serverInfo.getContentType());
            Log.d(logTag, "request jsonString: " + jsonString);

            // ServerApiInfo starts with an empty header map, so the application/json fallback
            // applies only after setHeader(null). A non-null map is sent as it is, even when it
            // has no Content-Type.
            Map<String, String> headers = serverInfo.getHeader();
            if(headers == null){
	            headers = new HashMap<String, String>();
	            headers.put("Content-Type", "application/json");
            }

            if(jsonString != null && jsonString.isEmpty() == true ||
            		jsonString.equals("{}") == true){
            	jsonString = null;
            }

            StringRequest customRequest = new StringRequest(serverInfo.getUrl(), headers, responseVolleyListsner, responseErrorVolleyListsner);
            requestQueue.add(customRequest);
            
            int sequence = customRequest.getSequence();
            Log.e(logTag, "request sequence: " + sequence);
            customRequest.setTag(sequence);
            
            return sequence;
        }
        else {

            Log.e(logTag, "Server API info is null~");
            if(responseListener != null) {

                responseListener.onErrorResponse(-1, new VolleyError("Server API info is null."));
            }
        }

    	return -1;
    }
    
    /**
     * Runs synchronously: HttpClient.execute blocks the calling thread until the server answers,
     * so it must be called off Android's main thread. Every outcome is reported with sequence -1,
     * because no queue sequence exists here. Missing config, an empty URL, no response, a non-200
     * status and an error result code each get an error callback; a parsed success goes to
     * onResponse.
     */
    @SuppressWarnings("deprecation")
    
    public void requestFileUpload(BaseMultiPartRequestData request_data, final FileServerMngrListener listener) {
    	
    	ServerApiInfo serverInfo = serverInfos.get(request_data.getClass().getCanonicalName());
    	// A missing ServerApiInfo and an empty URL are reported with separate error messages.
    	if(serverInfo != null) {
    		
    		Log.d(logTag, "request url: " + serverInfo.getUrl());
    		
    		if(serverInfo.getUrl() != null && serverInfo.getUrl().isEmpty() == false) {
    			
    			HttpClient httpClient = new DefaultHttpClient();
            	BasicHttpContext localContext = new BasicHttpContext();
            	HttpPost httpPost = new HttpPost(serverInfo.getUrl());

            	HttpResponse response = null;
            	// Progress counts reported by the entity are logged and passed on to
            	// onTransferred.
            	CustomMultiPartEntity multipartContent = new CustomMultiPartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, Charset.forName("UTF-8"), new CustomMultiPartEntity.ProgressListener() {
					
					@Override
					public void transferred(long num) {
						
						Log.d(logTag, "File transfer num: " + num);
						
						if(listener != null){
							
							listener.onTransferred(num);
						}
					}
				});

            	try {
            		
            		// String parts are added first. Then each file in a list becomes its own part
            		// under that list's key, so a key holding three files yields three parts with
            		// the same name.
            		Map<String, String> stringPartMap = request_data.getStringPartMap();
            		if(stringPartMap != null) {
            			
            			Iterator<Map.Entry<String, String>> iter = stringPartMap.entrySet().iterator();
            			while(iter.hasNext()) {
            				
            				Map.Entry<String, String> entry = iter.next();
            				
            				Log.d(logTag, "String part name: " + entry.getKey() +  " , value: " + entry.getValue());
    						multipartContent.addPart(entry.getKey(), new StringBody(entry.getValue(), Charset.forName("UTF-8")));
    					}
            		}
            		
            		Map<String, ArrayList<File>> filePartMap = request_data.getFilePartMap();
            		if(filePartMap != null) {
            			
            			Iterator<Map.Entry<String, ArrayList<File>>> iter = filePartMap.entrySet().iterator();
            			while(iter.hasNext()) {
            				
            				Map.Entry<String, ArrayList<File>> entry = iter.next();
            				
            				Log.d(logTag, "File part name: " + entry.getKey() +  " , value: " + entry.getValue());
            				
            				ArrayList<File> fileList = entry.getValue();
            				for(File file : fileList){
            					
            					Log.d(logTag, "File info: " + file.getPath());
            					multipartContent.addPart(entry.getKey(), new FileBody(file));
            				}
    					}
            		}
            		
            	} catch(UnsupportedEncodingException e){
            		// If a StringBody throws this, the upload still goes ahead with the parts that
            		// were added before the failure.
            		e.printStackTrace();
            	}
            	
            	if(listener != null){
            	
            		// The total size is read after all parts are added, so it covers the whole
            		// body that the progress counts refer to.
            		listener.onSetTotalSize(multipartContent.getContentLength());
            	}
            	
            	httpPost.setEntity(multipartContent);

            	// Only a token header is set, and only when getToken returns non-empty text. The
            	// base class getToken returns null, so a subclass must override it to send one.
            	Map<String, String> headers = new HashMap<String, String>();
                
                if(!TextUtils.isEmpty(request_data.getToken())) {
                	
                	headers.put("token", request_data.getToken());
                }
            	
                Iterator<String> iter = headers.keySet().iterator();
				while(iter.hasNext()){
					
					String key = iter.next();
					httpPost.setHeader(key, headers.get(key));
				}
				
                try {
                	
                    	response = httpClient.execute(httpPost, localContext);
                	
            	} catch (ClientProtocolException e) {
            	
            		e.printStackTrace();
            		if(listener != null){

    		    		listener.onErrorResponse(-1, e);
    				}
            	} catch (IOException e) {
            		
            		e.printStackTrace();
            		if(listener != null){

    		    		listener.onErrorResponse(-1, e);
    				}
            	}
            	
            	if(response != null) {
            		
            		Log.d(logTag, "Response status: " + response.getStatusLine().getStatusCode());
            		// Only status 200 is parsed. Any other status, including other 2xx codes such
            		// as 201, gets a generic error message.
            		if(response.getStatusLine().getStatusCode() == 200) {
            			
            			try {

            				String responseBody = EntityUtils.toString(response.getEntity());
            				Log.d(logTag, "Response status: " + responseBody);
            				// The reply is parsed into the request's own class, so one subclass
            				// describes both the request and the response fields.
            				BaseMultiPartRequestData resultData =  gson.fromJson(responseBody, request_data.getClass());
            				if(resultData != null) {

            					Log.d(logTag, "Result code: " + resultData.getResultCode() + " , request code: " + resultData.getResultMsg());

            					// When this returns true, a specific error method has already been
            					// called, and onErrorResponse then follows with "Server error".
            					// Codes other than 0, 1000, 1001 and 1002 count as success.
            					if(resultData.checkErrorCode(listener) ){

            						Log.e(logTag, "Becuase error returned ~");
            						if(listener != null){

            							listener.onErrorResponse(-1, "Server error");
            						}
            					}
            					else {
            						
            						if(listener != null){

            							listener.onResponse(-1, resultData);
            						}
            					}
            				}
            				else {

            					// A null parse result, which Gson returns for an empty body, is
            					// only logged, and no callback fires.
            					Log.e(logTag, "ResultData by Gson is null~");
            				}
            			}catch(ParseException e) {
            				e.printStackTrace();
            				listener.onErrorResponse(-1, e);
            			}catch(IOException e) {
            				e.printStackTrace();
            				listener.onErrorResponse(-1, e);
            			}catch (JsonSyntaxException e) {
            				e.printStackTrace();
            				listener.onErrorResponse(-1, e);
            			} catch(Exception e) {
            				e.printStackTrace();
            				listener.onErrorResponse(-1, e);
            			}
            		}
            		else {
            			
            			if(listener != null){

		            		listener.onErrorResponse(-1, "Receivced unusual status code from server");
		    			}
            		}
            	}
            	else {
            		
            		Log.e(logTag, "Response is null~");
            		if(listener != null){

	            		listener.onErrorResponse(-1, "No response from server.");
					}
            	}
            	// Shutting down the connection manager releases this client's connections; a new
            	// client is built for every upload.
            	httpClient.getConnectionManager().shutdown();
    		}
    		else {
    			
    			Log.e(logTag, "API Url is null or empty~");
    			if(listener != null){

    				listener.onErrorResponse(-1, "API Url is null or empty.");
    			}
    		}
    	}
    	else {
    		
    		Log.e(logTag, "Server API info is null~");
    		if(listener != null){

    			listener.onErrorResponse(-1, "Server API info is null.");
    		}
    	}
    }
}
