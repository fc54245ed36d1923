/*
 * Lists the available contact locations. loadData takes the list from the cache, or fetches,
 * parses and caches it asynchronously when none is cached; either way plugListView then binds it.
 * A single location skips the list and opens ContactActivity directly. Tapping a row opens
 * ContactActivity for that location with this screen's tab id.
 */
package com.prisalor.layout.views;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.prisalor.api.AppConstants;
import com.prisalor.api.AppHttpUtils;
import com.prisalor.api.AsyncCallback;
import com.prisalor.layout.R;
import com.prisalor.layout.adapters.ContactListAdapter;
import com.prisalor.model.LocationItem;
import com.prisalor.utils.JsonParserUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * Shows a list of available locations(contact us)
 */
public class ContactListActivity extends CommonListView<LocationItem> {	
	@Override
	protected void loadData() {
		AsyncCallback<String> callback = new AsyncCallback<String>() {
			@Override
			public void onResult(String result) {				
				items = JsonParserUtils.parseLocationList(result);
				cacher().setLocationList(items);
				plugListView();
				stopProgressBar();
			}
		};
			
		// The progress dialog is shown only on the network path. The callback's stopProgressBar
		// does nothing when no dialog is showing.
		if (cacher().getLocationList() == null) {
			showProgressBar();
			AppHttpUtils.executeGetRequest("http://www.mobilesite.example/iphone/location_list.php?app_code="
					+ cacher().getAppCode(), callback);		
		} else {
			items = cacher().getLocationList();
			plugListView();
		}
	}
	
	private void plugListView() {
		if (!items.isEmpty()) {
			final List<LocationItem> locations = new LinkedList<LocationItem>();
			
			// finish removes this list screen, so going back from the details screen skips it.
			if (items.size() == 1) {
				// if we have a single location, just redirect to a contact details
				startContactActivity(items.get(0));
				finish();
				
			} else {
				for (LocationItem item : items) {
					// Passing the list being built lets getWrappedItem alternate row colours by
					// position.
					locations.add(getWrappedItem(item, locations));
				}
				
				final ContactListAdapter contactListAdapter = 
						new ContactListAdapter(getApplicationContext(), locations, R.layout.location_item);
				
				this.listView.setAdapter(contactListAdapter);
				initListViewListener();
			}			
		}
	}
	
	@Override
	protected void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
		final LocationItem item = (LocationItem) parent.getAdapter().getItem(position);		
		startContactActivity(item);
	}
	
	private void startContactActivity(LocationItem item) {
		if(item != null) {
			Intent intent = new Intent(getApplicationContext(), ContactActivity.class);    
			intent.putExtra(AppConstants.LOCATION_ID, item.getId());
			intent.putExtra(AppConstants.TAB_ID, getTabId());
			
			startActivity(intent);
		}
	}
}
