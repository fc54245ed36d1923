/*
 * Each screen makes its own manager, attaches the bar with addLayoutTo, and then draws the shared
 * tab list with fillWithExistedTabs. The tab list and the current selection are static, so a tab
 * opened on one screen shows as selected when the next screen fills its bar. Without addLayoutTo,
 * the fill, clear and selection calls only record state and touch no views.
 */
package com.prisalor.api.navigation;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisalor.layout.R;
import com.prisalor.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The bottom tab bar. The tabs are shared by all screens; each screen shows them in its own bar
 * while it is in front. A tapped tab opens its screen and becomes the selection.
 */
public class NavigationManager implements NavigationConstants {
	/**
	 * Shared by every instance and screen; clearPreviousTabs empties it before a new set is added.
	 */
	private static final List<NavigationTab> tabs = new ArrayList<NavigationTab>();
	private static long currentTabSelection = NO_TAB_SELECTED;

	private final Activity activity;
	private ViewGroup tabContainer;

	public NavigationManager(Activity activity) {
		this.activity = activity;
	}

	public static List<NavigationTab> getTabs() {
		return tabs;
	}

	public void addLayoutTo(FrameLayout container) {
		View layout = ViewUtils.loadLayout(activity, R.layout.navigation_layout);
		container.addView(layout);
		tabContainer = (ViewGroup) layout.findViewById(R.id.navigation_tab_container);
	}

	/**
	 * Duplicates are not checked: the same tab id added twice yields two views that are selected
	 * together.
	 */
	public void addTabToNavBar(int iconId, String title, long tabId, Intent intent) {
		tabs.add(new NavigationTab(iconId, title, tabId, intent));
	}

	public void clearPreviousTabs() {
		tabs.clear();
		currentTabSelection = NO_TAB_SELECTED;
	}

	/**
	 * Removes this screen's tab views; fillWithExistedTabs puts them back.
	 */
	public void clearTabs() {
		if (tabContainer != null) {
			tabContainer.removeAllViews();
		}
	}

	public void fillWithExistedTabs() {
		if (tabContainer == null) {
			return;
		}
		// Clears first, so calling this again does not draw the tabs twice.
		tabContainer.removeAllViews();
		for (final NavigationTab tab : tabs) {
			View tabView = LayoutInflater.from(activity).inflate(R.layout.tab, tabContainer, false);
			// An icon id of zero or less leaves the layout's own image.
			if (tab.iconId > 0) {
				((ImageView) tabView.findViewById(R.id.navigation_image_view)).setImageResource(tab.iconId);
			}
			((TextView) tabView.findViewById(R.id.navigation_text_view)).setText(tab.title);
			// Stored boxed as a Long, which is what setTabSelection compares against.
			tabView.setTag(tab.tabId);
			tabView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openTab(tab);
				}
			});
			tabContainer.addView(tabView);
		}
		setTabSelection(currentTabSelection);
	}

	public void setTabSelection(long tabId) {
		currentTabSelection = tabId;
		if (tabContainer != null) {
			for (int i = 0; i < tabContainer.getChildCount(); i++) {
				View tabView = tabContainer.getChildAt(i);
				// Long.valueOf(tabId).equals(tag) matches only a Long tag with the same value;
				// with NO_TAB_SELECTED every tab is unselected unless one has id -1.
				tabView.setSelected(Long.valueOf(tabId).equals(tabView.getTag()));
			}
		}
	}

	public long getCurrentTabSelection() {
		return currentTabSelection;
	}

	/**
	 * Opens the first tab's screen; false when there is no tab.
	 */
	public boolean openFirstTab() {
		if (tabs.isEmpty()) {
			return false;
		}
		openTab(tabs.get(0));
		return true;
	}

	private void openTab(NavigationTab tab) {
		// The selection is recorded right after starting the screen, so the new screen finds it
		// when it fills its bar.
		activity.startActivity(tab.intent);
		setTabSelection(tab.tabId);
	}

	/**
	 * A tab of the bar: its icon, title, id and the intent of its screen.
	 */
	public static class NavigationTab {
		private final int iconId;
		private final String title;
		private final long tabId;
		private final Intent intent;

		NavigationTab(int iconId, String title, long tabId, Intent intent) {
			this.iconId = iconId;
			this.title = title;
			this.tabId = tabId;
			this.intent = intent;
		}
	}
}
