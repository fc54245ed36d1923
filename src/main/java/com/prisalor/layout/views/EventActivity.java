/*
 * Shows events as a list split into sections, loading them once over HTTP and then reusing the
 * copy kept in the cacher. loadData fills items either from the callback or from the cache, and
 * both paths call plugListView, which groups the items by section into a SeparatedListAdapter. A
 * tap opens EventDetailActivity with the event id and the tab id.
 */
package com.prisalor.layout.views;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.prisalor.api.AppConstants;
import com.prisalor.api.AppHttpUtils;
import com.prisalor.api.AsyncCallback;
import com.prisalor.layout.R;
import com.prisalor.layout.adapters.EventAdapter;
import com.prisalor.layout.adapters.SeparatedListAdapter;
import com.prisalor.model.EventItem;
import com.prisalor.utils.JsonParserUtils;
import com.prisalor.utils.StringUtils;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EventActivity extends CommonListView<EventItem> {

	@Override
	protected void loadData() {
		final AsyncCallback<String> callback = new AsyncCallback<String>() {
        	@Override
            public void onResult(final String result) {
				// The parsed list is cached before the list is built, so later visits skip the
				// request.
				items = JsonParserUtils.parseEvents(result);
				
				cacher().setEventsList(items);
				plugListView();
				stopProgressBar();
            }
        };

		if (cacher().getEventsList() == null) {
			showProgressBar();
			final String appCode = cacher().getAppCode();
			AppHttpUtils.executeGetRequest("http://www.appmaker.example/iphone/events.php?app_code=" + appCode, callback);
		} else {
			items = cacher().getEventsList();
			plugListView();
		}
	}
	
	private void plugListView() {
		if (!items.isEmpty()) {
			String title = "";
			adapter = new SeparatedListAdapter(getApplicationContext(), R.layout.section_header);
			
			// group items by sections
			final Map <String, List<EventItem>> sectionsMap = new LinkedHashMap<String, List<EventItem>>();
			// A LinkedHashMap keeps sections in the order they first appear; an empty section name
			// becomes the key "", so all such items share one unnamed section.
			for (final EventItem item : items) {
				String section = item.getSection();
				// title ends up holding the last item's title, and below it is compared with the
				// no_events string to decide whether taps are handled.
				title = item.getTitle();
				if (StringUtils.isEmpty(section)) {
					section = "";
				}
				
				List<EventItem> itemsList = sectionsMap.get(section);
				if (itemsList == null) {
					itemsList = new LinkedList<EventItem>();
				}
				// Each item is added through getWrappedItem along with the section's list so far.
				// The list is put back into the map so that a newly created list is stored on
				// first use.
				itemsList.add(getWrappedItem(item, itemsList));
				sectionsMap.put(section, itemsList);
			}
			
			final Set<String> sections = sectionsMap.keySet();
			for (String section : sections) {
				final List<EventItem> itemsList = sectionsMap.get(section);
				if (itemsList != null && itemsList.size() > 0) {
					final EventAdapter sectionAdapter = new EventAdapter(getApplicationContext(), itemsList, R.layout.event_row);
					adapter.addSection(section, sectionAdapter);
				}
			}
			
			listView.setAdapter(adapter);
			
			// do something at list item click only if list is not empty
			if (!title.equalsIgnoreCase(getString(R.string.no_events))) {
				initListViewListener();
			}
		}
	}
	
	@Override
	protected void onListItemClick (final AdapterView<?> parent, final View view, final int position, final long id) {
		// The item is looked up through the adapter by position; a null item makes the tap do
		// nothing.
		final EventItem item = (EventItem) parent.getAdapter().getItem(position);
		if (item != null) {
			final Intent intent = new Intent(getApplicationContext(), EventDetailActivity.class);
			intent.putExtra(AppConstants.EVENTID, item.getId());
	        intent.putExtra(AppConstants.TAB_ID, getTabId());
			
			startActivity(intent);
		}
	}
}
