/*
 * Endpoint settings for one request class: its URL, method code, content type and extra headers,
 * which NetworkManager looks up by class name.
 */
package com.melbetix.network.data;

import java.util.HashMap;
import java.util.Map;

public class ServerApiInfo {

    /**
     * These defaults apply when a constructor leaves the value out: method code 1 and content type
     * application/json.
     */
    private int method = 1;
    private String url = null;
    private String contentType = "application/json";
    /**
     * Starts as an empty map rather than null, so requestDataFromOther sends it as it is unless
     * setHeader(null) is called.
     */
    private Map<String, String> header = new HashMap<String, String>();
    
    public ServerApiInfo(String url) {

        this.url = url;
    }
    
    public ServerApiInfo(String url, int method) {

        this.url = url;
        this.method = method;
    }
    
    public ServerApiInfo(String url, int method, String contentType) {

        this.url = url;
        this.method = method;
        this.contentType = contentType;
    }
    

    public String getContentType() {
        return contentType;
    }

    public Map<String, String> getHeader() {
		return header;
	}

	public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public void setHeader(Map<String, String> header) {
		this.header = header;
	}

	public void setMethod(int method) {
		this.method = method;
	}
    
}
