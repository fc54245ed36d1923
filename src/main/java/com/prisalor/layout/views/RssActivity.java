/*
 * Shows the app's RSS items in a list grouped under section headers. loadData reuses the list in
 * the cacher or requests and parses it asynchronously, caching the result. plugListView then
 * groups the items by section into one SeparatedListAdapter, with an RssAdapter per section.
 * Tapping an item opens RssDetailActivity with that item's description.
 */
package com.prisalor.layout.views;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.prisalor.api.AppConstants;
import com.prisalor.api.AppHttpUtils;
import com.prisalor.api.AsyncCallback;
import com.prisalor.layout.R;
import com.prisalor.layout.adapters.RssAdapter;
import com.prisalor.layout.adapters.SeparatedListAdapter;
import com.prisalor.model.RssItem;
import com.prisalor.utils.JsonParserUtils;
import com.prisalor.utils.StringUtils;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Activity for displaying all the rss feeds in list view. 
 */
public class RssActivity extends CommonListView<RssItem> {
    
    @Override
    protected void loadData() {
        AsyncCallback<String> callback = new AsyncCallback<String>() {
            @Override
            public void onResult(final String response) {
                // Parsed in the callback, cached, then shown; the progress bar is hidden only on
                // this network path, since only that path shows it.
                items = JsonParserUtils.parseRssList(response);
                cacher().setRssList(items);
                plugListView();
                stopProgressBar();
            }
        };
        
        if (cacher().getRssList() == null) {
            showProgressBar();
            AppHttpUtils.executeGetRequest("http://www.mobilebuilder.example/iphone/rss.php?app_code=" + cacher()
                    .getAppCode(), callback);
        } else {
            items = cacher().getRssList();
            plugListView();
        }
    }

    /**
     * Creates adapter to display all the rss feeds in list view.
     */
    private void plugListView() {
        // An empty list leaves the list view as it was.
        if (!items.isEmpty()) {
            String title = "";
            adapter = new SeparatedListAdapter(getApplicationContext(), R.layout.section_header);
            
            // add news with respect to their sections
            Map<String, List<RssItem>> sectionsMap = new LinkedHashMap<String, List<RssItem>>();
            // LinkedHashMap keeps sections in order of first appearance: sections A, B, A give
            // section A with items 1 and 3, then section B with item 2.
            for (RssItem item : items) {
                String section = item.getSection();
                title = item.getTitle();
                // Items without a section are grouped under an empty header name.
                if (StringUtils.isEmpty(section)) {
                    section = "";
                }
                List<RssItem> wrappedList = sectionsMap.get(section);
                if (wrappedList == null) {
                    wrappedList = new LinkedList<RssItem>();
                }
                // Each item goes through getWrappedItem together with its section's list built so
                // far before it is added.
                wrappedList.add(getWrappedItem(item, wrappedList));
                sectionsMap.put(section, wrappedList);
            }
            Set<String> sections = sectionsMap.keySet();
            for (String section : sections) {
                List<RssItem> itemsList = sectionsMap.get(section);
                // Only sections holding at least one item get a header and an adapter.
                if (itemsList != null && itemsList.size() > 0) {
                    RssAdapter sectionAdapter = new RssAdapter(getApplicationContext(), itemsList,
                            R.layout.rss_row);
                    adapter.addSection(section, sectionAdapter);
                }
            }
            listView.setAdapter(adapter);
            
            // Only the last item's title is compared; if it equals the no_feeds string, item
            // clicks stay unwired.
            if (!title.equalsIgnoreCase(getResources().getString(R.string.no_feeds))) {
                initListViewListener();
            }
        }
    }

    @Override
    protected void onListItemClick(final AdapterView<?> adapter, View v, int position, long id) {
        // A null item is ignored; otherwise its description and the tab id are handed to the
        // detail screen.
        RssItem item = (RssItem) adapter.getAdapter().getItem(position);
        if (item != null) {
            Intent intent = new Intent(getApplicationContext(), RssDetailActivity.class);
            intent.putExtra(AppConstants.DESCRIPTION, item.getDescription());
            intent.putExtra(AppConstants.TAB_ID, getTabId());
            startActivity(intent);
        }
    }
}
