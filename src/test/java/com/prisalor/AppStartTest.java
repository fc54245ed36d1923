/*
 * Starts MainView against the local stub server, waits until it has finished and handed over to
 * the first tab's screen, then starts that screen and prints the tab bar and the list's texts.
 * With -Dapp.code set, the output is only printed; without it, the demo app's tabs and one known
 * message are also asserted.
 */
package com.prisalor;

import static com.prisalor.AppTestSupport.await;
import static com.prisalor.AppTestSupport.startNext;
import static com.prisalor.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.prisalor.layout.R;
import com.prisalor.layout.views.MainView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * The app's start, as README's start command runs it: MainView loads the app (the default code,
 * or -Dapp.code), opens the first tab, and this prints the tab bar and the first screen's texts.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@Test
	public void startShowsTabBarAndFirstScreen() throws Exception {
		AppTestSupport.startServer();
		Intent intent = new Intent();
		// An empty property means no APPCODE extra, so MainView falls back to its default code.
		String appCode = System.getProperty("app.code", "");
		if (!appCode.isEmpty()) {
			intent.putExtra("APPCODE", appCode);
		}
		ActivityController<MainView> main = Robolectric.buildActivity(MainView.class, intent).setup();
		await(() -> main.get().isFinishing());
		Activity first = startNext(main.get());
		ListView list = (ListView) first.findViewById(R.id.list_view);
		// The adapter is set only once the screen's data has loaded, so reading texts any earlier
		// would miss the rows.
		await(() -> list.getAdapter() != null);

		List<String> tabBar = texts(first.findViewById(R.id.navigation_tab_container));
		List<String> screen = texts(list);
		System.out.println("Tabs: " + String.join(" | ", tabBar));
		System.out.println(first.getClass().getSimpleName() + ":");
		for (String text : screen) {
			System.out.println("  " + text);
		}
		if (appCode.isEmpty()) {
			assertEquals(List.of("News", "Home", "Events", "Menu", "More"), tabBar);
			assertTrue(screen.contains("Free refill for app users every Friday morning."));
			// The first screen must not have started any further screen on its own.
			assertTrue(shadowOf(first).getNextStartedActivity() == null);
		}
	}
}
