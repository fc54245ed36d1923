/*
 * Fills a feed row from an RssItem: the title goes as plain text and the description is parsed
 * from HTML into styled text. A nonzero item colour sets the row background and the text colour of
 * both labels.
 */
package com.prisalor.layout.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import android.text.Html;

import com.prisalor.layout.R;
import com.prisalor.model.RssItem;

import java.util.List;

/**
 * Rows of RssItems in the row colours that the list gave them.
 */
public class RssAdapter extends ArrayAdapter<RssItem> {
	/**
	 * Row layout id used to inflate a row when convertView is null.
	 */
	private final int rowLayout;

	public RssAdapter(Context context, List<RssItem> items, int rowLayout) {
		super(context, rowLayout, items);
		this.rowLayout = rowLayout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(rowLayout, parent, false);
		RssItem item = getItem(position);
		TextView title = (TextView) row.findViewById(R.id.rss_title_label);
		TextView summary = (TextView) row.findViewById(R.id.rss_summary_label);
		title.setText(item.getTitle());
		// Html.fromHtml turns tags into styled spans. A null description becomes an empty label
		// rather than reaching the parser.
		summary.setText(item.getDescription() == null ? "" : Html.fromHtml(item.getDescription()));
		// When the item colour is 0, the layout's own colours stay.
		if (item.getItemColor() != 0) {
			row.setBackgroundColor(item.getItemColor());
			title.setTextColor(item.getItemTextColor());
			summary.setTextColor(item.getItemTextColor());
		}
		return row;
	}
}
