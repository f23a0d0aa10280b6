package com.selritra.adsdk.simple.runtime;

import android.content.Context;

/**
 * Runtime settings of the library, set by the caller before the first use: the application
 * context and the folder of the image cache files (for example getCacheDir().getPath()).
 */
public final class RT {

	public static Context context;

	public static String cacheDir;

	private RT() {
	}
}
