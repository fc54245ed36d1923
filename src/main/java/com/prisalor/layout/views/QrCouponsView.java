/*
 * Lists the app's QR coupons and counts check-ins made by scanning a code with CaptureActivity.
 * loadData takes the coupon list from the cacher or fetches and parses it asynchronously, and
 * plugListView then builds the adapter. A scan result arrives in onActivityResult and is
 * rate-limited by the static lastChecking time. It then goes to increaseCheckin, which lowers the
 * matching coupon's remaining count, and the outcome is shown in a dialog. Tapping a coupon opens
 * CouponDetailActivity; when that screen reports a redemption, the coupon's count is reset to its
 * maximum and a non-reusable coupon is disabled.
 */
package com.prisalor.layout.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.prisalor.api.AppConstants;
import com.prisalor.api.AppHttpUtils;
import com.prisalor.api.AsyncCallback;
import com.prisalor.layout.R;
import com.prisalor.layout.adapters.CouponAdapter;
import com.prisalor.layout.views.scanning.CaptureActivity;
import com.prisalor.model.CouponItem;
import com.prisalor.utils.JsonParserUtils;
import com.prisalor.utils.StringUtils;
import com.prisalor.utils.ViewUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * Activity listing QR coupons. Scanning a coupon's code counts a check-in; when the
 * coupon's check-in target reaches zero the coupon is unlocked.
 */
public class QrCouponsView extends CommonListView<CouponItem> {
    /**
     * Extra key under which the scanning activity returns the decoded text.
     */
    private static final String SCAN_RESULT         = "SCAN_RESULT";
    /**
     * Request code for the scan, which onActivityResult matches to recognise scan results.
     */
    private static final int    SCAN_ACTIVITY_CODE  = 1;
    
    /**
     * Time in milliseconds of the last check-in that changed a count; it is static, so the wait
     * applies across instances of this activity within the process.
     */
    private static long         lastChecking;
    
    /**
     * Minimum wait between counted check-ins in minutes, so 1 means 60000 ms.
     */
    private int                 checkinInterval     = 1;

    private ImageButton         qrButton;
    
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        qrButton = (ImageButton) findViewById(R.id.qr_scan_button);
        qrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                startScanning();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.qr_coupons_layout;
    }

    /**
     * Starts QR scanning activity.
     */
    private void startScanning() {
        Intent intent = new Intent(getApplicationContext(), CaptureActivity.class);
        startActivityForResult(intent, SCAN_ACTIVITY_CODE);
    }

    @Override
    protected void loadData() {
        AsyncCallback<String> callback = new AsyncCallback<String>() {
            @Override
            public void onResult(final String response) {
                items = JsonParserUtils.parseCoupons(response);
                // The parsed list is cached, so later loads skip the request and the progress bar.
                cacher().setQrCouponsList(items);
                plugListView();
                stopProgressBar();
            }
        };
        if (cacher().getQrCouponsList() == null) {
            showProgressBar();
            AppHttpUtils.executeGetRequest("http://www.mobilebuilder.example/iphone/qrcoupons.php?app_code="
                    + cacher().getAppCode(), callback);
        } else {
            items = cacher().getQrCouponsList();
            plugListView();
        }
    }

    /**
     * Creates adapter to display all coupons in list view.
     */
    private void plugListView() {
        // An empty list leaves the current adapter untouched.
        if (!items.isEmpty()) {
            String title = "";
            List<CouponItem> sectionList = new LinkedList<CouponItem>();
            for (CouponItem item : items) {
                title = item.getTitle();
                // Each coupon goes through getWrappedItem together with the list built so far
                // before it is added.
                sectionList.add(getWrappedItem(item, sectionList));
            }

            CouponAdapter couponAdapter = new CouponAdapter(getApplicationContext(), sectionList, R.layout.coupon_row);
            listView.setAdapter(couponAdapter);

            // title holds only the last coupon's title; when it equals the no_coupons string, item
            // clicks are not wired.
            if (!title.equalsIgnoreCase(getString(R.string.no_coupons))) {
                initListViewListener();
            }
        }
    }

    @Override
    protected void onListItemClick(final AdapterView<?> adapter, View v, int position, long id) {
        // The clicked coupon's id, the tab id and the remaining check-ins go to the detail screen,
        // which is started for a result.
        CouponItem item = (CouponItem) adapter.getAdapter().getItem(position);
        if (item != null) {
            Intent intent = new Intent(getApplicationContext(), CouponDetailActivity.class);
            intent.putExtra(AppConstants.COUPONID, item.getId());
            intent.putExtra(AppConstants.TAB_ID, getTabId());
            intent.putExtra(AppConstants.COUPON_CHECKIN, item.getCheckinTarget());
            startActivityForResult(intent, AppConstants.COUPON_ITEM_SELECTED);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        // The detail screen's answer is recognised by its result code equalling
        // COUPON_ITEM_SELECTED; every other result is treated as a possible scan result.
        if (AppConstants.COUPON_ITEM_SELECTED == resultCode) {
            if (intent != null && intent.getExtras() != null) {
                boolean wasRedeemed = intent.getExtras().getBoolean(AppConstants.WAS_REDEEMED_EXTRA);
                String couponId = intent.getExtras().getString(AppConstants.COUPONID);
                if (wasRedeemed) {
                    for (CouponItem coupon : items) {
                        if (coupon != null && coupon.getId().equals(couponId)) {
                            // Redeeming refills the check-in count to its maximum, so the coupon
                            // must be earned again.
                            coupon.setCheckinTarget(coupon.getCheckinTargetMax());
                            // redeemed coupons that can't be reused get disabled
                            if (!coupon.isReusable()) {
                                coupon.setEnabled(false);
                            }
                            // The list is rebuilt at once so the new count and disabled state
                            // show, and the loop stops at the first coupon with that id.
                            plugListView();
                            break;
                        }
                    }
                }
            }
        } else {
            // Only a scan result with non-empty text is processed; a result without an intent does
            // nothing.
            if (intent != null && requestCode == SCAN_ACTIVITY_CODE) {
                String contents = intent.getStringExtra(SCAN_RESULT);
                if (StringUtils.isNotEmpty(contents)) {
                    // For example, a scan 30 s after the last counted check-in gives 30000 <
                    // 60000, so the wait dialog shows the interval of 1 and nothing is counted.
                    if (System.currentTimeMillis() - lastChecking < checkinInterval * 60 * 1000) {
                        String checkinIntervalFormat = getResources().getString(R.string.checkin_interval);
                        ViewUtils.showDialog(this, String.format(checkinIntervalFormat, checkinInterval));
                    } else {
                        // 1 means the coupon just reached zero and is unlocked, 0 means a check-in
                        // was counted, and -1 means no enabled coupon with a remaining count
                        // matched.
                        int checkinResult = increaseCheckin(contents);
                        if (checkinResult ==  1) {
                            ViewUtils.showDialog(this, R.string.have_unlocked_coupon);
                        } else if (checkinResult ==  0) {
                            ViewUtils.showDialog(this, R.string.checking_more);
                        } else {
                            ViewUtils.showDialog(this, R.string.checking_unsuccess);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Decreases the remaining check-in count for the enabled coupon with specified code.
     * @param code
     * @return 1 if coupon was unlocked, 0 if only the check-in count changed and -1 if code wrong.
     */
    private int increaseCheckin(String code) {
        int result = -1;
        boolean checkinWasChanged = false;
        for (CouponItem coupon : items) {
            // Only the first enabled coupon whose code equals the scanned text is considered, and
            // the loop stops there even when its count is already zero.
            if (code.equals(coupon.getCode()) && coupon.isEnabled()) {
                int checkinCount = coupon.getCheckinTarget();
                // Target 3 becomes 2 and the method returns 0; target 1 becomes 0 and it returns
                // 1; target 0 stays, nothing changes and it returns -1.
                if (checkinCount > 0) {
                    checkinCount--;
                    if (checkinCount == 0) {
                        result = 1;
                    }
                    coupon.setCheckinTarget(checkinCount);
                    checkinWasChanged = true;
                }
                break;
            }
        }
        if (checkinWasChanged) {
            if (result == -1) {
                result = 0;
            }
            // The interval timer restarts only after a counted check-in, so an unsuccessful scan
            // can be repeated at once.
            lastChecking = System.currentTimeMillis();
            plugListView();
        }
        return result;
    }
}
