/*
 * Constructing an ImageDownloader starts a new raw thread for each request, with no pool, queue or
 * cancelling. The requester is called exactly once, on the main thread.
 */
package com.prisalor.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.prisalor.api.AppHttpUtils;
import com.prisalor.api.UIHandler;

/**
 * Downloads a picture and decodes it at its served size (ImageUtils' cache decides what size it
 * keeps) on a thread of its own; hands the bitmap (null on failure) to the requester on the main
 * thread. Starts when made.
 */
public class ImageDownloader {

	public interface BitmapRequester {
		void onBitmap(Bitmap bitmap);
	}

	public ImageDownloader(final String url, final int h, final int w, final BitmapRequester requester) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					byte[] data = AppHttpUtils.http().getBytes(url);
					// decodeByteArray yields null for bytes that are not a decodable image, and
					// that null reaches the requester just like a fetch failure.
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				} catch (Exception e) {
					Log.e("ImageDownloader", "Failed to load " + url, e);
				}
				// A final copy is needed because bitmap is reassigned, so the posted Runnable
				// cannot capture it directly.
				final Bitmap result = bitmap;
				UIHandler.get().post(new Runnable() {
					@Override
					public void run() {
						requester.onBitmap(result);
					}
				});
			}
		}).start();
	}
}
