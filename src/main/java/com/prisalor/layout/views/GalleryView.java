/*
 * Fetches gallery image metadata for the current tab on a background AsyncTask and shows it in a
 * grid once the task completes. onCreate starts the load, onStop cancels it while it is still
 * running, and onRestart starts it again if it was cancelled. Tapping a cell hands the whole list
 * to GalleryPreview through a static setter, and the chosen item and its position through intent
 * extras.
 */
package com.prisalor.layout.views;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;

import com.prisalor.api.AppConstants;
import com.prisalor.api.AppHttpUtils;
import com.prisalor.layout.R;
import com.prisalor.layout.adapters.GalleryAdapter;
import com.prisalor.model.GalleryItem;
import com.prisalor.utils.JsonParserUtils;

import java.util.List;

public class GalleryView extends CommonView {

	private GridView galleryView;
	private List<GalleryItem> galleryItems;
	/**
	 * Kept so onStop can cancel the running load and onRestart can check whether it was cancelled.
	 */
	private AsyncTask<Void, Void, Void> loadDataTask;

	@Override
	protected int getLayoutId() {
		return R.layout.gallery_layout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadData();
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (loadDataTask != null) {
			// A finished task is left alone, so its isCancelled stays false and onRestart does not
			// reload it. cancel(true) also stops onPostExecute from running, which is why the
			// progress bar is stopped here.
			if (loadDataTask.getStatus().equals(AsyncTask.Status.RUNNING) && !loadDataTask.isCancelled()) {
				loadDataTask.cancel(true);
				stopProgressBar();
			}
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// a load cancelled in onStop starts again
		if (loadDataTask != null && loadDataTask.isCancelled()) {
			// A new task is built because an AsyncTask instance can be executed only once.
			loadData();
		}
	}

	private void loadData() {
		showProgressBar();
		loadDataTask = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				String appCode = cacher().getAppCode();
				String tabParam = getIntent().getStringExtra(AppConstants.TAB_SPECIAL_ID);
				String jsonData = AppHttpUtils.executeGetSyncRequest("http://www.appmaker.example/iphone/gallery.php?app_code=" + appCode + "&tab_id=" + tabParam);
				// Written on the worker thread; onPostExecute reads it on the UI thread only after
				// doInBackground returns.
				galleryItems = JsonParserUtils.parseImagesMetadata(jsonData);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				stopProgressBar();
				initGridView();
			}
		};
		loadDataTask.execute((Void) null);
	}

	private void initGridView() {
		galleryView = (GridView) findViewById(R.id.gallery_view);
		galleryView.setAdapter(getAdapter());
		galleryView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				if (position >= 0 && position < galleryItems.size()) {
					System.gc();
					
					GalleryItem currentItem = galleryItems.get(position);
					Intent intent = new Intent(getApplicationContext(), GalleryPreview.class);
					
					// The list must be set before startActivity so that GalleryPreview already has
					// it when it opens at the passed position.
					GalleryPreview.setGalleryItems(galleryItems);
					intent.putExtra(GalleryPreview.GALLERY_PREVIEW_EXTRA, currentItem);
					intent.putExtra(GalleryPreview.GALLERY_CURRENT_POS_EXTRA, position);
					startActivity(intent);
				}
			}
		});
	}


	private ArrayAdapter<GalleryItem> getAdapter() {
		return new GalleryAdapter(getApplicationContext(), galleryItems, R.layout.gallery_item_layout);
	}

}
