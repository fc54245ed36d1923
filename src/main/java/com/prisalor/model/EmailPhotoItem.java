/*
 * Holds the settings of the email-a-photo screen as plain string fields: image, custom button,
 * description, recipient address and subject. Every field is null until it is set.
 */
package com.prisalor.model;

/**
 * Settings of the email-a-photo screen.
 */
public class EmailPhotoItem {
	private String image;
	private String customButton;
	private String description;
	/**
	 * Recipient address for the email.
	 */
	private String email;
	private String subject;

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

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

}
