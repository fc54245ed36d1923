/*
 * Shared Robolectric scaffolding. startServer launches the stub server once per JVM and reroutes
 * HTTP through it; loadApp, openTab and openScreen bring up screens the way the app would; await,
 * startNext, next and texts let tests drive and inspect them. Every test calls startServer first,
 * since it also empties CachingManager, and openTab needs loadApp before it because it reads the
 * cached tab list.
 */
package com.prisalor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import com.prisalor.api.AppHttpUtils;
import com.prisalor.api.CachingManager;
import com.prisalor.api.HttpUtils;
import com.prisalor.api.ViewControllerUtils;
import com.prisalor.layout.views.MainView;
import com.prisalor.model.Tab;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

/**
 * Runs stubs/server on a copy of stubs/data (once per test JVM) and points the JVM's HTTP proxy
 * at it; helpers to start screens the way the app does and to wait for their background work.
 */
public final class AppTestSupport {
	/**
	 * Null until the first startServer. After that the server keeps running on this copy, so files
	 * a test writes there remain for later tests in the same JVM.
	 */
	private static Path dataDir;

	private AppTestSupport() {
	}

	/** Starts the server on a fresh copy of stubs/data, or of the given folder. */
	public static synchronized Path startServer() throws Exception {
		if (dataDir == null) {
			dataDir = Files.createTempDirectory("appdata");
			Path source = Paths.get("stubs/data");
			try (Stream<Path> files = Files.walk(source)) {
				// Files.walk lists a directory before its contents, so each folder exists before
				// its files are copied; the source root itself relativizes to an empty path and
				// maps onto dataDir.
				for (Path file : (Iterable<Path>) files::iterator) {
					Path target = dataDir.resolve(source.relativize(file).toString());
					if (Files.isDirectory(file)) {
						Files.createDirectories(target);
					} else {
						Files.copy(file, target);
					}
				}
			}
			String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
			// Runs the server from its single Java source file, with the data folder and "0" as
			// arguments, and merges stderr into stdout.
			Process server = new ProcessBuilder(java, "stubs/server/AppServer.java", dataDir.toString(), "0")
					.redirectErrorStream(true).start();
			Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
			// The first output line must read like "listening on 40123", and the text after the
			// prefix becomes the port. If the server exits before printing, readLine returns null
			// and this throws.
			String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
			// These are the JDK's standard proxy properties, so plain http requests made through
			// its HTTP stack reach the stub server whatever their host.
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", line.substring("listening on ".length()).trim());
		}
		// Runs on every call, so each test starts with nothing cached and screens must load the
		// app again.
		CachingManager.instance().clearCache();
		if (AppHttpUtils.http() == null) {
			AppHttpUtils.setHttp(new HttpUtils());
		}
		return dataDir;
	}

	/** Loads the demo app as MainView does; its first tab's screen is left unstarted. */
	public static void loadApp() throws Exception {
		startServer();
		MainView main = Robolectric.buildActivity(MainView.class).setup().get();
		await(main::isFinishing);
		// Pops the intent MainView started, so the first tab's screen is neither started nor left
		// pending for a later getNextStartedActivity.
		shadowOf(main).getNextStartedActivity();
	}

	/** The demo app's tab with that label: its screen, started with the extras that MainView puts. */
	public static Activity openTab(String label) throws Exception {
		for (Tab tab : CachingManager.instance().getTabList()) {
			if (tab.getLabel().equals(label)) {
				Intent extras = new Intent().putExtra("TAB_UNIQUE_ID", tab.getId())
						.putExtra("TAB_LABEL", tab.getLabel()).putExtra("ITEMID", tab.getItemId())
						.putExtra("TAB_SPECIAL_ID", tab.getTabId()).putExtra("URL", tab.getUrl())
						.putExtra("SECTIONID", tab.getSectionId());
				return openScreen(tab.getViewController(), extras);
			}
		}
		throw new AssertionError("no tab " + label);
	}

	/** The screen that ViewControllerUtils chooses for the controller and extras, started. */
	public static Activity openScreen(String controller, Intent extras) throws Exception {
		// For an unknown controller, wrapIntentByController gives null, as CoreTest checks, and
		// getComponent then throws here.
		Intent intent = ViewControllerUtils.wrapIntentByController(RuntimeEnvironment.getApplication(), extras, controller);
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class), intent).setup().get();
	}

	/** Idles the main looper until done, for up to ten seconds. */
	public static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling first runs posted main-thread work, such as UIHandler posts from background
			// threads, before done is checked; the 10 ms sleep lets those threads make progress.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(10);
		}
	}

	/** Starts the activity that the given one asked for last, as Android would. */
	public static <T extends Activity> T startNext(Activity from) throws Exception {
		return AppTestSupport.<T>next(from).setup().get();
	}

	/** Starts the screen; the user leaves it before its load ends (Android stops it) and comes back. */
	public static <T extends Activity> T leaveWhileLoadingAndReturn(ActivityController<T> screen) {
		CountDownLatch gate = holdRequests();
		try {
			// The screen's GETs block on their background threads through setup, pause and stop,
			// so its load can finish only after the screen has stopped.
			screen.setup().pause().stop();
		} finally {
			// Opened in finally so blocked request threads are released even if a lifecycle step
			// throws.
			gate.countDown();
		}
		return screen.restart().resume().get();
	}

	/** Holds every GET until the returned gate opens, as a slow network does. */
	public static CountDownLatch holdRequests() {
		CountDownLatch gate = new CountDownLatch(1);
		HttpUtils http = AppHttpUtils.http();
		// Only get(String) waits; other HttpUtils methods such as getBytes are inherited and not
		// held. The wrapper stays installed and passes straight through once the gate is open.
		AppHttpUtils.setHttp(new HttpUtils() {
			@Override
			public String get(String url) throws IOException {
				try {
					gate.await();
				} catch (InterruptedException e) {
					throw new IOException(e);
				}
				return http.get(url);
			}
		});
		return gate;
	}

	/** The activity that the given one asked for last, not yet started. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> next(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			throw new AssertionError("no activity started");
		}
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent);
	}

	/** The texts that the view shows, list rows included, in order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		collect(view, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// Hidden subtrees, INVISIBLE or GONE, contribute nothing; empty TextViews are skipped, and
		// Buttons count because they are TextViews.
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof AdapterView) {
			Adapter adapter = ((AdapterView<?>) view).getAdapter();
			for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
				// Rows come from the adapter with a null convertView, so every row is built,
				// including rows never laid out on screen; the AdapterView's own children are not
				// walked.
				collect(adapter.getView(i, null, (ViewGroup) view), texts);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
