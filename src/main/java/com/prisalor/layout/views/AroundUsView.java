/*
 * Displays points of interest for a tab on a Google map. onCreate sets up the map view, then the
 * marker overlay and the map controller, and only then starts loadData, because the points added
 * later need all three. loadData fetches and parses the point list on a background thread. Back on
 * the UI thread, initPoints turns each entry with both coordinates into a marker. onStop cancels a
 * load that is still running, and onRestart starts a new one when the previous load was cancelled.
 */
package com.prisalor.layout.views;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;

import com.prisalor.api.AppConstants;
import com.prisalor.api.AppHttpUtils;
import com.prisalor.api.CachingManager;
import com.prisalor.layout.R;
import com.prisalor.layout.views.map.SitesOverlay;
import com.prisalor.model.AroundUsItem;
import com.prisalor.utils.JsonParserUtils;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;

import java.util.List;

/**
 * Shows geo points on map view
 */
public class AroundUsView extends MapActivity {  
	private int zoomValue = 6;			
	private MapView map;
	private MapController mc;
	private SitesOverlay itemizedOverlay;
	private AroundUsItem item;
	private ProgressDialog progressBar;
	private AsyncTask<Void, Void, Void> loadDataTask;

	@Override
	protected void onStop() {
		super.onStop();

		if (loadDataTask != null && 
				loadDataTask.getStatus().equals(AsyncTask.Status.RUNNING)
				&& !loadDataTask.isCancelled()) {
			
			loadDataTask.cancel(true);
			stopProgressBar();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// a load cancelled in onStop starts again
		if (loadDataTask != null && loadDataTask.isCancelled()) {
			loadData();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.around_us_layout);
		initMap();
		initItemizedOverlay();
		mc = map.getController();
		loadData();
	}

	/**
	 * Converts decimal-degree strings to the integer microdegrees GeoPoint expects, e.g. "51.5"
	 * becomes 51500000. Each call pans the map, so after a batch the map rests on the last point
	 * added.
	 */
	private void addGeoPoint(String latitude, String longitude,
			String name, String desc) {
		GeoPoint p = new GeoPoint(
				(int) (Double.parseDouble(latitude) * 1E6),
				(int) (Double.parseDouble(longitude) * 1E6));

		mc.animateTo(p);
		itemizedOverlay.createNewOverlay(p, name, desc);
	}

	private void initItemizedOverlay() {		
		itemizedOverlay = new SitesOverlay(getMarker());
		map.getOverlays().add(itemizedOverlay);
		map.invalidate();	
	}

	private void initMap() {
		map = (MapView) findViewById(R.id.around_us_mapview);    
		map.setBuiltInZoomControls(true);
		map.setSatellite(false);	
		map.setStreetView(true);  
		map.setClickable(true);  
	}

	@Override
	protected boolean isRouteDisplayed() {    
		return false;  
	}

	/**
	 * A drawable draws into its bounds, which start out empty. Sizing them to the intrinsic width
	 * and height makes the marker appear at its natural size.
	 */
	private Drawable getMarker() {
		Drawable marker = getResources().getDrawable(R.drawable.bubble);
		marker.setBounds(0, 0, marker.getIntrinsicWidth(),
				marker.getIntrinsicHeight());
		return marker;
	}	

	private void loadData() {
		showProgressBar();
		
		// getExtras() must be non-null, so the activity has to be launched with extras holding the
		// tab special id, which is sent with the cached app code.
		final String tabId = getIntent().getExtras().getString(AppConstants.TAB_SPECIAL_ID);
		loadDataTask = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				String jsonData = 
						AppHttpUtils.executeGetSyncRequest("http://www.mobilesite.example/iphone/around_us.php?app_code="
								+ CachingManager.instance().getAppCode() + 
								"&tab_id=" + tabId);
				
				item = JsonParserUtils.parseAroundUsData(jsonData);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				
				stopProgressBar();
				initPoints();
			}
		};
		
		loadDataTask.execute((Void[]) null);
	}
	
	private void initPoints() {
		List<AroundUsItem.PoiItem> poi = item.getPoi();
		// A null or empty point list adds no markers. Entries missing either coordinate are
		// skipped, and markers get an empty title and description.
		if (poi != null && poi.size() > 0) {
			for (AroundUsItem.PoiItem item : poi) {
				if (item.getLatitude() != null && item.getLongitude() != null) {
					addGeoPoint(item.getLatitude(), item.getLongitude(), "", "");
				}
			}
		}
	}
	
	/**
	 * Back can dismiss this dialog, but that does not cancel the load.
	 */
	protected void showProgressBar() {
		progressBar = ProgressDialog.show(this, "", 
    			getResources().getString(R.string.loading));
    	progressBar.setCancelable(true);
    }
	
	protected void stopProgressBar() {
		// dismiss can throw IllegalArgumentException when the dialog's window is no longer
		// attached, for example after the activity went away during a load. The error is only
		// logged.
		try {
			if (progressBar != null && progressBar.isShowing()) {
				progressBar.dismiss();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}
}
