/*
 * Loads the info items of the section named by the SECTIONID extra and shows them with
 * InfoItemAdapter, one wrapped row per item. Tapping a row opens InfoDetailActivity with that
 * item's id and this screen's tab id.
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
import com.prisalor.model.InfoItem;
import com.prisalor.utils.JsonParserUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * The items of an info section; a tap shows the item's detail.
 */
public class InfoItemActivity extends CommonListView<InfoItem> {

	@Override
	protected void loadData() {
		showProgressBar();
		AppHttpUtils.executeGetRequest(AppConstants.INFO_ITEMS + "?section_id=" + getIntent().getStringExtra(AppConstants.SECTIONID),
				new AsyncCallback<String>() {
					@Override
					public void onResult(String result) {
						// The parsed list is kept in the inherited items field before it is copied
						// into rows.
						items = JsonParserUtils.parseInfoList(result);
						List<InfoItem> rows = new LinkedList<InfoItem>();
						for (InfoItem item : items) {
							// getWrappedItem is given each item together with the rows already
							// built.
							rows.add(getWrappedItem(item, rows));
						}
						listView.setAdapter(new InfoItemAdapter(getApplicationContext(), rows, R.layout.menu_row));
						// The listener is attached only once the adapter is set, after the data
						// arrives.
						initListViewListener();
						stopProgressBar();
					}
				});
	}

	@Override
	protected void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The adapter holds InfoItem rows, so the item at the tapped position is cast to InfoItem.
		InfoItem item = (InfoItem) parent.getAdapter().getItem(position);
		Intent intent = new Intent(getApplicationContext(), InfoDetailActivity.class);
		intent.putExtra(AppConstants.ITEMID, item.getId());
		// The tab id goes along so the detail screen gets the same tab as this list.
		intent.putExtra(AppConstants.TAB_ID, getTabId());
		startActivity(intent);
	}
}
