/*
 * Base for the AppHttpUtils callbacks: subclasses must handle results, and failures are only
 * logged unless onError is overridden.
 */
package com.prisalor.api;

import android.util.Log;

/**
 * Receives the result of a background request on the main thread.
 */
public abstract class AsyncCallback<T> {

	public abstract void onResult(T result);

	/**
	 * Logs the failure; callers override it to tell the user, and may call super.
	 */
	public void onError(String message, Throwable throwable) {
		Log.e("AsyncCallback", message, throwable);
	}
}
