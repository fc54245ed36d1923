/*
 * Fetches the info items for the current tab from the server, groups them by section name and
 * shows each group under its own header in one list. loadData starts an asynchronous GET. Its
 * callback replaces the inherited items field, builds the adapter through plugListView and then
 * hides the progress bar, so plugListView only runs once the response has arrived. Tapping a row
 * opens the item's detail screen, passing the item id and the tab id.
 */
package com.prisalor.layout.views;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.prisalor.api.AppConstants;
import com.prisalor.api.AppHttpUtils;
import com.prisalor.api.AsyncCallback;
import com.prisalor.layout.R;
import com.prisalor.layout.adapters.InfoItemAdapter;
import com.prisalor.layout.adapters.SeparatedListAdapter;
import com.prisalor.model.InfoItem;
import com.prisalor.utils.JsonParserUtils;
import com.prisalor.utils.StringUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InfoSectionView extends CommonListView<InfoItem> {
	
	@Override
	protected void loadData(){
		
		// The callback runs after the request completes and replaces items wholesale with the
		// parsed response; nothing from an earlier load is kept.
		AsyncCallback<String> onLoadInfoSectionCallback = new AsyncCallback<String>() {
			@Override
			public void onResult(String result) {
				items = JsonParserUtils.parseInfoList(result);
				plugListView();
				stopProgressBar();
			}
		};			
		
		showProgressBar();
		String tabId = getIntent().getStringExtra(AppConstants.TAB_SPECIAL_ID);
		AppHttpUtils.executeGetRequest("http://apps.example/iphone/info_sections.php?app_code="+ cacher().getAppCode()+"&tab_id="+tabId, 
					onLoadInfoSectionCallback );
	}


	private void plugListView() {
		// After the loop, title holds the title of the last item iterated, and that decides below
		// whether rows get a click listener.
		String title = "";
		if (!items.isEmpty()) {
			adapter = new SeparatedListAdapter(getApplicationContext(), R.layout.section_header);

			// LinkedHashMap keeps sections in the order their first item appears, e.g. items in
			// sections B, A, B yield headers B then A, with both B items together.
			Map<String, List<InfoItem>> groups = new LinkedHashMap<String, List<InfoItem>>();
			Iterator<InfoItem> iterator = items.iterator();
			while (iterator.hasNext()) {
				InfoItem item = iterator.next();
				String sectionName = item.getSection();
				title = item.getTitle();
				// sections grouping
				if (StringUtils.isEmpty(sectionName)) {
					sectionName = "";
				}

				List<InfoItem> groupList = groups.get(sectionName);
				if (groupList == null) {
					groupList = new LinkedList<InfoItem>();
				}
				// getWrappedItem is passed the group list as it stands before this item is
				// appended.
				groupList.add(getWrappedItem(item, groupList));
				// Storing the list again only matters for a newly created group; for an existing
				// one it re-stores the same list.
				groups.put(sectionName, groupList);

			}

			final Set<String> groupSet = groups.keySet();
			Iterator<String> groupIterator = groupSet.iterator();

			while (groupIterator.hasNext()) {
				final String groupName = groupIterator.next();
				List<InfoItem> groupList = groups.get(groupName);
				if (groupList != null && groupList.size() > 0) {
					// Each section gets its own InfoItemAdapter with the menu_row layout and is
					// registered with the separated adapter under its section name.
					InfoItemAdapter groupAdapter = new InfoItemAdapter(getApplicationContext(), groupList, R.layout.menu_row);
					adapter.addSection(groupName, groupAdapter);
				}				
			}
					
					
			this.listView.setAdapter(adapter);
			// When the last item's title equals the no_info string, ignoring case, no click
			// listener is installed, so that entry cannot be opened.
			if (!title.equalsIgnoreCase(getString(R.string.no_info))) {
				initListViewListener();			
			}			
		}
	}

	@Override
	protected void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The cast assumes the adapter returns an InfoItem at this position; a null result is
		// ignored.
		InfoItem item = (InfoItem) parent.getAdapter().getItem(position);
		if (item != null) {
			Intent intent = new Intent();
            intent.setClass(getApplicationContext(), InfoItemActivity.class);
		    intent.putExtra(AppConstants.SECTIONID, item.getId());
		    intent.putExtra(AppConstants.TAB_ID, getTabId());
		    startActivity(intent);					
		}
	}

}
