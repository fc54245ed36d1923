/*
 * Stand-in for the Google Maps add-on (served by no registry): the Activity that shows a MapView.
 */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
