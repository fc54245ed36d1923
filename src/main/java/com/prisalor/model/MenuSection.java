/*
 * Menu category with id, title and section strings, read by JsonParserUtils.parseMenuList; a
 * single JSON object instead of an array still gives a one-entry list.
 */
package com.prisalor.model;

/**
 * A menu category.
 */
public class MenuSection extends CommonListEntity {
	private String id;
	private String title;
	private String section;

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

}
