package com.selritra.adsdk.simple.imagecache;

import android.content.Context;

/**
 * What ImageCache.display shows: a drawable resource, or an image downloaded from a URL.
 */
public final class ImageTarget {

	private final boolean resource;
	private final int resourceId;
	private final Context context;
	private final String url;
	private final int width;
	private final int height;
	private final int placeholderRes;
	private final String tag;
	private final boolean roundCorner;
	private final int mode;
	private final ImageLoadListener listener;

	/**
	 * A drawable resource, decoded with the context's resources.
	 */
	public ImageTarget(Context context, int resourceId) {
		this(true, resourceId, context, null, 0, 0, 0, null, false, 0, null);
	}

	/**
	 * An image at url. Width and height above 0 ask the server for that size: mode 0 crops to
	 * both, any other mode scales to the width. placeholderRes (0 for none) shows until the
	 * download ends; roundCorner crops the image to a circle; listener may be null.
	 */
	public ImageTarget(String url, int width, int height, int placeholderRes,
			String tag, boolean roundCorner, int mode,
			ImageLoadListener listener) {
		this(false, 0, null, url, width, height, placeholderRes, tag,
				roundCorner, mode, listener);
	}

	private ImageTarget(boolean resource, int resourceId, Context context,
			String url, int width, int height, int placeholderRes, String tag,
			boolean roundCorner, int mode, ImageLoadListener listener) {
		this.resource = resource;
		this.resourceId = resourceId;
		this.context = context;
		this.url = url;
		this.width = width;
		this.height = height;
		this.placeholderRes = placeholderRes;
		this.tag = tag;
		this.roundCorner = roundCorner;
		this.mode = mode;
		this.listener = listener;
	}

	public boolean isResource() {
		return resource;
	}

	public int getResourceId() {
		return resourceId;
	}

	public Context getContext() {
		return context;
	}

	public String getUrl() {
		return url;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public int getPlaceholderRes() {
		return placeholderRes;
	}

	public String getTag() {
		return tag;
	}

	public boolean isRoundCorner() {
		return roundCorner;
	}

	public int getMode() {
		return mode;
	}

	public ImageLoadListener getListener() {
		return listener;
	}
}
