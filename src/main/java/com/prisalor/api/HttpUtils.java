/*
 * Wraps HttpURLConnection for the app. open sets the timeouts; get and getBytes read at once, and
 * post first writes a URL-encoded form body. read checks the status via check, copies the whole
 * body into memory, and then closes the stream and disconnects, even when it throws.
 */
package com.prisalor.api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Plain HTTP: GET and form POST. An answer other than 2xx is an IOException.
 */
public class HttpUtils {
	/**
	 * In milliseconds; applied separately to connecting and to each read.
	 */
	private static final int TIMEOUT = 30000;

	public String get(String url) throws IOException {
		// Decodes the body as UTF-8, whatever charset the server names.
		return new String(read(open(url)), "UTF-8");
	}

	public String post(String url, Map<String, String> params) throws IOException {
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> param : params.entrySet()) {
			if (body.length() > 0) {
				body.append('&');
			}
			// Example: name "A B" and email "x@y" give "name=A+B&email=x%40y". String.valueOf
			// turns a null value into the text "null".
			body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
		}
		HttpURLConnection connection = open(url);
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = connection.getOutputStream();
		try {
			out.write(body.toString().getBytes("UTF-8"));
		} finally {
			out.close();
		}
		return new String(read(connection), "UTF-8");
	}

	public byte[] getBytes(String url) throws IOException {
		return read(open(url));
	}

	private HttpURLConnection open(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(TIMEOUT);
		connection.setReadTimeout(TIMEOUT);
		return connection;
	}

	private byte[] read(HttpURLConnection connection) throws IOException {
		try {
			// Checked before getInputStream, so a non-2xx answer is reported with its code and URL
			// rather than as the stream's own error.
			check(connection);
			InputStream in = connection.getInputStream();
			try {
				ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1;) {
					bytes.write(buffer, 0, n);
				}
				return bytes.toByteArray();
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}

	private void check(HttpURLConnection connection) throws IOException {
		int code = connection.getResponseCode();
		// Example: 204 passes and gives an empty body; 404 or 500 throw.
		if (code < 200 || code >= 300) {
			throw new IOException("HTTP " + code + " for " + connection.getURL());
		}
	}
}
