package com.selritra.adsdk.simple.imagecache;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.selritra.adsdk.simple.net.request.RequestCallback;

import java.util.Iterator;

/**
 * Callback passed with every image download; holds its ImageCache. It writes the downloaded
 * bytes to the key's cache file, then ends the key's pending tasks on the main thread.
 */
final class DownloadCallback implements RequestCallback {

	private final ImageCache owner;

	private final Handler handler = new Handler(Looper.getMainLooper());

	DownloadCallback(final ImageCache owner) {
		this.owner = owner;
	}

	@Override
	public void onSuccess(final int key, byte[] data) {
		ImageCache.writeToLocal(key, data);
		handler.post(new Runnable() {
			@Override
			public void run() {
				complete(key, true);
			}
		});
	}

	/**
	 * The views of a failed download keep their placeholder.
	 */
	@Override
	public void onFailure(final int key, Exception error) {
		error.printStackTrace();
		handler.post(new Runnable() {
			@Override
			public void run() {
				complete(key, false);
			}
		});
	}

	/**
	 * Removes the tasks for key. When the download succeeded, each view gets the bitmap read from
	 * the cache file (which also puts it in the memory cache), rounded when its task asks, and
	 * its listener is called. A task replaced by a newer one for its view is no longer pending,
	 * so its view is left alone.
	 */
	private void complete(int key, boolean downloaded) {
		synchronized (ImageCache.pendingRequests) {
			Bitmap bmp = null;
			for (Iterator it = ImageCache.pendingRequests.iterator(); it.hasNext();) {
				ImageTask task = (ImageTask) it.next();
				if (task.getKey() != key)
					continue;
				it.remove();

				if (downloaded && bmp == null)
					bmp = ImageCache.loadBitmap(key, task.getWidth(), task.getHeight());
				if (bmp == null)
					continue;

				task.getView().setImageBitmap(
						task.isRound() ? ImageCache.roundBitmap(bmp) : bmp);
				if (task.getListener() != null)
					task.getListener().onLoaded();
			}
		}
	}
}
