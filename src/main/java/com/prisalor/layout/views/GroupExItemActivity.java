/*
 * Lists the items of one menu section, identified by the MENUITEMID extra, as a single flat list.
 * Items are fetched once per section id and stored in cacher() under that id, so reopening the
 * same section skips the request. Choosing a row opens GroupExItemDetailActivity with the item's
 * detail id and the tab id.
 */
package com.prisalor.layout.views;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.prisalor.api.AppConstants;
import com.prisalor.api.AppHttpUtils;
import com.prisalor.api.AsyncCallback;
import com.prisalor.layout.R;
import com.prisalor.layout.adapters.MenuSectionItemAdapter;
import com.prisalor.model.MenuSectionItem;
import com.prisalor.utils.JsonParserUtils;

import java.util.LinkedList;
import java.util.List;

public class GroupExItemActivity extends CommonListView<MenuSectionItem> {

	@Override
	protected void loadData() {
		// Requires the launching intent to carry extras, which GroupExActivity supplies. The id is
		// final because the callback uses it as the cache key.
		final String menuItemId = getIntent().getExtras().getString(AppConstants.MENUITEMID);
		
		final AsyncCallback<String> callback = new AsyncCallback<String>() {
			@Override
			public void onResult(String result) {
				stopProgressBar();
				items = JsonParserUtils.parseMenuItemsList(result);
				cacher().setMenuSectionItems(menuItemId, items);
				plugListView();
			}
		};
		
		if (null == cacher().getMenuSectionItems(menuItemId)) {
			showProgressBar();
			AppHttpUtils.executeGetRequest("http://www.appmaker.example/iphone/menu_items.php?id="
					+ menuItemId, callback);
		} else {
			items = cacher().getMenuSectionItems(menuItemId);
			plugListView();
		}

	}

	/*****************************************************************/
	/**************************** Routines ***************************/	
	/*****************************************************************/
	private void plugListView() {
		// An empty result leaves the list without an adapter and without a click listener.
		if (!items.isEmpty()) {
			String title="";
			List<MenuSectionItem> sectionList = new LinkedList<MenuSectionItem>();
			for (MenuSectionItem item : items) {
				title = item.getTitle();
				sectionList.add(getWrappedItem(item, sectionList));
			}
			
			MenuSectionItemAdapter sectionAdapter = new MenuSectionItemAdapter(getApplicationContext(), sectionList, R.layout.menu_row);
			listView.setAdapter(sectionAdapter);
			// title ends as the last item's title. A match with the no_menu text, ignoring case,
			// marks a placeholder list that gets no click listener.
			if (!title.equalsIgnoreCase(getString(R.string.no_menu))) {
				initListViewListener();
			}
		}
	}

	@Override
	protected void onListItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MenuSectionItem item = (MenuSectionItem) parent.getAdapter().getItem(position);
		if (item != null) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), GroupExItemDetailActivity.class);
			intent.putExtra(AppConstants.MENUITEMDETAILID, item.getId());
			intent.putExtra(AppConstants.TAB_ID, getTabId());
			startActivity(intent);
		}
	}
	
}
