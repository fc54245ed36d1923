/*
 * Drives the calculator, tip, newsletter, counter and email-photo screens through Robolectric the
 * way a user reaches them. tap opens the More screen and clicks the gallery button with the tab's
 * label, and the test then passes that screen to startNext or next to reach the form. calc fills a
 * form's fields in order, presses Calculate and returns either the toast or the result text, so
 * one assertion covers both a result and a validation message. Some tests change shared state (the
 * HTTP client, a server data file, held requests) and put it back in a finally block so later
 * tests see the defaults.
 */
package com.prisalor;

import static com.prisalor.AppTestSupport.await;
import static com.prisalor.AppTestSupport.leaveWhileLoadingAndReturn;
import static com.prisalor.AppTestSupport.next;
import static com.prisalor.AppTestSupport.startNext;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.prisalor.api.AppHttpUtils;
import com.prisalor.api.HttpUtils;
import com.prisalor.layout.R;
import com.prisalor.layout.views.FlexibleCounterView;
import com.prisalor.layout.views.MoreView;
import com.prisalor.widgets.TabGallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/** Calculators, mailing list, counters and email a photo, opened from their tabs. */
@RunWith(RobolectricTestRunner.class)
public class FormsTest {
	/**
	 * Field ids in the order calc fills them: values passed with LOAN are amount, term and rate;
	 * values passed with TIP are amount, tip percent and people.
	 */
	private static final int[] LOAN = { R.id.amount_text, R.id.term_text, R.id.rate_text };
	private static final int[] TIP = { R.id.amount_text, R.id.tip_percent_text, R.id.people_text };

	/** The More screen after a tap on the tab's button (the demo's tabs past the fourth sit there). */
	static MoreView tap(String label) throws Exception {
		AppTestSupport.loadApp();
		MoreView more = Robolectric.buildActivity(MoreView.class).setup().get();
		TabGallery gallery = (TabGallery) more.findViewById(R.id.tab_gallery_view);
		// The gallery's adapter is filled asynchronously, so it is polled until present before any
		// button is looked up.
		await(() -> gallery.getAdapter() != null);
		// Every button whose text equals label is clicked, and the loop does not stop at the first
		// match, so a repeated label would be clicked more than once; an unknown label clicks
		// nothing and the screen is still returned.
		for (int i = 0; i < gallery.getAdapter().getCount(); i++) {
			Button button = (Button) gallery.getAdapter().getItem(i);
			if (button.getText().toString().equals(label)) {
				button.performClick();
			}
		}
		// The activity the click started is not returned; callers hand this screen to startNext or
		// next to reach it.
		return more;
	}

	/** Fills the fields, taps Calculate: the toast shown, else the result. */
	private static String calc(Activity a, int[] ids, int result, String... values) {
		// Cleared first so a toast left by an earlier call cannot be read back as this call's
		// answer.
		ShadowToast.reset();
		// values must hold at least ids.length entries, otherwise this throws
		// ArrayIndexOutOfBoundsException; extra values are ignored.
		for (int i = 0; i < ids.length; i++) {
			((EditText) a.findViewById(ids[i])).setText(values[i]);
		}
		a.findViewById(R.id.calculate_button).performClick();
		String toast = ShadowToast.getTextOfLatestToast();
		// A toast takes priority over the result field, so a rejected input returns the message
		// even if the field still shows an earlier result.
		return toast != null ? toast : ((TextView) a.findViewById(result)).getText().toString();
	}

	@Test
	public void mortgageShowsMonthlyRepaymentOnButtonAndEnter() throws Exception {
		Activity loan = startNext(tap("Mortgage"));
		ViewGroup root = (ViewGroup) loan.findViewById(R.id.mortgage_layout);
		// The screen's images arrive asynchronously, so the root background is polled for before
		// the button image is checked and anything is calculated.
		await(() -> root.getBackground() != null && root.getBackground().getIntrinsicWidth() == 32);
		assertEquals(16, loan.findViewById(R.id.calculate_button).getBackground().getIntrinsicWidth());
		// 591.27 equals the yearly payment 100000 × 0.05 / (1 − 1.05^−25) ≈ 7095.25, divided by
		// 12.
		assertEquals("591.27", calc(loan, LOAN, R.id.each_month_text, "100000", "25", "5"));
		((EditText) loan.findViewById(R.id.amount_text)).setText("200000");
		// Enter in the rate field runs the same calculation as the button; doubling the amount to
		// 200000 doubles the result to 1182.54.
		loan.findViewById(R.id.rate_text).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("1182.54", ((TextView) loan.findViewById(R.id.each_month_text)).getText().toString());
	}

	@Test
	public void mortgageRejectsEmptyWrongAndOutOfRangeInput() throws Exception {
		Activity loan = startNext(tap("Mortgage"));
		String empty = loan.getString(R.string.field_not_filled_message);
		String wrong = loan.getString(R.string.number_incorrect_format_message);
		int out = R.id.each_month_text;
		// An empty field gives the not-filled message; every other rejected value, whether
		// unparsable or out of range, gives the format message.
		assertEquals(empty, calc(loan, LOAN, out, "100000", "", "5"));
		assertEquals(wrong, calc(loan, LOAN, out, "100000", "25", "five"));
		// A term of 51 is refused, while 25 and 1 pass.
		assertEquals(wrong, calc(loan, LOAN, out, "100000", "51", "5"));
		// Amounts 0.5 and 100000000 are refused, while 99999999 passes in the last case.
		assertEquals(wrong, calc(loan, LOAN, out, "0.5", "25", "5"));
		assertEquals(wrong, calc(loan, LOAN, out, "100000000", "25", "5"));
		// Rates 0 and 1001 are refused, while 0.001 passes in the last case.
		assertEquals(wrong, calc(loan, LOAN, out, "100000", "25", "0"));
		assertEquals(wrong, calc(loan, LOAN, out, "100000", "25", "1001"));
		// Edge values that still compute: with a one-year term the yearly payment is 99999999 ×
		// 1.00001 ≈ 100000998.99, and dividing by 12 gives 8333416.58.
		assertEquals("8333416.58", calc(loan, LOAN, out, "99999999", "1", "0.001"));
	}

	@Test
	public void tipSharesTheBillWithTwoDecimals() throws Exception {
		Activity tip = startNext(tap("Tips"));
		int out = R.id.each_person_text;
		// 50 plus a 20 percent tip is 60, and split three ways that gives 20.00, shown with two
		// decimals.
		assertEquals("20.00", calc(tip, TIP, out, "50", "20", "3"));
		assertEquals(tip.getString(R.string.field_not_filled_message), calc(tip, TIP, out, "50", "20", ""));
		assertEquals(tip.getString(R.string.number_incorrect_format_message), calc(tip, TIP, out, "50", "x", "3"));
	}

	@Test
	public void mailingListJoinsOrTellsWhy() throws Exception {
		// startServer returns the directory the local server works from; the saved newsletter
		// entry is read back from it at the end.
		Path data = AppTestSupport.startServer();
		Activity list = startNext(tap("Newsletter"));
		TextView description = (TextView) list.findViewById(R.id.mailing_list_description);
		// The description comes from the server, so it is polled for before anything is joined.
		await(() -> description.getText().length() > 0);
		assertEquals("Join our newsletter for news, events and coupons.", description.getText().toString());
		// Joining with both fields empty is refused with the not-filled toast.
		list.findViewById(R.id.join_button).performClick();
		assertEquals(list.getString(R.string.field_not_filled_message), ShadowToast.getTextOfLatestToast());

		((EditText) list.findViewById(R.id.user_name_text)).setText("Ann Fan");
		((EditText) list.findViewById(R.id.user_email_text)).setText("ann@fan.example");
		// Every post now throws IOException, so this join must end in the failure toast.
		AppHttpUtils.setHttp(new HttpUtils() {
			@Override
			public String post(String url, Map<String, String> params) throws IOException {
				throw new IOException("offline");
			}
		});
		try {
			list.findViewById(R.id.join_button).performClick();
			// The failure toast follows a background request, so it is awaited rather than read at
			// once.
			await(() -> list.getString(R.string.mailing_list_add_failure).equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// Put back in finally so a failed await does not leave the throwing client installed
			// for later tests.
			AppHttpUtils.setHttp(new HttpUtils());
		}
		// A failed join leaves the form open, so the user can try again.
		assertFalse(list.isFinishing());

		// With the default client the same name and email post successfully, and the screen
		// finishes itself.
		list.findViewById(R.id.join_button).performClick();
		await(list::isFinishing);
		assertEquals(list.getString(R.string.mailing_list_add_success), ShadowToast.getTextOfLatestToast());
		// The server's stored entry must contain the entered name and email together with app_code
		// prisalor and tab_id t16.
		String saved = new String(Files.readAllBytes(data.resolve("mailing_list_save/prisalor.json")), "UTF-8");
		assertTrue(saved, saved.contains("\"name\": \"Ann Fan\", \"email\": \"ann@fan.example\", \"app_code\": \"prisalor\", \"tab_id\": \"t16\""));
	}

	@Test
	public void counterEmailsTheCountsUnderTheTabLabel() throws Exception {
		MoreView more = tap("Counter");
		// Requests stay pending until the latch is counted down, so the counter screen is still
		// loading when email is tapped.
		CountDownLatch gate = AppTestSupport.holdRequests();
		Activity counter = startNext(more);
		try {
			counter.findViewById(R.id.email_counter).performClick();
			// Nothing has loaded yet, so the email tap must not start any activity.
			assertNull("nothing to send while loading", shadowOf(counter).getNextStartedActivity());
		} finally {
			// Released in finally so a failed assertion does not leave later requests blocked.
			gate.countDown();
		}
		ViewGroup rows = (ViewGroup) counter.findViewById(R.id.stat_fields_container);
		// Three counter rows appear once the stat fields have loaded.
		await(() -> rows.getChildCount() == 3);
		// Row 0 is raised three times and lowered once, ending at 2; row 2 is raised once to 1;
		// row 1 stays at 0.
		for (int[] tap : new int[][] { { 0, R.id.counter_increase_button }, { 0, R.id.counter_increase_button },
				{ 0, R.id.counter_increase_button }, { 0, R.id.counter_decrease_button }, { 2, R.id.counter_increase_button } }) {
			rows.getChildAt(tap[0]).findViewById(tap[1]).performClick();
		}
		assertEquals("Returns", ((TextView) rows.getChildAt(2).findViewById(R.id.counter_text_name)).getText().toString());
		assertEquals("2", ((TextView) rows.getChildAt(0).findViewById(R.id.counter_text)).getText().toString());
		counter.findViewById(R.id.email_counter).performClick();
		// The email intent is wrapped in a chooser, so the real intent is the chooser's
		// EXTRA_INTENT.
		Intent email = shadowOf(counter).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "stats@prisalor.example" }, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		// The subject is the tab's label.
		assertEquals("Counter", email.getStringExtra(Intent.EXTRA_SUBJECT));
		// The body is a greeting line and a blank line, then one "name        count" line per row
		// in row order, ending with two newlines.
		assertEquals("Today's counts from Prisalor Cafe\n\nVisitors        2\nOrders        0\nReturns        1\n\n",
				email.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void picturesDecodedInTheBackgroundSurviveACollectionBeforeTheyShow() throws Exception {
		// tabs and roots are parallel: each label's screen is checked through the root view at the
		// same index.
		String[] tabs = { "Counter", "Email Photo", "Mortgage", "Newsletter" };
		int[] roots = { R.id.counter_root_layout, R.id.email_photo_root, R.id.mortgage_layout, R.id.mailing_list_root };
		for (int i = 0; i < tabs.length; i++) {
			MoreView more = tap(tabs[i]);
			// Requests are held until the activity exists, so its images are decoded only after
			// the test has the root view.
			CountDownLatch gate = AppTestSupport.holdRequests();
			View root = startNext(more).findViewById(roots[i]);
			gate.countDown();
			Thread.sleep(500); // decoded, not yet shown: a collection now must not lose them
			// The await below passes only if the decoded image still reaches the view after this
			// collection.
			System.gc();
			await(() -> root.getBackground() instanceof BitmapDrawable);
		}
	}

	@Test
	public void formsLeftWhileLoadingLoadWhenTheUserComesBack() throws Exception {
		// Each form is taken away mid-load and brought back; each await then shows that the
		// returned screen still finishes loading its image, description or rows.
		View loan = leaveWhileLoadingAndReturn(next(tap("Mortgage"))).findViewById(R.id.mortgage_layout);
		await(() -> loan.getBackground() != null && loan.getBackground().getIntrinsicWidth() == 32);
		TextView list = (TextView) leaveWhileLoadingAndReturn(next(tap("Newsletter"))).findViewById(R.id.mailing_list_description);
		await(() -> list.getText().length() > 0);
		ViewGroup rows = (ViewGroup) leaveWhileLoadingAndReturn(next(tap("Counter"))).findViewById(R.id.stat_fields_container);
		await(() -> rows.getChildCount() == 3);
		TextView photo = (TextView) leaveWhileLoadingAndReturn(next(tap("Email Photo"))).findViewById(R.id.email_photo_description);
		await(() -> photo.getText().length() > 0);
	}

	@Test
	public void counterWithoutDataTellsAndCloses() throws Exception {
		// Reuses the intent the Counter button started, with TAB_SPECIAL_ID switched to t99, a tab
		// for which the server has no data.
		Intent intent = shadowOf(tap("Counter")).getNextStartedActivity().putExtra("TAB_SPECIAL_ID", "t99");
		Activity counter = Robolectric.buildActivity(FlexibleCounterView.class, intent).setup().get();
		// Without data the screen shows the loading-failure toast and finishes itself.
		await(counter::isFinishing);
		assertEquals(counter.getString(R.string.tab_loading_failure), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void greyAndBlueMarkersPickTheAppsButtons() throws Exception {
		// The test rewrites this file's custom_button value for each marker and writes the
		// original text back in finally.
		Path file = AppTestSupport.startServer().resolve("stat_fields/prisalor/t20.json");
		String json = new String(Files.readAllBytes(file), "UTF-8");
		try {
			for (String marker : new String[] { "IOTmdMgAAAAASUVORK5CYII=", "6OIX1gAAAABJRU5ErkJggg==" }) {
				// The regex replaces every custom_button string value with "AAA" followed by the
				// marker, so only the marker differs between rounds.
				Files.write(file, json.replaceAll("\"custom_button\": \"[^\"]*\"", "\"custom_button\": \"AAA" + marker + "\"").getBytes("UTF-8"));
				Activity counter = startNext(tap("Counter"));
				ViewGroup rows = (ViewGroup) counter.findViewById(R.id.stat_fields_container);
				await(() -> rows.getChildCount() == 3);
				// A marker starting with "I" expects the grey button drawable and the other
				// expects the blue one; the assertion message names the marker that failed.
				int id = marker.startsWith("I") ? R.drawable.button_grey : R.drawable.button_blue;
				assertEquals(marker, id, shadowOf(counter.findViewById(R.id.email_counter).getBackground()).getCreatedFromResId());
			}
		} finally {
			// Writing back the original bytes keeps later tests on unchanged demo data.
			Files.write(file, json.getBytes("UTF-8"));
		}
	}

	@Test
	public void emailPhotoSendsTheTakenOrChosenPicture() throws Exception {
		Activity view = startNext(tap("Email Photo"));
		TextView description = (TextView) view.findViewById(R.id.email_photo_description);
		await(() -> description.getText().length() > 0);
		assertEquals("Send us a photo of your favourite Prisalor moment!", description.getText().toString());

		// With storage reported as removed, choosing to take a photo only shows the sdcard_missed
		// toast.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		choose(view, R.id.take_photo_button);
		assertEquals(view.getString(R.string.sdcard_missed), ShadowToast.getTextOfLatestToast());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		choose(view, R.id.take_photo_button);
		Intent camera = shadowOf(view).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The OK result carries no data, yet the email attaches email_photo_image.jpg, so that
		// file name does not come from the result.
		shadowOf(view).receiveResult(camera, Activity.RESULT_OK, new Intent());
		assertEmail(view, "email_photo_image.jpg");

		ShadowContentResolver.registerProviderInternal("pictures", new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
				MatrixCursor cursor = new MatrixCursor(p);
				cursor.addRow(new Object[] { "/sdcard/DCIM/cake.jpg" });
				return cursor;
			}
			public String getType(Uri u) { return null; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		});
		choose(view, R.id.chose_from_library_button);
		Intent chooser = shadowOf(view).getNextStartedActivity();
		// Choosing from the library goes through a chooser that wraps an ACTION_GET_CONTENT
		// intent.
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		shadowOf(view).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://pictures/7")));
		// The attachment is the file path the provider returned, not the content URI.
		assertEmail(view, "/sdcard/DCIM/cake.jpg");
	}

	/**
	 * Resets toasts, opens the photo-source dialog with the email button and taps one of its
	 * choices; it relies on that dialog being the latest one shown.
	 */
	private static void choose(Activity view, int button) {
		ShadowToast.reset();
		view.findViewById(R.id.email_photo_button).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(button).performClick();
	}

	/**
	 * Consumes the next intent the screen started; every send shares recipient, subject and body,
	 * and only the single attachment's path suffix differs.
	 */
	private static void assertEmail(Activity view, String file) {
		Intent email = shadowOf(view).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertArrayEquals(new String[] { "photos@prisalor.example" }, email.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("My Prisalor Cafe photo", email.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("Send us a photo of your favourite Prisalor moment!", email.getStringExtra(Intent.EXTRA_TEXT));
		ArrayList<Uri> files = email.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertTrue(files.toString(), files.size() == 1 && files.get(0).getPath().endsWith(file));
	}
}
