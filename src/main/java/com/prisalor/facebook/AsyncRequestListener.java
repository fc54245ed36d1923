/*
 * Turns a Graph request's String answer into a JSONObject callback and moves it to the main thread
 * via UIHandler; a parse failure and an IOException both end in onComplete(null).
 */
package com.prisalor.facebook;

import com.facebook.android.AsyncFacebookRunner;
import com.prisalor.api.UIHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

/**
 * Hands a Graph answer to onComplete on the main thread as JSON, or null when the request failed
 * or the answer is not JSON.
 */
public abstract class AsyncRequestListener implements AsyncFacebookRunner.RequestListener {

	public abstract void onComplete(JSONObject obj);

	@Override
	public void onComplete(String response) {
		JSONObject obj;
		try {
			obj = new JSONObject(response);
		} catch (JSONException e) {
			obj = null;
		}
		deliver(obj);
	}

	@Override
	public void onIOException(IOException e) {
		deliver(null);
	}

	private void deliver(final JSONObject obj) {
		UIHandler.get().post(new Runnable() {
			@Override
			public void run() {
				// obj is typed JSONObject, so this calls the abstract overload, not
				// onComplete(String), even when obj is null.
				onComplete(obj);
			}
		});
	}
}
