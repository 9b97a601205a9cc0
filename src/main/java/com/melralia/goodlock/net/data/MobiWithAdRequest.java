/*
 * Extends the base request with two private strings, code and message, and no accessors.
 */
package com.melralia.goodlock.net.data;

public class MobiWithAdRequest extends GoodLockBaseRequest {
	private String code;
	private String message;

}
