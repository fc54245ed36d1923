/*
 * Feed entry with title, section and description strings as sent. JsonParserUtils.parseRssList
 * builds a list of these, and one malformed entry empties the whole list.
 */
package com.prisalor.model;

/**
 * A feed item.
 */
public class RssItem extends CommonListEntity {
	private String title;
	private String section;
	private String description;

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

}
