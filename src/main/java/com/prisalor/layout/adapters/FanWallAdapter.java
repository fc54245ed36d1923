/*
 * Turns FanWallComments into rows with the name, the comment, the age text, a replies count and an
 * optional inline Base64 picture. The same adapter serves the top-level wall and a thread of
 * replies; isTopLevel only decides whether the replies count is visible.
 */
package com.prisalor.layout.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisalor.layout.R;
import com.prisalor.model.FanWallComment;

import java.util.List;

/**
 * Rows of fan wall comments; the replies count shows only on the top level.
 */
public class FanWallAdapter extends ArrayAdapter<FanWallComment> {
	private final int rowLayout;
	private final boolean isTopLevel;

	public FanWallAdapter(Context context, List<FanWallComment> comments, int rowLayout, boolean isTopLevel) {
		super(context, rowLayout, comments);
		this.rowLayout = rowLayout;
		this.isTopLevel = isTopLevel;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(rowLayout, parent, false);
		FanWallComment comment = getItem(position);
		((TextView) row.findViewById(R.id.fan_wall_name)).setText(comment.getName());
		((TextView) row.findViewById(R.id.fan_wall_comment)).setText(comment.getComment());
		((TextView) row.findViewById(R.id.fan_wall_time_ago)).setText(comment.getTimeAgo());
		TextView replies = (TextView) row.findViewById(R.id.fan_wall_comment_replies);
		replies.setText(comment.getReplies());
		// Set on every bind because rows are recycled between uses.
		replies.setVisibility(isTopLevel ? View.VISIBLE : View.GONE);
		ImageView image = (ImageView) row.findViewById(R.id.fan_wall_comment_item_image);
		if (comment.getImage() != null) {
			// Malformed Base64 makes decode throw IllegalArgumentException; image bytes that can't
			// be decoded give a null bitmap.
			byte[] decodedImage = Base64.decode(comment.getImage(), Base64.DEFAULT);
			image.setImageBitmap(BitmapFactory.decodeByteArray(decodedImage, 0, decodedImage.length));
		} else {
			// Cleared so that a recycled row does not keep the previous comment's picture.
			image.setImageBitmap(null);
		}
		return row;
	}
}
