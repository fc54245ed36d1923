/*
 * Drives the fan wall tab through Robolectric. It covers reading comments and their replies,
 * signing in with Twitter through the login page's callback URL or with Facebook through the
 * Graph, and posting a comment. Every fan wall screen a test opens is kept in screens and closed
 * after the test. wall() clears any stored Twitter or Facebook sign-in, so each test starts signed
 * out. Posting swaps the app's HTTP helper for one that records the posted fields into posted
 * before sending them on.
 */
package com.prisalor;

import static com.prisalor.AppTestSupport.await;
import static com.prisalor.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.prisalor.api.AppHttpUtils;
import com.prisalor.api.CachingManager;
import com.prisalor.api.HttpUtils;
import com.prisalor.layout.R;
import com.prisalor.layout.views.FanAddCommentsView;
import com.prisalor.layout.views.FanWallView;
import com.prisalor.layout.views.TwitterLoginView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The fan wall, its replies, Twitter and Facebook sign-in and posting, from the fan wall tab. */
@RunWith(RobolectricTestRunner.class)
public class FanWallTest {
	/**
	 * The form fields of the latest post, recorded by the HTTP helper that post() installs; it
	 * stays null until a post reaches that helper.
	 */
	private Map<String, String> posted;
	/**
	 * Every fan wall screen opened through open(), in opening order, so screens.get(0) is the
	 * tab's own wall.
	 */
	private final List<ActivityController<FanWallView>> screens = new ArrayList<ActivityController<FanWallView>>();

	/** Closes the test's fan wall screens, as leaving them would. */
	@After
	public void closeScreens() {
		for (ActivityController<FanWallView> screen : screens) {
			screen.close();
		}
	}

	/** Starts the fan wall screen that the intent asks for. */
	private ActivityController<FanWallView> open(Intent intent) {
		ActivityController<FanWallView> screen = Robolectric.buildActivity(FanWallView.class, intent).setup();
		screens.add(screen);
		return screen;
	}

	/** Taps the wall's comment by that name: its replies screen, started. */
	private ActivityController<FanWallView> openReplies(FanWallView wall, String name) throws Exception {
		((ListView) wall.findViewById(R.id.comments_list_view)).performItemClick(null, rows(wall).indexOf(name) / 4, 0);
		// The tap above picks the row as the name's index divided by four, because each comment
		// row gives four texts: name, comment, age and reply count. For example, a name at index 8
		// is row 2.
		return open(shadowOf(wall).getNextStartedActivity());
	}

	/** The fan wall tab, signed in nowhere, once its comments show. */
	private FanWallView wall() throws Exception {
		// The cached Twitter and Facebook data are cleared once the wall is open. The Add taps
		// read them later to choose between a sign-in screen and the add-comment screen.
		FanWallView wall = open(shadowOf(FormsTest.tap("Fan Wall")).getNextStartedActivity()).get();
		cache().setTwitterUserName(null);
		cache().setFacebookUID(null);
		cache().setFacebookUserName(null);
		ListView list = (ListView) wall.findViewById(R.id.comments_list_view);
		await(() -> list.getAdapter() != null);
		return wall;
	}

	private static CachingManager cache() {
		return CachingManager.instance();
	}

	/** Add, then the account's button: the screen that the wall asked for. */
	private static Intent add(FanWallView wall, int account) {
		// Returns the next screen the wall started, or null when none has started yet, as with
		// Facebook before the Graph answers.
		wall.findViewById(R.id.choose_login_account).performClick();
		wall.findViewById(account).performClick();
		return shadowOf(wall).getNextStartedActivity();
	}

	private static List<String> rows(Activity wall) {
		return texts(wall.findViewById(R.id.comments_list_view));
	}

	/** Types the comment and taps Post, recording the fields posted. */
	private Activity post(Intent intent, String comment) throws Exception {
		// Clearing toasts first lets the await below tell this post's toast from an earlier one.
		ShadowToast.reset();
		FanAddCommentsView add = Robolectric.buildActivity(FanAddCommentsView.class, intent).setup().get();
		((EditText) add.findViewById(R.id.comment_edit_text)).setText(comment);
		// The replacement helper only records the params and then calls the ordinary post, so the
		// request still goes out as before.
		AppHttpUtils.setHttp(new HttpUtils() {
			@Override
			public String post(String url, Map<String, String> params) throws IOException {
				posted = params;
				return super.post(url, params);
			}
		});
		add.findViewById(R.id.comments_post).performClick();
		// The screen either finishes, as after a sent or failed post, or stays open with a toast,
		// as with an empty comment.
		await(() -> add.isFinishing() || ShadowToast.getTextOfLatestToast() != null);
		return add;
	}

	@Test
	public void wallShowsCommentsAndOpensReplies() throws Exception {
		FanWallView wall = wall();
		assertNotNull(wall.findViewById(R.id.fan_wall_root_layout).getBackground());
		List<String> rows = rows(wall);
		int maria = rows.indexOf("Maria Lopez");
		assertEquals(List.of("Maria Lopez", "Best carrot cake in town!", "2 hours ago", "2 replies"), rows.subList(maria, maria + 4));
		ListView list = (ListView) wall.findViewById(R.id.comments_list_view);
		int position = maria / 4;
		// getView builds the row at Maria's position so the commenter picture it sets can be
		// checked.
		ImageView picture = (ImageView) list.getAdapter().getView(position, null, list).findViewById(R.id.fan_wall_comment_item_image);
		assertNotNull(picture.getDrawable());

		// Replies open as another FanWallView carrying the parent comment's id, 101 here. Reply
		// rows give three texts each, and tapping one reports that no click handler ran.
		FanWallView replies = openReplies(wall, "Maria Lopez").get();
		assertEquals("101", replies.getIntent().getStringExtra("FAN_WALL_COMMENT_PARENT_ID"));
		ListView replyList = (ListView) replies.findViewById(R.id.comments_list_view);
		await(() -> replyList.getAdapter() != null);
		assertEquals(List.of("Anna (Prisalor Cafe)", "Thank you Maria, see you soon!", "1 hour ago",
				"Sam Green", "Agreed, it is amazing.", "30 minutes ago"), rows(replies));
		assertFalse(replyList.performItemClick(null, 0, 0));
	}

	/** Add → Twitter, not signed in: the page's callback and what the wall does with its result. */
	private static int twitter(FanWallView wall, String query) {
		Intent login = add(wall, R.id.add_via_twitter_button);
		assertEquals(TwitterLoginView.class.getName(), login.getComponent().getClassName());
		TwitterLoginView twitter = Robolectric.buildActivity(TwitterLoginView.class, login).setup().get();
		WebView web = (WebView) twitter.findViewById(R.id.twitter_oauth_internal_webview);
		// The WebView client takes the callback URL itself, returning true and finishing the login
		// screen; its result code then goes to the wall with no data.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "prisalor://twitter-callback" + query));
		assertTrue(twitter.isFinishing());
		shadowOf(wall).receiveResult(login, shadowOf(twitter).getResultCode(), null);
		return shadowOf(twitter).getResultCode();
	}

	private static void assertAddComment(Intent add, boolean viaFacebook) {
		assertEquals(FanAddCommentsView.class.getName(), add.getComponent().getClassName());
		// The default passed is the opposite of the expected value, so a missing extra fails the
		// check.
		assertEquals(viaFacebook, add.getBooleanExtra("ADD_COMMENT_VIA_FACEBOOK", !viaFacebook));
		assertEquals("t19", add.getStringExtra("TAB_SPECIAL_ID"));
	}

	@Test
	public void twitterSignInStoresTheNameOrFails() throws Exception {
		FanWallView wall = wall();
		// A denied callback gives result 3, a failure toast and nothing stored. A screen_name
		// callback gives result 2, stores the name, and the wall goes straight on to the
		// add-comment screen.
		assertEquals(3, twitter(wall, "?denied=1"));
		assertEquals(wall.getString(R.string.twitter_login_failure), ShadowToast.getTextOfLatestToast());
		assertFalse(cache().hasTwitterData());
		assertEquals(2, twitter(wall, "?screen_name=fanuser"));
		assertEquals("fanuser", cache().getTwitterUserName());
		assertAddComment(shadowOf(wall).getNextStartedActivity(), false);
	}

	@Test
	public void facebookSignInAsksTheGraphOnceThenOpensAtOnce() throws Exception {
		FanWallView wall = wall();
		// Signed out, the Facebook button starts nothing at once; the Graph's answer fills the
		// cache, and only then does the add-comment screen open.
		add(wall, R.id.add_via_facebook_button);
		await(() -> cache().hasFacebookData());
		assertEquals("100001", cache().getFacebookUID());
		assertEquals("Demo Fan", cache().getFacebookUserName());
		assertAddComment(shadowOf(wall).getNextStartedActivity(), true);

		// Once signed in, the same tap opens the add-comment screen at once, and a post from it
		// goes out via facebook with the stored id and name.
		Intent again = add(wall, R.id.add_via_facebook_button);
		assertAddComment(again, true);
		assertTrue(post(again, "Great coffee").isFinishing());
		assertEquals("{app_code=prisalor, tab_id=t19, parent_id=null, user_name=Demo Fan, comment=Great coffee, "
				+ "facebook_id=100001, twitter_id=null, hash=baa00bfd45889e1a39e97df39973350c, via=facebook}", posted.toString());
	}

	@Test
	public void postNeedsCommentAndNameThenWallReloads() throws Exception {
		FanWallView wall = wall();
		cache().setTwitterUserName("fanuser");
		Intent intent = add(wall, R.id.add_via_twitter_button);
		assertAddComment(intent, false);
		// An empty comment is refused with a toast, and the screen stays open.
		Activity add = post(intent, "");
		assertEquals(add.getString(R.string.comment_must_fill), ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());

		add = post(intent, "Lovely cake!");
		assertEquals(add.getString(R.string.comment_successfully_added), ShadowToast.getTextOfLatestToast());
		// Result 4 marks a sent comment; when it is handed to the wall, the wall reloads and shows
		// the new comment first with no replies.
		assertEquals(4, shadowOf(add).getResultCode());
		assertEquals("{app_code=prisalor, tab_id=t19, parent_id=null, user_name=fanuser, comment=Lovely cake!, "
				+ "facebook_id=null, twitter_id=fanuser, hash=75748b85fb6c58c5f8e842c94d213f88, via=twitter}", posted.toString());
		shadowOf(wall).receiveResult(intent, 4, null);
		await(() -> rows(wall).get(0).equals("fanuser"));
		assertEquals(List.of("fanuser", "Lovely cake!", "just now", "0 replies"), rows(wall).subList(0, 4));

		// With no name to post under, the post fails and finishes with result 5, and the wall
		// shows the failure toast again when it receives that result.
		cache().setTwitterUserName(null);
		add = post(intent, "Anyone there?");
		assertEquals(add.getString(R.string.comment_adding_failure), ShadowToast.getTextOfLatestToast());
		assertEquals(5, shadowOf(add).getResultCode());
		assertTrue(add.isFinishing());
		ShadowToast.reset();
		shadowOf(wall).receiveResult(intent, 5, null);
		assertEquals(add.getString(R.string.comment_adding_failure), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void commentWithoutRepliesShowsNoRows() throws Exception {
		FanWallView wall = wall();
		FanWallView replies = openReplies(wall, "Sam Green").get();
		// The replies screen is read only after its latest dialog closes; a comment with no
		// replies then shows no rows.
		await(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(List.of(), rows(replies));
	}

	/** Add → Facebook, signed in nowhere: the screens that opened once the Graph answered. */
	private static List<Intent> facebookSignIn(FanWallView screen) throws Exception {
		cache().setFacebookUID(null);
		// Null, because the add-comment screen is started only after the Graph answers.
		assertNull(add(screen, R.id.add_via_facebook_button));
		await(() -> cache().hasFacebookData());
		// time for any other screen that answered the sign-in to hear from the Graph too
		Thread.sleep(300);
		await(() -> true);
		List<Intent> opened = new ArrayList<Intent>();
		// Drains every started screen, so a second add-comment screen started by the same sign-in
		// would show up in the count.
		for (Intent next; (next = shadowOf(screen).getNextStartedActivity()) != null;) {
			opened.add(next);
		}
		return opened;
	}

	@Test
	public void facebookSignInOpensOneAddCommentFromTheScreenInFront() throws Exception {
		FanWallView wall = wall();
		ActivityController<FanWallView> behind = screens.get(0);
		ActivityController<FanWallView> replies = openReplies(wall, "Maria Lopez");
		// With the wall stopped behind the replies screen, only the screen in front opens an
		// add-comment screen, and it carries the parent id 101.
		behind.pause().stop();
		List<Intent> opened = facebookSignIn(replies.get());
		assertEquals(1, opened.size());
		assertEquals("101", opened.get(0).getStringExtra("FAN_WALL_COMMENT_PARENT_ID"));

		// Once the replies screen is destroyed and the wall is back in front, the sign-in opens
		// one top-level add-comment screen with no parent id.
		replies.pause().stop().destroy();
		behind.restart().resume();
		opened = facebookSignIn(wall);
		assertEquals(1, opened.size());
		assertAddComment(opened.get(0), true);
		assertNull(opened.get(0).getStringExtra("FAN_WALL_COMMENT_PARENT_ID"));
	}
}
