/*
 * Joins several adapters into one list in which each section takes one header position followed by
 * its adapter's rows, so a section of n rows spans n + 1 positions. Every position lookup walks
 * the sections in the order they were added and subtracts each span until the position falls
 * inside one. Offset 0 within a span is the header, drawn by the headers adapter at that section's
 * index; any other offset is passed to the section adapter, less one. View type 0 is kept for
 * headers, each section gets its own range of types after it, and header positions report as
 * disabled.
 */
package com.prisalor.layout.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One list of sections: each section's header, then its rows. A header is not clickable and
 * has no item; a row's item is its model.
 */
public class SeparatedListAdapter extends BaseAdapter {
	/**
	 * View type of every header; the types of section rows start at 1.
	 */
	private static final int TYPE_SECTION_HEADER = 0;

	/**
	 * Section adapters keyed by header title. The LinkedHashMap keeps insertion order, which must
	 * match the order of titles in headers.
	 */
	private final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
	/**
	 * Header titles, one per section and in the same order, so getView can ask for the header by
	 * section index.
	 */
	private final ArrayAdapter<String> headers;

	public SeparatedListAdapter(Context context, int headerLayout) {
		headers = new ArrayAdapter<String>(context, headerLayout);
	}

	/**
	 * The order of calls sets the order of sections in the list.
	 */
	public void addSection(String section, Adapter adapter) {
		headers.add(section);
		sections.put(section, adapter);
	}

	@Override
	public Object getItem(int position) {
		for (Adapter adapter : sections.values()) {
			// Example: with sections of 2 and 3 rows, position 4 skips the first span of 3 and
			// leaves 1, which is row 0 of the second section.
			int size = adapter.getCount() + 1;
			if (position == 0) {
				return null;
			}
			if (position < size) {
				return adapter.getItem(position - 1);
			}
			position -= size;
		}
		// A position beyond the last span gives null.
		return null;
	}

	@Override
	public int getCount() {
		int total = 0;
		for (Adapter adapter : sections.values()) {
			total += adapter.getCount() + 1;
		}
		return total;
	}

	@Override
	public int getViewTypeCount() {
		// One type for headers plus every section's own type count, so no two sections share a
		// type number.
		int total = 1;
		for (Adapter adapter : sections.values()) {
			total += adapter.getViewTypeCount();
		}
		return total;
	}

	@Override
	public int getItemViewType(int position) {
		// Example: if the first section has 2 view types, the rows of the second section get types
		// starting at 3, that is 1 + 2 + their own type.
		int type = 1;
		for (Adapter adapter : sections.values()) {
			int size = adapter.getCount() + 1;
			if (position == 0) {
				return TYPE_SECTION_HEADER;
			}
			if (position < size) {
				return type + adapter.getItemViewType(position - 1);
			}
			position -= size;
			type += adapter.getViewTypeCount();
		}
		// A position beyond all sections gives -1.
		return -1;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// False because header positions are not enabled.
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Only header positions have type 0, so every section row is enabled.
		return getItemViewType(position) != TYPE_SECTION_HEADER;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int sectionIndex = 0;
		for (Adapter adapter : sections.values()) {
			int size = adapter.getCount() + 1;
			if (position == 0) {
				return headers.getView(sectionIndex, convertView, parent);
			}
			if (position < size) {
				return adapter.getView(position - 1, convertView, parent);
			}
			position -= size;
			sectionIndex++;
		}
		return null;
	}
}
