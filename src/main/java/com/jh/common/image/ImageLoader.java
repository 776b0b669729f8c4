/*
 * Keeps one loader per process with its own executor and a memory cache. load shows the default
 * picture and tags the view with the wanted path. fetch answers from the cache or queues a task
 * that decodes, caches and hands the bitmap back, and the view takes it only if its tag still
 * holds that path. clearLoad drops queued tasks and cached pictures.
 */
package com.jh.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.exception.JHException;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads pictures from files or web addresses into views in the background, keeping the recent
 * ones in memory.
 */
public class ImageLoader {
	private static ImageLoader instance;
	private final ConcurrenceExcutor excutor = new ConcurrenceExcutor(2);
	/**
	 * Measured in bytes through getByteCount, so the cache holds about 8 MB of pictures and drops
	 * the least recently used beyond that.
	 */
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	public static synchronized ImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	/**
	 * Shows the default picture, then the one at path once it is loaded, unless the view was given
	 * another path meanwhile.
	 */
	public static void load(Context context, final ImageView view, final String path, int defaultRes, int width,
			int height) {
		view.setImageResource(defaultRes);
		// The tag is keyed by the default picture's resource id, so a reused view holds only the
		// path it was last given.
		view.setTag(defaultRes, path);
		if (TextUtils.isEmpty(path)) {
			return;
		}
		getInstance(context).fetch(path, width, height, new Callback() {
			@Override
			public void loaded(Bitmap bitmap) {
				// A view reused for another path before this load finished keeps the newer
				// picture.
				if (path.equals(view.getTag(defaultRes))) {
					view.setImageBitmap(bitmap);
				}
			}
		});
	}

	public static void load(Context context, ImageView view, String path, int defaultRes) {
		load(context, view, path, defaultRes, view.getResources().getDisplayMetrics().widthPixels,
				view.getResources().getDisplayMetrics().heightPixels);
	}

	/**
	 * Loads the picture into memory ahead of its view.
	 */
	public void preLoadImage(String path, int width, int height) {
		fetch(path, width, height, null);
	}

	/**
	 * Drops the loads still waiting and the pictures kept in memory.
	 */
	public void clearLoad() {
		excutor.cancelAll();
		cache.evictAll();
	}

	interface Callback {
		void loaded(Bitmap bitmap);
	}

	private void fetch(final String path, final int width, final int height, final Callback callback) {
		// The key is the path alone, so a picture cached at one size is returned for any later
		// size.
		Bitmap cached = cache.get(path);
		if (cached != null) {
			if (callback != null) {
				callback.loaded(cached);
			}
			return;
		}
		excutor.appendTask(new BaseTask() {
			Bitmap bitmap;

			@Override
			public void doTask() throws JHException {
				bitmap = decode(path, width, height);
				if (bitmap != null) {
					cache.put(path, bitmap);
				}
			}

			@Override
			public void success() {
				if (bitmap != null && callback != null) {
					callback.loaded(bitmap);
				}
			}
		});
	}

	private static Bitmap decode(String path, int width, int height) {
		try {
			// Web addresses are decoded at full size, without sampling.
			if (path.toLowerCase().startsWith("http")) {
				HttpURLConnection connection = (HttpURLConnection) new URL(path).openConnection();
				try {
					InputStream in = connection.getInputStream();
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					return bitmap;
				} finally {
					connection.disconnect();
				}
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			// Both sides use the same sample, the smaller ratio: a 4000 by 3000 file in a 1280 by
			// 1280 box gives min(3, 2) = 2. A file smaller than the box gives 1, and a zero width
			// or height counts as 1.
			options.inSampleSize = Math.max(1, Math.min(options.outWidth / Math.max(width, 1),
					options.outHeight / Math.max(height, 1)));
			options.inJustDecodeBounds = false;
			return BitmapFactory.decodeFile(path, options);
		} catch (Exception e) {
			return null;
		}
	}
}
