/*
 * Shows contact details for the location whose id arrives in the intent. loadData reuses a cached
 * location and a weakly cached background drawable when they are present. Otherwise, on a
 * background thread, it fetches the location, keeps the first parsed entry, decodes its Base64
 * image and caches both. A progress dialog appears only when something has to be loaded.
 * onPostExecute then fills the labels, builds the opening-times table and sets the background. The
 * four buttons act on the loaded location, and onStop and onRestart cancel and restart an
 * unfinished load.
 */
package com.prisalor.layout.views;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.prisalor.api.AppConstants;
import com.prisalor.api.AppHttpUtils;
import com.prisalor.layout.R;
import com.prisalor.model.LocationItem;
import com.prisalor.model.LocationOpeningTime;
import com.prisalor.utils.JsonParserUtils;
import com.prisalor.utils.StringUtils;
import com.prisalor.utils.ViewUtils;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Shows contact us info about location.
 */
public class ContactActivity extends CommonView {
	private LocationItem locationInfo;	
	private Button viewMapButton;
	private Button callUsButton;
	private Button viewWebsiteButton;
	private Button emailUsButton;
	/**
	 * Holds the decoded background while the cache keeps only a weak reference to it.
	 */
	private Drawable backgroundImage;
		
	/**
	 * Set on the UI thread in loadData before the task starts, and only read by the task
	 * afterwards.
	 */
	private boolean isLocationInfoStored = false;
	private AsyncTask<Void, Void, Void> loadDataTask;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		initViews();
		initListeners();
		loadData();
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.contact_layout;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		if (loadDataTask != null && 
				loadDataTask.getStatus().equals(AsyncTask.Status.RUNNING)
				&& !loadDataTask.isCancelled()) {
			
			// A cancelled task skips onPostExecute, so the labels stay unfilled until onRestart
			// runs loadData again.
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
	
	private void loadData() {		
        final String locationId = getIntent().getStringExtra(AppConstants.LOCATION_ID);        
        
        // With no location id there is nothing to load. A failure toast is shown and locationInfo
        // stays null, so the buttons do nothing.
        if (!StringUtils.isNotEmpty(locationId)) {
        	Toast.makeText(getApplicationContext(), R.string.location_view_failure, Toast.LENGTH_LONG).show();
        } else {        	
        	isLocationInfoStored = cacher().getLocationInfo(locationId) != null;
        	boolean isContactBgImageStored = false;
        	
    		// The cache holds the drawable through a WeakReference, so both the reference and its
    		// target must be non-null for the image to count as stored.
    		if (cacher().getLocatioBackgroundRef(locationId) != null) {
    			isContactBgImageStored = cacher().getLocatioBackgroundRef(locationId).get() != null;
    		}
    		
    		if (!isLocationInfoStored || !isContactBgImageStored) {
    			showProgressBar();
    		}
    		
    		// Captured by the anonymous task, which can only use a final local.
    		final boolean background = isContactBgImageStored;
    		
    		loadDataTask = new AsyncTask<Void, Void, Void>() {
    			@Override
    			protected Void doInBackground(Void... params) {
    	        	if (!isLocationInfoStored) {
    	        		// request if location info not in cache
    	        		String appCode = cacher().getAppCode();
    	        		String jsonData = AppHttpUtils.executeGetSyncRequest("http://www.mobilesite.example/iphone/location.php?app_code="
    	        				+ appCode + "&location_id=" + locationId);
    	        		List<LocationItem> locations = JsonParserUtils.parseLocation(jsonData);
    	        		// An empty parse result ends the task early. locationInfo keeps its
    	        		// previous value, which is null on a first load, and onPostExecute then
    	        		// stops after closing the dialog.
    	        		if (locations.size() == 0) {
    	        			return null;
    	        		}
    	        		
    	        		locationInfo = locations.get(0);
    	        		cacher().setLocationInfo(locationId, locationInfo);    		
    	        	} else {
    	        		locationInfo = cacher().getLocationInfo(locationId);
    	        	}
    	        	
    	        	// Decoding happens only when the weakly cached drawable is gone. A location
    	        	// without an image leaves the cache entry unset.
    	        	if (!background) {
    	        		// decode background image if not in cache
    	        		if (locationInfo.getImage() != null) {
        		    		byte[] decodedImage = Base64.decode(locationInfo.getImage(), Base64.DEFAULT);
        		    		backgroundImage = Drawable.createFromStream(new ByteArrayInputStream(decodedImage), "src");
        		    		cacher().setLocatioBackgroundRef(locationId, new WeakReference<Drawable>(backgroundImage));
        		    	}
    	        	}
    	        	
    	        	return null;
    			}
    			
    			@Override
    			protected void onPostExecute(Void result) {
    				super.onPostExecute(result);    				
    				stopProgressBar();
    				
    				// no location was loaded
    				if (locationInfo == null) {
    					return;
    				}
    				
    				initTextControls();    				
    	        	
    	        	if (locationInfo.getImage() != null) {    	    		
    	    			// Reads the drawable back through the cache rather than from
    	    			// backgroundImage, which also covers the case where it was already cached
    	    			// and nothing was decoded.
    	    			Drawable drawable = cacher().getLocatioBackgroundRef(locationId).get();    	    			
    	    			ViewGroup rootLayout = (ViewGroup) findViewById(R.id.root);
    	    			rootLayout.setBackgroundDrawable(drawable);
    	        	}
    			}
    		};
    		
    		loadDataTask.execute((Void[]) null);
        }
	}
	
	private void initViews() {
		viewMapButton = (Button) findViewById(R.id.view_map_button);
		callUsButton = (Button) findViewById(R.id.call_us_button);
		viewWebsiteButton = (Button) findViewById(R.id.view_website_button);
		emailUsButton = (Button) findViewById(R.id.email_us_button);		
	}
	
	/**
	 * Relies on locationInfo being non-null, which onPostExecute checks first. Optional fields
	 * that are empty keep the layout's default text.
	 */
	private void initTextControls() {
		// set title label info
    	TextView titleLabel = (TextView) findViewById(R.id.title_label);
    	titleLabel.setText(locationInfo.getName());
    	
    	// set address label info
    	TextView addressLabel = (TextView) findViewById(R.id.address_label);
    	// Joins the address parts with fixed separators, e.g. "1 Main St", "Suite 2",
    	// "Springfield", "IL", "62701" gives "1 Main St Suite 2 Springfield, IL 62701".
    	addressLabel.setText(locationInfo.getAddress1() + " " + locationInfo.getAddress2() + 
    			" " + locationInfo.getCity() + ", " + locationInfo.getState() + " " + locationInfo.getZip());
    	
    	// set phone label info
    	TextView phoneNumberLabel = (TextView) findViewById(R.id.phone_number_label);
    	if (StringUtils.isNotEmpty(locationInfo.getTelephoneDisplay())) {
    		phoneNumberLabel.setText(locationInfo.getTelephoneDisplay());
    	}
    	
    	// set website label info
    	TextView websiteLabel = (TextView) findViewById(R.id.website_label);
    	if (StringUtils.isNotEmpty(locationInfo.getWebsite())) {
    		websiteLabel.setText(locationInfo.getWebsite());
    	}
    	
    	// set email label info
    	TextView emailLabel = (TextView) findViewById(R.id.email_label);
    	if (StringUtils.isNotEmpty(locationInfo.getEmail())) {
    		emailLabel.setText(locationInfo.getEmail());
    	}
    	
    	// set comments label info
    	TextView commentsLabel = (TextView) findViewById(R.id.comments_label);
    	if (StringUtils.isNotEmpty(locationInfo.getComment())) {
    		commentsLabel.setText(locationInfo.getComment());
    	} else {
    		// Only the header is hidden when there is no comment; the empty label stays.
    		findViewById(R.id.comments_header_label).setVisibility(View.GONE);
    	}
    	
    	// set table opening times
    	TextView openingTimesHeaderLabel = (TextView) findViewById(R.id.opening_times_header_label);
    	TableLayout table = (TableLayout) findViewById(R.id.opening_times_layout);
    	// Each opening time becomes a two-cell row: the day, then the hours. With no opening
    	// times, the header and the table are hidden instead.
    	if (locationInfo.getOpeningTimes().size() > 0) {    		
    		for (LocationOpeningTime time : locationInfo.getOpeningTimes()) {
    			TableRow row = new TableRow(this);
    			row.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    			
    			// add day text
    	    	TextView openingTimeText = new TextView(this);
    	    	openingTimeText.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));    			
    	    	openingTimeText.setTextColor(Color.BLACK);
    	    	
    	    	if (StringUtils.isNotEmpty(time.getDay())) {
    	    		openingTimeText.setText(time.getDay());
    	    	}
    	    	
    	    	row.addView(openingTimeText);
    	    	
    	    	// add times text
    	    	TextView openingTimeEndText = new TextView(this);
    	    	openingTimeEndText.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));    			
    	    	openingTimeEndText.setTextColor(Color.BLACK);
    	    	
    	    	// The hours cell shows "start to end" only when both are present, e.g. "9:00" and
    	    	// "17:00" give "9:00 to 17:00". A start without an end shows just the start, and a
    	    	// missing start leaves the cell blank even if an end exists.
    	    	if (StringUtils.isNotEmpty(time.getOpenFrom())) {
    	    		StringBuilder timeText = new StringBuilder(time.getOpenFrom());
    	    		
    	    		if (StringUtils.isNotEmpty(time.getOpenTo())) {
    	    			timeText.append(" to ").append(time.getOpenTo());
    	    		}
    	    		
    	    		openingTimeEndText.setText(timeText);
    	    	}
    	    	
    	    	row.addView(openingTimeEndText);
    	    	
    	    	table.addView(row);
			}
    	} else {
    		openingTimesHeaderLabel.setVisibility(View.GONE);
    		table.setVisibility(View.GONE);
    	}
	}
	
	/**
	 * The listeners read locationInfo when clicked, not when attached, so they see the location
	 * loaded later; until then a tap does nothing.
	 */
	private void initListeners() {
		viewMapButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (locationInfo != null) {
					ViewUtils.viewLocation(getApplicationContext(), locationInfo);
				}
			}
    	});

		callUsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (locationInfo != null) {
					ViewUtils.call(getApplicationContext(), locationInfo.getTelephone());
				}
			}
    	});

		viewWebsiteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (locationInfo != null) {
					ViewUtils.openLinkInBrowser(getApplicationContext(), locationInfo.getWebsite());
				}
			}
    	});

		emailUsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (locationInfo != null) {
					ViewUtils.email(ContactActivity.this, new String[]{locationInfo.getEmail()}, null, null);
				}
			}
    	});
	}
}
