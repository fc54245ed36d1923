/*
 * Shows the home screen with a background image taken from the first source available. It first
 * tries the drawable held in the cacher, then decodes one from the cached App, and otherwise
 * fetches the App by app code, caches it and decodes it. The decoded drawable is kept only through
 * a weak reference, so a later visit can lose it and decode again from the cached App.
 */
package com.prisalor.layout.views;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Base64;

import com.prisalor.api.AppHttpUtils;
import com.prisalor.api.AsyncCallback;
import com.prisalor.layout.R;
import com.prisalor.model.App;
import com.prisalor.utils.JsonParserUtils;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;

/**
 * The home screen: the app's home background.
 */
public class HomeView extends CommonView {

	@Override
	protected int getLayoutId() {
		return R.layout.home_layout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The weak reference may have been cleared, which gives null and moves on to the next
		// source.
		Drawable background = cacher().getHomeBackgroundRef().get();
		if (background != null) {
			findViewById(R.id.home_layout).setBackgroundDrawable(background);
		} else if (cacher().getAppInfo() != null) {
			showBackground(cacher().getAppInfo());
		} else {
			AppHttpUtils.executeGetRequest("http://www.mobilebuilder.example/iphone/home.php?app_code="
					+ cacher().getAppCode(), new AsyncCallback<String>() {
				@Override
				public void onResult(String result) {
					App appInfo = JsonParserUtils.parseApp(result);
					// When parsing gives null, nothing is cached and the layout's own background
					// stays.
					if (appInfo != null) {
						cacher().setAppInfo(appInfo);
						showBackground(appInfo);
					}
				}
			});
		}
	}

	private void showBackground(App appInfo) {
		// An App without a background image changes nothing.
		if (appInfo.getHomeBackgroundImage() != null) {
			// The string holds the image file's bytes in Base64; Drawable.createFromStream decodes
			// those bytes into a drawable.
			byte[] decodedImage = Base64.decode(appInfo.getHomeBackgroundImage(), Base64.DEFAULT);
			Drawable drawable = Drawable.createFromStream(new ByteArrayInputStream(decodedImage), null);
			cacher().setHomeBackgroundRef(new WeakReference<Drawable>(drawable));
			findViewById(R.id.home_layout).setBackgroundDrawable(drawable);
		}
	}
}
