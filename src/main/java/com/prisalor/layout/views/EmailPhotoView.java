/*
 * Shows a screen whose background, button image and description come from a downloaded JSON
 * record, then lets the user take a photo or pick one from the gallery and hands it to an email
 * app. loadData either reuses a background drawable still held by the cacher's weak reference or
 * fetches and decodes the record on a background task, and both paths end in setBackgrounds on the
 * UI thread. The record is kept in the static info field and in the cacher, and onActivityResult
 * reads it back from the cacher before building the email. onStop cancels a running load and
 * onRestart starts it again.
 */
package com.prisalor.layout.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prisalor.api.AppHttpUtils;
import com.prisalor.layout.R;
import com.prisalor.model.EmailPhotoItem;
import com.prisalor.utils.JsonParserUtils;
import com.prisalor.utils.StringUtils;
import com.prisalor.utils.ViewUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class EmailPhotoView extends CommonView {
	
	/**
	 * File name under the external storage root; openStandartPhotoView asks the camera to write
	 * here and onActivityResult reads the same path back.
	 */
	private final static String EMAIL_PHOTO_IMAGE = "email_photo_image.jpg";

	/**
	 * Request codes passed to startActivityForResult so that onActivityResult can tell a camera
	 * result (1) from a gallery pick (2).
	 */
	private static final int PHOTO_WAS_SELECTED = 1;
	private static final int PICTURE_WAS_SELECTED = 2;
	
	private Button emailPhotoButton;
	private File photoImage;
	private String selectedImagePath;
	
	private ImageView testImage;
	private TextView emailPhotoTextView;
	
	/**
	 * Set by loadData: true when a cached background drawable is still reachable, so no download
	 * is needed.
	 */
	private boolean isEmailPhotoBgStored;
	private static EmailPhotoItem info;
	
	/**
	 * Kept so that onStop can cancel the download and onRestart can see that it was cancelled.
	 */
	private AsyncTask<Void, Void, Void> loadDataTask;
	/**
	 * Hold the decoded images while the cache keeps only weak references to them.
	 */
	private Drawable background;
	private Drawable buttonIcon;

    @Override
    protected int getLayoutId() {
        return R.layout.email_photo_layout;
    }
	
	@Override
	protected void onStop() {
		super.onStop();
		// Only a task that is still running and not yet cancelled is cancelled. The progress bar
		// is stopped here because AsyncTask does not call onPostExecute for a cancelled task.
		if (loadDataTask != null && loadDataTask.getStatus().equals(AsyncTask.Status.RUNNING) && !loadDataTask.isCancelled()) {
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		initViews();
		initListeners();
		loadData();
	}

	private void loadData() {
		// The garbage collector can clear a weak reference, so both the reference and its target
		// are checked; if either is missing, the data is downloaded again.
		isEmailPhotoBgStored = cacher().getEmailPhotoBackgroundRef() != null &&
				cacher().getEmailPhotoBackgroundRef().get() != null;
		if (!isEmailPhotoBgStored) {
			showProgressBar();
			loadDataTask = new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					// Runs off the UI thread, so a blocking request is used. The parsed record
					// goes into the static info field and the cacher, and onActivityResult later
					// reads it from the cacher.
					final String jsonData = AppHttpUtils.executeGetSyncRequest("http://www.appmaker.example/iphone/email_photo.php?app_code="+
							cacher().getAppCode());
					info = JsonParserUtils.parseEmailPhoto(jsonData);
					
					if (info != null) {
						cacher().setEmailPhotoInfo(info);
						
						if (info.getImage() != null) {
							// The image arrives as Base64 text and is decoded to bytes and read as
							// a drawable. The background field holds the strong reference, and the
							// cacher gets only a weak one.
							byte [] data = Base64.decode(info.getImage(), Base64.DEFAULT);
							background = Drawable.createFromStream(new ByteArrayInputStream(data), "src");
							cacher().setEmailPhotoBackgroundRef(new WeakReference<Drawable>(background));
						}
						
						if (info.getCustomButton() != null) {
							buttonIcon = null;
							// When the encoded button ends with one of these fixed suffixes, a
							// bundled drawable replaces it; any other value is decoded from Base64
							// the same way as the background.
							if (info.getCustomButton().endsWith("IOTmdMgAAAAASUVORK5CYII=") ||
									info.getCustomButton().endsWith("0P32wjIOTmdMgAAAAASUVORK5CYII=")) {
								buttonIcon = getResources().getDrawable(R.drawable.button_grey);
							} else if (info.getCustomButton().endsWith("6OIX1gAAAABJRU5ErkJggg==")) {
								buttonIcon = getResources().getDrawable(R.drawable.button_blue);
							} else {
								byte [] dataButton = Base64.decode(info.getCustomButton(), Base64.DEFAULT);
								buttonIcon = Drawable.createFromStream(new ByteArrayInputStream(dataButton), "src");
							}
							
							cacher().setEmailPhotoButtonBgRef(new WeakReference<Drawable>(buttonIcon));
						}
					}
					
					return null;
				}
			
				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					stopProgressBar();
					// onPostExecute runs on the UI thread, so the views can be changed here.
					setBackgrounds();
				}
			};
			loadDataTask.execute((Void[]) null);
		} else {
			setBackgrounds();
		}
	}
	
	/**
	 * Sets and applies the backgrounds for email photo screen. 
	 */
	private void setBackgrounds() {
		final LinearLayout layout = (LinearLayout) findViewById(R.id.email_photo_root);
		
		// Reads the cache rather than the background field, so the cached path and the download
		// path behave the same; when nothing is cached, the root turns white.
		final boolean isBgStored = cacher().getEmailPhotoBackgroundRef() != null && cacher().getEmailPhotoBackgroundRef().get() != null;
		if (isBgStored) {
			layout.setBackgroundDrawable(cacher().getEmailPhotoBackgroundRef().get());
		} else {
			layout.setBackgroundColor(Color.WHITE);
		}
		
		final boolean isButtonBgStored = cacher().getEmailPhotoButtonBgRef() != null && cacher().getEmailPhotoButtonBgRef().get() != null;
		// Without a cached icon, the button keeps the button_gray_src background set in initViews.
		if (isButtonBgStored) {
			emailPhotoButton.setBackgroundDrawable(cacher().getEmailPhotoButtonBgRef().get());
		}
		
		// The description is shown only when info is set and non-empty; on the cached path, info
		// may still hold an earlier load because the field is static.
		if (info != null && StringUtils.isNotEmpty(info.getDescription())) {
			emailPhotoTextView.setText(info.getDescription());
		}
	}
	
	/**
	 * Init views (buttons, lists, etc)
	 */
	private void initViews() {
		emailPhotoButton = (Button) findViewById(R.id.email_photo_button);
		emailPhotoButton.setBackgroundResource(R.drawable.button_gray_src);
		
		emailPhotoTextView = (TextView) findViewById(R.id.email_photo_description);
	}
	
	/**
	 * Init listeners
	 */	
	private void initListeners() {
		emailPhotoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				emailPhoto();
			}
		});
	}
	
	private void emailPhoto() {
		// Builds a dialog from the email_photo_dialog layout with three buttons; each button
		// starts its action first and then dismisses the dialog if it is still showing.
		final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		
		final View view = ViewUtils.loadLayout(getApplicationContext(), R.layout.email_photo_dialog);
		alertBuilder.setView(view);
		alertBuilder.setMessage(R.string.choose_photo);
		
		final AlertDialog dialog = alertBuilder.create();
		final Button takePhotoButton = (Button) view.findViewById(R.id.take_photo_button);
		final Button choseFromLibraryButton = (Button) view.findViewById(R.id.chose_from_library_button);
		final Button cancelButton = (Button) view.findViewById(R.id.email_photo_cancel);
		
		takePhotoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openStandartPhotoView();
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		
		choseFromLibraryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choseFromLibrary();
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		
		dialog.show();
	}
	
	private void choseFromLibrary() {
		Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The chooser lets the user pick any app that returns an image, and its result arrives in
        // onActivityResult with PICTURE_WAS_SELECTED.
        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_image)), PICTURE_WAS_SELECTED);
	}

	private void openStandartPhotoView() {
		final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		final String state = Environment.getExternalStorageState();
		
		// The camera is given an output file on external storage, so it is started only when that
		// storage is mounted; otherwise only a toast is shown.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			photoImage = new File(Environment.getExternalStorageDirectory(), EMAIL_PHOTO_IMAGE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoImage));
			startActivityForResult(intent, PHOTO_WAS_SELECTED);
		} else {
			Toast.makeText(getApplicationContext(), R.string.sdcard_missed, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Results are handled only when the user confirmed and the downloaded record is cached,
		// because the address, subject and text come from it; otherwise the result is dropped.
		if (RESULT_OK == resultCode && cacher().getEmailPhotoInfo() != null) {
			info = cacher().getEmailPhotoInfo();
			
			switch (requestCode) {
			case PHOTO_WAS_SELECTED:
				// Builds the same path that openStandartPhotoView gave the camera, so this step
				// does not depend on the photoImage field.
				final File photo = new File(Environment.getExternalStorageDirectory(), EMAIL_PHOTO_IMAGE);
				email(getApplicationContext(), info.getEmail(), info.getSubject(), info.getDescription(), photo);
				break;
				
            case PICTURE_WAS_SELECTED:
                final Uri selectedImageUri = intent.getData();
                // The content URI from the gallery is turned into a file path; when getPath
                // returns null, nothing is sent.
                selectedImagePath = getPath(selectedImageUri);
                
                if (selectedImagePath != null) {
	                final File picture = new File(selectedImagePath);
	                email(getApplicationContext(), info.getEmail(), info.getSubject(), info.getDescription(), picture);
                }
                break;
        
            default:
				super.onActivityResult(requestCode, resultCode, intent);
			}	
		}
	}

	private String getPath(Uri uri) {
        // Asks the content provider for the DATA column, which holds a file path. Returns null
        // when the cursor is null or has no rows, and otherwise the first row's value.
        final String[] projection = { MediaStore.Images.Media.DATA };
        final Cursor cursor = managedQuery(uri, projection, null, null, null);
        String result = null;
        
        if (cursor != null && cursor.moveToFirst()) {
            final int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            result = cursor.getString(column_index);
        }
        
        return result;
    }
	
	/**
	 * Email given text and given file 
	 */
	private void email(Context context, String emailTo, String subject, String emailText, File fileToSend) {
	    // ACTION_SEND_MULTIPLE carries the file as a one-element EXTRA_STREAM list of file URIs,
	    // and the intent is wrapped in a chooser so the user picks the mail app.
	    final Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    intent.setType("plain/text");
	    intent.putExtra(Intent.EXTRA_EMAIL, new String[] { emailTo });
	    intent.putExtra(Intent.EXTRA_SUBJECT, subject);
	    intent.putExtra(Intent.EXTRA_TEXT, emailText);
	    final ArrayList<Uri> uris = new ArrayList<Uri>();
	    final Uri u = Uri.fromFile(fileToSend);
	    uris.add(u);
	    intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
	    startActivity(Intent.createChooser(intent, getResources().getString(R.string.send_email)));
	}
}
