/*
 * Static registries of sign-in and sign-out listeners, called in order of registration by
 * onLoginSuccess and the two logout calls. Each add appends, so a listener added twice is called
 * twice, and one remove drops a single copy.
 */
package com.prisalor.facebook;

import java.util.LinkedList;
import java.util.List;

/**
 * Tells the registered listeners when the Facebook session signs in or out.
 */
public class SessionEvents {
	private static final List<AuthListener> authListeners = new LinkedList<AuthListener>();
	private static final List<LogoutListener> logoutListeners = new LinkedList<LogoutListener>();

	public static void addAuthListener(AuthListener listener) {
		authListeners.add(listener);
	}

	public static void removeAuthListener(AuthListener listener) {
		authListeners.remove(listener);
	}

	public static void addLogoutListener(LogoutListener listener) {
		logoutListeners.add(listener);
	}

	public static void removeLogoutListener(LogoutListener listener) {
		logoutListeners.remove(listener);
	}

	public static void onLoginSuccess() {
		// A listener must not add or remove listeners while it is being notified, or the list's
		// iterator throws ConcurrentModificationException.
		for (AuthListener listener : authListeners) {
			listener.onAuthSucceed();
		}
	}

	public static void onLogoutBegin() {
		for (LogoutListener listener : logoutListeners) {
			listener.onLogoutBegin();
		}
	}

	public static void onLogoutFinish() {
		for (LogoutListener listener : logoutListeners) {
			listener.onLogoutFinish();
		}
	}

	public interface AuthListener {
		void onAuthSucceed();

		void onAuthFail(String error);
	}

	public interface LogoutListener {
		void onLogoutBegin();

		void onLogoutFinish();
	}
}
