/*
 * Holds one event of the events list: id, title, section and date as strings, with row colours
 * from CommonListEntity.
 */
package com.prisalor.model;

/**
 * An event of the events list.
 */
public class EventItem extends CommonListEntity {
	private String id;
	private String title;
	private String section;
	/**
	 * A string, used as given with no date parsing in this class.
	 */
	private String date;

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

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

}
