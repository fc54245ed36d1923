/*
 * Shows a wall of comments fetched from the server and lets the user add one through Facebook or
 * Twitter, or open the replies to a comment. loadData reads the parent id from the launching
 * intent and fetches and parses the wall on a background thread. It stores the first item in the
 * static info and a decoded background in the cache, and onPostExecute then applies the background
 * and builds the list. Tapping a top-level comment starts another instance of this same screen
 * with that comment's id as parent, so info is shared and replaced by whichever level loaded last.
 * Adding a comment goes through the accounts panel, a sign-in if needed, then the add screen,
 * whose result triggers a reload.
 */
package com.prisalor.layout.views;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.prisalor.api.AppConstants;
import com.prisalor.api.AppHttpUtils;
import com.prisalor.facebook.AsyncRequestListener;
import com.prisalor.facebook.LoginButton;
import com.prisalor.facebook.SessionEvents;
import com.prisalor.facebook.SessionStore;
import com.prisalor.layout.R;
import com.prisalor.layout.adapters.FanWallAdapter;
import com.prisalor.model.FanWallComment;
import com.prisalor.model.FanWallItem;
import com.prisalor.utils.JsonParserUtils;
import com.prisalor.utils.ViewUtils;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

/**
 * Fan wall layout.
 * 
 */
public class FanWallView extends CommonView {
	/**
	 * Handed to the Facebook login button in initViews and requested when it signs the user in.
	 */
	private static final String[] PERMISSIONS = new String[] {
			AppConstants.PUBLISH_PERMISSION, AppConstants.READ_PERMISSION, AppConstants.OFFLINE_PERMISSION };
	private ViewGroup accountsContentView;
	private Button addViaFacebook;
	private Button addViaTwitter;
	private ImageButton chooseAccountsButton;
	private Button cancelAccountsButton;
	private Facebook mFacebook;
	private LoginButton logoutFacebookButton;
	private ListView commentsListView;
	/**
	 * Null on the top level; set in loadData from the intent extra, sent to the server as
	 * parent_id, and used to decide whether rows open replies.
	 */
	private String commentParentId;
	/**
	 * Kept so onStop can cancel a fetch still in progress.
	 */
	private AsyncTask<Void, Void, Void> loadDataTask;
	// Only the screen in front answers a sign-in: registered while started.
	private final CustomAuthListener authListener = new CustomAuthListener();
	/**
	 * Registered and removed together with the auth listener; both of its callbacks are empty.
	 */
	private final CustomLogoutListener logoutListener = new CustomLogoutListener();
	
	/**
	 * Static, so it outlives this activity and is shared by every level of the wall; written on
	 * the background thread and read in plugListView on the UI thread.
	 */
	private static FanWallItem info;
	/**
	 * Holds the decoded background while the cache keeps only a weak reference to it.
	 */
	private Drawable background;
	
	@Override
	protected int getLayoutId() {
		return R.layout.fan_wall_layout;
	}

	@Override
	protected void onStart() {
		super.onStart();
		SessionEvents.addAuthListener(authListener);
		SessionEvents.addLogoutListener(logoutListener);
	}

	@Override
	protected void onStop() {
		super.onStop();
		SessionEvents.removeAuthListener(authListener);
		SessionEvents.removeLogoutListener(logoutListener);
		// Only a task still running and not yet cancelled is cancelled; a cancelled AsyncTask
		// skips onPostExecute, so the spinner has to be stopped here.
		if (loadDataTask != null
				&& loadDataTask.getStatus().equals(AsyncTask.Status.RUNNING)
				&& !loadDataTask.isCancelled()) {
			loadDataTask.cancel(true);
			this.stopProgressBar();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
		initListeners();
		loadData();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Every return from the stopped state fetches again, which also restores info for this
		// parent after a reply screen replaced it.
		loadData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Dispatches on the result code alone, whatever the request code: the Twitter login screen
		// reports success or failure, the add screen reports whether the comment was stored, and
		// any other code goes to the superclass.
		if (AppConstants.TWITTER_LOGIN_SELECTED == resultCode) {
			addComment(false);
		} else if (AppConstants.TWITTER_LOGIN_FAILURE == resultCode) {
			ViewUtils.showShortToast(this.getApplicationContext(), R.string.twitter_login_failure);
		} else if (AppConstants.FAN_COMMENT_ADD_SUCCESSFULLY == resultCode) {
			// Reloads so the new comment appears.
			loadData();
		} else if (AppConstants.FAN_COMMENT_ADD_FAILURE == resultCode) {
			Toast.makeText(this.getApplicationContext(), R.string.comment_adding_failure, Toast.LENGTH_LONG).show();
		} else {
			super.onActivityResult(requestCode, resultCode, intent);
		}
	}

	///////////////////////////////////////////////////////////////////////////
	//                          Private methods
	///////////////////////////////////////////////////////////////////////////
	private void initViews() {
		accountsContentView = (ViewGroup) findViewById(R.id.choose_accounts_content);
		addViaFacebook = (Button) findViewById(R.id.add_via_facebook_button);
		addViaTwitter = (Button) findViewById(R.id.add_via_twitter_button);
		chooseAccountsButton = (ImageButton) findViewById(R.id.choose_login_account);
		cancelAccountsButton = (Button) findViewById(R.id.cancel_button);
		logoutFacebookButton = (LoginButton) findViewById(R.id.facebook_login_button);
		commentsListView = (ListView) findViewById(R.id.comments_list_view);
		
		mFacebook = new Facebook();
		// The stored session is restored before the button is initialised, so a user already
		// signed in keeps that session.
		SessionStore.restore(mFacebook, this);
		logoutFacebookButton.init(mFacebook, PERMISSIONS);
	}
	
	private void plugListView() {
		// nothing loaded yet (e.g. the request failed)
		if (info == null) {
			return;
		}
		List<FanWallComment> comments = info.getComments();
		// An empty list sets no adapter, so whatever the list showed before stays.
		if (!comments.isEmpty()) {
			// Top level means no parent id; only there do rows open a reply thread, so replies go
			// one level deep.
			boolean isTopLevel = (commentParentId == null);
			
			FanWallAdapter adapter = new FanWallAdapter(this.getApplicationContext(),
					comments, R.layout.fan_wall_item_layout, isTopLevel);
			
			commentsListView.setAdapter(adapter);
			
			if (isTopLevel) {
				commentsListView.setOnItemClickListener(getOnItemClickListener());
			}
		}
	}
	
	private AdapterView.OnItemClickListener getOnItemClickListener() {
		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				FanWallComment item = (FanWallComment) parent.getAdapter().getItem(position);
				if (item != null) {
					Intent intent = new Intent(FanWallView.this.getApplicationContext(), FanWallView.class);
					// The row's comment id becomes the parent id of the new instance, and the tab
					// id is passed on unchanged so the child targets the same tab.
					intent.putExtra(AppConstants.FAN_WALL_COMMENT_PARENT_ID, item.getId());
					String tabId = getIntent().getStringExtra(AppConstants.TAB_SPECIAL_ID);
					intent.putExtra(AppConstants.TAB_SPECIAL_ID, tabId);
					FanWallView.this.startActivity(intent);
				}
			}
			
		};
	}
	
	private void initListeners() {
		chooseAccountsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openLoginAccountsDialog();
			}
		});
		
		cancelAccountsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				closeLoginAccountsDialog();
			}
		});
		
		addViaTwitter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cached Twitter data skips the login screen; otherwise that screen's result
				// arrives in onActivityResult. The panel closes in both cases.
				if (cacher().hasTwitterData()) {
					addComment(false);
				} else {
					openTwitterLoginView();
				}
				closeLoginAccountsDialog();
			}
		});
		
		addViaFacebook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (cacher().hasFacebookData()) {
					addComment(true);
				} else {
					// Without cached Facebook data, clicking the login button starts the sign-in;
					// success reaches CustomAuthListener, which caches the user and then opens the
					// add screen.
					logoutFacebookButton.performClick();
				}
				closeLoginAccountsDialog();
			}
		});
	}
	
	private void openTwitterLoginView() {
		Intent intent = new Intent(this.getApplicationContext(), TwitterLoginView.class);
		// The request code is not checked later; onActivityResult reads only the result code.
		this.startActivityForResult(intent, AppConstants.TWITTER_LOGIN_SELECTED);
	}
	
	/**
	 * Sends the chosen network flag, the current parent id (null on the top level) and the tab id;
	 * the add screen's result code decides in onActivityResult between a reload and a failure
	 * toast.
	 */
	private void addComment(boolean useFacebookCred) {
		Intent intent = new Intent(this.getApplicationContext(), FanAddCommentsView.class);
		intent.putExtra(AppConstants.ADD_COMMENT_VIA_FACEBOOK, useFacebookCred);
		String tabParam = getIntent().getStringExtra(AppConstants.TAB_SPECIAL_ID);
		intent.putExtra(AppConstants.FAN_WALL_COMMENT_PARENT_ID, commentParentId);
		intent.putExtra(AppConstants.TAB_SPECIAL_ID, tabParam);
		this.startActivityForResult(intent, 4);
	}
	
	private void loadData() {
		showProgressBar();
		commentParentId = getIntent().getExtras().getString(AppConstants.FAN_WALL_COMMENT_PARENT_ID);
		
		loadDataTask = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				// With app code abc and parent 17 the query is ?app_code=abc&parent_id=17; on the
				// top level StringBuilder appends a null parent id as the text null.
				StringBuilder url = new StringBuilder(AppConstants.FAN_WALL);
				url.append("?app_code=");
				url.append(cacher().getAppCode());
				url.append("&parent_id=");
				url.append(commentParentId);

				String jsonData = AppHttpUtils.executeGetSyncRequest(url.toString());
				List<FanWallItem> items = JsonParserUtils.parseFanWallData(jsonData);
				if (items == null || items.size() == 0) {
					// no stale comments from an earlier load or another level
					info = null;
					return null;
				}

				// Only the first parsed item is used; its comment list feeds the list view.
				info = items.get(0);
				
				if (info.getImage() != null) {
					// The image arrives as Base64 text and is decoded into a drawable that
					// setBackgrounds later reads from the cache.
					byte[] decodedImage = Base64.decode(info.getImage(), Base64.DEFAULT);
					background = Drawable.createFromStream(new ByteArrayInputStream(decodedImage), "src");
					cacher().setFanWallBackgroundRef(new WeakReference<Drawable>(background));
				}
				
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// Runs on the UI thread after the fetch, so the views can be touched here.
				stopProgressBar();
				
				setBackgrounds();
				plugListView();
			}
		};
		
		loadDataTask.execute((Void[]) null);

	}
	
	private void setBackgrounds() {
		WeakReference<Drawable> ref = cacher().getFanWallBackgroundRef();
		// If no image was decoded or it has been collected, the current background stays.
		if (ref.get() != null) {
			this.findViewById(R.id.fan_wall_root_layout).setBackgroundDrawable(ref.get());
		}
	}
	
	private void openLoginAccountsDialog() {
		// Only a hidden panel is shown and animated, so a second tap while it is open does
		// nothing.
		if(accountsContentView.getVisibility() == View.GONE) {
            accountsContentView.setVisibility(View.VISIBLE);
            Animation slibRight = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.show_tell_friends_dialog);
            accountsContentView.startAnimation(slibRight);
        }
	}
	
	private void closeLoginAccountsDialog() {
		 Animation slibLeft = AnimationUtils.loadAnimation(this.getApplicationContext(), R.anim.hide_tell_friends_dialog);
	     accountsContentView.startAnimation(slibLeft);
	     slibLeft.setAnimationListener(new ViewUtils.HideAnimationListener(accountsContentView));
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////
	// 								Inner classes
	////////////////////////////////////////////////////////////////////////////////////////////
	private class CustomAuthListener implements SessionEvents.AuthListener {

		@Override
		public void onAuthSucceed() {
			// Fetches the signed-in user's graph data; a null result shows a failure toast,
			// otherwise id and name are cached before the add screen opens with Facebook
			// credentials.
			AsyncFacebookRunner mAsyncRunner = new AsyncFacebookRunner(mFacebook);
			mAsyncRunner.request(AppConstants.GRAPH_PATH_ME, new AsyncRequestListener() {
				@Override
				public void onComplete(JSONObject obj) {
					if (obj == null) {
						ViewUtils.showShortToast(FanWallView.this.getApplicationContext(), R.string.facebook_login_failure);
					} else {
						String uid = obj.optString(AppConstants.ID);
						String name = obj.optString(AppConstants.NAME);
						cacher().setFacebookUserName(name);
						cacher().setFacebookUID(uid);
						
						addComment(true);
					}
				}
			});

		}

		/**
		 * A failed sign-in is ignored; no message is shown.
		 */
		@Override
		public void onAuthFail(String error) {
		}
	}
	
	private class CustomLogoutListener implements SessionEvents.LogoutListener {

		@Override
		public void onLogoutBegin() {
		}

		@Override
		public void onLogoutFinish() {
		}
	}
}
