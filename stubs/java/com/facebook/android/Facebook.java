/*
 * Stand-in for the Facebook SDK's session (the SDK is served by no registry, and sign-in is a
 * service that is not rebuilt here): only the members that the app calls. Sign-in succeeds at
 * once with a new access token.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.util.UUID;

public class Facebook {
	private String accessToken;
	private long accessExpires;

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		accessToken = UUID.randomUUID().toString();
		accessExpires = 0;
		listener.onComplete(new Bundle());
	}

	public void logout(Context context) {
		accessToken = null;
		accessExpires = 0;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessExpires(long accessExpires) {
		this.accessExpires = accessExpires;
	}

	public interface DialogListener {
		void onComplete(Bundle values);
	}
}
