package com.melbetix.network.listener;

/**
 * Listener of a multipart file upload: the total size first, then the bytes sent so far.
 */
public interface FileServerMngrListener extends ResponseListener {

	void onTransferred(long transferredSize);

	void onSetTotalSize(long totalSize);
}
