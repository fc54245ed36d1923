/*
 * Shows a list of named counters for a tab, each with its own increase and decrease buttons, and
 * lets the user email their current values. loadData fetches the fields for the tab id in the
 * launching intent on a background thread, decodes an optional background, chooses a button image,
 * and keeps both in the cache. onPostExecute then either closes the screen with a toast when
 * nothing was parsed or builds one row per field. fieldsCounters holds the values by field index,
 * starts at zero on each build, and is read by the email button, which does nothing until it
 * exists.
 */
package com.prisalor.layout.views;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.prisalor.api.AppConstants;
import com.prisalor.api.AppHttpUtils;
import com.prisalor.layout.R;
import com.prisalor.model.StatFieldsItem;
import com.prisalor.utils.JsonParserUtils;
import com.prisalor.utils.ViewUtils;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Flexible counter layout.
 * 
 * 
 */
public class FlexibleCounterView extends CommonView {
	/**
	 * Compared with the end of the custom button data to pick a bundled grey or blue image; any
	 * other data is decoded as Base64.
	 */
	private static final String GREY_BUTTON_MARKER = "IOTmdMgAAAAASUVORK5CYII=";
	private static final String OLD_GREY_BUTTON_MARKER = "0P32wjIOTmdMgAAAAASUVORK5CYII=";
	private static final String BLUE_BUTTON_MARKER = "6OIX1gAAAABJRU5ErkJggg==";
	private ViewGroup fieldsContainer;
	private Button emailButton;
	/**
	 * Written on the background thread and read on the UI thread only after onPostExecute has
	 * checked it.
	 */
	private StatFieldsItem data;
	/**
	 * Index-aligned with data.getFields(): entry i is the count for field i.
	 */
	private List<Integer> fieldsCounters;
	/**
	 * Used as the email subject.
	 */
	private String tabLabel;
	private AsyncTask<Void, Void, Void> loadDataTask;
	/**
	 * Hold the decoded images while the cache keeps only weak references to them.
	 */
	private Drawable background;
	private Drawable buttonIcon;

	@Override
	protected void onStop() {
		super.onStop();
		if (loadDataTask != null
				&& loadDataTask.getStatus().equals(AsyncTask.Status.RUNNING)
				&& !loadDataTask.isCancelled()) {
			// A cancelled task skips onPostExecute, so the spinner is stopped here.
			loadDataTask.cancel(true);
			this.stopProgressBar();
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

		// Setting tabLabel after loadData is in time: the email click and the task's results reach
		// the UI thread only after onCreate returns.
		if (getIntent().getExtras() != null) {
			tabLabel = getIntent().getExtras()
					.getString(AppConstants.TAB_LABEL);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.flexible_counter_layout;
	}

	//////////////////////////////////////////////////////////////////////////////////
	// private methods
	//////////////////////////////////////////////////////////////////////////////////
	private void initViews() {
		fieldsContainer = (ViewGroup) findViewById(R.id.stat_fields_container);
		emailButton = (Button) findViewById(R.id.email_counter);
	}

	private void initListeners() {
		emailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// nothing to send before the counters show
				if (fieldsCounters == null) {
					return;
				}
				// The body is the message, a blank line, then one line per field as name, eight
				// spaces and count, e.g. "Visits        3", then a trailing blank line; it is sent
				// to the single configured address.
				final String lineEnd = "\n";
				final String space = "        ";

				StringBuilder bodyText = new StringBuilder();
				bodyText.append(data.getMessage()).append(lineEnd)
						.append(lineEnd);

				List<String> fieldNames = data.getFields();
				// Relies on fieldsCounters having one entry per field in the same order, as
				// initFieldsCounters builds it.
				for (int i = 0; i < fieldNames.size(); i++) {
					String name = fieldNames.get(i);
					bodyText.append(name).append(space)
							.append(fieldsCounters.get(i)).append(lineEnd);
				}

				bodyText.append(lineEnd);

				ViewUtils.email(FlexibleCounterView.this, new String[] { data
						.getEmail() }, tabLabel, bodyText.toString());
			}
		});
	}

	private void loadData() {
		showProgressBar();
		// Read on the UI thread and captured as final for the background request, e.g.
		// ?app_code=abc&tab_id=5.
		final String tabId = getIntent().getExtras().getString(
				AppConstants.TAB_SPECIAL_ID);

		loadDataTask = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				StringBuilder url = new StringBuilder(AppConstants.STAT_FIEDS);
				url.append("?app_code=");
				url.append(cacher().getAppCode());
				url.append("&tab_id=");
				url.append(tabId);
				String jsonData = AppHttpUtils.executeGetSyncRequest(url.toString());

				// A null result makes onPostExecute show the failure toast and finish.
				data = JsonParserUtils.parseStatFields(jsonData);
				if (data == null) {
					return null;
				}

				if (data.getImage() != null) {
					byte[] decodedImage = Base64.decode(data.getImage(),
							Base64.DEFAULT);
					background = Drawable.createFromStream(
							new ByteArrayInputStream(decodedImage), "src");
					cacher().setStatFieldsBackgroundRef(
							new WeakReference<Drawable>(background));
				}

				if (data.getCustomButton() != null) {
					buttonIcon = null;
					// Known markers map to bundled images by suffix alone, so the data is decoded
					// only when no marker matches.
					if (data.getCustomButton().endsWith(GREY_BUTTON_MARKER) ||
							data.getCustomButton().endsWith(OLD_GREY_BUTTON_MARKER)) {
						buttonIcon = FlexibleCounterView.this.getResources()
								.getDrawable(R.drawable.button_grey);
					} else if (data.getCustomButton().endsWith(BLUE_BUTTON_MARKER)) {
						buttonIcon = FlexibleCounterView.this.getResources()
								.getDrawable(R.drawable.button_blue);
					} else {
						byte[] decodedButtonImage = Base64.decode(
								data.getCustomButton(), Base64.DEFAULT);
						buttonIcon = Drawable.createFromStream(
								new ByteArrayInputStream(decodedButtonImage),
								"src");
					}

					// Whichever image was chosen is cached weakly; buttonIcon keeps it alive.
					cacher().setEmailPhotoButtonBgRef(
							new WeakReference<Drawable>(buttonIcon));
				}

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				stopProgressBar();

				if (data == null) {
					Toast.makeText(getApplicationContext(),
							R.string.tab_loading_failure, Toast.LENGTH_LONG)
							.show();
					// Without data there is nothing to show, so the screen closes after the toast.
					finish();
					return;
				}

				initFieldsCounters();
			}

		};

		loadDataTask.execute((Void[]) null);
	}

	private void initFieldsCounters() {
		List<String> fields = data.getFields();
		// An empty field list leaves the container, background and buttons untouched and
		// fieldsCounters unset, so the email button stays inert.
		if (fields == null || fields.size() == 0) {
			return;
		}

		// Clears the rows of an earlier load, as after a restart reload, and restarts every
		// counter at zero.
		fieldsContainer.removeAllViews();
		fieldsCounters = new ArrayList<Integer>();

		WeakReference<Drawable> backgroundRef = cacher()
				.getStatFieldsBackgroundRef();
		if (backgroundRef.get() != null) {
			this.findViewById(R.id.counter_root_layout).setBackgroundDrawable(
					backgroundRef.get());
		}

		WeakReference<Drawable> buttonsRef = cacher()
				.getEmailPhotoButtonBgRef();
		for (String field : fields) {
			fieldsCounters.add(0);
			// Captured per row so each listener updates its own index; with fields A and B, B's
			// row uses index 1.
			final int currentPos = fieldsCounters.size() - 1;

			ViewGroup fieldView = (ViewGroup) ViewUtils.loadLayout(
					getApplicationContext(), R.layout.flexible_counter_item);

			TextView counterTextName = (TextView) fieldView
					.findViewById(R.id.counter_text_name);
			counterTextName.setText(field);

			final TextView counterView = (TextView) fieldView
					.findViewById(R.id.counter_text);
			counterView.setText(fieldsCounters.get(currentPos) + "");
			
			Button counterDecButton = (Button) fieldView
					.findViewById(R.id.counter_decrease_button);
			counterTextName.setText(field);

			Button counterIncButton = (Button) fieldView
					.findViewById(R.id.counter_increase_button);
			counterTextName.setText(field);

			counterIncButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Counts have no limit either way; decreasing from 0 shows -1.
					int currentValue = fieldsCounters.get(currentPos);
					fieldsCounters.set(currentPos, ++currentValue);
					counterView.setText(fieldsCounters.get(currentPos) + "");
				}
			});

			counterDecButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int currentValue = fieldsCounters.get(currentPos);
					fieldsCounters.set(currentPos, --currentValue);
					counterView.setText(fieldsCounters.get(currentPos) + "");
				}
			});

			// The row buttons and the email button share one drawable, applied only if the cache
			// still holds it.
			if (buttonsRef.get() != null) {
				counterDecButton.setBackgroundDrawable(buttonsRef.get());
				counterIncButton.setBackgroundDrawable(buttonsRef.get());
			}

			fieldsContainer.addView(fieldView);
		}

		if (buttonsRef.get() != null) {
			emailButton.setBackgroundDrawable(buttonsRef.get());
		}
	}
}
