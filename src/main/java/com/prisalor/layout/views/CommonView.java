/*
 * Base activity for the app's screens. onCreate drops the title bar, inflates the subclass's
 * layout, attaches the tab navigation bar and makes sure the shared HTTP helper exists. Screens
 * other than MainView and LoadAppView also check whether cached data is damaged; if it is, onStart
 * sends the user to MainView and finishes. onResume shows the mailing-list prompt and refills and
 * selects the tabs that onPause clears, so the two stay paired. Subclasses share the progress
 * dialog helpers.
 */
package com.prisalor.layout.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;

import com.prisalor.api.AppConstants;
import com.prisalor.api.AppHttpUtils;
import com.prisalor.api.CachingManager;
import com.prisalor.api.HttpUtils;
import com.prisalor.api.UIHandler;
import com.prisalor.api.navigation.NavigationManager;
import com.prisalor.layout.R;
import com.prisalor.utils.ViewUtils;

/**
 * Base class for all views.
 */
public abstract class CommonView extends Activity {
	/**
	 * Sentinel returned by getTabId when the launching intent carries no tab id.
	 */
	private static final long NO_TAB_DEFINED = -1;
	
	protected ViewGroup rootLayout;
    protected ProgressDialog progressBar;
    protected NavigationManager navigManager;
    private HttpUtils httpUtils;
    
    private FrameLayout navigationContainer;
    /**
     * Set in onCreate and acted on in onStart, which resets it before redirecting.
     */
    private boolean appShouldBeRestarted = false;    
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);   
    	// Window features must be requested before content is set, so this call stays ahead of
    	// setContentView.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);      
    	
    	if (!(this instanceof MainView) && !(this instanceof LoadAppView)) {
    		if (cacher().isDataDamaged()) {
    			appShouldBeRestarted = true;
    		}    		
    	}
    	
        rootLayout = (ViewGroup) ViewUtils.loadLayout(this, getLayoutId());
        setContentView(rootLayout);        
        initNavigationManager();
        
        init();
    }    
    
    /**
     * The prompt flag on the cached settings is cleared right after the dialog is shown, so later
     * resumes skip it. Yes opens MailingListView and selects the settings' tab in the navigation
     * bar.
     */
    private void showMailingListPropmt() {
    	if (cacher().getAppSettings() != null && 
    			cacher().getAppSettings().isMailingListPrompt()) {
    		
			AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
			alertBuilder.setTitle(R.string.mailing_list);
			alertBuilder.setMessage(R.string.mailing_list_question);
			
			alertBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(getApplicationContext(), MailingListView.class);
					startActivity(intent);
					navigManager.setTabSelection(cacher().getAppSettings().getTabId());
					
					if (dialog != null) {
						dialog.dismiss();
					}
				}
			});
			
			alertBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (dialog != null) {
						dialog.dismiss();
					}					
				}
			});
			
			AlertDialog dialog = alertBuilder.create();
			dialog.show();			
			
			cacher().getAppSettings().setMailingListPrompt(false);
    	}
    }

	/**
	 * Creates the global HTTP helper only when none is registered, so the first screen created
	 * sets it up and later screens reuse it. UIHandler.get() runs first, on the main thread where
	 * onCreate is called.
	 */
	private void init() {
		if (AppHttpUtils.http() == null) {
        	UIHandler.get();
        	httpUtils =  new HttpUtils();
        	AppHttpUtils.setHttp(httpUtils);
        }
	}
	
	/**
	 * Reads the long extra under the tab id key, falling back to -1 when there is no intent or no
	 * such extra.
	 */
	protected long getTabId() {
		long tabId = NO_TAB_DEFINED;
		if (getIntent() != null) {
			tabId = getIntent().getLongExtra(AppConstants.TAB_ID, NO_TAB_DEFINED);
		}		
		
		return tabId;
	}

    @Override
    protected void onStart() {
    	super.onStart();   
    	
    	if (appShouldBeRestarted) {
    		appShouldBeRestarted = false;
    		Intent goToMainView = 
    				new Intent(getApplicationContext(), MainView.class); 
    		
    		startActivity(goToMainView);
    		finish();
    	}    	
    }
    
    @Override
    protected void onResume() {
    	super.onResume();   
    	showMailingListPropmt();
    	
    	if (shouldShowTabMenu()) {
    		// check if we already filled in tabs
    		if (!NavigationManager.getTabs().isEmpty()) {
	    		// we have to fill a tab manager list with tags because they are removed from 
	    		// this list on pausing
	    		navigManager.fillWithExistedTabs();
    		}    		
    		
    		if (getTabId() == NO_TAB_DEFINED) {
    			// if tabid is absent, show a current view
    			navigManager.setTabSelection(navigManager.getCurrentTabSelection());
    		} else {
    			// if a tab id is defined, show a view associated with the passed tab id
    			navigManager.setTabSelection(getTabId());
    		}
    	}     	    
    }
    
	@Override
	protected void onPause() {
		super.onPause();
		
		// Counterpart to the refill in onResume: tabs are emptied whenever the screen leaves the
		// foreground.
		navigManager.clearTabs();
	}
    
    protected boolean shouldShowTabMenu() {    	
    	return true;
    }
    
    /**
     * checkNavigationContainer leaves the container hidden, so screens with a tab menu make it
     * visible here; other screens never look it up.
     */
    private void initNavigationManager() {
    	navigManager = new NavigationManager(this);
    	
    	if (shouldShowTabMenu()) {
    		checkNavigationContainer();
    		navigationContainer.setVisibility(View.VISIBLE);
    	}
    }
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {	
	    return super.onPrepareOptionsMenu(menu);
	}

    /**
     * Should be implemented in children.
     */
    protected abstract int getLayoutId();    
    
    protected CachingManager cacher() {
    	return CachingManager.instance();
    }     
    
    protected void showProgressBar() {
    	progressBar = ProgressDialog.show(this, "", 
    			getResources().getString(R.string.loading));
    	progressBar.setCancelable(true);
    }
    
    /**
     * Does nothing when no dialog was shown or it is already closed. An IllegalArgumentException
     * from dismiss is logged and swallowed.
     */
    protected void stopProgressBar() {
    	try {
    		if (progressBar != null && progressBar.isShowing()) {
        		progressBar.dismiss();
        	}
    	} catch (IllegalArgumentException e) {
    		e.printStackTrace();
    	}	    	
    }
    
    /**
     * Looks up the container and attaches the navigation layout only on the first call, so
     * repeated calls do not add the layout twice.
     */
    private void checkNavigationContainer() {
    	if (navigationContainer == null) {
    		navigationContainer = 
				(FrameLayout) rootLayout.findViewById(R.id.bottom_navig_conrol_container);
    	
    		navigManager.addLayoutTo(navigationContainer);    		
    		
    		// hidden until the caller shows it
			navigationContainer.setVisibility(View.GONE);  		
    	}
    }
    
    /**
     * Toggles the navigation bar. A hidden bar is made visible before the show animation starts. A
     * visible bar plays the hide animation, and its end is handed to
     * ViewUtils.HideAnimationListener.
     */
    private void createAnimationForNavigationContainer() {
    	if (navigationContainer.getVisibility() == View.GONE) {
        	navigationContainer.setVisibility(View.VISIBLE);
        	
        	Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), 
        			R.anim.show_navigation_container);
        	
        	navigationContainer.startAnimation(animation);
        } else {
        	Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), 
        			R.anim.hide_navigation_container);
        	
        	navigationContainer.startAnimation(animation);
        	animation.setAnimationListener(
        					new ViewUtils.HideAnimationListener(navigationContainer));
        }
    }
}
