/*
 * Holds one location with its contact details, all as strings: name, address lines, city, state,
 * zip, telephone, website and email, along with a comment, an image, coordinates and opening
 * times. It inherits row colours from CommonListEntity.
 */
package com.prisalor.model;

import java.util.List;

/**
 * A location with its contact details.
 */
public class LocationItem extends CommonListEntity {
	private String id;
	private String name;
	private String address1;
	private String address2;
	private String city;
	private String state;
	private String zip;
	/**
	 * Telephone is kept in two strings, telephone and telephoneDisplay, each set and read on its
	 * own.
	 */
	private String telephone;
	private String telephoneDisplay;
	private String website;
	private String email;
	private String comment;
	private String image;
	/**
	 * Coordinates are strings, like the lists that LocationView parses into microdegrees.
	 */
	private String latitude;
	private String longitude;
	/**
	 * Null until it is set.
	 */
	private List<LocationOpeningTime> openingTimes;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress1() {
		return address1;
	}

	public void setAddress1(String address1) {
		this.address1 = address1;
	}

	public String getAddress2() {
		return address2;
	}

	public void setAddress2(String address2) {
		this.address2 = address2;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getTelephone() {
		return telephone;
	}

	public void setTelephone(String telephone) {
		this.telephone = telephone;
	}

	public String getTelephoneDisplay() {
		return telephoneDisplay;
	}

	public void setTelephoneDisplay(String telephoneDisplay) {
		this.telephoneDisplay = telephoneDisplay;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public List<LocationOpeningTime> getOpeningTimes() {
		return openingTimes;
	}

	public void setOpeningTimes(List<LocationOpeningTime> openingTimes) {
		this.openingTimes = openingTimes;
	}

}
