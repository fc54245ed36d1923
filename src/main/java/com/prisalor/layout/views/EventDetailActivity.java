/*
 * Fetches one event's details by the id passed in the intent and shows the description as HTML in
 * a WebView. The progress bar shown in loadData stops when the page finishes loading or when the
 * request fails. An empty description or an error closes the screen with a toast. Back steps
 * through the WebView's own history before leaving.
 */
package com.prisalor.layout.views;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.prisalor.api.AppConstants;
import com.prisalor.api.AppHttpUtils;
import com.prisalor.api.AsyncCallback;
import com.prisalor.layout.R;
import com.prisalor.model.InfoItem;
import com.prisalor.utils.JsonParserUtils;
import com.prisalor.utils.StringUtils;

public class EventDetailActivity extends CommonView {

	private WebView webView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadData();
	}
	
	@Override
    protected int getLayoutId() {
        return R.layout.webview_layout;
    }
	
	private void loadData() {
		showProgressBar();
		
		final AsyncCallback<String> callback = new AsyncCallback<String>() {
			@Override
            public void onResult(final String result) {
				final InfoItem infoItem = JsonParserUtils.parseInfo(result);
				String webData = infoItem.getDescription();
				
				if (StringUtils.isEmpty(webData)) {
					Toast.makeText(getApplicationContext(), R.string.webview_failure_data, Toast.LENGTH_SHORT).show();
					finish();
					return;
				}
				
		        // The WebView is looked up only after data has arrived, so until then webView
		        // stays null and onBackPressed falls through to the default.
		        webView = (WebView) findViewById(R.id.webview);
		        webView.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageFinished(WebView view, String url) {
						stopProgressBar();
					}
				});
		        
		        webView.getSettings().setJavaScriptEnabled(false);
		        
				// loadData treats its content as URL data, so these characters are escaped. % goes
				// first so that the % added by the later escapes is not escaped again; for
				// example, "50% #1" becomes "50%25 %231".
				webData = webData.replace("%", "%25").replace("#", "%23").replace("\\", "%5c").replace("?", "%3f");
				webView.loadData(webData, "text/html", "utf-8");
            }
			
			@Override
			public void onError(final String message, final Throwable throwable) {
				stopProgressBar();
				Toast.makeText(getApplicationContext(), R.string.webview_failure_data, Toast.LENGTH_SHORT).show();
				finish();
			}
        };

		// The event id comes from the extras that EventActivity sets under AppConstants.EVENTID.
		final String eventDetailId = getIntent().getExtras().getString(AppConstants.EVENTID);
		AppHttpUtils.executeGetRequest("http://www.appmaker.example/iphone/event_detail.php?id=" + eventDetailId, callback);
	}
	
	@Override
	public void onBackPressed() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
