/*
 * Builds a map with one marker per point from the "latitudes" and "longitudes" string lists of the
 * intent, paired by index, and moves the map to the first point.
 */
package com.prisalor.layout.views.map;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.prisalor.layout.R;

import java.util.List;

/**
 * Shows the points of the latitudes and longitudes extras on a map, centred on the first one
 * (the user's, when has_user_location is set).
 */
public class LocationView extends MapActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_layout);
		MapView map = (MapView) findViewById(R.id.mapview);
		Drawable marker = getResources().getDrawable(R.drawable.bubble);
		// A drawable draws nothing until it has bounds; these match its intrinsic size, with the
		// origin at its top-left.
		marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
		SitesOverlay sites = new SitesOverlay(marker);
		map.getOverlays().add(sites);

		List<String> latitudes = getIntent().getStringArrayListExtra("latitudes");
		List<String> longitudes = getIntent().getStringArrayListExtra("longitudes");
		for (int i = 0; i < latitudes.size(); i++) {
			// GeoPoint takes microdegrees, and the cast drops any fraction; for example, 12.5
			// becomes 12500000.
			GeoPoint point = new GeoPoint((int) (Double.parseDouble(latitudes.get(i)) * 1E6),
					(int) (Double.parseDouble(longitudes.get(i)) * 1E6));
			sites.createNewOverlay(point, "", "");
			// Only the first point recentres the map; an empty list leaves the map where it
			// starts.
			if (i == 0) {
				map.getController().animateTo(point);
			}
		}
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
}
