/*
 * Holds one day's opening hours as the raw strings the server sends, unparsed; JsonParserUtils
 * would read them from the keys day, open_from and open_to.
 */
package com.prisalor.model;

/**
 * Opening time of a location on one day.
 */
public class LocationOpeningTime {
	private String day;
	private String openFrom;
	private String openTo;

	public String getDay() {
		return day;
	}

	public void setDay(String day) {
		this.day = day;
	}

	public String getOpenFrom() {
		return openFrom;
	}

	public void setOpenFrom(String openFrom) {
		this.openFrom = openFrom;
	}

	public String getOpenTo() {
		return openTo;
	}

	public void setOpenTo(String openTo) {
		this.openTo = openTo;
	}

}
