/*
 * Holds the points of the Around Us map as a list of PoiItem.
 */
package com.prisalor.model;

import java.util.List;

/**
 * The points of the Around Us map.
 */
public class AroundUsItem {
	/**
	 * Null until it is set.
	 */
	private List<PoiItem> poi;

	public List<PoiItem> getPoi() {
		return poi;
	}

	public void setPoi(List<PoiItem> poi) {
		this.poi = poi;
	}

	/**
	 * One point. Its latitude and longitude are kept as strings and must be parsed to numbers
	 * before they can be plotted.
	 */
	public static class PoiItem {
		private String latitude;
		private String longitude;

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
	}
}
