/*
 * Fetches one info item, named by the ITEMID extra, and renders its HTML description in the
 * WebView, with a progress bar while the request runs. An empty description goes through the
 * callback's own onError. That handler shows a failure toast and closes the screen, so every path
 * stops the progress bar.
 */
package com.prisalor.layout.views;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.Toast;

import com.prisalor.api.AppConstants;
import com.prisalor.api.AppHttpUtils;
import com.prisalor.api.AsyncCallback;
import com.prisalor.layout.R;
import com.prisalor.model.InfoItem;
import com.prisalor.utils.JsonParserUtils;
import com.prisalor.utils.StringUtils;

/**
 * Shows an info item's description.
 */
public class InfoDetailActivity extends CommonView {

	@Override
	protected int getLayoutId() {
		return R.layout.webview_layout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showProgressBar();
		AppHttpUtils.executeGetRequest(AppConstants.INFO_ITEM_DETAIL + "?id=" + getIntent().getStringExtra(AppConstants.ITEMID),
				new AsyncCallback<String>() {
					@Override
					public void onResult(String result) {
						stopProgressBar();
						InfoItem infoItem = JsonParserUtils.parseInfo(result);
						if (StringUtils.isNotEmpty(infoItem.getDescription())) {
							WebView webView = (WebView) findViewById(R.id.webview);
							// A null base URL loads the description as HTML text, decoded as
							// UTF-8.
							webView.loadDataWithBaseURL(null, infoItem.getDescription(), "text/html", "utf-8", null);
						} else {
							// This calls the overriding onError below, so this case ends the
							// screen just as a failed request does.
							onError("No description", null);
						}
					}

					@Override
					public void onError(String message, Throwable throwable) {
						// The callback's base handling runs first; then the progress bar is
						// stopped, the failure toast is shown and the activity finishes.
						super.onError(message, throwable);
						stopProgressBar();
						Toast.makeText(getApplicationContext(), R.string.webview_failure_data, Toast.LENGTH_SHORT).show();
						finish();
					}
				});
	}
}
