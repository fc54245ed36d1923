/*
 * Holds one coupon as plain bean fields: its id, title and code, two check-in counts, whether it
 * is reusable or enabled, and its locations.
 */
package com.prisalor.model;

import java.util.List;

/**
 * A coupon: check-ins still needed to unlock it and where to check in.
 */
public class CouponItem extends CommonListEntity {
	private String id;
	private String title;
	private String code;
	/**
	 * A primitive int, so it is 0 until it is set.
	 */
	private int checkinTarget;
	/**
	 * Also a primitive int that defaults to 0.
	 */
	private int checkinTargetMax;
	/**
	 * Both flags default to false until they are set.
	 */
	private boolean reusable;
	private boolean enabled;
	/**
	 * Null until it is set, so callers cannot assume an empty list.
	 */
	private List<CouponsLocation> locations;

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

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public int getCheckinTarget() {
		return checkinTarget;
	}

	public void setCheckinTarget(int checkinTarget) {
		this.checkinTarget = checkinTarget;
	}

	public int getCheckinTargetMax() {
		return checkinTargetMax;
	}

	public void setCheckinTargetMax(int checkinTargetMax) {
		this.checkinTargetMax = checkinTargetMax;
	}

	public boolean isReusable() {
		return reusable;
	}

	public void setReusable(boolean reusable) {
		this.reusable = reusable;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public List<CouponsLocation> getLocations() {
		return locations;
	}

	public void setLocations(List<CouponsLocation> locations) {
		this.locations = locations;
	}

	/**
	 * One place tied to the coupon. As in the other location models, latitude and longitude are
	 * kept as strings.
	 */
	public static class CouponsLocation {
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
