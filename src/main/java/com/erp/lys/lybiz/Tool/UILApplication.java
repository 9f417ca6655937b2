/*
 * Sets up process-wide singletons in onCreate: the application instance, one Volley request queue,
 * and an ImageLoader backed by an in-memory LRU bitmap cache. The static getters return null until
 * onCreate has run. Activities registered through addActivity are kept so that exitApp can finish
 * them and then end the process.
 */
package com.erp.lys.lybiz.Tool;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.multidex.MultiDexApplication;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.a.a.imageloader.ImageLoader;
import com.a.a.imageloader.ImageLoader.ImageCache;
import com.android.volley.toolbox.Volley;

import java.util.LinkedList;
import java.util.List;

public class UILApplication extends MultiDexApplication {
	private static UILApplication instance;
	private static Context appContext;
	private static RequestQueue requestQueue;
	private static ImageLoader imageLoader;
	private List<Activity> activities = new LinkedList<Activity>();
	
	public static UILApplication getInstance() {
		return instance;
	}
	
	public static ImageLoader getImageLoader() {
		return imageLoader;
	}
	
	public void addActivity(Activity activity){
		activities.add(activity);
	}
	
	/**
	 * Finishes every registered activity and then calls System.exit(0), so nothing after this
	 * runs.
	 */
	public void exitApp(){
		for(Activity active : activities){
			active.finish();
		}
		System.exit(0);
	}
	
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		appContext = getApplicationContext();

		// The queue is built from the application context, so it is not bound to any one activity.
		requestQueue = Volley.newRequestQueue(appContext);
		//You could use any cache you like
		imageLoader = new ImageLoader(requestQueue, new BitmapMemoryCache());

	}
	
	/**
	 * Measures both its limit and each entry in kilobytes, so maxSize and sizeOf share one unit.
	 */
	public static class BitmapMemoryCache extends LruCache<String, Bitmap> implements ImageCache {

		public BitmapMemoryCache() {
			super(defaultCacheSize());
		}

		public BitmapMemoryCache(int maxSize) {
			super(maxSize);
		}

		public static int defaultCacheSize() {
			// With a 64 MB heap, 65536 KB divided by 8 gives an 8192 KB cache.
			int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024) / 8;
			return cacheSize;
		}

		@Override
		public Bitmap getBitmap(String url) {
			return get(url);
		}

		@Override
		public void putBitmap(String url, Bitmap bitmap) {
			put(url, bitmap);
		}

		protected int bitmapSize(String url, Bitmap bitmap) {
			// A 100x100 ARGB_8888 bitmap has 400 row bytes times 100 rows, which is 40000 bytes,
			// or 39 KB after integer division.
			return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
		}

		@Override
		protected int sizeOf(String url, Bitmap bitmap) {
			return bitmapSize(url, bitmap);
		}
	}
}
