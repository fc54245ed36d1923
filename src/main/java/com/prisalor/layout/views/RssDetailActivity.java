/*
 * Renders the DESCRIPTION extra as UTF-8 HTML in the layout's WebView. The text arrives with the
 * intent, not from a request made by this screen.
 */
package com.prisalor.layout.views;

import android.os.Bundle;
import android.webkit.WebView;

import com.prisalor.api.AppConstants;
import com.prisalor.layout.R;

/**
 * Shows a feed item's description.
 */
public class RssDetailActivity extends CommonView {

	@Override
	protected int getLayoutId() {
		return R.layout.webview_layout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = (WebView) findViewById(R.id.webview);
		webView.loadDataWithBaseURL(null, getIntent().getStringExtra(AppConstants.DESCRIPTION), "text/html", "utf-8", null);
	}
}
