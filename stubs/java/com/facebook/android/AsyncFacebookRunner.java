/*
 * Stand-in for the Facebook SDK's asynchronous Graph requests: GETs
 * http://graph.facebook.com<path>?access_token=<token> on a thread of its own (so the app's
 * replacement server answers it when the JVM's proxy points there) and hands the body on.
 */
package com.facebook.android;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;

public class AsyncFacebookRunner {
	private final Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	public void request(final String graphPath, final RequestListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					String url = "http://graph.facebook.com" + graphPath + "?access_token="
							+ URLEncoder.encode(String.valueOf(facebook.getAccessToken()), "UTF-8");
					InputStream in = new URL(url).openStream();
					try {
						ByteArrayOutputStream body = new ByteArrayOutputStream();
						byte[] buffer = new byte[4096];
						for (int n; (n = in.read(buffer)) != -1;) {
							body.write(buffer, 0, n);
						}
						listener.onComplete(body.toString("UTF-8"));
					} finally {
						in.close();
					}
				} catch (IOException e) {
					listener.onIOException(e);
				}
			}
		}).start();
	}

	public interface RequestListener {
		void onComplete(String response);

		void onIOException(IOException e);
	}
}
