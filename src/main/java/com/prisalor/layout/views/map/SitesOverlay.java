/*
 * Holds the sites to mark as OverlayItems in the order they are added, each built from a point, a
 * name and a description, alongside the marker drawable passed in.
 */
package com.prisalor.layout.views.map;

import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The marked sites of a map, each drawn with the marker.
 */
public class SitesOverlay extends Overlay {
	private final Drawable marker;
	private final List<OverlayItem> items = new ArrayList<OverlayItem>();

	public SitesOverlay(Drawable marker) {
		this.marker = marker;
	}

	public void createNewOverlay(GeoPoint point, String name, String description) {
		items.add(new OverlayItem(point, name, description));
	}

	/**
	 * The index must be below size(); otherwise the list throws IndexOutOfBoundsException.
	 */
	public OverlayItem getItem(int index) {
		return items.get(index);
	}

	public int size() {
		return items.size();
	}
}
