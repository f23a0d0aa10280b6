package com.selritra.adsdk.simple.imagecache;

import com.selritra.adsdk.simple.net.request.RequestCallback;

/**
 * Callback passed with every image download; holds its ImageCache.
 */
final class DownloadCallback implements RequestCallback {

	private final ImageCache owner;

	DownloadCallback(final ImageCache owner) {
		this.owner = owner;
	}
}
