/*
 * Loads network images into ImageViews. A cached bitmap is shown at once; otherwise a pool thread
 * downloads and decodes it, caches it by url and posts it to the main thread. imageViews records
 * the latest url requested for each view, and the posted step shows the bitmap only if that url
 * still matches, so a reused list row does not show an older image. The cache keeps each decoded
 * bitmap for the loader's lifetime.
 */
package scs.app.imageutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import scs.app.config.Config;
import scs.app.thread.ThreadPool;

/**
 * 网络图片加载：后台下载解码，内存缓存，主线程显示
 */
public class ImageLoader {

	// 内存缓存，url -> 图片
	private Map<String, Bitmap> memoryCache = Collections
			.synchronizedMap(new HashMap<String, Bitmap>());

	// 每个ImageView最后要显示的url（列表项复用时，旧的请求结果不再显示）
	private Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	/**
	 * context 可以为 null
	 */
	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		// Recorded before the cache check so that an earlier, slower request for this view is
		// ignored when it finishes.
		imageViews.put(imageView, url);
		Bitmap bitmap = memoryCache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		ThreadPool.execute(new Runnable() {
			@Override
			public void run() {
				// Runs on a pool thread, so the network and decode work stays off the main thread.
				final Bitmap bmp = getBitmap(url);
				// 下载或解码失败，保持原样
				if (bmp == null) {
					return;
				}
				// Two requests for the same url can both download; the later put replaces the
				// earlier bitmap.
				memoryCache.put(url, bmp);
				ThreadPool.post(new Runnable() {
					@Override
					public void run() {
						// Runs on the main thread and skips the update if the view has since been
						// given another url.
						if (url.equals(imageViews.get(imageView))) {
							imageView.setImageBitmap(bmp);
						}
					}
				});
			}
		});
	}

	private Bitmap getBitmap(String url) {
		try {
			// Any exception, such as a malformed url or a timeout, is logged and yields null.
			HttpURLConnection conn = (HttpURLConnection) new URL(url)
					.openConnection();
			// 30 seconds each for connecting and for reading.
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			// A non-200 response returns null without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				conn.disconnect();
				return null;
			}
			InputStream is = conn.getInputStream();
			// decodeStream returns null for data it cannot decode, which the caller treats like
			// any other failure.
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			conn.disconnect();
			return bitmap;
		} catch (Exception e) {
			Log.e(Config.LOG_TAG, "load image fail: " + url, e);
			return null;
		}
	}
}
