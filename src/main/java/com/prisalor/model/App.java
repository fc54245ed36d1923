/*
 * Holds the app data that the home screen needs: the background image as a Base64 string, which
 * HomeView decodes.
 */
package com.prisalor.model;

/**
 * App info: the home background as a Base64 image.
 */
public class App {
	private String homeBackgroundImage;

	public String getHomeBackgroundImage() {
		return homeBackgroundImage;
	}

	public void setHomeBackgroundImage(String homeBackgroundImage) {
		this.homeBackgroundImage = homeBackgroundImage;
	}

}
