/*
 * Fetches one menu item's detail by the MENUITEMDETAILID extra and renders its HTML description in
 * a WebView with JavaScript off. A missing description or a failed request shows a toast and
 * closes the screen. Otherwise the progress bar stays up until the page finishes loading.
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

public class GroupExItemDetailActivity extends CommonView {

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
			public void onResult(String result) {
				InfoItem infoItem = JsonParserUtils.parseInfo(result);

				if (StringUtils.isNotEmpty(infoItem.getDescription())) {
					// WebView.loadData treats the string as URL-encoded, so these characters are
					// escaped. % is replaced first so the escapes added after it are not escaped
					// again; for example, "50% #1" becomes "50%25 %231".
					String description = infoItem.getDescription().replace("%", "%25")
																  .replace("#", "%23")
				                                                  .replace("\\", "%5c")
				                                                  .replace("?", "%3f");

					webView = (WebView) findViewById(R.id.webview);
					// The progress bar is stopped here rather than in onResult, so it covers page
					// rendering as well as the request.
					webView.setWebViewClient(new WebViewClient(){
						@Override
						public void onPageFinished(WebView view, String url) {
							stopProgressBar();
						}
					});
					webView.getSettings().setJavaScriptEnabled(false);
					webView.loadData(description, "text/html", "utf-8");
				} else {
					Toast.makeText(getApplicationContext(), R.string.webview_failure_data, Toast.LENGTH_SHORT).show();
					finish();
				}
			}
			@Override
			public void onError(String message, Throwable throwable) {
				stopProgressBar();
				Toast.makeText(getApplicationContext(), R.string.webview_failure_data, Toast.LENGTH_SHORT).show();
				finish();
			}
			
		};
		
		String menuItemDetailId = getIntent().getExtras().getString(AppConstants.MENUITEMDETAILID);
		AppHttpUtils.executeGetRequest("http://www.appmaker.example/iphone/menu_item_detail.php?id="
				+ menuItemDetailId, callback);
	}

	/**
	 * Close the webview screen if back button is pressed and it is not able to go back anymore
	 */
	@Override
	public void onBackPressed() {
		// webView stays null until a description is shown, so before then back falls through to
		// the default and closes the screen.
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
