/*
 * Turns InfoItems into rows that show only the title in menu_text, reusing recycled rows and
 * applying the item's background and text colours when its colour is non-zero.
 */
package com.prisalor.layout.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prisalor.layout.R;
import com.prisalor.model.InfoItem;

import java.util.List;

/**
 * Rows of InfoItems in the row colours that the list gave them.
 */
public class InfoItemAdapter extends ArrayAdapter<InfoItem> {
	private final int rowLayout;

	public InfoItemAdapter(Context context, List<InfoItem> items, int rowLayout) {
		super(context, rowLayout, items);
		this.rowLayout = rowLayout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the list's recycled row when there is one, inflating rowLayout only for a new
		// row.
		View row = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(rowLayout, parent, false);
		InfoItem item = getItem(position);
		TextView title = (TextView) row.findViewById(R.id.menu_text);
		title.setText(item.getTitle());
		// Colour 0 means none was given; the row then keeps the layout's background and text
		// colours.
		if (item.getItemColor() != 0) {
			row.setBackgroundColor(item.getItemColor());
			title.setTextColor(item.getItemTextColor());
		}
		return row;
	}
}
