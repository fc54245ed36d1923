/*
 * Opens the URL extra in the WebView with JavaScript on. The back key steps back through the page
 * history before it leaves the screen.
 */
package com.prisalor.layout.views;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prisalor.api.AppConstants;
import com.prisalor.layout.R;

/**
 * Shows the web page of the tab's URL.
 */
public class WebTiersView extends CommonView {
	private WebView webView;

	@Override
	protected int getLayoutId() {
		return R.layout.webview_layout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		webView = (WebView) findViewById(R.id.webview);
		// A plain WebViewClient keeps taps on links inside this WebView.
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(getIntent().getStringExtra(AppConstants.URL));
	}

	@Override
	public void onBackPressed() {
		// Back leaves the screen only when the WebView has no earlier page.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
