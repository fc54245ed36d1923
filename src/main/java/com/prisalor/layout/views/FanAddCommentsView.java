/*
 * Lets the user write a comment and post it through AppHttpUtils.postComment under either the
 * Facebook or the Twitter identity, chosen by an intent flag. The chosen identity's id is put into
 * the hashFormat template and MD5-hashed into 32 hex digits, which are sent with the post. The
 * activity returns FAN_COMMENT_ADD_SUCCESSFULLY or FAN_COMMENT_ADD_FAILURE to its caller and
 * finishes, except when the comment is empty, in which case it stays open.
 */
package com.prisalor.layout.views;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.prisalor.api.AppConstants;
import com.prisalor.api.AppHttpUtils;
import com.prisalor.api.AsyncCallback;
import com.prisalor.layout.R;
import com.prisalor.utils.StringUtils;

import java.math.BigInteger;
import java.security.MessageDigest;

public class FanAddCommentsView extends CommonView {

	private static final String hashFormat = "fan713%s";
	
	private EditText commentEditView;
	private Button cancelButton;
	private Button clearButton;
	private Button postButton;
	
	/**
	 * Parent comment id read from the intent extras and passed unchanged to postComment.
	 */
	private String commentParentId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initViews();
		initListeners();
		
		commentParentId = getIntent().getExtras().getString(AppConstants.FAN_WALL_COMMENT_PARENT_ID);
	}
	
	private void initViews() {
		commentEditView = (EditText) findViewById(R.id.comment_edit_text);
		cancelButton = (Button) findViewById(R.id.comments_cancel);
		clearButton = (Button) findViewById(R.id.comments_clear);
		postButton = (Button) findViewById(R.id.comments_post);
	}
	
	private void initListeners() {
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		clearButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				commentEditView.setText("");
			}
		});
		
		postButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				postComment();
			}
		});
	}
	
	@Override
    protected int getLayoutId() {
        return R.layout.add_comments_layout;
    }
	
	@Override
	protected boolean shouldShowTabMenu() {
		return false;
	}
	
	private void postComment() {
		final String comment = commentEditView.getText().toString();
		final String appCode = cacher().getAppCode();
		
		// The flag picks which user name and which id feed the hash, but both ids are still passed
		// to postComment.
		final boolean useFacebookCred = getIntent().getBooleanExtra(AppConstants.ADD_COMMENT_VIA_FACEBOOK, false);
		final String userName = useFacebookCred ? cacher().getFacebookUserName() : cacher().getTwitterUserName();
		final String twitterId = cacher().getTwitterUserName();
		final String facebookId = cacher().getFacebookUID(); 
		// The chosen id is concatenated with "", so a null id becomes the text "null" before it is
		// put into hashFormat.
		final String hash = getMD5Hash(String.format(hashFormat, useFacebookCred ? (facebookId + "") : (twitterId + "")));
		final String tabId = getIntent().getStringExtra(AppConstants.TAB_SPECIAL_ID);
		
		// An empty comment only shows a toast and keeps the screen open. When
		// checkTextFieldsOnEmpty flags the hash, user name, tab id or app code, the screen closes
		// with the failure result instead.
		if (StringUtils.isEmpty(comment)) {
			Toast.makeText(getApplicationContext(), R.string.comment_must_fill, Toast.LENGTH_LONG).show();
		} else if (StringUtils.checkTextFieldsOnEmpty(
				hash, userName, tabId, appCode)) {
			Toast.makeText(getApplicationContext(), R.string.comment_adding_failure, Toast.LENGTH_LONG).show();
			setResult(AppConstants.FAN_COMMENT_ADD_FAILURE);
			finish();
		} else {
			showProgressBar();

			final AsyncCallback<String> callback = new AsyncCallback<String>() {
	        	@Override
	            public void onResult(final String result) {
	        		// Both outcomes stop the progress bar, set a result code for the caller and
	        		// finish.
	        		stopProgressBar();
    				Toast.makeText(getApplicationContext(), R.string.comment_successfully_added, Toast.LENGTH_LONG).show();
    				setResult(AppConstants.FAN_COMMENT_ADD_SUCCESSFULLY);
    				finish();
	            }

	        	@Override
	            public void onError(final String message, final Throwable throwable) {
	                super.onError(message, throwable);
	                stopProgressBar();
	                Toast.makeText(getApplicationContext(), R.string.comment_adding_failure, Toast.LENGTH_LONG).show();
    				setResult(AppConstants.FAN_COMMENT_ADD_FAILURE);
    				finish();
	            }
	        };
	        
        	AppHttpUtils.postComment(callback, useFacebookCred, hash, tabId, facebookId, twitterId, 
					userName, comment, appCode, commentParentId);
		}
	}
	
	private String getMD5Hash(final String hash) {
		String hashtext = null;
		try {
	        final MessageDigest m = MessageDigest.getInstance("MD5");
	        m.reset();
	        m.update(hash.getBytes());
	        final byte[] digest = m.digest();
	        // MD5 yields 16 bytes, and signum 1 makes BigInteger read them as a positive number,
	        // so toString(16) has no minus sign.
	        final BigInteger bigInt = new BigInteger(1, digest);
	        // toString(16) drops leading zeros; for example, a digest whose first byte is 0x0a
	        // gives 31 digits, and the loop below prepends one "0".
	        hashtext = bigInt.toString(16);
	        
	        // pad with leading zeros to 32 hex digits
	        while (hashtext.length() < 32) {
		            hashtext = "0" + hashtext;
	        }
	    } catch(Exception e) {
	    	// Any failure, such as no MD5 provider, makes the method return null.
	    	hashtext = null;
	    }
		return hashtext;
	}
}
