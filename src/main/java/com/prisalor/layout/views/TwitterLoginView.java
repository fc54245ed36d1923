/*
 * Loads Twitter's sign-in page in the in-app WebView and watches every navigation for the callback
 * address. The callback ends the screen with a result code and caches the screen_name parameter
 * when it is present. Any other URL loads normally in the WebView.
 */
package com.prisalor.layout.views;

import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prisalor.api.AppConstants;
import com.prisalor.layout.R;
import com.prisalor.utils.StringUtils;

/**
 * Signs in on Twitter's page. When the page calls the app's callback, the screen name in it is
 * stored and the result is TWITTER_LOGIN_SELECTED; a callback without one gives
 * TWITTER_LOGIN_FAILURE.
 */
public class TwitterLoginView extends CommonView {
	private static final String AUTHENTICATE_URL = "https://api.twitter.com/oauth/authenticate";
	/**
	 * Custom-scheme address that the sign-in page is told to return to. It is matched by prefix,
	 * so a URL with query parameters after it still matches.
	 */
	private static final String CALLBACK_URL = "prisalor://twitter-callback";

	@Override
	protected int getLayoutId() {
		return R.layout.twitter_login_view;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WebView webView = (WebView) findViewById(R.id.twitter_oauth_internal_webview);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (!url.startsWith(CALLBACK_URL)) {
					// Returning false lets the WebView load the page itself.
					return false;
				}
				String screenName = Uri.parse(url).getQueryParameter("screen_name");
				if (StringUtils.isNotEmpty(screenName)) {
					cacher().setTwitterUserName(screenName);
					setResult(AppConstants.TWITTER_LOGIN_SELECTED);
				} else {
					setResult(AppConstants.TWITTER_LOGIN_FAILURE);
				}
				finish();
				// True stops the WebView from trying to load the callback URL.
				return true;
			}
		});
		// The callback is URL-encoded because it travels inside a query parameter.
		webView.loadUrl(AUTHENTICATE_URL + "?oauth_callback=" + Uri.encode(CALLBACK_URL));
	}
}
