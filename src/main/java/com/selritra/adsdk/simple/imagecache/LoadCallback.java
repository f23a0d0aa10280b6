/*
 * Keeps the ImageCache that created it; ImageCache holds one instance in loadCallback.
 */
package com.selritra.adsdk.simple.imagecache;

import com.selritra.adsdk.simple.net.request.RequestCallback;

final class LoadCallback implements RequestCallback {

	private final ImageCache owner;

	LoadCallback(final ImageCache owner) {
		this.owner = owner;
	}
}
