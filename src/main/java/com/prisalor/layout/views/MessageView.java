/*
 * Shows the app's messages in a list. They are fetched once and the cacher's copy is reused on
 * later visits, and the progress bar only appears when a request goes out. Both paths end in
 * plugListView, which builds a MessageAdapter over the items.
 */
package com.prisalor.layout.views;

import com.prisalor.api.AppHttpUtils;
import com.prisalor.api.AsyncCallback;
import com.prisalor.layout.R;
import com.prisalor.layout.adapters.MessageAdapter;
import com.prisalor.model.MessageItem;
import com.prisalor.utils.JsonParserUtils;

import java.util.LinkedList;
import java.util.List;

public class MessageView extends CommonListView<MessageItem>{
	    
    @Override
	protected void loadData() {
    	AsyncCallback<String> onLoadMessagesCallback = new AsyncCallback<String>() {
			@Override
			public void onResult(String response) {
				items = JsonParserUtils.parseMessages(response);	
				cacher().setMessagesList(items);
				plugListView();
				stopProgressBar();				  				
			}
		};
		
    	
		// Only a null cache triggers a request; a cached list, even an empty one, is reused.
		if (cacher().getMessagesList() == null) {
			showProgressBar();
	    	String appCode = cacher().getAppCode();
	    	AppHttpUtils.executeGetRequest("http://apps.example/iphone/messages.php?app_code="+appCode, 
	    				   onLoadMessagesCallback);			
		}
		else {
			items = cacher().getMessagesList();
			plugListView();
		}
	}    
	
	private void plugListView() {
		// An empty list leaves the list view without a new adapter.
		if (!items.isEmpty()) {
			List<MessageItem> sectionList = new LinkedList<MessageItem>();
	     	for (MessageItem item : items) {
	     		// Each item goes through getWrappedItem along with the list built so far.
	     		sectionList.add(getWrappedItem(item, sectionList));
	     	}
	     	MessageAdapter adapter = new MessageAdapter(getApplicationContext(), sectionList, R.layout.message_row);
	        this.listView.setAdapter(adapter); 
	 	}	
	}
 
}
