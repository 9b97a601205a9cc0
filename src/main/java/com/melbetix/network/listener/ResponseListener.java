package com.melbetix.network.listener;

/**
 * Receives the outcome of a request sent through NetworkManager: the request sequence with either
 * the parsed reply or the error.
 */
public interface ResponseListener {

	<T> void onResponse(int requestSequence, T response);

	<T> void onErrorResponse(int requestSequence, T error);
}
