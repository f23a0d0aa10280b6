package com.selritra.adsdk.simple.imagecache;

import android.widget.ImageView;

/**
 * A view waiting for the download of a cache key, with the size it asked for, whether to round
 * the image, and its listener. The cache and tag are taken from the caller but not needed here.
 */
final class ImageTask {

	private final int key;
	private final ImageView view;
	private final boolean round;
	private final ImageLoadListener listener;
	private int width;
	private int height;

	ImageTask(ImageCache cache, int key, ImageView view, String tag,
			boolean round, ImageLoadListener listener) {
		this.key = key;
		this.view = view;
		this.round = round;
		this.listener = listener;
	}

	int getKey() {
		return key;
	}

	ImageView getView() {
		return view;
	}

	boolean isRound() {
		return round;
	}

	ImageLoadListener getListener() {
		return listener;
	}

	int getWidth() {
		return width;
	}

	void setWidth(int width) {
		this.width = width;
	}

	int getHeight() {
		return height;
	}

	void setHeight(int height) {
		this.height = height;
	}
}
