package com.selritra.adsdk.simple.imagecache;

/**
 * Called on the main thread when ImageCache has set a URL target's image on its view.
 */
public interface ImageLoadListener {

	void onLoaded();
}
