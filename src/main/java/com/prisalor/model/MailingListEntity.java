/*
 * Plain holder for the mailing-list screen's image, custom_button and description strings.
 * JsonParserUtils.parseMailingList returns an empty instance when the JSON is missing or bad, so
 * every field may be null.
 */
package com.prisalor.model;

/**
 * Background, button and text of the mailing-list screen.
 */
public class MailingListEntity {
	private String image;
	private String customButton;
	private String description;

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

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

}
