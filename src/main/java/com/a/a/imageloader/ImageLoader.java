/*
 * Loads images through a Volley request queue, answering each get from an in-memory cache when
 * possible and otherwise merging calls for the same url, size and scale type into one network
 * request. On a miss, get notifies the listener at once with an empty container, then either
 * attaches that container to the request already in flight or queues a new ImageRequest. Finished
 * bitmaps or errors move from the in-flight map into a batch map. A single delayed runnable on the
 * main looper later hands every batched result to each waiting container's listener. Both maps are
 * plain HashMaps shared by get and the response callbacks, and get checks that it runs on the main
 * thread.
 */
package com.a.a.imageloader;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.LinkedList;

public class ImageLoader {
	/**
	 * Pending delivery task, non-null only while a post is waiting, so a burst of responses shares
	 * one post.
	 */
	private Runnable dispatchRunnable;
	/**
	 * Delay before batched results are delivered; responses arriving inside this window go out
	 * together.
	 */
	private int batchDelayMillis = 100;
	/**
	 * Keyed by cache key, with one entry per request still on the network, so a duplicate get
	 * joins it instead of starting another.
	 */
	private final HashMap<String, BatchedRequest> inFlightRequests = new HashMap<String, BatchedRequest>();
	/**
	 * Results waiting for the next dispatchRunnable run; the map is cleared after each run.
	 */
	private final HashMap<String, BatchedRequest> batchedResponses = new HashMap<>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final RequestQueue requestQueue;
	private final ImageCache imageCache;

	public ImageLoader(RequestQueue queue, ImageCache imageCache) {
		this.requestQueue = queue;
		this.imageCache = imageCache;
	}

	/**
	 * 监听器工厂用于当它获得图像时自动处理图像设置后的处理 并且是一个便利方法来创建一个imagelistner.
	 */
	public static ImageListener createImageListener(final ImageView view,
			final int defaultImageResId, final int errorImageResId) {
		return new ImageListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A zero resource id means no error image, so the view is left unchanged.
				if (errorImageResId != 0) {
					view.setImageResource(errorImageResId);
				}
			}

			@Override
			public void onResponse(ImageContainer response, boolean isImmediate) {
				// On a cache miss get calls this at once with a null bitmap, so the default image
				// shows while loading; it is called again with the bitmap when the result is
				// delivered.
				if (response.getBitmap() != null) {
					view.setImageBitmap(response.getBitmap());
				} else if (defaultImageResId != 0) {
					view.setImageResource(defaultImageResId);
				}
			}
		};
	}

	/**
	 * 用于检索和缓存图像的接口.
	 */
	public interface ImageCache {

		public Bitmap getBitmap(String url);

		public void putBitmap(String url, Bitmap bitmap);
	}

	/**
	 * 事件处理接口，当一个图像请求或与之相关的错误返回结果时.
	 */
	public interface ImageListener extends Response.ErrorListener {

		public void onResponse(ImageContainer response, boolean isImmediate);
	}

	/**
	 * 获取图像所使用的容器 ，包含相关对象和位图.
   */
	public class ImageContainer {
        /**
         * 返回的图片
         */
        private Bitmap bitmap;

        /**
         * Null for containers built from a cache hit, and the dispatcher skips those.
         */
        private final ImageListener listener;

        /**
         * 返回图片的请求地址
         */
        private final String requestUrl;

        /**
         * 存储到缓存中的内部编号
         */
        private final String cacheKey;

        public ImageContainer(Bitmap bitmap, String requestUrl,
                              String cacheKey, ImageListener listener) {
            this.bitmap = bitmap;
            this.requestUrl = requestUrl;
            this.cacheKey = cacheKey;
            this.listener = listener;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }
	}

	public ImageContainer get(String requestUrl, ImageListener imageListener,
			int maxWidth, int maxHeight) {
		return get(requestUrl, imageListener, maxWidth, maxHeight,
				ImageView.ScaleType.CENTER_INSIDE);
	}

	public ImageContainer get(String requestUrl, ImageListener imageListener,
			int maxWidth, int maxHeight, ImageView.ScaleType scaleType) {
		// Throws IllegalStateException off the main thread.
		checkMainThread();
		final String cacheKey = buildCacheKey(requestUrl, maxWidth, maxHeight,
				scaleType);
		
		// A hit answers synchronously with isImmediate true and does no network work; the returned
		// container has no listener or key.
		Bitmap cachedBitmap = imageCache.getBitmap(cacheKey);
		if (cachedBitmap != null) {
			ImageContainer container = new ImageContainer(cachedBitmap,
					requestUrl, null, null);
			imageListener.onResponse(container, true);
			return container;
		}
		
		ImageContainer imageContainer = new ImageContainer(null, requestUrl,cacheKey, imageListener);

		// The listener hears about the miss right away, with a null bitmap, so it can show a
		// placeholder.
		imageListener.onResponse(imageContainer, true);

		// If the same url, size and scale type are already being fetched, the container just waits
		// on that request, so N identical gets make one network call.
		BatchedRequest request = inFlightRequests.get(cacheKey);
		if (request != null) {
			request.addContainer(imageContainer);
			return imageContainer;
		}

		Request<Bitmap> newRequest = makeImageRequest(requestUrl, maxWidth, maxHeight, scaleType, cacheKey);
		requestQueue.add(newRequest);
		// Stores the request with its first container under the key that onBitmapResponse and
		// onErrorResponse look up.
		inFlightRequests.put(cacheKey, new BatchedRequest(newRequest, imageContainer));
		return imageContainer;
	}


	/**
	 * Overridable factory; the request's success and error listeners route back to
	 * onBitmapResponse and onErrorResponse with the captured key, decoding as RGB_565.
	 */
	protected Request<Bitmap> makeImageRequest(String requestUrl, int maxWidth, int maxHeight, ImageView.ScaleType scaleType, final String cacheKey) {
		return new ImageRequest(requestUrl, new Response.Listener<Bitmap>() {
			@Override
			public void onResponse(Bitmap response) {
				onBitmapResponse(cacheKey, response);
			}
		}, maxWidth, maxHeight, scaleType, Bitmap.Config.RGB_565,new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ImageLoader.this.onErrorResponse(cacheKey, error);
					}
				});
	}

	protected void onBitmapResponse(String cacheKey, Bitmap response) {
		// The bitmap is cached before delivery, so a get made after this point is a cache hit even
		// while the batch is still pending.
		imageCache.putBitmap(cacheKey, response);

		// Removing the entry means a later get for this key starts a fresh request instead of
		// joining a finished one; a missing entry leads to no delivery.
		BatchedRequest request = inFlightRequests.remove(cacheKey);
		if (request != null) {
			request.bitmap = response;
			batchResponse(cacheKey, request);
		}
	}

	protected void onErrorResponse(String cacheKey, VolleyError error) {
		BatchedRequest request = inFlightRequests.remove(cacheKey);
		if (request != null) {
			// A set error makes the dispatcher call onErrorResponse instead of onResponse for
			// every container of this request.
			request.setError(error);
			batchResponse(cacheKey, request);
		}
	}

	private class BatchedRequest {
		private final Request<?> request;

		/** 返回的图片 */
		private Bitmap bitmap;

		/** 请求的错误 */
		private VolleyError error;

		/** 等待结果的容器 */
		private final LinkedList<ImageContainer> containers = new LinkedList<ImageContainer>();

		public BatchedRequest(Request<?> request, ImageContainer container) {
			this.request = request;
			containers.add(container);
		}

		public VolleyError getError() {
			return error;
		}

		/**
		 * 增加一个新的 <code>ImageContainer</code>用于回调
		 */
		public void addContainer(ImageContainer container) {
			containers.add(container);
		}

		/**
		 * 设置错误
		 */
		public void setError(VolleyError error) {
			this.error = error;
		}
	}

	/**
	 * 建立cacheKey与图像请求参数 单独的基本网址和最大宽度和高度.
	 */
	private static String buildCacheKey(String url, int maxWidth, int maxHeight, ImageView.ScaleType scaleType) {
		// Example: url a.png at 100 by 200 gives "#W100#H200#S", then the scale type's ordinal,
		// then "a.png"; any change of size or scale type gives a different key and a separate
		// cache entry.
		return new StringBuilder(url.length() + 12).append("#W").append(maxWidth)
				.append("#H").append(maxHeight).append("#S")
				.append(scaleType.ordinal()).append(url).toString();
	}

	/**
	 * 确保在主线程调用。
	 */
	private void checkMainThread() {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			throw new IllegalStateException("ImageLoader must be invoked from the main thread.");
		}
	}

	private void batchResponse(String cacheKey, BatchedRequest request) {
		// A later result for the same key within the window replaces the earlier entry in the map.
		batchedResponses.put(cacheKey, request);
		// Only the first result in a window posts the runnable; later results just join the map
		// until it runs.
		if (dispatchRunnable == null) {
			dispatchRunnable = new Runnable() {
				@Override
				public void run() {
					for (BatchedRequest br : batchedResponses.values()) {
						for (ImageContainer container : br.containers) {
							if (container.listener == null) {
								continue;
							}
							if (br.getError() == null) {
								// The bitmap is copied into each container before its listener
								// runs, so getBitmap returns it inside onResponse.
								container.bitmap = br.bitmap;
								container.listener.onResponse(container, false);
							} else {
								container.listener.onErrorResponse(br.getError());
							}
						}
					}
					batchedResponses.clear();
					// Reset after clearing, so the next result posts a new runnable.
					dispatchRunnable = null;
				}
			};
			mainHandler.postDelayed(dispatchRunnable, batchDelayMillis);
		}
	}

}
