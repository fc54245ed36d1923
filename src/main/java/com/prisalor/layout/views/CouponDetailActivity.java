/*
 * Shows one coupon's details and lets the user redeem it, reporting the outcome to CouponActivity.
 * The coupon id from the launching intent keys both the cached detail item and a cached button
 * image. Only when the detail item is not cached is it fetched over HTTP and its image decoded.
 * The remaining check-in count, also from the intent, decides whether the description is shown and
 * whether the redeem button stays enabled, and pressing back finishes with the redeemed flag and
 * id as the result.
 */
package com.prisalor.layout.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.prisalor.api.AppConstants;
import com.prisalor.api.AppHttpUtils;
import com.prisalor.api.AsyncCallback;
import com.prisalor.layout.R;
import com.prisalor.model.InfoItem;
import com.prisalor.utils.JsonParserUtils;
import com.prisalor.utils.StringUtils;
import com.prisalor.utils.ViewUtils;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;

public class CouponDetailActivity extends CommonView {

    private String couponDetailId;
    /**
     * Set only by the confirm button of the redeem dialog and sent back in onBackPressed.
     */
    private boolean wasRedeemed = false;

    /**
     * Remaining check-ins passed from the list; above 0 the coupon is still locked.
     */
    private int checkinNumber = 0;
    private InfoItem infoItem;

    private TextView description;
    private Button redeemButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.coupon_detail_layout;
    }

    private void loadData() {
        // The id must be present in the extras; it keys both cache lookups below.
        couponDetailId = getIntent().getExtras().getString(AppConstants.COUPONID);
        AsyncCallback<String> callback = new AsyncCallback<String>() {
            @Override
            public void onResult(String result) {
                infoItem = JsonParserUtils.parseInfo(result);
                cacher().setCouponsInfoitem(couponDetailId, infoItem);

                if (StringUtils.isNotEmpty(infoItem.getImage())) {
                    // The image is a Base64 string decoded into the redeem button background.
                    byte[] decodedButtonImage = Base64.decode(infoItem.getImage(), Base64.DEFAULT);
                    Drawable buttonBg = Drawable.createFromStream(new ByteArrayInputStream(decodedButtonImage), "src");
                    // The cache hands this back later as a WeakReference, so initViewsWithData may
                    // find it gone.
                    cacher().setCouponsImage(couponDetailId, buttonBg);
                }

                initViewsWithData();
                stopProgressBar();
            }
        };

        // Without a cached item a progress bar is shown and the request runs; with one, the views
        // are filled at once and no progress bar is used.
        if (cacher().getCouponsInfoItem(couponDetailId) == null) {
            showProgressBar();
            AppHttpUtils.executeGetRequest("http://www.coupons-service.example/iphone/coupon_detail.php?id="
                    + couponDetailId, callback);
        } else {
            infoItem = cacher().getCouponsInfoItem(couponDetailId);
            initViewsWithData();
        }
    }

    private void initViewsWithData() {
        checkinNumber = getIntent().getExtras().getInt(AppConstants.COUPON_CHECKIN);
        TextView title = (TextView)findViewById(R.id.coupon_title_label);
        description = (TextView)findViewById(R.id.coupon_description_label);
        redeemButton = (Button)findViewById(R.id.redeem_button);

        if (infoItem != null) {
            title.setText(infoItem.getTitle());
        }

        // Example: 3 remaining check-ins shows the formatted count and disables redeem, 0 shows
        // the full description, and a negative count leaves the description as it is.
        if (checkinNumber > 0) {
            String pattern =  getResources().getString(R.string.coupons_description_format);
            description.setText(String.format(pattern, checkinNumber));

            redeemButton.setEnabled(false);
        } else if (checkinNumber == 0) {
            description.setText(infoItem.getDescription());
        }

        redeemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(CouponDetailActivity.this);
                View view = ViewUtils.loadLayout(getApplicationContext(), R.layout.common_dialog_layout);

                alertBuilder.setView(view);
                alertBuilder.setMessage(R.string.redeem_coupon);
                AlertDialog dialog = alertBuilder.create();

                dialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The flag is kept until back is pressed; the list then resets the
                                // target and may disable the coupon.
                                wasRedeemed = true;
                                description.setText(infoItem.getDescription());
                                findViewById(R.id.redeem_textview).setVisibility(View.VISIBLE);
                                ViewUtils.showDialog(CouponDetailActivity.this, R.string.successfull_coupon_redeem);
                            }
                        });

                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                dialog.show();
            }
        });

        // The cached image is weakly held and may have been collected, in which case the gray
        // drawable is used.
        WeakReference<Drawable> redeemBgRef = cacher().getCouponsImage(couponDetailId);
        if (redeemBgRef != null && redeemBgRef.get() != null) {
            redeemButton.setBackgroundDrawable(redeemBgRef.get());
        } else {
            redeemButton.setBackgroundResource(R.drawable.button_gray_src);
        }
    }

    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra(AppConstants.WAS_REDEEMED_EXTRA, this.wasRedeemed);
        data.putExtra(AppConstants.COUPONID, couponDetailId);
        // The result code itself is COUPON_ITEM_SELECTED, which is what
        // CouponActivity.onActivityResult tests.
        setResult(AppConstants.COUPON_ITEM_SELECTED, data);
        finish();
    }

}
