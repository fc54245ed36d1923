/*
 * Shows a mailing-list sign-up form whose background, join-button image and description come from
 * the server, and submits the entered name and email. loadData skips the network when a background
 * drawable can still be reached through the cacher's weak reference. Otherwise an AsyncTask
 * fetches and decodes the images off the UI thread, and onPostExecute applies them through
 * setBackgrounds. onStop cancels a running load and onRestart starts it again. The parsed entity
 * lives in a static field, so every instance shares it and it outlives the screen.
 */
package com.prisalor.layout.views;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prisalor.api.AppConstants;
import com.prisalor.api.AppHttpUtils;
import com.prisalor.api.AsyncCallback;
import com.prisalor.layout.R;
import com.prisalor.model.MailingListEntity;
import com.prisalor.utils.JsonParserUtils;
import com.prisalor.utils.StringUtils;
import com.prisalor.utils.ViewUtils;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;

public class MailingListView extends CommonView {
	private EditText userNameText;
	private EditText userEmailText;
	
	private TextView userDescription;
	private Button joinButton;
	
	/**
	 * Static, so the description parsed on an earlier visit is still available when a cached
	 * background lets loadData skip the fetch.
	 */
	private static MailingListEntity mailingListInfo;
	
	/**
	 * Reset on every loadData call to record whether the cached background drawable was still
	 * alive.
	 */
	private boolean isMailistListBgStored;
	
	private AsyncTask<Void, Void, Void> loadDataTask;
	/**
	 * Hold the decoded images while the cache keeps only weak references to them.
	 */
	private Drawable background;
	private Drawable buttonIcon;
	   
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
        initViews();
        initListeners();
        loadData();
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.mailing_list_layout;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Only a task that is RUNNING and not yet cancelled is cancelled. The progress bar is
		// hidden here because onPostExecute does not run for a cancelled task.
		if (loadDataTask!=null && 
				loadDataTask.getStatus().equals(AsyncTask.Status.RUNNING) && 
				!loadDataTask.isCancelled()) {
			loadDataTask.cancel(true);
			stopProgressBar();			
		}
	}
		
	@Override
	protected void onRestart() {
		super.onRestart();
		// a load cancelled in onStop starts again
		if (loadDataTask != null && loadDataTask.isCancelled()) {
			loadData();
		}
	}

	private void loadData(){
		// Both the reference and its referent are checked, because the cacher may hold a reference
		// whose drawable has already been collected, and that counts as not stored.
		isMailistListBgStored = cacher().getMailingListBackgroundRef()!=null && 
				cacher().getMailingListBackgroundRef().get()!=null;
		if (!isMailistListBgStored) {
			showProgressBar();
			
			loadDataTask = new AsyncTask<Void, Void, Void>(){
				@Override
				protected Void doInBackground(Void... params) {
					// Runs on the background thread, and this call blocks until the response
					// arrives.
					String response = AppHttpUtils.executeGetSyncRequest("http://apps.example/iphone/mailing_list.php?app_code="+ cacher().getAppCode());
					mailingListInfo = JsonParserUtils.parseMailingList(response);
										
					// The image arrives as Base64 text. Decoding it and building the drawable here
					// keeps that work off the UI thread.
					byte[] decodebyte = Base64.decode(mailingListInfo.getImage(), Base64.DEFAULT);
					background = Drawable.createFromStream(new ByteArrayInputStream(decodebyte), "src");		
					// Assigning to the background field as well keeps a strong reference while
					// this screen exists, so the weak cache entry stays valid at least that long.
					cacher().setMailingListBackgroundRef(new WeakReference<Drawable>(background));
					
					//load custom button				
					if (mailingListInfo.getCustomButton() != null)  {
						buttonIcon = null;
						// Two particular encoded images, recognised by their trailing characters,
						// are swapped for the bundled grey and blue button drawables; any other
						// value is decoded the same way as the background.
						if(mailingListInfo.getCustomButton().endsWith("IOTmdMgAAAAASUVORK5CYII="))
						{
							buttonIcon = getResources().getDrawable(R.drawable.button_grey);
							
						} else if(mailingListInfo.getCustomButton().endsWith("6OIX1gAAAABJRU5ErkJggg=="))
						{
							buttonIcon = getResources().getDrawable(R.drawable.button_blue);
						}
						else 
						{
							byte[] btdecode = Base64.decode(mailingListInfo.getCustomButton(), Base64.DEFAULT);
							buttonIcon = Drawable.createFromStream(new ByteArrayInputStream(btdecode), "src");								
						}
							
						// When the custom button is null this store is skipped and the cached
						// button reference keeps whatever an earlier load put there.
						cacher().setMailingListButtonBgRef(new WeakReference<Drawable>(buttonIcon));
					}
					return null;
				}
				
				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					stopProgressBar();
					// setBackgrounds reads from the cacher rather than from the fields, so it
					// behaves the same on the fetched path and on the cached path.
					setBackgrounds();
				}				
			};
			loadDataTask.execute((Void)null);
			
		}
		else {
			setBackgrounds();
		}
		
		
	}
	
	private void setBackgrounds(){
		LinearLayout mailingList = (LinearLayout) findViewById(R.id.mailing_list_root);
		if (cacher().getMailingListBackgroundRef()!=null &&
				cacher().getMailingListBackgroundRef().get()!=null){
			// Falls back to white when the background was never loaded or has been
			// garbage-collected.
			mailingList.setBackgroundDrawable(cacher().getMailingListBackgroundRef().get());
		}
		else {			
			mailingList.setBackgroundColor(Color.WHITE);
		}

		if (cacher().getMailingListButtonBgRef()==null || 
				cacher().getMailingListButtonBgRef().get()==null) {
			joinButton.setBackgroundResource(R.drawable.button_gray_src);
		}
		else {
			Drawable button = cacher().getMailingListButtonBgRef().get();
			// Narrow button images widen the button, e.g. a drawable with minimum width 120 leads
			// to setWidth(200), while one of 180 leaves the width from the layout.
			if (button.getMinimumWidth() < 150) {
				joinButton.setWidth(200);
			}
			joinButton.setBackgroundDrawable(button);
		}	

		// mailingListInfo is null if no fetch has completed in this process, and then the
		// description from the layout stays.
		if (mailingListInfo != null && StringUtils.isNotEmpty(mailingListInfo.getDescription())) {
			userDescription.setText(mailingListInfo.getDescription());		
		}
	}
	
    private void initViews(){
    	userNameText = (EditText) findViewById(R.id.user_name_text);
    	userEmailText = (EditText) findViewById(R.id.user_email_text);
    	userDescription = (TextView) findViewById(R.id.mailing_list_description);
    	joinButton = (Button) findViewById(R.id.join_button);    	    	
    }
		  
    private void initListeners(){
    	joinButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Validates both fields and submits the sign-up.
				calculate();
			}
		});
    	
    	userEmailText.setOnKeyListener(ViewUtils.getOnEnterKeyListener(new Runnable() {
			@Override
			public void run() {
				joinButton.performClick();
			}
		}));
    	
    }
    
    private void calculate(){
    	String userName = userNameText.getText().toString();
    	String userEmail = userEmailText.getText().toString();
    	// Both name and email must be non-empty; the email's format is not checked here.
    	if (StringUtils.isNotEmpty(userName) && 
   		StringUtils.isNotEmpty(userEmail)) {
    		showProgressBar();
    		String tabId = getIntent().getStringExtra(AppConstants.TAB_SPECIAL_ID);   		
    		
    		AsyncCallback<String> onMailingListCallback  = new AsyncCallback<String>() {
    			@Override
    			public void onResult(String result) {
    				stopProgressBar(); 
    				Toast.makeText(getApplicationContext(), R.string.mailing_list_add_success, Toast.LENGTH_LONG).show();
    				// On success the screen closes. On error it stays open with the entries kept,
    				// so the user can try again.
    				finish();
    			}
    			@Override
    			public void onError(String message, Throwable excep) {
					super.onError(message, excep);
					stopProgressBar(); 
    				Toast.makeText(getApplicationContext(), R.string.mailing_list_add_failure, Toast.LENGTH_LONG).show(); 					
    			}
    		};		
    		
    		// Sends the name, email, app code and the tab's special id; the callback above handles
    		// the result.
    		AppHttpUtils.addToMailingList(onMailingListCallback, userName, userEmail, cacher().getAppCode(), tabId);
    	}
    	else {
    		Toast.makeText(getApplicationContext(), R.string.field_not_filled_message, Toast.LENGTH_LONG).show(); 
    	}
    }
}
