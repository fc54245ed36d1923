/*
 * Holds the counter names, message, target email, image and custom_button for the stat recorder.
 * JsonParserUtils.parseStatFields returns null rather than an empty instance on missing or bad
 * JSON, so callers must check for null.
 */
package com.prisalor.model;

import java.util.List;

/**
 * The counters of the stat recorder and where to email them.
 */
public class StatFieldsItem {
	/**
	 * Counter names read from a JSON array of strings under the key fields; stays null when that
	 * key is absent.
	 */
	private List<String> fields;
	private String message;
	private String email;
	private String image;
	private String customButton;

	public List<String> getFields() {
		return fields;
	}

	public void setFields(List<String> fields) {
		this.fields = fields;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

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
