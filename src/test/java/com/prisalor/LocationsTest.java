/*
 * Checks the location list, a location's contact page and its buttons, the map for one location
 * and the Around Us map, all against the demo server's data. openLocationRow goes from the list
 * through a row tap to the ContactActivity and waits for the title, since contact details load
 * asynchronously. Map points are compared as GeoPoint microdegree integers, so 39799000 means
 * 39.799 degrees.
 */
package com.prisalor;

import static com.prisalor.AppTestSupport.await;
import static com.prisalor.AppTestSupport.openTab;
import static com.prisalor.AppTestSupport.startNext;
import static com.prisalor.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.prisalor.api.CachingManager;
import com.prisalor.api.ViewControllerUtils;
import com.prisalor.layout.R;
import com.prisalor.layout.views.AroundUsView;
import com.prisalor.layout.views.ContactActivity;
import com.prisalor.layout.views.ContactListActivity;
import com.prisalor.layout.views.map.LocationView;
import com.prisalor.layout.views.map.SitesOverlay;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

/** Locations, contact details, maps and Around Us, against stubs/server's demo data. */
@RunWith(RobolectricTestRunner.class)
public class LocationsTest {

	@Before
	public void loadApp() throws Exception {
		// Each test starts from a freshly loaded app.
		AppTestSupport.loadApp();
	}

	private static ContactActivity openLocationRow(int position) throws Exception {
		Activity list = openTab("Locations");
		ListView listView = (ListView) list.findViewById(R.id.list_view);
		await(() -> listView.getAdapter() != null);
		// The tapped position picks the location; startNext then yields the ContactActivity the
		// tap started.
		shadowOf(listView).performItemClick(position);
		ContactActivity contact = startNext(list);
		// A non-empty title shows the contact data has loaded.
		await(() -> ((TextView) contact.findViewById(R.id.title_label)).length() > 0);
		return contact;
	}

	private static Intent nextFromApp() {
		// The map, dial and website buttons start activities that are read from the application's
		// shadow, while email is read from the activity's.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static GeoPoint point(SitesOverlay sites, int index) {
		return sites.getItem(index).getPoint();
	}

	private static void assertPoint(int latE6, int lonE6, GeoPoint point) {
		assertEquals(latE6, point.getLatitudeE6());
		assertEquals(lonE6, point.getLongitudeE6());
	}

	@Test
	public void locationListShowsRowsAndTapOpensThatLocation() throws Exception {
		Activity list = openTab("Locations");
		assertTrue(list instanceof ContactListActivity);
		ListView listView = (ListView) list.findViewById(R.id.list_view);
		await(() -> listView.getAdapter() != null);

		// Each location shows two texts, city then street, so two rows give four texts.
		assertEquals(Arrays.asList("Springfield", "12 Market Square", "Springfield", "3 Station Road"),
				texts(listView));
		View row = listView.getAdapter().getView(1, null, listView);
		assertNotNull(((ImageView) row.findViewById(R.id.location_image)).getDrawable());

		shadowOf(listView).performItemClick(1);
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(ContactActivity.class.getName(), next.getComponent().getClassName());
		// Row 1 passes LOCATION_ID "2" to the contact screen.
		assertEquals("2", next.getStringExtra("LOCATION_ID"));
	}

	@Test
	public void contactShowsDetailsOpeningTimesAndBackground() throws Exception {
		ContactActivity contact = openLocationRow(0);

		// Only the first 14 texts are compared: title, address, phone, website, email, comments
		// header and text, then hours for three days.
		List<String> shown = texts(contact.findViewById(R.id.root));
		assertEquals(Arrays.asList("Prisalor Cafe Old Town",
				"12 Market Square Ground floor Springfield, IL 62701", "(217) 555-0101",
				"http://www.appbuilder.example/about.html", "oldtown@prisalor.example", "Comments",
				"Breakfast served until 11 am.", "Opening hours", "Monday", "07:00 to 18:00",
				"Saturday", "08:00 to 20:00", "Sunday", "09:00 to 16:00"), shown.subList(0, 14));
		// The page's background is a decoded bitmap once loading completes.
		assertTrue(contact.findViewById(R.id.root).getBackground() instanceof BitmapDrawable);
	}

	@Test
	public void contactWithoutCommentOrHoursHidesThemAndWithoutIdFails() throws Exception {
		ContactActivity contact = openLocationRow(1);
		// address2 is empty: two spaces between street and city
		assertEquals("3 Station Road  Springfield, IL 62703",
				((TextView) contact.findViewById(R.id.address_label)).getText().toString());
		// With no comment and no hours, their headers and the hours layout are hidden rather than
		// shown empty.
		assertEquals(View.GONE, contact.findViewById(R.id.comments_header_label).getVisibility());
		assertEquals(View.GONE, contact.findViewById(R.id.opening_times_header_label).getVisibility());
		assertEquals(View.GONE, contact.findViewById(R.id.opening_times_layout).getVisibility());

		// Only a tab id is given, with no LOCATION_ID: the screen shows the failure toast, and
		// afterwards none of its four buttons starts anything.
		ContactActivity noId = Robolectric.buildActivity(ContactActivity.class,
				new Intent().putExtra("TAB_UNIQUE_ID", 10L)).setup().get();
		assertEquals(contact.getString(R.string.location_view_failure), ShadowToast.getTextOfLatestToast());
		for (int button : new int[] { R.id.view_map_button, R.id.call_us_button, R.id.view_website_button, R.id.email_us_button }) {
			noId.findViewById(button).performClick();
		}
		assertNull(shadowOf(noId).getNextStartedActivity());
	}

	@Test
	public void contactLeftWhileLoadingShowsOnReturn() throws Exception {
		// A contact screen taken away mid-load and brought back still fills in its title.
		ContactActivity contact = AppTestSupport.leaveWhileLoadingAndReturn(
				Robolectric.buildActivity(ContactActivity.class, new Intent().putExtra("LOCATION_ID", "1")));
		await(() -> ((TextView) contact.findViewById(R.id.title_label)).length() > 0);
		assertEquals("Prisalor Cafe Old Town", ((TextView) contact.findViewById(R.id.title_label)).getText().toString());
	}

	@Test
	public void singleLocationOpensItsDetailsAndClosesTheList() throws Exception {
		Path data = AppTestSupport.startServer();
		AppTestSupport.loadApp();
		// A list holding a single location, served once the app code is switched to "one".
		Files.write(data.resolve("location_list/one.json"), "[{\"id\": \"2\"}]".getBytes("UTF-8"));
		CachingManager.instance().setAppCode("one");
		Intent intent = ViewControllerUtils.wrapIntentByController(RuntimeEnvironment.getApplication(),
				new Intent(), "locationviewcontroller");
		ContactListActivity list = Robolectric.buildActivity(ContactListActivity.class, intent).setup().get();

		// With one entry the list opens that location directly and finishes itself.
		await(list::isFinishing);
		assertEquals("2", shadowOf(list).getNextStartedActivity().getStringExtra("LOCATION_ID"));
	}

	@Test
	public void contactButtonsOpenMapDialWebsiteAndEmail() throws Exception {
		ContactActivity contact = openLocationRow(0);

		contact.findViewById(R.id.view_map_button).performClick();
		LocationView map = Robolectric.buildActivity(LocationView.class, nextFromApp()).setup().get();
		MapView mapView = (MapView) map.findViewById(R.id.mapview);
		// The first overlay holds the site markers; one location gives one marker, and the map is
		// centred on it.
		SitesOverlay sites = (SitesOverlay) mapView.getOverlays().get(0);
		assertEquals(1, sites.size());
		assertPoint(39799000, -89644000, point(sites, 0));
		assertPoint(39799000, -89644000, mapView.getMapCenter());

		contact.findViewById(R.id.call_us_button).performClick();
		Intent call = nextFromApp();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The shown phone number "(217) 555-0101" is dialled as tel:+12175550101.
		assertEquals("tel:+12175550101", call.getDataString());

		contact.findViewById(R.id.view_website_button).performClick();
		Intent web = nextFromApp();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.appbuilder.example/about.html", web.getDataString());

		contact.findViewById(R.id.email_us_button).performClick();
		// Email goes through a chooser, so the send intent is its EXTRA_INTENT.
		Intent email = shadowOf(contact).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertEquals(Arrays.asList("oldtown@prisalor.example"),
				Arrays.asList(email.getStringArrayExtra(Intent.EXTRA_EMAIL)));
	}

	@Test
	public void aroundUsMarksEachPointWithBothCoordinatesAndEndsOnTheLast() throws Exception {
		AroundUsView around = (AroundUsView) openTab("Around Us");
		MapView mapView = (MapView) around.findViewById(R.id.around_us_mapview);
		SitesOverlay sites = (SitesOverlay) mapView.getOverlays().get(0);
		// The centre is set only once the points have loaded, so it is polled for.
		await(() -> mapView.getMapCenter() != null);

		// the fourth point has no longitude and is skipped
		assertEquals(3, sites.size());
		assertPoint(39801700, -89643600, point(sites, 0));
		assertPoint(39795000, -89648000, point(sites, 1));
		assertPoint(39788000, -89652000, point(sites, 2));
		// The map ends centred on the last accepted point.
		assertPoint(39788000, -89652000, mapView.getMapCenter());
	}
}
