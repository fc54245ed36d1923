/*
 * A button that, once init gives it a Facebook object and permissions, toggles the session on each
 * tap. Signing in saves the new token with SessionStore and notifies SessionEvents; signing out
 * notifies listeners before and after the token is cleared.
 */
package com.prisalor.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.android.Facebook;

/**
 * Signs in to Facebook on a tap, or out when signed in already.
 */
public class LoginButton extends Button {
	private Facebook facebook;
	private String[] permissions;

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(Facebook facebook, String[] permissions) {
		this.facebook = facebook;
		this.permissions = permissions;
		// Until init runs, the button has no click listener at all.
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (LoginButton.this.facebook.isSessionValid()) {
					logout();
				} else {
					login();
				}
			}
		});
	}

	private void login() {
		// The button's context must be an Activity, or this cast throws.
		facebook.authorize((Activity) getContext(), permissions, new Facebook.DialogListener() {
			@Override
			public void onComplete(Bundle values) {
				SessionStore.save(facebook, getContext());
				SessionEvents.onLoginSuccess();
			}
		});
	}

	private void logout() {
		// Listeners hear the begin before the session and the stored token are cleared, and the
		// finish after.
		SessionEvents.onLogoutBegin();
		facebook.logout(getContext());
		SessionStore.clear(getContext());
		SessionEvents.onLogoutFinish();
	}
}
