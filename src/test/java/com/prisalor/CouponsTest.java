/*
 * Drives the coupon and QR coupon tabs through Robolectric. Simulated GPS fixes feed the coupon
 * list's distance line and its check-ins, and pressing OK on the latest alert dialog moves each
 * flow on. Scanner results are handed back as if the capture screen had returned them. The static
 * check-in timestamp is rewritten by reflection before check-ins, so the one-minute wait can be
 * reached or passed without real time passing. Every helper reads the latest alert dialog, so each
 * step that raises one must come before the next read.
 */
package com.prisalor;

import static com.prisalor.AppTestSupport.await;
import static com.prisalor.AppTestSupport.openTab;
import static com.prisalor.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.prisalor.layout.R;
import com.prisalor.layout.views.CouponActivity;
import com.prisalor.layout.views.CouponDetailActivity;
import com.prisalor.layout.views.QrCouponsView;
import com.prisalor.layout.views.map.LocationView;
import com.prisalor.layout.views.map.SitesOverlay;
import com.prisalor.layout.views.scanning.CaptureActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;

/** Coupons with GPS check-in, redeem, QR coupons and the scanner, against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class CouponsTest {

	private static LocationManager gps() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/**
	 * Each fix first idles the main looper for two seconds of simulated time, so the
	 * elapsed-realtime stamp taken afterwards is later than that of any earlier fix. It then
	 * delivers the location and runs whatever the listener posted.
	 */
	private static void fix(double latitude, double longitude) throws Exception {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // GPS updates come a second apart
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(gps()).simulateLocation(location);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Presses the positive button of whichever alert dialog was shown last, then runs the work it
	 * posts, such as starting the settings or map screen.
	 */
	private static void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String message() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * The list is filled after the screen opens, so this waits for the adapter; texts() of it
	 * gives two strings per coupon, the title and then the status.
	 */
	private static ListView list(Activity activity) throws Exception {
		ListView list = (ListView) activity.findViewById(R.id.list_view);
		await(() -> list.getAdapter() != null);
		return list;
	}

	/** The last check-in was that long ago (the wait is kept in a static field). */
	private static void lastCheckin(Class<?> screen, long millisAgo) {
		// Sets lastChecking to now minus the gap: 3600000 ms (one hour) clears the one-minute wait
		// easily, and 61000 ms clears it by one second.
		ReflectionHelpers.setStaticField(screen, "lastChecking", System.currentTimeMillis() - millisAgo);
	}

	private static String checkin(Activity coupons) {
		coupons.findViewById(R.id.checkin_button).performClick();
		return message();
	}

	private static String scan(Activity qr, String code) {
		qr.findViewById(R.id.qr_scan_button).performClick();
		// The scan button starts the scanner for a result; instead of running it, the request is
		// answered at once with RESULT_OK and the code under SCAN_RESULT, and the dialog the
		// screen then shows is returned.
		Intent request = shadowOf(qr).getNextStartedActivityForResult().intent;
		shadowOf(qr).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
		return message();
	}

	@Before
	public void loadApp() throws Exception {
		AppTestSupport.loadApp();
	}

	@Test
	public void couponListAsksForGpsAndShowsDistanceInFeetOrMiles() throws Exception {
		// With GPS off, opening the tab shows the gps_disabled_info dialog; its OK starts the
		// location settings by action alone, so the intent has no component.
		shadowOf(gps()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		CouponActivity coupons = (CouponActivity) openTab("Coupons");
		assertEquals(coupons.getString(R.string.gps_disabled_info), message());
		ok();
		Intent settings = shadowOf(coupons).getNextStartedActivityForResult().intent;
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
		assertNull(settings.getComponent());

		// The list still loads without a fix, each coupon shown as its title and then the
		// check-ins it still needs.
		assertEquals(Arrays.asList("Free Coffee after 2 Visits", "2 more check-ins", "10% off Cakes",
				"1 more check-ins"), texts(list(coupons)));

		shadowOf(gps()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		TextView distance = (TextView) coupons.findViewById(R.id.checkin_location_text);
		// The unit follows the distance: a fix 145.67 feet from the nearest check-in location is
		// shown in feet, while one 2.07 miles away is shown in miles.
		fix(39.7994, -89.6440);
		assertEquals("145.67 feet from the nearest check-in location", distance.getText().toString());
		// a second visit takes the cached list and still measures to its check-in locations
		Activity again = Robolectric.buildActivity(CouponActivity.class, coupons.getIntent()).setup().get();
		fix(39.8290, -89.6440);
		assertEquals("2.07 miles from the nearest check-in location",
				((TextView) again.findViewById(R.id.checkin_location_text)).getText().toString());
	}

	@Test
	public void checkinCountsWithinTwoHundredFeetOnceAMinute() throws Exception {
		CouponActivity coupons = (CouponActivity) openTab("Coupons");
		ListView list = list(coupons);
		// With the last check-in an hour ago, only the missing fix can refuse this first tap.
		lastCheckin(CouponActivity.class, 3600000);
		assertEquals(coupons.getString(R.string.location_absent), checkin(coupons));

		fix(39.7821, -89.6501); // 146 ft from the second location of the first coupon
		// The first coupon drops from 2 to 1 remaining, while the second coupon keeps its 1.
		assertEquals(coupons.getString(R.string.checking_more), checkin(coupons));
		assertEquals(Arrays.asList("Free Coffee after 2 Visits", "1 more check-ins", "10% off Cakes",
				"1 more check-ins"), texts(list));
		// A second tap right after a success is refused by the one-minute wait.
		assertEquals(coupons.getString(R.string.wait_to_checkin), checkin(coupons));

		// Sixty-one seconds ago passes the wait, but 255 ft is beyond the 200-foot radius, so the
		// check-in fails and OK opens the map screen with the user's location flagged.
		lastCheckin(CouponActivity.class, 61000);
		fix(39.7997, -89.6440); // 255 ft from the nearest location
		assertEquals(coupons.getString(R.string.checking_unsuccess), checkin(coupons));
		ok();
		Intent shown = shadowOf(coupons).getNextStartedActivity();
		assertTrue(shown.getBooleanExtra("has_user_location", false));
		// The map built from that intent holds four sites. Item 0 is the user at 39.7997 degrees,
		// kept as 39.7997 × 1,000,000 = 39799700, and the map is centred on it.
		MapView map = (MapView) Robolectric.buildActivity(LocationView.class, shown).setup().get()
				.findViewById(R.id.mapview);
		SitesOverlay sites = (SitesOverlay) map.getOverlays().get(0);
		assertEquals(4, sites.size());
		GeoPoint user = sites.getItem(0).getPoint();
		assertEquals(39799700, user.getLatitudeE6());
		assertEquals(39781700, sites.getItem(2).getPoint().getLatitudeE6());
		assertEquals(user, map.getMapCenter());

		// lastChecking is not reset here because the failed check-in above did not start a new
		// wait; one success then unlocks both coupons at once.
		fix(39.7994, -89.6440); // 146 ft from the location of both coupons
		assertEquals(coupons.getString(R.string.have_unlocked_coupon), checkin(coupons));
		assertEquals(Arrays.asList("Free Coffee after 2 Visits", "Unlocked", "10% off Cakes", "Unlocked"),
				texts(list));
	}

	@Test
	public void couponDetailRedeemsAndTheListResetsTheCoupon() throws Exception {
		CouponActivity coupons = (CouponActivity) openTab("Coupons");
		ListView list = list(coupons);
		lastCheckin(CouponActivity.class, 3600000);
		fix(39.7990, -89.6440);
		checkin(coupons); // first coupon 1 more, second unlocked

		// Position 0 is the first coupon, still one check-in short. Its detail shows the remaining
		// count and a disabled redeem button, and backing out with result code 1 leaves its row
		// unchanged.
		shadowOf(list).performItemClick(0);
		Intent request = shadowOf(coupons).getNextStartedActivityForResult().intent;
		CouponDetailActivity detail = Robolectric.buildActivity(CouponDetailActivity.class, request).setup().get();
		TextView title = (TextView) detail.findViewById(R.id.coupon_title_label);
		await(() -> title.length() > 0);
		assertEquals("Free Coffee after 2 Visits", title.getText().toString());
		assertEquals("1 more check-ins", ((TextView) detail.findViewById(R.id.coupon_description_label)).getText().toString());
		assertFalse(detail.findViewById(R.id.redeem_button).isEnabled());
		detail.onBackPressed();
		shadowOf(coupons).receiveResult(request, 1, shadowOf(detail).getResultIntent());
		assertEquals("1 more check-ins", texts(list).get(1));

		// The second coupon is unlocked. Redeem asks for confirmation, and OK shows the success
		// message and makes redeem_textview visible (0 is View.VISIBLE).
		shadowOf(list).performItemClick(1);
		request = shadowOf(coupons).getNextStartedActivityForResult().intent;
		detail = Robolectric.buildActivity(CouponDetailActivity.class, request).setup().get();
		TextView description = (TextView) detail.findViewById(R.id.coupon_description_label);
		await(() -> description.length() > 0);
		assertEquals("Show this screen at the counter for 10% off any cake.", description.getText().toString());
		detail.findViewById(R.id.redeem_button).performClick();
		assertEquals(detail.getString(R.string.redeem_coupon), message());
		ok();
		assertEquals(detail.getString(R.string.successfull_coupon_redeem), message());
		assertEquals(0, detail.findViewById(R.id.redeem_textview).getVisibility());
		detail.onBackPressed();
		shadowOf(coupons).receiveResult(request, 1, shadowOf(detail).getResultIntent());

		// not reusable: back to its full target and disabled; a reusable one stays enabled
		assertEquals(Arrays.asList("Free Coffee after 2 Visits", "1 more check-ins", "10% off Cakes",
				"1 more check-ins"), texts(list));
		assertFalse(list.getAdapter().isEnabled(1));
		// A result naming coupon c1 as redeemed resets its row (adapter position 0) to the full
		// two-check-in target, and the adapter keeps it enabled.
		shadowOf(coupons).receiveResult(request, 1,
				new Intent().putExtra("was_redeemed", true).putExtra("COUPONID", "c1"));
		assertEquals("2 more check-ins", texts(list).get(1));
		assertTrue(list.getAdapter().isEnabled(0));
		// a check-in at both coupons' location lowers only the enabled one
		lastCheckin(CouponActivity.class, 3600000);
		// The fix at 39.7990 still holds, so this check-in lands: c1 goes from 2 to 1 remaining,
		// while the disabled second coupon stays at 1.
		assertEquals(coupons.getString(R.string.checking_more), checkin(coupons));
		assertEquals(Arrays.asList("Free Coffee after 2 Visits", "1 more check-ins", "10% off Cakes",
				"1 more check-ins"), texts(list));
	}

	@Test
	public void qrScansCountMatchingCodesOnceAMinute() throws Exception {
		// The QR tab lists its coupons the same way. A scan counts as a check-in only when its
		// text matches an enabled coupon's code and the minute has passed.
		QrCouponsView qr = (QrCouponsView) openTab("QR Coupons");
		ListView list = list(qr);
		assertEquals(Arrays.asList("Free Cookie (scan twice)", "2 more check-ins", "Half-price Latte",
				"1 more check-ins"), texts(list));
		lastCheckin(QrCouponsView.class, 3600000);

		assertEquals(qr.getString(R.string.checking_more), scan(qr, "PRISALOR-QR-1"));
		assertEquals("1 more check-ins", texts(list).get(1));
		// The wait is checked before the code, so even an unknown code gets the wait message here.
		assertEquals("You can check in once every 1 minute(s).", scan(qr, "UNKNOWN"));
		lastCheckin(QrCouponsView.class, 61000);
		// Past the wait, an unknown code fails. That failure starts no new wait, so the matching
		// PRISALOR-QR-2 scan right after it unlocks the second coupon.
		assertEquals(qr.getString(R.string.checking_unsuccess), scan(qr, "UNKNOWN"));
		assertEquals(qr.getString(R.string.have_unlocked_coupon), scan(qr, "PRISALOR-QR-2"));
		assertEquals(Arrays.asList("Free Cookie (scan twice)", "1 more check-ins", "Half-price Latte",
				"Unlocked"), texts(list));
		// redeemed and not reusable: disabled, so its code no longer counts
		shadowOf(list).performItemClick(1);
		Intent request = shadowOf(qr).getNextStartedActivityForResult().intent;
		shadowOf(qr).receiveResult(request, 1, new Intent().putExtra("was_redeemed", true).putExtra("COUPONID", "q2"));
		lastCheckin(QrCouponsView.class, 61000);
		assertEquals(qr.getString(R.string.checking_unsuccess), scan(qr, "PRISALOR-QR-2"));
	}

	@Test
	public void scannerEndsWithTheTextOfAFrameHoldingAQrCode() throws Exception {
		QrCouponsView qr = (QrCouponsView) openTab("QR Coupons");
		qr.findViewById(R.id.qr_scan_button).performClick();
		Intent request = shadowOf(qr).getNextStartedActivityForResult().intent;
		// The scanner is built from the very request the scan button sent, and its preview camera
		// is read from the private field camera.
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, request).setup().get();
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();

		// A frame is width × height × 3/2 bytes, the YUV 4:2:0 size: one luma byte per pixel plus
		// half as many chroma bytes. A uniform mid-grey frame holds no code, so the scanner keeps
		// running.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 128);
		shadowOf(camera).invokePreviewCallback(frame);
		assertFalse(capture.isFinishing());

		// Only the luma plane is rewritten, black (0) for each set module and white (255)
		// otherwise, with the code drawn at full preview size; decoding it finishes the scanner
		// with RESULT_OK and the text as SCAN_RESULT.
		BitMatrix code = new QRCodeWriter().encode("PRISALOR-QR-1", BarcodeFormat.QR_CODE, size.width, size.height);
		for (int y = 0; y < size.height; y++) {
			for (int x = 0; x < size.width; x++) {
				frame[y * size.width + x] = (byte) (code.get(x, y) ? 0 : 255);
			}
		}
		shadowOf(camera).invokePreviewCallback(frame);
		assertTrue(capture.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
		assertEquals("PRISALOR-QR-1", shadowOf(capture).getResultIntent().getStringExtra("SCAN_RESULT"));
	}
}
