/*
 * Holds one item of info, its fields set as the source provides: id, title, section, description
 * and image, plus row colours.
 */
package com.prisalor.model;

/**
 * An info section or item, or the detail of an event, menu item or coupon.
 */
public class InfoItem extends CommonListEntity {
	private String id;
	private String title;
	private String section;
	/**
	 * InfoDetailActivity renders this as UTF-8 HTML in a WebView.
	 */
	private String description;
	private String image;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSection() {
		return section;
	}

	public void setSection(String section) {
		this.section = section;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

}
