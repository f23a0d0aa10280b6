package com.selritra.adsdk.simple.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.selritra.adsdk.simple.imagecache.ImageTarget;

/**
 * An ImageView that keeps the last target ImageCache displayed in it and the cache key of its
 * pending download.
 */
public class NetImageView extends ImageView {

	private int key;

	private ImageTarget param;

	public NetImageView(Context context) {
		super(context);
	}

	public NetImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setKey(int key) {
		this.key = key;
	}

	public void setParam(ImageTarget param) {
		this.param = param;
	}
}
