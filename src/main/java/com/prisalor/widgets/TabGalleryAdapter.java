/*
 * Adapts a list of prebuilt Buttons to a gallery, wrapping each in a freshly inflated item whose
 * root must be a ViewGroup; getItem hands back the Button itself, as CoreTest reads it.
 */
package com.prisalor.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import java.util.List;

/**
 * Shows each tab button of the More screen in an item of the given layout.
 */
public class TabGalleryAdapter extends BaseAdapter {
	private final Context context;
	private final List<Button> buttons;
	private final int itemLayout;

	public TabGalleryAdapter(Context context, List<Button> buttons, int itemLayout) {
		this.context = context;
		this.buttons = buttons;
		this.itemLayout = itemLayout;
	}

	@Override
	public int getCount() {
		return buttons.size();
	}

	@Override
	public Object getItem(int position) {
		return buttons.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is never reused, so each call inflates a new item and moves the same Button
		// instance into it.
		ViewGroup item = (ViewGroup) LayoutInflater.from(context).inflate(itemLayout, parent, false);
		Button button = buttons.get(position);
		// A view may have only one parent, and addView throws otherwise, so the button leaves its
		// previous item first.
		if (button.getParent() != null) {
			((ViewGroup) button.getParent()).removeView(button);
		}
		item.addView(button);
		return item;
	}
}
