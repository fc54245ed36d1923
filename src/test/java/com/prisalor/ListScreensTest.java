/*
 * Opens the news, events, menu, info, blog and website tabs and checks what each list shows, which
 * rows open which detail, and what each detail page loads into its web view. Before each test the
 * app is loaded and the HTTP client is replaced by one that records every GET URL and then fetches
 * as usual, so tests can check which requests went out and that a repeated open was served from
 * cache. list waits for a list's adapter, rows trims a list's texts, and tapToWebView taps a row
 * and waits for the next screen's web view to get content.
 */
package com.prisalor;

import static com.prisalor.AppTestSupport.await;
import static com.prisalor.AppTestSupport.openScreen;
import static com.prisalor.AppTestSupport.openTab;
import static com.prisalor.AppTestSupport.startNext;
import static com.prisalor.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prisalor.api.AppHttpUtils;
import com.prisalor.api.CachingManager;
import com.prisalor.api.HttpUtils;
import com.prisalor.layout.R;
import com.prisalor.layout.adapters.SeparatedListAdapter;
import com.prisalor.layout.views.EventDetailActivity;
import com.prisalor.layout.views.InfoItemActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

/** The list screens and their detail pages, opened from their tabs against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {
	/**
	 * Added to from whichever thread performs requests, so a copy-on-write list lets the test read
	 * it while they run; tests clear it to count only later requests.
	 */
	private final List<String> requests = new CopyOnWriteArrayList<String>();

	@Before
	public void loadApp() throws Exception {
		AppTestSupport.loadApp();
		// Keeps the default fetching behaviour and only records each URL before it.
		AppHttpUtils.setHttp(new HttpUtils() {
			@Override
			public String get(String url) throws IOException {
				requests.add(url);
				return super.get(url);
			}
		});
	}

	private static ListView list(Activity screen) throws Exception {
		ListView list = (ListView) screen.findViewById(R.id.list_view);
		// The adapter is set only after data loads, so every read of a list waits for one.
		await(() -> list.getAdapter() != null);
		return list;
	}

	private static List<String> rows(Activity screen) throws Exception {
		// Trims each text so surrounding whitespace does not affect comparisons; headers, titles
		// and dates come out in view order.
		return texts(list(screen)).stream().map(String::trim).collect(Collectors.toList());
	}

	/** Taps a row and waits for the screen that opens to load its web view. */
	private static WebView tapToWebView(Activity screen, int position) throws Exception {
		// A null view is enough, with the position used as both position and id.
		list(screen).performItemClick(null, position, position);
		WebView web = (WebView) startNext(screen).findViewById(R.id.webview);
		// Passes once content arrives by either method, since some screens use loadData and others
		// loadDataWithBaseURL.
		await(() -> shadowOf(web).getLastLoadData() != null || shadowOf(web).getLastLoadDataWithBaseURL() != null);
		return web;
	}

	@Test
	public void messagesShowTextDateAndRowColoursThenComeFromCache() throws Exception {
		List<String> expected = List.of("Our summer menu starts on Monday: cold brew and berry tarts are back.", "2024-06-01",
				"We are closed on 4 July. See you the day after!", "2024-06-20",
				"Free refill for app users every Friday morning.", "2024-07-05");
		ListView list = list(openTab("News"));
		assertEquals(expected, texts(list));
		// The first request is the messages feed for app code prisalor.
		assertTrue(requests.get(0).endsWith("/messages.php?app_code=prisalor"));
		// The row at position 1 is checked for its alternating background colour and its date
		// colour.
		View even = list.getAdapter().getView(1, null, list);
		assertEquals(0xFFF2F2F2, ((ColorDrawable) even.getBackground()).getColor());
		assertEquals(0xFF333333, ((TextView) even.findViewById(R.id.message_date_text)).getCurrentTextColor());

		// After clearing, the second open must show the same rows while recording no request, so
		// its data came from cache.
		requests.clear();
		ListView again = (ListView) openTab("News").findViewById(R.id.list_view);
		assertEquals(expected, texts(again));
		assertEquals(List.of(), requests);
	}

	@Test
	public void eventsGroupedUnderSectionsAndTapShowsDetail() throws Exception {
		Activity events = openTab("Events");
		assertEquals(List.of("June", "Latte Art Workshop", "2024-06-15 10:00", "Acoustic Evening", "2024-06-28 19:00",
				"July", "Coffee Tasting", "2024-07-10 17:00", "Kids Baking Morning", "2024-07-20 09:30"), rows(events));

		// Positions count section headers: 0 June, 1 and 2 June's events, 3 July, 4 Coffee
		// Tasting, so tapping 3 opens nothing and tapping 4 opens event e3.
		list(events).performItemClick(null, 3, 3);
		assertNull(shadowOf(events).getNextStartedActivity());
		WebView web = tapToWebView(events, 4);
		assertEquals("<p>Taste five single-origin coffees side by side.</p>", shadowOf(web).getLastLoadData().data);
		// JavaScript stays off for HTML fetched from the server.
		assertFalse("no scripts in fetched HTML", web.getSettings().getJavaScriptEnabled());
		assertTrue(requests.contains("http://www.appmaker.example/iphone/event_detail.php?id=e3"));
	}

	@Test
	public void eventDetailFailuresCloseAndNoEventsListTakesNoTaps() throws Exception {
		Path data = AppTestSupport.startServer();
		// The setup is repeated after startServer, so the app load and the recording client come
		// after the server start.
		loadApp();
		// Two failing ids: one whose description is empty and one with no file; both must close
		// with the same toast.
		Files.writeString(data.resolve("event_detail/blank.json"), "{\"id\": \"blank\", \"description\": \"\"}");
		for (String id : new String[] { "blank", "missing" }) {
			ShadowToast.reset();
			Activity detail = openScreen("eventsviewcontroller", new Intent().putExtra("EVENTID", id));
			assertTrue(detail instanceof EventDetailActivity);
			await(detail::isFinishing);
			assertEquals("Could not load this page.", ShadowToast.getTextOfLatestToast());
		}

		Files.writeString(data.resolve("events/empty.json"), "[{\"id\": \"x\", \"title\": \"No events\"}]");
		// Switching the app code makes the events request read events/empty.json.
		CachingManager.instance().setAppCode("empty");
		Activity events = openTab("Events");
		assertEquals(List.of("No events"), rows(events));
		// The only row is a message, so the tap is not handled and nothing starts.
		assertFalse(list(events).performItemClick(null, 1, 1));
		assertNull(shadowOf(events).getNextStartedActivity());
	}

	@Test
	public void menuSectionsThenItemsThenDetail() throws Exception {
		Activity sections = openTab("Menu");
		assertEquals(List.of("Drinks", "Hot Drinks", "Cold Drinks", "Food", "Cakes"), rows(sections));

		// Position 2 is Cold Drinks, counting the Drinks header at 0.
		list(sections).performItemClick(null, 2, 2);
		Activity items = startNext(sections);
		assertEquals(List.of("Cold Brew", "Lemonade"), rows(items));
		WebView web = tapToWebView(items, 1);
		assertEquals("<p>Fresh lemons, mint and a little honey. <b>2.90</b></p>", shadowOf(web).getLastLoadData().data);
		assertFalse("no scripts in fetched HTML", web.getSettings().getJavaScriptEnabled());
	}

	@Test
	public void infoSectionsThenItemsThenDetail() throws Exception {
		Activity sections = openTab("Info");
		assertEquals(List.of("What we do", "Services", "Catering", "Who we are", "Our Team"), rows(sections));

		// Position 4 is Our Team, after two headers and two items.
		list(sections).performItemClick(null, 4, 4);
		Activity items = startNext(sections);
		assertEquals(List.of("Anna, Owner", "Tom, Head Barista"), rows(items));
		WebView web = tapToWebView(items, 1);
		assertEquals("<p>Tom won the city latte art cup in 2022.</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);

		// A tab that points straight at an info section opens its item list directly.
		Activity services = openTab("Services");
		assertTrue(services instanceof InfoItemActivity);
		assertEquals(List.of("About Prisalor Cafe", "Free Wi-Fi"), rows(services));
	}

	@Test
	public void rssGroupedWithSummaryAndTapShowsDescription() throws Exception {
		Activity feed = openTab("Blog");
		assertEquals(List.of("Coffee", "Why we roast on Tuesdays", "Fresh beans need a few days to rest. Here is why.",
				"Choosing a grinder", "Burr or blade? A short guide for home brewers.",
				"Cafe News", "Our new garden terrace", "Twenty new seats under the old chestnut tree."), rows(feed));

		// Position 4 is the last post: header Coffee at 0, two posts, then header Cafe News at 3.
		WebView web = tapToWebView(feed, 4);
		assertEquals("<p>Twenty new seats under the old chestnut tree.</p>", shadowOf(web).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void rssItemWithoutDescriptionShowsOnlyItsTitle() throws Exception {
		Path data = AppTestSupport.startServer();
		loadApp();
		// An item with an empty section and no description shows only its title.
		Files.writeString(data.resolve("rss/nofeeds.json"), "[{\"title\": \"No feeds\", \"section\": \"\"}]");
		CachingManager.instance().setAppCode("nofeeds");
		assertEquals(List.of("No feeds"), rows(openTab("Blog")));
	}

	@Test
	public void webPageLoadsTabUrl() throws Exception {
		WebView web = (WebView) openTab("Website").findViewById(R.id.webview);
		assertEquals("http://www.appbuilder.example/about.html", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void separatedListAdapterPositions() {
		// Each section adds a header position before its items, so one header plus one item plus
		// one header plus two items gives 5.
		SeparatedListAdapter adapter = new SeparatedListAdapter(RuntimeEnvironment.getApplication(), R.layout.section_header);
		adapter.addSection("A", new ArrayAdapter<String>(RuntimeEnvironment.getApplication(), R.layout.section_header, List.of("a1")));
		adapter.addSection("B", new ArrayAdapter<String>(RuntimeEnvironment.getApplication(), R.layout.section_header, List.of("b1", "b2")));

		assertEquals(5, adapter.getCount());
		Object[] items = { null, "a1", null, "b1", "b2" };
		String[] shown = { "A", "a1", "B", "b1", "b2" };
		// Header positions return null, are disabled and use view type 0; item positions return
		// the item, are enabled and use a type below getViewTypeCount.
		for (int i = 0; i < items.length; i++) {
			assertEquals(items[i], adapter.getItem(i));
			assertEquals(items[i] != null, adapter.isEnabled(i));
			assertEquals(items[i] == null, adapter.getItemViewType(i) == 0);
			assertTrue(adapter.getItemViewType(i) < adapter.getViewTypeCount());
			assertEquals(shown[i], ((TextView) adapter.getView(i, null, null)).getText().toString());
		}
	}
}
