/*
 * Turns GalleryItems into grid cells whose only content is a thumbnail, loaded by ImageUtils from
 * a URL built from the item's id.
 */
package com.prisalor.layout.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.prisalor.api.AppConstants;
import com.prisalor.layout.R;
import com.prisalor.model.GalleryItem;
import com.prisalor.utils.ImageUtils;

import java.util.List;

/**
 * Cells of the gallery grid, each loading its picture's thumbnail.
 */
public class GalleryAdapter extends ArrayAdapter<GalleryItem> {
	private final int cellLayout;

	public GalleryAdapter(Context context, List<GalleryItem> items, int cellLayout) {
		super(context, cellLayout, items);
		this.cellLayout = cellLayout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View cell = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(cellLayout, parent, false);
		ImageView imageView = (ImageView) cell.findViewById(R.id.image_view);
		// Example: id 42 gives GALLERY_THUMBNAILS followed by "id=42". This runs on every bind, so
		// a recycled cell is given the new item's URL.
		ImageUtils.updateImage(AppConstants.GALLERY_THUMBNAILS + "id=" + getItem(position).getId(), imageView, null);
		return cell;
	}
}
