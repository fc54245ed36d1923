/*
 * Shows the app's menu sections as a list grouped under section headers. The sections are loaded
 * once from the server, and later visits reuse the copy kept by cacher(). The async callback
 * parses the JSON, stores it in the cache and builds the list, so both the first visit and the
 * cached path end in plugListView. Choosing a row opens GroupExItemActivity with that section's
 * id.
 */
package com.prisalor.layout.views;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.prisalor.api.AppConstants;
import com.prisalor.api.AppHttpUtils;
import com.prisalor.api.AsyncCallback;
import com.prisalor.layout.R;
import com.prisalor.layout.adapters.MenuAdapter;
import com.prisalor.layout.adapters.SeparatedListAdapter;
import com.prisalor.model.MenuSection;
import com.prisalor.utils.JsonParserUtils;
import com.prisalor.utils.StringUtils;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GroupExActivity extends CommonListView<MenuSection> {
	
	@Override
	protected void loadData() {
		final AsyncCallback<String> callback = new AsyncCallback<String>() {
			@Override
			public void onResult(String result) {
				items = JsonParserUtils.parseMenuList(result);
				cacher().setMenuSections(items);
				plugListView();
				stopProgressBar();
			}
		};
		
		// The progress bar is shown only on the network path, and the callback stops it after the
		// list is built.
		if (null == cacher().getMenuSections()) {
			showProgressBar();
			AppHttpUtils.executeGetRequest("http://www.appmaker.example/iphone/menu_sections.php?app_code="
					+ cacher().getAppCode(), callback);
		} else { // already loaded
			items = cacher().getMenuSections();
			plugListView();
		}
	}

	
	/*****************************************************************/
	/**************************** Routines ***************************/	
	/*****************************************************************/
	private void plugListView() {
		if (!items.isEmpty()) {
			String title = "";
			adapter = new SeparatedListAdapter(getApplicationContext(), R.layout.section_header);

			// LinkedHashMap keeps sections in the order their first item appears. For example,
			// items in sections Drinks, blank, Drinks give Drinks with the first and third items,
			// then the blank section with the second.
			Map<String, List<MenuSection>> sectionsMap = new LinkedHashMap<String, List<MenuSection>>();
			
			for (MenuSection item : items) {
				String section = item.getSection();
				title = item.getTitle();
				
				// Null and empty sections share the empty key, so all unsectioned items land in
				// one group whose header title is empty.
				if (StringUtils.isEmpty(section)) {
					section = "";
				}
				
				List<MenuSection> itemsList = sectionsMap.get(section);
				if (null == itemsList) {
					itemsList = new LinkedList<MenuSection>();
				}
				itemsList.add(getWrappedItem(item, itemsList));
				sectionsMap.put(section, itemsList);
			}
			
			Set<String> sections = sectionsMap.keySet();
			for(String section : sections) {
				List<MenuSection> itemsList = sectionsMap.get(section);
				if (null != itemsList && itemsList.size() > 0) {
					MenuAdapter sectionAdapter = new MenuAdapter(getApplicationContext(), itemsList, R.layout.menu_row);
					adapter.addSection(section, sectionAdapter);
				}
			}

			listView.setAdapter(adapter);
			// title holds the last item's title. When it matches the no_categories text, ignoring
			// case, the list is a placeholder and gets no click listener.
			if (!title.equalsIgnoreCase(getString(R.string.no_categories))) {
				initListViewListener();
			}
		}
	}

	@Override
	protected void onListItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// A null item from the adapter is skipped; otherwise its id and the tab id are passed to
		// the next screen.
		MenuSection item = (MenuSection) parent.getAdapter().getItem(position);
		if (item != null) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), GroupExItemActivity.class);
			intent.putExtra(AppConstants.MENUITEMID, item.getId());
			intent.putExtra(AppConstants.TAB_ID, getTabId());
			startActivity(intent);
		}
	}
	
}
