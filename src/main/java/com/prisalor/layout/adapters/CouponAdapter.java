/*
 * Turns CouponItems into list rows showing the title and the check-in status, recoloured when the
 * item carries a colour, and lets the list refuse taps on rows whose item is disabled.
 */
package com.prisalor.layout.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.prisalor.layout.R;
import com.prisalor.model.CouponItem;

import java.util.List;

/**
 * Rows of CouponItems in the row colours that the list gave them.
 */
public class CouponAdapter extends ArrayAdapter<CouponItem> {
	private final int rowLayout;

	public CouponAdapter(Context context, List<CouponItem> items, int rowLayout) {
		super(context, rowLayout, items);
		this.rowLayout = rowLayout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(rowLayout, parent, false);
		CouponItem item = getItem(position);
		TextView title = (TextView) row.findViewById(R.id.coupon_text);
		TextView checkins = (TextView) row.findViewById(R.id.checkin_text);
		title.setText(item.getTitle());
		// Example: a target of 5 fills coupons_description_format with 5; a target of 0 or less
		// shows the unlocked text instead.
		if (item.getCheckinTarget() > 0) {
			checkins.setText(getContext().getString(R.string.coupons_description_format, item.getCheckinTarget()));
		} else {
			checkins.setText(R.string.unlocked);
		}
		// Colour 0 means none was given, so the layout's colours stay.
		if (item.getItemColor() != 0) {
			row.setBackgroundColor(item.getItemColor());
			title.setTextColor(item.getItemTextColor());
			checkins.setTextColor(item.getItemTextColor());
		}
		return row;
	}

	/**
	 * A coupon that was redeemed and can't be used again takes no taps.
	 */
	@Override
	public boolean isEnabled(int position) {
		// The list asks this for each position; the row itself is drawn the same either way.
		return getItem(position).isEnabled();
	}
}
