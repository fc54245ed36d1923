/*
 * Fills a row for each MenuSectionItem, reusing convertView when the list supplies one. The item's
 * title goes into menu_text, and a nonzero item colour sets both the row background and the
 * title's text colour.
 */
package com.prisalor.layout.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prisalor.layout.R;
import com.prisalor.model.MenuSectionItem;

import java.util.List;

/**
 * Rows of MenuSectionItems in the row colours that the list gave them.
 */
public class MenuSectionItemAdapter extends ArrayAdapter<MenuSectionItem> {
	/**
	 * Row layout id, kept so getView can inflate a new row when there is no recycled view.
	 */
	private final int rowLayout;

	public MenuSectionItemAdapter(Context context, List<MenuSectionItem> items, int rowLayout) {
		super(context, rowLayout, items);
		this.rowLayout = rowLayout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(rowLayout, parent, false);
		MenuSectionItem item = getItem(position);
		TextView title = (TextView) row.findViewById(R.id.menu_text);
		title.setText(item.getTitle());
		// A zero item colour skips both colour calls, so the row shows its layout's colours.
		if (item.getItemColor() != 0) {
			row.setBackgroundColor(item.getItemColor());
			title.setTextColor(item.getItemTextColor());
		}
		return row;
	}
}
