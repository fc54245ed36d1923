/*
 * Starts an app by its code. It resets navigation and the cache, takes the code from the APPCODE
 * extra or the code_name resource, and fetches the tab list asynchronously. The tabs callback
 * stores the tabs, fetches and stores the settings synchronously, puts tabs on the bar up to the
 * limit and moves the rest behind a More tab served by MoreView. It then finishes this screen once
 * the first tab opens. A failed tab request shows a dialog that closes the screen.
 */
package com.prisalor.layout.views;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.prisalor.api.AppConstants;
import com.prisalor.api.AppHttpUtils;
import com.prisalor.api.AsyncCallback;
import com.prisalor.api.ViewControllerUtils;
import com.prisalor.api.navigation.NavigationConstants;
import com.prisalor.layout.R;
import com.prisalor.model.Tab;
import com.prisalor.model.TabButton;
import com.prisalor.utils.JsonParserUtils;
import com.prisalor.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class MainView extends CommonView implements NavigationConstants {
	/**
	 * Bar capacity including the More tab.
	 */
	private static int TAB_LIMIT = 5;
	
	
	@Override
	protected boolean shouldShowTabMenu() {
		return false;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.main;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		init();		
	}
	
	
	private void init(){
		// Clearing earlier tabs and the cache first means a newly loaded code never shows the
		// previous app's tabs or cached menus.
		navigManager.clearPreviousTabs();
		// clear cache for menu
		cacher().clearCache();				

		// retrieve application code
		String defaultAppCode = getString(R.string.code_name);
        final String appCode = ViewUtils.getExtraKey( getIntent().getExtras(), AppConstants.APPCODE, defaultAppCode);
        cacher().setAppCode(appCode);
				
		AsyncCallback<String> onLoadTabsCallback = new AsyncCallback<String>() {
			@Override
			public void onResult(String response) {				
				// Counts tabs placed on the bar, starting at 1; with TAB_LIMIT 5, at most four
				// real tabs fit before the rest overflow, which leaves room for More.
				int tabCount = 1;

				List<TabButton> remainingTabs = new ArrayList<TabButton>();
				List<Tab> tabs = JsonParserUtils.parseTabs(response);
				cacher().setTabList(tabs);
				//load settings
				String settings = AppHttpUtils.executeGetSyncRequest("http://apps.example/iphone/settings.php?app_code="+appCode);	
				cacher().setAppSettings(JsonParserUtils.parseAppSettings(settings));
				
				for (Tab tab : tabs) {										
					String rawImageName = tab.getImage();
					String imageName = correctImageName(rawImageName);
					int iconId = ViewUtils.getImageResourceIdByName(getApplicationContext(), imageName);						
					// With exactly five tabs, all five go on the bar and no More tab is made. With
					// six tabs that all create, tabs one to four take tabCount from 1 to 5, and
					// tabs five and six go to More; a tab that fails to create does not advance
					// the count.
					if (tabCount < TAB_LIMIT || tabs.size() == TAB_LIMIT){						
						String title = tab.getLabel(); 
						boolean created = addNewTab(tab, iconId, title);								
						if (created) {
							tabCount++;
						} 
						// Only tabs placed on the bar are checked here, so a mailing-list tab that
						// went to More does not set the settings' tab id.
						if (ViewControllerUtils.MAILING_LIST_VIEW_CONTROLLER.equalsIgnoreCase(tab.getViewController())) {
							cacher().getAppSettings().setTabId(tab.getId());
						}
					}
					else{
						Intent intent = new Intent();
						// The wrapped intent serves only as a check: tabs whose controller yields
						// no intent are dropped rather than listed under More.
						Intent nextIntent = ViewControllerUtils.wrapIntentByController( getApplicationContext(), intent, tab.getViewController());
						if (nextIntent != null) {
							remainingTabs.add(new TabButton(tab, iconId));
						}
					}				
				}
				
				if (!remainingTabs.isEmpty()) {
				 	Tab tab = new Tab();
				 	tab.setViewController(ViewControllerUtils.MORE_VIEW_CONTROLLER);
				 	// MoreView receives the overflow tabs through a static setter, so they are set
				 	// before its tab is added and opened.
				 	MoreView.setTabButtons(remainingTabs);
				 	addNewTab(tab, R.drawable.icon_more, getResources().getString(R.string.more));	 
		        }
				
				// This screen finishes only if the first tab actually opened; otherwise it stays
				// visible.
				boolean opened = navigManager.openFirstTab();
				if (opened) {
					navigManager.clearTabs();
					MainView.this.finish();
				}
			}
			
			@Override
			public void onError(String errorMessage, Throwable excep) {
				showConnectionFailureDialog();
			}
		};
		
		String url = "http://apps.example/iphone/tabs.php?app_code="+ (appCode!=null ? appCode : defaultAppCode);
		AppHttpUtils.executeGetRequest(url, onLoadTabsCallback);	    
	}
	
	
	private void showConnectionFailureDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.server_connection_failure)								
				.setCancelable(false)
				.setPositiveButton(R.string.ok,	
							new DialogInterface.OnClickListener() {									
								@Override
								public void onClick(DialogInterface dialog, int id) {
									if (dialog!=null) {
										dialog.dismiss();
									}
									// Finishing after the dismiss leaves no way back into a screen
									// that has no tabs.
									MainView.this.finish();							
								}
						   });
		AlertDialog alert = builder.create();
		alert.show();	
	}
	
	private boolean addNewTab(Tab tabData, int iconId, String title) {
		boolean result = false;
		
		Intent nextIntent = new Intent();
		nextIntent.putExtra(AppConstants.TAB_ID, tabData.getId());
		nextIntent.putExtra(AppConstants.TAB_LABEL, title);
		nextIntent.putExtra(AppConstants.ITEMID, tabData.getItemId());
		nextIntent.putExtra(AppConstants.TAB_SPECIAL_ID, tabData.getTabId());
		nextIntent.putExtra(AppConstants.URL, tabData.getUrl());
		nextIntent.putExtra(AppConstants.SECTIONID, tabData.getSectionId());
		
		Intent intent = ViewControllerUtils.wrapIntentByController( getApplicationContext(), nextIntent, tabData.getViewController());
		// A null intent means the controller is not handled, so the tab is skipped and false tells
		// the caller not to count it.
		if (intent != null) {								
			navigManager.addTabToNavBar(iconId, title, tabData.getId(), intent);	
			result = true;
		}
		return result;
	}
	
	
	private String correctImageName(String imageName){		
		String result = imageName.replace('-', '_').replace('@', '_');
		if (result.contains("icon")) {
			result = result.replace(".png", "").toLowerCase();
		}
		else {
			result = "icon_" + result.replace(".png", "").toLowerCase();	
		}
		return result;
	}

}
