package com.selritra.adsdk.simple.net.request;

/**
 * Receives the end of a request, on the request's own thread. Both methods do nothing unless a
 * callback overrides them.
 */
public interface RequestCallback {

	/**
	 * The response body of the request started for key.
	 */
	default void onSuccess(int key, byte[] data) {
	}

	/**
	 * The request started for key failed; a status other than 200 is a failure too.
	 */
	default void onFailure(int key, Exception error) {
	}
}
