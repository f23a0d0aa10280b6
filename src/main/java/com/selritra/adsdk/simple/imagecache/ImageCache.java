/*
 * Displays images in ImageViews from a memory cache, a disk cache, or a download, in that order.
 * Memory entries are soft references to bitmaps, keyed by the hash of the URL plus requested width
 * and height, or of "res:" plus a resource id. A miss first tries the key's file under
 * RT.cacheDir; failing that, it records an ImageTask in pendingRequests, shows the placeholder and
 * starts an ImageRequest. DownloadCallback then writes the file and completes the waiting tasks.
 * The static tables are shared with DownloadCallback, and pendingRequests is only changed while
 * holding its own lock.
 */
package com.selritra.adsdk.simple.imagecache;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.widget.ImageView;

import com.selritra.adsdk.simple.net.request.ImageRequest;
import com.selritra.adsdk.simple.net.request.RequestCallback;
import com.selritra.adsdk.simple.runtime.RT;
import com.selritra.adsdk.simple.util.KeyEncoder;
import com.selritra.adsdk.simple.widget.NetImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * 图像处理<br>
 */
public final class ImageCache {
	/**
	 * Created on the first getInstance call and reused afterward.
	 */
	private static ImageCache instance = null;
	
	/**
	 * Maps an Integer key to a SoftReference to its Bitmap; the VM may clear these under memory
	 * pressure, and purgeCleared drops cleared entries.
	 */
	static Hashtable bitmapTable = null;
	private static ReferenceQueue refQueue = null;
	/**
	 * ImageTasks waiting for a download; displayImage and DownloadCallback both change it only
	 * inside synchronized (pendingRequests).
	 */
	static ArrayList pendingRequests = null;
	
	private RequestCallback loadCallback = new LoadCallback(this);
	
	/**
	 * Given to every ImageRequest, so completed downloads go to DownloadCallback.
	 */
	private RequestCallback downloadCallback = new DownloadCallback(this);

	/**
	 * Empties any existing bitmap table and creates whichever shared static containers are still
	 * null.
	 */
	private ImageCache() {
		if (bitmapTable != null) {
			Enumeration enm = bitmapTable.elements();
			while (enm.hasMoreElements()) {
				if (((SoftReference) enm.nextElement()).get() != null) {
					((Bitmap) ((SoftReference) enm.nextElement()).get())
							.recycle();
					((SoftReference) enm.nextElement()).clear();
				}
			}
			bitmapTable.clear();
		} else
			bitmapTable = new Hashtable();

		if (refQueue == null)
			refQueue = new ReferenceQueue();

		if (pendingRequests == null)
			pendingRequests = new ArrayList();

	}

	/**
	 * Reads the key's cache file, down-sampled toward the requested size, and puts the result in
	 * the memory table. The sample factor is the smaller of the two size ratios: an 800x600 file
	 * for a 200x200 request gives ratios 4 and 3, so inSampleSize is 3. Returns null if no file
	 * exists.
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD_MR1)
	static Bitmap loadBitmap(int key, int width, int height) {
		Bitmap bmp = null;
		String local = RT.cacheDir.concat("/").concat(
				KeyEncoder.encode(Integer.toString(key).getBytes()));

		File file = new File(local);
		if (file.exists()) {
			float factor = 1;
			// Without a positive width and height the file is decoded at full size.
			if (width > 0 && height > 0) {
				try {
					BitmapRegionDecoder decoder = BitmapRegionDecoder
							.newInstance(local.toString(), false);
					int bmpwith = decoder.getWidth();
					int bmpheight = decoder.getHeight();
					decoder.recycle();

					float wfactor = (float) bmpwith / (float) width;
					float hfactor = (float) bmpheight / (float) height;

					if (wfactor > hfactor) {
						factor = hfactor;
					} else {
						factor = wfactor;
					}
				} catch (Throwable e) {
					e.printStackTrace();
					factor = 1;
				}
			}

			try {
				BitmapFactory.Options options = new BitmapFactory.Options();
				// The float factor is truncated, so a ratio of 2.7 samples by 2.
				options.inSampleSize = (int) factor;
				bmp = BitmapFactory.decodeFile(local, options);
			} catch (Throwable e) {
				// When the normal decode throws, decoding is retried at screen size.
				int screenSize_Width = RT.context.getResources()
						.getDisplayMetrics().widthPixels;
				int screenSize_Height = RT.context.getResources()
						.getDisplayMetrics().heightPixels;

				ImageSize targetSize = new ImageSize(screenSize_Width,
						screenSize_Height);
				bmp = BitmapDecoder.decode(local.toString(), targetSize,
						Bitmap.Config.ARGB_8888);
			}

			if (bmp == null) {
				// An undecodable file is deleted, so the next display downloads it again.
				file.delete();
				return null;
			}

			// Records the time of this read on the cache file.
			file.setLastModified(System.currentTimeMillis());

			bitmapTable.put(key, new SoftReference(bmp));
		}
		return bmp;
	}

	/**
	 * Crops the bitmap to a square and clips it to a circle with radius half the side. Wider
	 * images are cropped from the center, so a 300x200 source uses columns 50 to 250 and gives a
	 * 200x200 output; taller images keep the top square. Because the side is halved as an integer,
	 * a 201-pixel side gets radius 100. SRC_IN keeps the source pixels only where the black shape
	 * drawn first is opaque. The result is a new bitmap, and the input is not changed.
	 */
	public static Bitmap roundBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float roundPx;
		float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
		if (width <= height) {
			roundPx = width / 2;
			top = 0;
			bottom = width;
			left = 0;
			right = width;
			height = width;
			dst_left = 0;
			dst_top = 0;
			dst_right = width;
			dst_bottom = width;
		} else {
			roundPx = height / 2;

			float clip = (width - height) / 2;

			left = clip;
			right = width - clip;
			top = 0;
			bottom = height;
			width = height;

			dst_left = 0;
			dst_top = 0;
			dst_right = height;
			dst_bottom = height;
		}
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		Paint paint = new Paint();
		final Rect src = new Rect((int) left, (int) top, (int) right,
				(int) bottom);
		final Rect dst = new Rect((int) dst_left, (int) dst_top,
				(int) dst_right, (int) dst_bottom);

		final RectF rectF = new RectF(dst);

		paint.setAntiAlias(true);

		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff000000);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);
		return output;
	}

	/**
	 * Removes the memory entries whose soft references the VM has already cleared.
	 */
	static void purgeCleared() {
		for (Enumeration e = bitmapTable.keys(); e.hasMoreElements();) {
			int k = (Integer) e.nextElement();
			final SoftReference s = (SoftReference) bitmapTable.get(k);
			if (s.get() == null)
				bitmapTable.remove(k);
		}
	}

	// Replaces the cache file for the given key with the downloaded data.
	static void writeToLocal(int key, byte[] data) {
		// Uses the same path formula as loadBitmap, so files written here are found there.
		String local = RT.cacheDir.concat("/").concat(
				KeyEncoder.encode(Integer.toString(key).getBytes()));
		File file = new File(local);
		if (file.exists()) {
			file.delete();
		}
		try {
			file.createNewFile();
			try (FileOutputStream stream = new FileOutputStream(file)) {
				stream.write(data);
			}
		} catch (IOException e) {
			e.printStackTrace();
			// A partly written file is not left behind as a cached image.
			file.delete();
		}
	}

	private void displayImage(String url, int width, int height,
			ImageView image, int placeHolderRes, String tag, boolean roundCorner,int mode,
			ImageLoadListener listener) {
		// With no URL or no view there is nothing to load; the placeholder is still set when a
		// view and resource are given.
		if (url == null || url.length() == 0 || image == null) {
			if (placeHolderRes > 0 && image != null)
				image.setImageResource(placeHolderRes);
			return;
		}

		// The key covers URL, width and height, so one URL at two sizes is cached twice; it is
		// computed before any size query is added to the URL.
		int key = new StringBuilder().append(url).append(width).append(height)
				.toString().hashCode();
		Bitmap bmp = null;
		if (bitmapTable.get(key) != null)
			bmp = (Bitmap) ((SoftReference) bitmapTable.get(key)).get();

		// A recycled bitmap counts as a miss, and its stale entry is removed.
		if (bmp == null || bmp.isRecycled()) {
			bitmapTable.remove(key);

			synchronized (pendingRequests) {
				// Drops older tasks for this view, so a late download cannot overwrite an image
				// this view now shows.
				for (int i = 0; i < pendingRequests.size(); i++) {
					ImageTask temp = (ImageTask) pendingRequests.get(i);
					if (temp.getView() == image) {
						pendingRequests.remove(i);
					}
				}

				bmp = loadBitmap(key, width, height);

				if (bmp != null && !bmp.isRecycled()) {
					purgeCleared();
					if(roundCorner){
						bmp = roundBitmap(bmp);
					}
					
					// The listener is called before the bitmap is set on the view.
					if (listener != null)
						listener.onLoaded();

					image.setImageBitmap(bmp);
					return;
				}

				// The task keeps the view, rounding flag, listener and requested size for
				// DownloadCallback.complete.
				ImageTask taskRequest = new ImageTask(this, key, image, tag,
						roundCorner, listener);
				taskRequest.setWidth(width);
				taskRequest.setHeight(height);
				pendingRequests.add(taskRequest);

				if (placeHolderRes > 0)
					image.setImageResource(placeHolderRes);
				
				// A NetImageView is told the key it is now waiting for.
				if(image instanceof NetImageView){
					NetImageView netImageView = (NetImageView)image;
					netImageView.setKey(key);
				}

				ImageRequest request = ImageRequest.create();
				// With a positive size, mode 0 appends "?imageView2/1/w/W/h/H" (for 100x80,
				// "?imageView2/1/w/100/h/80"), and any other mode appends "?imageView2/0/w/W".
				if(width > 0 && height > 0){
					
					StringBuilder sb = new StringBuilder();
					sb.append(url);
					if(mode ==0){
						sb.append("?imageView2/1")
						.append("/w/" + width)
						.append("/h/" + height); 
					}else{
						sb.append("?imageView2/0")
						.append("/w/" + width);
					}
				
					url = sb.toString();
					
				}
				
				request.load(url, null, key, downloadCallback);
			}

		} else {

			// The memory cache keeps the unrounded bitmap, so a rounded copy is made on each hit.
			purgeCleared();
			
			if(roundCorner){
				bmp = roundBitmap(bmp);
			}
			
			if (listener != null)
				listener.onLoaded();

			image.setImageBitmap(bmp);
		}

	}

	/**
	 * Lazily creates the single instance; the constructor also sets up the static tables.
	 */
	public static ImageCache getInstance() {
		if (instance == null) {
			instance = new ImageCache();
		}
		return instance;
	}

	public final void display(final ImageTarget target, ImageView imageView) {

		// Resource images skip the disk cache and download: they are decoded at full size and
		// cached in memory only.
		if (target.isResource()) {
			int resId = target.getResourceId();
			Context context = target.getContext();
			String tag = target.getTag();

			Bitmap bmp = null;
			if (imageView == null || context == null)
				return;
			int key = "res:".concat(Integer.toString(resId)).hashCode();
			if (bitmapTable.get(key) != null)
				bmp = (Bitmap) ((SoftReference) bitmapTable.get(key)).get();

			if (bmp == null) {

				bitmapTable.remove(key);
				bmp = BitmapFactory.decodeResource(context.getResources(),
						resId);
				if (bmp != null) {

					purgeCleared();
					imageView.setImageBitmap(bmp);
					bitmapTable.put(key, new SoftReference(bmp));

				}

			} else {

				purgeCleared();
				imageView.setImageBitmap(bmp);

			}

			return;
		}
		
		// A NetImageView receives the whole target before the load starts.
		if(imageView instanceof NetImageView){
			NetImageView netImageView = (NetImageView)imageView;
			netImageView.setParam(target);
		}

		// is URL
		String url = target.getUrl();
		int width = target.getWidth();
		int height = target.getHeight();
		int placeholderRes = target.getPlaceholderRes();
		String tag = target.getTag();
		boolean roundCorner = target.isRoundCorner();
		int thumMode = target.getMode();
		ImageLoadListener listener = target.getListener();

		displayImage(url, width, height, imageView, placeholderRes, tag, roundCorner,thumMode,listener);
	}

	/**
	 * Encodes the bitmap as PNG; PNG is lossless, so the quality value of 100 has no effect.
	 */
	public static byte[] bitmapToBytes(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

		byte[] result = baos.toByteArray();

		return result;
	}

}
