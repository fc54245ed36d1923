/*
 * Turns EventItems into list rows with the title and the date text as given, reusing recycled rows
 * and applying the item's background and text colours when its colour is non-zero.
 */
package com.prisalor.layout.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prisalor.layout.R;
import com.prisalor.model.EventItem;

import java.util.List;

/**
 * Rows of EventItems in the row colours that the list gave them.
 */
public class EventAdapter extends ArrayAdapter<EventItem> {
	private final int rowLayout;

	public EventAdapter(Context context, List<EventItem> items, int rowLayout) {
		super(context, rowLayout, items);
		this.rowLayout = rowLayout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; the layout must contain event_text and calendar_text.
		View row = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(rowLayout, parent, false);
		EventItem item = getItem(position);
		TextView title = (TextView) row.findViewById(R.id.event_text);
		TextView date = (TextView) row.findViewById(R.id.calendar_text);
		title.setText(item.getTitle());
		date.setText(item.getDate());
		// 0 means no colour was given; the layout's colours then apply.
		if (item.getItemColor() != 0) {
			row.setBackgroundColor(item.getItemColor());
			title.setTextColor(item.getItemTextColor());
			date.setTextColor(item.getItemTextColor());
		}
		return row;
	}
}
