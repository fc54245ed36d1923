/*
 * Robolectric tests of the app's core flow against the stub server: loading an app by code, server
 * failure, tab-bar selection, the More gallery, the mailing-list prompt, row colours and the
 * mapping from controller to screen. Each test calls startServer, which empties the cache, or
 * loadApp when it needs the demo app already cached. openTab here takes the full user path through
 * MainView and a tab-bar click, unlike AppTestSupport.openTab.
 */
package com.prisalor;

import static com.prisalor.AppTestSupport.await;
import static com.prisalor.AppTestSupport.loadApp;
import static com.prisalor.AppTestSupport.startNext;
import static com.prisalor.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.prisalor.api.CachingManager;
import com.prisalor.api.ViewControllerUtils;
import com.prisalor.api.navigation.NavigationManager;
import com.prisalor.layout.R;
import com.prisalor.layout.views.EventActivity;
import com.prisalor.layout.views.EventDetailActivity;
import com.prisalor.layout.views.GroupExItemActivity;
import com.prisalor.layout.views.HomeView;
import com.prisalor.layout.views.InfoSectionView;
import com.prisalor.layout.views.LoadAppView;
import com.prisalor.layout.views.MailingListView;
import com.prisalor.layout.views.MainView;
import com.prisalor.layout.views.MessageView;
import com.prisalor.layout.views.MoreView;
import com.prisalor.model.MessageItem;
import com.prisalor.utils.ViewUtils;
import com.prisalor.widgets.TabGallery;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

	/** The screen that the demo app's tab with this label opens, started as MainView starts it. */
	private static Activity openTab(String label) throws Exception {
		ActivityController<MainView> main = Robolectric.buildActivity(MainView.class).setup();
		// MainView finishes once it has started the first tab's screen, and that screen is then
		// started by hand so its tab bar can be clicked.
		await(() -> main.get().isFinishing());
		Activity first = startNext(main.get());
		ViewGroup bar = (ViewGroup) first.findViewById(R.id.navigation_tab_container);
		for (int i = 0; i < bar.getChildCount(); i++) {
			// Matches a tab by any text inside its bar item, so the label only has to appear among
			// that item's texts.
			if (texts(bar.getChildAt(i)).contains(label)) {
				bar.getChildAt(i).performClick();
				return startNext(first);
			}
		}
		throw new AssertionError("no tab " + label);
	}

	@Test
	public void anotherAppsTabsKeepLimitAndMendedIcons() throws Exception {
		Path data = AppTestSupport.startServer();
		Files.createDirectories(data.resolve("tabs"));
		// Written into the server's data copy as tabs/other.json, which the test then loads with
		// the code other: five tabs, one with an unknown controller, one icon with no matching
		// drawable, and controller names in mixed case.
		Files.writeString(data.resolve("tabs/other.json"), "[{\"id\":7,\"label\":\"Events\",\"image\":\"83-calendar.png\","
				+ "\"view_controller\":\"EventsViewController\"},{\"id\":8,\"label\":\"Odd\",\"image\":\"zz-none.png\","
				+ "\"view_controller\":\"messagesviewcontroller\"},{\"id\":9,\"label\":\"Gone\",\"image\":\"icon-home.png\","
				+ "\"view_controller\":\"nosuchcontroller\"},{\"id\":10,\"label\":\"Home\",\"image\":\"icon-More.png\","
				+ "\"view_controller\":\"homeviewcontroller\"},{\"id\":11,\"label\":\"Menu\",\"image\":\"48-fork-and-knife.png\","
				+ "\"view_controller\":\"menuviewcontroller\"}]");
		// LoadAppView restarts MainView with the typed code, by Enter as by the button.
		LoadAppView load = Robolectric.buildActivity(LoadAppView.class).setup().get();
		EditText code = (EditText) load.findViewById(R.id.demo_code_edittext);
		code.setText("other");
		code.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		MainView main = startNext(load);
		assertEquals("other", main.getIntent().getStringExtra("APPCODE"));
		await(() -> main.isFinishing());
		Activity first = startNext(main);
		// Events is the first tab of other.json, so it is the screen MainView opens first.
		assertTrue(first instanceof EventActivity);

		// Five tabs: no More; the unknown controller is left out; icons by their mended names.
		ViewGroup bar = (ViewGroup) first.findViewById(R.id.navigation_tab_container);
		// Of the five tabs only Gone is missing; Odd stays although its controller name is all
		// lower case and its icon is absent.
		assertEquals(List.of("Events", "Odd", "Home", "Menu"), texts(bar));
		assertNotNull(((ImageView) bar.getChildAt(0).findViewById(R.id.navigation_image_view)).getDrawable());
		// Odd's zz-none.png names no drawable, so its image stays empty and nothing fails.
		assertNull(((ImageView) bar.getChildAt(1).findViewById(R.id.navigation_image_view)).getDrawable());
		// Home's icon-More.png is expected to show the drawable icon_more, so this checks that the
		// name resolves before the Home icon is asserted.
		assertEquals(R.drawable.icon_more, ViewUtils.getImageResourceIdByName(first, "icon_more"));
		assertNotNull(((ImageView) bar.getChildAt(2).findViewById(R.id.navigation_image_view)).getDrawable());

		// An empty code asks for one; reset clears the field.
		code.setText("");
		load.findViewById(R.id.load_demo_button).performClick();
		assertEquals(load.getString(R.string.load_demo_notification), ShadowToast.getTextOfLatestToast());
		// Without a code, no MainView is started.
		assertNull(shadowOf(load).getNextStartedActivity());
		code.setText("x");
		load.findViewById(R.id.reset_demo_button).performClick();
		assertEquals("", code.getText().toString());
	}

	@Test
	public void serverFailureShowsDialogThatClosesMainView() throws Exception {
		AppTestSupport.startServer();
		// The code nosuchapp is expected to find no app, so the load fails and the dialog appears.
		MainView main = Robolectric.buildActivity(MainView.class,
				new Intent().putExtra("APPCODE", "nosuchapp")).setup().get();
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.server_connection_failure), shadowOf(dialog).getMessage().toString());
		// Pressing OK must both close the dialog and finish MainView.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> !dialog.isShowing());
		assertTrue(main.isFinishing());
	}

	@Test
	public void tabTapOpensItsScreenAndSelectionFollowsTheScreen() throws Exception {
		AppTestSupport.startServer();
		EventActivity events = (EventActivity) openTab("Events");
		// In the demo data, Events has tab id 3 and special id t3, and both travel to its screen
		// as extras.
		assertEquals(3, events.getIntent().getLongExtra("TAB_UNIQUE_ID", -1));
		assertEquals("t3", events.getIntent().getStringExtra("TAB_SPECIAL_ID"));
		assertEquals(3, new NavigationManager(events).getCurrentTabSelection());
		ViewGroup bar = (ViewGroup) events.findViewById(R.id.navigation_tab_container);
		// Selection follows the tab id, not the position: id 3 selects the third bar item (index
		// 2), and further down id 2 selects the first.
		assertTrue(bar.getChildAt(2).isSelected());
		assertFalse(bar.getChildAt(0).isSelected());

		// A screen coming back to front selects its own tab again.
		Intent news = new Intent(events, MessageView.class).putExtra("TAB_UNIQUE_ID", 2L);
		// Built directly, without a tab click, so the selection can come only from the intent's
		// TAB_UNIQUE_ID.
		Activity messages = Robolectric.buildActivity(MessageView.class, news).setup().get();
		assertEquals(2, new NavigationManager(messages).getCurrentTabSelection());
		assertTrue(((ViewGroup) messages.findViewById(R.id.navigation_tab_container)).getChildAt(0).isSelected());
	}

	@Test
	public void moreShowsRemainingTabsOverHomeBackground() throws Exception {
		AppTestSupport.startServer();
		MoreView more = (MoreView) openTab("More");
		TabGallery gallery = (TabGallery) more.findViewById(R.id.tab_gallery_view);
		// The gallery's adapter is set only after loading finishes.
		await(() -> gallery.getAdapter() != null);
		// The demo app's tabs that are not on the bar, 17 of them, fill the gallery, with Info
		// first.
		assertEquals(17, gallery.getAdapter().getCount());
		Button info = (Button) gallery.getAdapter().getItem(0);
		assertEquals("Info", info.getText().toString());
		// Index 1 of getCompoundDrawables is the top drawable, so the icon sits above the label.
		assertNotNull(info.getCompoundDrawables()[1]);
		assertNotNull(more.findViewById(R.id.more_root_layout).getBackground());
		// Clicking gallery position 0 opens Info's screen, which carries its special id t5.
		gallery.performItemClick(null, 0, 0);
		Activity opened = startNext(more);
		assertTrue(opened instanceof InfoSectionView);
		assertEquals("t5", opened.getIntent().getStringExtra("TAB_SPECIAL_ID"));
	}

	@Test
	public void moreLeftWhileLoadingShowsTheTabsOnReturn() throws Exception {
		loadApp();
		// Requests are held while the screen is set up, paused and stopped. After the return the
		// gallery must still be filled, so the late load result is not lost.
		MoreView more = AppTestSupport.leaveWhileLoadingAndReturn(Robolectric.buildActivity(MoreView.class));
		TabGallery gallery = (TabGallery) more.findViewById(R.id.tab_gallery_view);
		await(() -> gallery.getAdapter() != null);
		assertEquals(17, gallery.getAdapter().getCount());
	}

	@Test
	public void homeShowsTheHomeBackground() throws Exception {
		AppTestSupport.startServer();
		HomeView home = (HomeView) openTab("Home");
		// Passes only if the background arrives within await's ten seconds; no assertion follows.
		await(() -> home.findViewById(R.id.home_layout).getBackground() != null);
	}

	@Test
	public void mailingListPromptAsksOnceAndYesOpensTheList() throws Exception {
		loadApp();
		// Turned on in the cached settings, so the next MessageView asks without the server's data
		// changing.
		CachingManager.instance().getAppSettings().setMailingListPrompt(true);
		Activity first = Robolectric.buildActivity(MessageView.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(first.getString(R.string.mailing_list_question), shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> !dialog.isShowing());
		assertEquals(MailingListView.class.getName(), shadowOf(first).getNextStartedActivity().getComponent().getClassName());
		assertEquals(16, new NavigationManager(first).getCurrentTabSelection());
		// Waits for the first MessageView's load, so the second one below starts with the messages
		// cached.
		await(() -> CachingManager.instance().getMessagesList() != null);
		Robolectric.buildActivity(MessageView.class).setup();
		// The same dialog is still the latest one, so the second MessageView did not ask again.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog() == dialog);
	}

	@Test
	public void screenWithLostAppCodeGoesBackToMainView() throws Exception {
		AppTestSupport.startServer();
		// startServer emptied the cache and no app was loaded, so the screen has no app code to
		// work with.
		Activity screen = Robolectric.buildActivity(MessageView.class).setup().get();
		assertEquals(MainView.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void rowColoursAlternateAndABadColourLeavesRowsPlain() throws Exception {
		loadApp();
		ListView list = (ListView) Robolectric.buildActivity(MessageView.class).setup().get().findViewById(R.id.list_view);
		await(() -> list.getAdapter() != null);
		List<Integer> colours = new ArrayList<Integer>();
		for (int i = 0; i < 3; i++) {
			// Rows alternate between white and F2F2F2 from index 0, so the row at index 1 takes
			// the odd-row colour.
			colours.add(((MessageItem) list.getAdapter().getItem(i)).getItemColor());
		}
		assertEquals(List.of(0xFFFFFFFF, 0xFFF2F2F2, 0xFFFFFFFF), colours);

		CachingManager.instance().getAppSettings().setOddRowColor("notacolour");
		// Clearing the cached messages makes the next MessageView load and colour its rows anew
		// with the bad setting.
		CachingManager.instance().setMessagesList(null);
		ListView plain = (ListView) Robolectric.buildActivity(MessageView.class).setup().get().findViewById(R.id.list_view);
		await(() -> plain.getAdapter() != null);
		// An odd-row colour that cannot be parsed leaves row 1 at colour 0 instead of failing.
		assertEquals(0, ((MessageItem) plain.getAdapter().getItem(1)).getItemColor());
	}

	@Test
	public void controllerNamesChooseScreensByExtras() {
		Activity context = Robolectric.buildActivity(Activity.class).get();
		// An empty EVENTID counts as absent, so the list screen is chosen; a non-empty one picks
		// the detail screen, and the names match regardless of case.
		Intent none = new Intent().putExtra("EVENTID", "");
		assertEquals(EventActivity.class.getName(), ViewControllerUtils
				.wrapIntentByController(context, none, "eventsviewcontroller").getComponent().getClassName());
		assertEquals(EventDetailActivity.class.getName(), ViewControllerUtils.wrapIntentByController(context,
				new Intent().putExtra("EVENTID", "e1"), "EVENTSVIEWCONTROLLER").getComponent().getClassName());
		Intent both = new Intent().putExtra("MENUITEMID", "m1").putExtra("MENUITEMDETAILID", "mi1");
		Intent menu = ViewControllerUtils.wrapIntentByController(context, both, "menuviewcontroller");
		// With both menu ids present, the item detail screen wins, and the controller name is
		// passed on as VIEW_CONTROLLER.
		assertEquals(GroupExItemActivity.class.getName(), menu.getComponent().getClassName());
		assertEquals("menuviewcontroller", menu.getStringExtra("VIEW_CONTROLLER"));
		// Unknown and null controller names give null instead of an intent.
		assertNull(ViewControllerUtils.wrapIntentByController(context, new Intent(), "nosuchcontroller"));
		assertNull(ViewControllerUtils.wrapIntentByController(context, new Intent(), null));
		assertFalse(ViewUtils.hasExtraValue(new Intent(), "ITEMID"));
		// A key that is present with a null value counts as having no value.
		assertFalse(ViewUtils.hasExtraValue(new Intent().putExtra("ITEMID", (String) null), "ITEMID"));
	}
}
