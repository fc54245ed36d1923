/*
 * Shared by all background work that must reach the main thread; synchronized so that concurrent
 * first calls create only one Handler.
 */
package com.prisalor.api;

import android.os.Handler;
import android.os.Looper;

/**
 * The one Handler of the main thread, made on the first call.
 */
public class UIHandler {
	private static Handler handler;

	public static synchronized Handler get() {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		return handler;
	}
}
