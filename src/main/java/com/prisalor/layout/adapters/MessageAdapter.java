/*
 * Fills a message row from a MessageItem: the text goes into message_text and the date into
 * message_date_text. When the item colour is nonzero, it becomes the row background and the item
 * text colour is applied to both labels.
 */
package com.prisalor.layout.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prisalor.layout.R;
import com.prisalor.model.MessageItem;

import java.util.List;

/**
 * Rows of MessageItems in the row colours that the list gave them.
 */
public class MessageAdapter extends ArrayAdapter<MessageItem> {
	/**
	 * Layout inflated for rows when no recycled view is passed in; also handed to the ArrayAdapter
	 * base.
	 */
	private final int rowLayout;

	public MessageAdapter(Context context, List<MessageItem> items, int rowLayout) {
		super(context, rowLayout, items);
		this.rowLayout = rowLayout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(rowLayout, parent, false);
		MessageItem item = getItem(position);
		TextView text = (TextView) row.findViewById(R.id.message_text);
		TextView date = (TextView) row.findViewById(R.id.message_date_text);
		text.setText(item.getText());
		// The date is shown as the string the item holds, with no formatting here.
		date.setText(item.getDate());
		// Colour 0 means none was set, and the row keeps the colours of its layout.
		if (item.getItemColor() != 0) {
			row.setBackgroundColor(item.getItemColor());
			text.setTextColor(item.getItemTextColor());
			date.setTextColor(item.getItemTextColor());
		}
		return row;
	}
}
