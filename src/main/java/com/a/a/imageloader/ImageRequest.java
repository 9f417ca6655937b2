/*
 * A Volley request that downloads an image and decodes it into a Bitmap no larger than a requested
 * width and height. parseNetworkResponse runs the decode under one static lock. decodeResponse
 * reads the image bounds and uses resolveTargetSize to fit the request to the image's aspect ratio
 * for the scale type. It then decodes with a power-of-two sample size from calculateInSampleSize
 * and scales down whatever excess remains. deliverResponse passes the result to the listener, and
 * decode failures or out-of-memory become ParseErrors.
 */
package com.a.a.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpHeaderParser;

public class ImageRequest extends Request<Bitmap> {

	/** 超时时间 */
	private static final int IMAGE_TIMEOUT_MS = 1000;

	/** 重试次数. */
	private static final int IMAGE_MAX_RETRIES = 2;

	/** 退避乘数*/
	private static final float IMAGE_BACKOFF_MULT = 2f;

	private final Response.Listener<Bitmap> listener;

	private final Bitmap.Config preferredConfig;

	private final int maxWidth;

	private final int maxHeight;

	/** 缩放方式 */
	private ImageView.ScaleType scaleType;

	/**
	 * Static, so decoding is serialized across every ImageRequest instance, not just within one
	 * request.
	 */
	private static final Object decodeLock = new Object();

	public ImageRequest(String url, Response.Listener<Bitmap> listener, int maxWidth,
			int maxHeight, ImageView.ScaleType scaleType, Bitmap.Config decodeConfig,
			Response.ErrorListener errorListener) {
		// Method 0 is Volley's GET; each attempt times out after one second, with up to two
		// retries and a backoff multiplier of 2.
		super(0, url, errorListener);
		setRetryPolicy(new DefaultRetryPolicy(IMAGE_TIMEOUT_MS, IMAGE_MAX_RETRIES, IMAGE_BACKOFF_MULT));
		this.listener = listener;
		this.preferredConfig = decodeConfig;
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
		this.scaleType = scaleType;
	}
	
	@Override
	public Priority getPriority() {
		// 图片请求优先级较低
		return Priority.LOW;
	}

	/**
	 * Returns the largest power of two not above the smaller of the two size ratios. Example: 1000
	 * by 800 for 250 by 200 gives ratios 4 and 4, so n goes 1, 2, 4 and stops; a ratio of 3.5
	 * gives 2, and any ratio below 2 gives 1, meaning no subsampling.
	 */
	static int calculateInSampleSize(int width, int height,
			int reqWidth, int reqHeight) {
		double heightRatio = (double) width / (double) reqWidth;
		double widthRatio = (double) height / (double) reqHeight;

		double sampleSize = Math.min(heightRatio, widthRatio);

		float n = 1.0f;
		while ((n * 2) <= sampleSize) {
			n *= 2;
		}
		
		return (int) n;
	}

	/**
	 * 计算所需的图像尺寸 后考虑请求的尺寸
	 * 
	 * @param reqPrimary
	 *            请求的主尺寸
	 * @param reqSecondary
	 *            请求的次尺寸
	 * @param actualPrimary
	 *            图片的主尺寸
	 * @param actualSecondary
	 *            图片的次尺寸
	 * @param scaleType
	 *            缩放方式
	 */
	private static int resolveTargetSize(int reqPrimary, int reqSecondary,
			int actualPrimary, int actualSecondary, ImageView.ScaleType scaleType) {
		// 如果大小没有设置任何
		if (reqPrimary == 0 && reqSecondary == 0) {
			// Both limits zero means the image keeps its own size.
			return actualPrimary;
		}

		// FIT_XY 时只在未指定主尺寸时使用原尺寸
		if (scaleType == ImageView.ScaleType.FIT_XY) {
			if (reqPrimary == 0) {
				return actualPrimary;
			}
			return reqPrimary;
		}
		// 未指定主尺寸时按次尺寸等比例换算
		if (reqPrimary == 0) {
			double ratio = (double) reqSecondary / (double) actualSecondary;
			// Only the other side is limited, so this side scales by the same factor; an 800 by
			// 600 image with max width 200 and no max height gets height 600 times 200/800 = 150.
			return (int) (actualPrimary * ratio);
		}

		if (reqSecondary == 0) {
			return reqPrimary;
		}

		// 按图片宽高比调整主尺寸
		double ratio = (double) actualSecondary / (double) actualPrimary;
		int resized = reqPrimary;
		// CENTER_CROP grows this side so the image covers both limits: 800 by 400 into 200 by 200
		// gives width 400 and height 200.
		if (scaleType == ImageView.ScaleType.CENTER_CROP) {
			if ((resized * ratio) < reqSecondary) {
				resized = (int) (reqSecondary / ratio);
			}
			return resized;
		}

		// 如果计算的解决方案是大于最大尺寸
		if ((resized * ratio) > reqSecondary) {
			// Other scale types shrink to fit inside both limits: the same 800 by 400 into 200 by
			// 200 gives width 200 and height 100.
			resized = (int) (reqSecondary / ratio);
		}
		return resized;
	}

	private Response<Bitmap> decodeResponse(NetworkResponse response) {
		byte[] data = response.data;

		BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
		Bitmap bitmap = null;
		// 如果没有最大宽度和高度,则加载原始未修改
		if (maxWidth == 0 && maxHeight == 0) {
			decodeOptions.inPreferredConfig = preferredConfig;
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
		} else {
			// 判断图片的尺寸
			decodeOptions.inJustDecodeBounds = true;
			// The bounds-only pass fills outWidth and outHeight without allocating pixels.
			BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);
			int actualWidth = decodeOptions.outWidth;
			int actualHeight = decodeOptions.outHeight;

			int desiredWidth = resolveTargetSize(maxWidth, maxHeight, actualWidth, actualHeight, scaleType);
			// Primary and secondary arguments trade places, so the same routine yields the height.
			int desiredHeight = resolveTargetSize(maxHeight, maxWidth, actualHeight, actualWidth, scaleType);

			// 对于请求属性使用一个采样 
			decodeOptions.inJustDecodeBounds = false;
			// inJustDecodeBounds was turned off just above, so this pass returns pixels, reduced
			// by the power-of-two sample size.
			decodeOptions.inSampleSize = calculateInSampleSize(actualWidth,actualHeight, desiredWidth, desiredHeight);
			Bitmap tempBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, decodeOptions);

			// 如果仍然太大则缩放
			if (tempBitmap != null && (tempBitmap.getWidth() > desiredWidth || tempBitmap.getHeight() > desiredHeight)) {
				// Sampling only divides by powers of two, so the decode can still exceed the
				// target; it is scaled to the exact desired size and the sampled copy is recycled.
				bitmap = Bitmap.createScaledBitmap(tempBitmap, desiredWidth,desiredHeight, true);
				tempBitmap.recycle();
			} else {
				bitmap = tempBitmap;
			}
		}
		if (bitmap == null) {
			return Response.error(new ParseError(response));
		} else {
			// Cache headers from the HTTP response go along with the bitmap so Volley can cache
			// the response.
			return Response.success(bitmap, HttpHeaderParser.parseCacheHeaders(response));
		}
	}

	@Override
	protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
		// 一次只解码一个请求以避免内存不足
		synchronized (decodeLock) {
			try {
				return decodeResponse(response);
			} catch (OutOfMemoryError e) {
				// Out of memory is logged with the byte count and URL and turned into an error
				// response instead of propagating.
				VolleyLog.e("Caught OOM for %d byte image, url=%s",response.data.length, getUrl());
				return Response.error(new ParseError(e));
			}
		}
	}

	@Override
	protected void deliverResponse(Bitmap response) {
		listener.onResponse(response);
	}
}
