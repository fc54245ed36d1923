/*
 * Sends the app's GET and form POST requests through one shared HttpUtils, which setHttp must
 * install before any request runs. An asynchronous call wraps its work in a Request. execute runs
 * that work on a new thread and then posts either the body or the exception to the main thread
 * through UIHandler, so the AsyncCallback is invoked there exactly once. executeGetSyncRequest
 * instead blocks the caller and turns any failure into null.
 */
package com.prisalor.api;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's requests. Asynchronous ones run on a thread of their own and hand the answer, or the
 * failure, to the callback on the main thread.
 */
public class AppHttpUtils {
	/**
	 * Read when each request actually runs on its thread, so a setHttp between scheduling and
	 * running changes which client is used; null until setHttp is called.
	 */
	private static HttpUtils http;

	public static HttpUtils http() {
		return http;
	}

	public static void setHttp(HttpUtils httpUtils) {
		http = httpUtils;
	}

	public static void executeGetRequest(final String url, final AsyncCallback<String> callback) {
		execute(callback, new Request() {
			@Override
			public String run() throws Exception {
				return http.get(url);
			}
		});
	}

	/**
	 * The body, or null when the request failed.
	 */
	public static String executeGetSyncRequest(String url) {
		try {
			return http.get(url);
		} catch (Exception e) {
			android.util.Log.e("AppHttpUtils", "GET failed: " + url, e);
			return null;
		}
	}

	public static void addToMailingList(AsyncCallback<String> callback, String name, String email,
			String appCode, String tabId) {
		// A LinkedHashMap keeps insertion order, so the form body lists the fields in the order
		// they are put here.
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("name", name);
		params.put("email", email);
		params.put("app_code", appCode);
		params.put("tab_id", tabId);
		post(callback, AppConstants.MAILING_LIST_SAVE, params);
	}

	public static void postComment(AsyncCallback<String> callback, boolean useFacebook, String hash,
			String tabId, String facebookId, String twitterId, String userName, String comment,
			String appCode, String parentId) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		params.put("app_code", appCode);
		params.put("tab_id", tabId);
		params.put("parent_id", parentId);
		params.put("user_name", userName);
		params.put("comment", comment);
		params.put("facebook_id", facebookId);
		params.put("twitter_id", twitterId);
		params.put("hash", hash);
		params.put("via", useFacebook ? "facebook" : "twitter");
		post(callback, AppConstants.FAN_WALL_POST, params);
	}

	private static void post(AsyncCallback<String> callback, final String url, final Map<String, String> params) {
		execute(callback, new Request() {
			@Override
			public String run() throws Exception {
				return http.post(url, params);
			}
		});
	}

	/**
	 * Starts one new thread per call; nothing here cancels it or the callback it posts. A failure
	 * calls onError with the exception's message, which can be null, and with the exception
	 * itself.
	 */
	private static void execute(final AsyncCallback<String> callback, final Request request) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final String result = request.run();
					UIHandler.get().post(new Runnable() {
						@Override
						public void run() {
							callback.onResult(result);
						}
					});
				} catch (final Exception e) {
					UIHandler.get().post(new Runnable() {
						@Override
						public void run() {
							callback.onError(e.getMessage(), e);
						}
					});
				}
			}
		}).start();
	}

	/**
	 * Lets execute run a GET or a POST alike; any exception it throws goes to the callback's
	 * onError.
	 */
	private interface Request {
		String run() throws Exception;
	}
}
