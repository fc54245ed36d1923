/*
 * Turns LocationItems into list rows; each row shows the city, the first address line and, when
 * present, a picture sent inline as Base64. Rows are recycled through convertView, and a non-zero
 * item colour replaces the layout's background and text colours.
 */
package com.prisalor.layout.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import android.graphics.BitmapFactory;
import android.util.Base64;
import android.widget.ImageView;

import com.prisalor.layout.R;
import com.prisalor.model.LocationItem;

import java.util.List;

/**
 * Rows of LocationItems in the row colours that the list gave them.
 */
public class ContactListAdapter extends ArrayAdapter<LocationItem> {
	private final int rowLayout;

	public ContactListAdapter(Context context, List<LocationItem> items, int rowLayout) {
		super(context, rowLayout, items);
		this.rowLayout = rowLayout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled row when the list offers one; the layout must contain the three ids
		// looked up below.
		View row = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(rowLayout, parent, false);
		LocationItem item = getItem(position);
		ImageView image = (ImageView) row.findViewById(R.id.location_image);
		TextView city = (TextView) row.findViewById(R.id.location_city_text);
		TextView address = (TextView) row.findViewById(R.id.location_address_text);
		if (item.getImage() != null) {
			// Base64.decode throws IllegalArgumentException on malformed text; bytes that are not
			// an image make decodeByteArray return null, which leaves the view empty.
			byte[] decodedImage = Base64.decode(item.getImage(), Base64.DEFAULT);
			image.setImageBitmap(BitmapFactory.decodeByteArray(decodedImage, 0, decodedImage.length));
		}
		city.setText(item.getCity());
		address.setText(item.getAddress1());
		// 0 means no colour was given, so the layout's own colours stay.
		if (item.getItemColor() != 0) {
			row.setBackgroundColor(item.getItemColor());
			city.setTextColor(item.getItemTextColor());
			address.setTextColor(item.getItemTextColor());
		}
		return row;
	}
}
