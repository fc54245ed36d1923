/*
 * Shows one gallery image full screen and lets horizontal flings step through the list that
 * callers store in the static galleryItems before launching it. The starting item and its index
 * come from the intent extras. Each step loads the image for the item's id through ImageUtils,
 * which is also given the progress bar. A touch listener on the root view feeds every event to the
 * gesture detector, whose listener moves currentPos within the list bounds.
 */
package com.prisalor.layout.views;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.prisalor.api.AppConstants;
import com.prisalor.layout.R;
import com.prisalor.model.GalleryItem;
import com.prisalor.utils.ImageUtils;

import java.util.List;

/**
 * Gallery preview window.
 *
 */
public class GalleryPreview extends CommonView {
	public static final String GALLERY_PREVIEW_EXTRA = "gallery_preview_extra";
	public static final String GALLERY_CURRENT_POS_EXTRA = "gallery_current_position_extra";
	/**
	 * A fling counts only when the finger travels more than 120 px horizontally and horizontal
	 * speed exceeds 200 px per second.
	 */
	public static final int GESTURE_MIN_DISTANCE = 120;
	public static final int GESTURE_VELOCITY = 200;
	/**
	 * Static, set through setGalleryItems before launch and read on every fling; the intent
	 * carries only the start item and its index.
	 */
	private static List<GalleryItem> galleryItems;
	private ImageView imageView;
	private ProgressBar imageProgressBar;
	/**
	 * Index into galleryItems; flings never move it past either end.
	 */
	private int currentPos = 0;
	private final GestureDetector gestureDetector = new GestureDetector(new ImageGestureListener());
	
	public static List<GalleryItem> getGalleryItems() {
		return galleryItems;
	}

	public static void setGalleryItems(List<GalleryItem> galleryItems) {
		GalleryPreview.galleryItems = galleryItems;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.gallery_preview_layout;
	}

	@Override
	protected boolean shouldShowTabMenu() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		imageView = (ImageView) findViewById(R.id.gallery_image_preview);
		imageProgressBar = (ProgressBar) findViewById(R.id.gallery_preview_progressbar);
		
		GalleryItem item = (GalleryItem) this.getIntent().getSerializableExtra(GALLERY_PREVIEW_EXTRA);
		currentPos = this.getIntent().getIntExtra(GALLERY_CURRENT_POS_EXTRA, 0);
		
		setImage(item);
		
		ViewGroup rootView = (ViewGroup) findViewById(R.id.gallery_preview_root);
	    rootView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gestureDetector.onTouchEvent(event);
				// Returning true claims the whole gesture, so the detector also receives the moves
				// and the up event it needs to report a fling.
				return true;
			}
	    });
	}
	
	
	private void setImage(GalleryItem item) {
		if (item != null) {
			// The URL is GALLERY_PREVIEW followed by the item id and .jpg, so id 42 ends in
			// 42.jpg; a null item leaves the current image.
			ImageUtils.updateImage(String.format(AppConstants.GALLERY_PREVIEW + "%s.jpg", item.getId()),
					imageView, imageProgressBar);
		}
	}
	
	
	private class ImageGestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// Moving left shows the next item: from index 2 of 5 it goes to 3, and at index 4
			// nothing changes.
			if (e1.getX() - e2.getX() > GESTURE_MIN_DISTANCE && Math.abs(velocityX) > GESTURE_VELOCITY) {
				// Fling left
				if (currentPos != -1 && currentPos + 1 < galleryItems.size()) {
					++currentPos;
					GalleryItem item = galleryItems.get(currentPos);
					setImage(item);
				}
			} else if (e2.getX() - e1.getX() > GESTURE_MIN_DISTANCE && Math.abs(velocityX) > GESTURE_VELOCITY) {
				// Fling right
				if (currentPos > 0) {
					--currentPos;
					GalleryItem item = galleryItems.get(currentPos);
					setImage(item);
				}
			}
			
			return true;
		}
	}
}
