/*
 * Holds the mortgage screen's image and custom_button strings; JsonParserUtils.parseMortgage hands
 * back an instance with both null when the JSON is missing or bad.
 */
package com.prisalor.model;

/**
 * Background and button of the mortgage calculator.
 */
public class Mortgage {
	private String image;
	private String customButton;

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getCustomButton() {
		return customButton;
	}

	public void setCustomButton(String customButton) {
		this.customButton = customButton;
	}

}
