/*
 * Shows the coupon list and lets the user check in at coupon locations using GPS. Coupons come
 * from the cache or, if none are cached, from an HTTP request. Once loaded, they feed both the
 * list adapter and a flat list of check-in coordinates. GPS updates are registered in onStart and
 * removed in onStop, and they keep currentLocation and the nearest-location label current. A
 * check-in press, allowed once per interval across all instances, lowers the check-in target of
 * each enabled coupon that has a location within the radius; a redemption reported back from the
 * detail screen resets a coupon's target.
 */
package com.prisalor.layout.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.prisalor.api.AppConstants;
import com.prisalor.api.AppHttpUtils;
import com.prisalor.api.AsyncCallback;
import com.prisalor.layout.R;
import com.prisalor.layout.adapters.CouponAdapter;
import com.prisalor.layout.views.map.LocationView;
import com.prisalor.model.CouponItem;
import com.prisalor.model.CouponItem.CouponsLocation;
import com.prisalor.utils.JsonParserUtils;
import com.prisalor.utils.StringUtils;
import com.prisalor.utils.ViewUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CouponActivity extends CommonListView<CouponItem> {

    private LocationManager locManager;
    private LocationListener locListener;
    /**
     * Latest fix from the listener; it stays null until the first GPS update, which is why the
     * check-in button tests it first.
     */
    private Location currentLocation;

    private Button checkinButton;
    private TextView locationTextView;
    /**
     * Every coupon location whose latitude and longitude are both non-empty, filled by
     * initCheckinLocations; used for the nearest-distance label and for the map shown after a
     * failed check-in.
     */
    private List<CouponsLocation> checkinLocations = new ArrayList<CouponsLocation>();

    /**
     * Metres-to-feet factor, so 1000 m becomes 3280 ft.
     */
    private float meterToFeet = 3.28f;
    private float oneMileInFeet = 5280f;

    /**
     * Check-in radius in feet; increaseCheckin divides it by meterToFeet, so 200 ft is about 61 m.
     */
    private float distance = 200;
    /**
     * Static, so the time of the last successful check-in is shared by every instance in the
     * process; it is set only when some target changed.
     */
    private static long lastChecking = 0;
    /**
     * Minimum gap between check-ins in minutes; 1 gives 60000 ms in the click check.
     */
    private int checkinInterval = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.coupons_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The location manager must exist before onStart registers for updates, and the views must
        // be found before initListeners attaches to the button.
        initLocationManagerAndData();
        initViews();
        initListeners();
    }

    private void initViews() {
        locationTextView = (TextView)findViewById(R.id.checkin_location_text);
        checkinButton = (Button)findViewById(R.id.checkin_button);
    }

    private void initListeners() {
        checkinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in this order: no fix yet, then the rate limit, then the actual
                // check-in.
                if (currentLocation == null) {
                    ViewUtils.showDialog(CouponActivity.this, R.string.location_absent);
                } else if (System.currentTimeMillis() -
                        lastChecking < checkinInterval * 60 * 1000) {

                    ViewUtils.showDialog(CouponActivity.this, R.string.wait_to_checkin);
                } else {
                    // increaseCheckin returns 1 if some coupon reached zero, 0 if targets only
                    // dropped, and -1 if no enabled coupon location was in range.
                    int checkinResult = increaseCheckin();
                    if (checkinResult > 0) {
                        ViewUtils.showDialog(CouponActivity.this, R.string.have_unlocked_coupon);
                    } else if (checkinResult == 0) {
                        ViewUtils.showDialog(CouponActivity.this, R.string.checking_more);
                    } else {
                        // Out of range: the dialog's runnable opens the map with the user's
                        // position (when known) first, followed by every check-in location, as
                        // parallel latitude and longitude string lists.
                        ViewUtils.showDialog(CouponActivity.this,
                                getString(R.string.checking_unsuccess),
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        List<String> longitudes = new ArrayList<String>();
                                        List<String> latitudes = new ArrayList<String>();

                                        // show location in Maps
                                        Intent showLocations = new Intent(getApplicationContext(), LocationView.class);

                                        if (currentLocation != null) {
                                            showLocations.putExtra("has_user_location", true);
                                            longitudes.add("" + currentLocation.getLongitude());
                                            latitudes.add("" + currentLocation.getLatitude());
                                        }

                                        for (CouponsLocation checkin : checkinLocations) {
                                            longitudes.add("" + checkin.getLongitude());
                                            latitudes.add("" + checkin.getLatitude());
                                        }

                                        // With no fix and no check-in locations both lists are
                                        // empty and the map is not opened.
                                        if (longitudes.size() > 0) {
                                            showLocations.putStringArrayListExtra("latitudes", (ArrayList<String>) latitudes);
                                            showLocations.putStringArrayListExtra("longitudes", (ArrayList<String>) longitudes);
                                            startActivity(showLocations);
                                        }
                                    }
                                });
                    }
                }
            }
        });
    }

    @Override
    protected void loadData() {
        AsyncCallback<String> callback = new AsyncCallback<String>() {
            @Override
            public void onResult(String result) {
                // Parsed coupons are stored in the cache so a later load skips the request.
                items = JsonParserUtils.parseCoupons(result);

                //set cupons array to cacher
                cacher().setCouponsList(items);
                initCheckinLocations();
                plugListView();
                stopProgressBar();
            }
        };

        // The progress bar and network request are used only when no list is cached; on either
        // path initCheckinLocations runs before plugListView.
        if (cacher().getCouponsList() == null) {
            showProgressBar();
            AppHttpUtils.executeGetRequest("http://www.coupons-service.example/iphone/coupons.php?app_code="
                    + cacher().getAppCode(), callback);
        } else {
            items = cacher().getCouponsList();
            initCheckinLocations();
            plugListView();
        }
    }

    private void initCheckinLocations() {
        // Locations with an empty latitude or longitude are skipped; only entries with both fields
        // reach the distance code.
        for (final CouponItem coupon : items) {
            List<CouponsLocation> couponLocations = coupon.getLocations();
            if (couponLocations != null) {
                for (CouponsLocation item : couponLocations) {
                    if (!StringUtils.checkTextFieldsOnEmpty(item.getLatitude(),
                            item.getLongitude())) {
                        checkinLocations.add(item);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the adapter from items whenever a target changes or a coupon is redeemed, so the
     * rows show the current check-in counts.
     */
    private void plugListView() {
        if (!items.isEmpty()) {
            String tempTitle = "";
            List<CouponItem> sectionList = new LinkedList<CouponItem>();
            // tempTitle ends as the title of the last item; if that equals the no-coupons string,
            // the click listener is not attached.
            for (final CouponItem item : items) {
                tempTitle = item.getTitle();
                sectionList.add(getWrappedItem(item, sectionList));
            }

            CouponAdapter adapter = new CouponAdapter(getApplicationContext(), sectionList,
                    R.layout.coupon_row);
            listView.setAdapter(adapter);
            if (!tempTitle.equalsIgnoreCase(getString(R.string.no_coupons))) {
                initListViewListener();
            }
        }
    }

    @Override
    protected void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked coupon's id, remaining check-in target and tab id go to the detail screen,
        // whose answer arrives in onActivityResult.
        final CouponItem item = (CouponItem)parent.getAdapter().getItem(position);
        if (item != null) {
            Intent intent = new Intent(getApplicationContext(),
                    CouponDetailActivity.class);
            intent.putExtra(AppConstants.COUPONID, item.getId());
            intent.putExtra(AppConstants.COUPON_CHECKIN, item.getCheckinTarget());
            intent.putExtra(AppConstants.TAB_ID, getTabId());
            startActivityForResult(intent, AppConstants.COUPON_ITEM_SELECTED);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Updates come from GPS at most every 1000 ms and 10 m; the same listener instance from
        // getLocationListener is removed in onStop.
        locManager.requestLocationUpdates(
                LocationManager.GPS_PROVIDER, 1000, 10, getLocationListener());
    }

    @Override
    protected void onStop() {
        super.onStop();
        removeLocationListener();
    }

    private void initLocationManagerAndData() {
        locManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        // If GPS is off, a non-cancelable dialog offers to open the location settings.
        checkGpsEnabling();
    }

    private void checkGpsEnabling() {
        boolean isGPSEnabled = locManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);

        if (!isGPSEnabled) {
            buildAlertMessageNoGps();
        }
    }

    private void buildAlertMessageNoGps() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.gps_disabled_info)
                .setCancelable(false)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(@SuppressWarnings("unused") final DialogInterface dialog, final int id) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setAction(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivityForResult(intent, 0);
                    }
                })
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, @SuppressWarnings("unused") final int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Lazily creates one listener and reuses it, so removeUpdates receives the same object that
     * requestLocationUpdates registered.
     */
    private LocationListener getLocationListener() {
        if (locListener == null) {
            locListener = new MyLocationListener();
        }
        return locListener;
    }

    private void updateLocationData(Location location) {
        if (location != null) {
            currentLocation = location;
        }

        // This local distance hides the radius field; 0 means no nearest location has been found
        // yet, so the first entry always sets it.
        float distance = 0;
        for (CouponsLocation checkin : checkinLocations) {
            Location locItem = new Location("");
            try {
                locItem.setLatitude(Double.parseDouble(checkin.getLatitude()));
                locItem.setLongitude(Double.parseDouble(checkin.getLongitude()));
            } catch (Exception e) {
                e.printStackTrace();
            }

            float currentDistance = location.distanceTo(locItem);
            if ((currentDistance < distance) || (distance == 0)) {
                distance = currentDistance;
            }
        }

        // The nearest distance converted to feet: 1000 m gives 3280 ft and is shown in feet, while
        // 2000 m gives 6560 ft, above 5280, and is shown as 6560/5280 ≈ 1.24 miles.
        float feetsDistance = (distance * meterToFeet);
        if ( feetsDistance > oneMileInFeet) {
            String pattern = getResources().getString(R.string.n_miles_from_location);
            feetsDistance = feetsDistance/oneMileInFeet;
            locationTextView.setText(String.format(pattern, feetsDistance));
        } else {
            String pattern = getResources().getString(R.string.n_feet_from_location);
            locationTextView.setText(String.format(pattern, feetsDistance));
        }
    }

    /**
     * Each enabled coupon counts at most one in-range location per check-in because of the break
     * below. A coupon whose target is already 0 still stops the scan but is not lowered.
     */
    private int increaseCheckin() {
        // checkinWasChanged records that any target dropped; couponUnlocked records that one
        // reached zero.
        boolean checkinWasChanged = false;
        boolean couponUnlocked = false;

        for (final CouponItem coupon : items) {
            List<CouponsLocation> couponLocations = coupon.getLocations();
            // Coupons without locations and disabled coupons, such as one disabled after a
            // non-reusable redemption, are not counted.
            if (couponLocations == null || !coupon.isEnabled()) {
                continue;
            }

            for (CouponsLocation item : couponLocations) {
                if (!StringUtils.checkTextFieldsOnEmpty(item.getLatitude(),
                        item.getLongitude())) {
                    Location locItem = new Location("");
                    try {
                        locItem.setLatitude(Double.parseDouble(item.getLatitude()));
                        locItem.setLongitude(Double.parseDouble(item.getLongitude()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Both sides are in metres: with the 200 ft radius a location counts when it
                    // is closer than about 61 m.
                    float distanseInMeters = currentLocation.distanceTo(locItem);

                    // convert the check-in radius from feet to metres
                    if (distanseInMeters < (distance / meterToFeet)) {
                        int checkinCount = coupon.getCheckinTarget();
                        if (checkinCount > 0) {
                            checkinCount--;
                            // Example: a target of 1 drops to 0 here, marking the coupon unlocked.
                            if (checkinCount == 0) {
                                couponUnlocked = true;
                            }
                            coupon.setCheckinTarget(checkinCount);
                            checkinWasChanged = true;
                        }
                        break;
                    }
                }
            }
        }

        // The rate-limit timestamp and list refresh happen only when some target was lowered, so a
        // check-in with nothing in range does not start the waiting period.
        if (checkinWasChanged) {
            lastChecking = System.currentTimeMillis();
            plugListView();
        }

        return couponUnlocked ? 1 : (checkinWasChanged ? 0 : -1);
    }

    private void removeLocationListener() {
        if (locManager != null) {
            locManager.removeUpdates(getLocationListener());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // CouponDetailActivity returns COUPON_ITEM_SELECTED as its result code, with the redeemed
        // flag and coupon id, when the user presses back.
        if (AppConstants.COUPON_ITEM_SELECTED == resultCode && intent != null && intent.getExtras() != null) {
            boolean wasRedeemed =  intent.getExtras().getBoolean(AppConstants.WAS_REDEEMED_EXTRA);
            String couponId = intent.getExtras().getString(AppConstants.COUPONID);
            if (wasRedeemed) {
                for (CouponItem coupon : items) {
                    if (coupon != null && coupon.getId().equals(couponId)) {
                        // Redeeming resets the target to its maximum so the check-ins must be
                        // collected again; a non-reusable coupon is also disabled, which makes
                        // increaseCheckin skip it.
                        coupon.setCheckinTarget(coupon.getCheckinTargetMax());
                        if (!coupon.isReusable()) {
                            coupon.setEnabled(false);
                        }
                        plugListView();
                        break;
                    }
                }
            }

        }
    }

    /**
     * Builds a location-absent dialog on the shared dialog layout, with a yes button that only
     * closes it.
     */
    private void showLocationAbsentDialog() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        View view = ViewUtils.loadLayout(getApplicationContext(), R.layout.common_dialog_layout);

        alertBuilder.setView(view);
        alertBuilder.setMessage(R.string.location_absent);
        AlertDialog dialog = alertBuilder.create();

        dialog.setButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // do nothing
            }
        });

        dialog.show();
    }

    /**
     * Forwards each fix to updateLocationData; provider and status changes are ignored.
     */
    private class MyLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            updateLocationData(location);
        }

        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status,
                                    Bundle extras) {
        }

    }

}
