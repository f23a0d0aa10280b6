package com.selritra.adsdk.simple.imagecache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Decodes an image file subsampled so that it fits a size.
 */
final class BitmapDecoder {

	private BitmapDecoder() {
	}

	/**
	 * Halves the sample size until the image fits target on both sides. Example: 1600x1200 for
	 * 480x800 gives sample size 4 and a 400x300 bitmap. Returns null if the file does not decode.
	 */
	static Bitmap decode(String path, ImageSize target, Bitmap.Config config) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		int sample = 1;
		while (options.outWidth / sample > target.width
				|| options.outHeight / sample > target.height)
			sample *= 2;

		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		options.inPreferredConfig = config;
		return BitmapFactory.decodeFile(path, options);
	}
}
