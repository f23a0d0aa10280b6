package com.selritra.adsdk.simple.imagecache;

/**
 * A width and height in pixels.
 */
final class ImageSize {

	final int width;
	final int height;

	ImageSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}
