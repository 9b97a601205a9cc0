package com.melbetix.network.listener;

/**
 * 기본 응답 핸들러
 */
public interface BaseResponseListener extends ResponseListener {
	
	/**
	 * 서버가 문제 있는 상태인 경우
	 * @param code
	 * @param request_code
	 */
	void onServerError(int code, String request_code);
	
	
	/**
	 * 잘못된 파라미터를 전송하는 경우
	 * @param code
	 * @param request_code
	 */
	void onParameterError(int code, String request_code);
	
	
	/**
	 * 비정상적인 반환
	 * @param code
	 * @param request_code
	 */
	void onResultError(int code, String request_code);
	
	
	/**
	 * 세션이 유효하지 않은 경우
	 * @param code
	 * @param request_code
	 */
	void onInvalidSession(int code, String request_code);
}
