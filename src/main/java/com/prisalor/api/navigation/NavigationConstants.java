package com.prisalor.api.navigation;

/**
 * Values of the bottom tab bar.
 */
public interface NavigationConstants {
	/**
	 * The selection before any tab was opened.
	 */
	long NO_TAB_SELECTED = -1;
}
