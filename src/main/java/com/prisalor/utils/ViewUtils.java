/*
 * Static helpers the screens share for inflating layouts, reading intent extras, showing dialogs
 * and toasts, and launching call, email, browser and map intents. Every launch except email goes
 * through start, which adds FLAG_ACTIVITY_NEW_TASK so that a non-Activity context may be passed.
 */
package com.prisalor.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.Toast;

import com.prisalor.layout.R;
import com.prisalor.layout.views.map.LocationView;
import com.prisalor.model.LocationItem;

import java.util.ArrayList;

public class ViewUtils {

	public static View loadLayout(Context context, int layoutId) {
		// With a null parent, the layout root's layout_ attributes are discarded, and the caller
		// gets a detached view.
		return LayoutInflater.from(context).inflate(layoutId, null);
	}

	/**
	 * The extra's value, or the default when the bundle lacks it or it is empty.
	 */
	public static String getExtraKey(Bundle extras, String key, String defaultValue) {
		// Bundle.getString gives null both for a missing key and for a value that is not a String,
		// so either case falls back to the default, as does "".
		String value = extras != null ? extras.getString(key) : null;
		return StringUtils.isEmpty(value) ? defaultValue : value;
	}

	/**
	 * True when the intent carries the extra with a value that is not empty.
	 */
	public static boolean hasExtraValue(Intent intent, String key) {
		// Any extra type counts by its toString: a Long 0 gives "0" and counts as present, while a
		// missing key, a null value or "" does not.
		Object value = intent.getExtras() != null ? intent.getExtras().get(key) : null;
		return value != null && value.toString().length() > 0;
	}

	/**
	 * The id of the drawable with that name, or 0 if there is none.
	 */
	public static int getImageResourceIdByName(Context context, String name) {
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}

	public static View.OnKeyListener getOnEnterKeyListener(final Runnable action) {
		return new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the ACTION_DOWN half of an Enter press runs the action, so it runs once per
				// press; the ACTION_UP event returns false and passes through.
				if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
					action.run();
					return true;
				}
				return false;
			}
		};
	}

	public static void showDialog(Activity activity, int messageId) {
		showDialog(activity, activity.getString(messageId));
	}

	public static void showDialog(Activity activity, String message) {
		showDialog(activity, message, null);
	}

	/**
	 * Shows the message with an OK button, which runs onOk (if any) and closes the dialog.
	 */
	public static void showDialog(Activity activity, String message, final Runnable onOk) {
		new AlertDialog.Builder(activity).setMessage(message)
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog is already closed when onOk runs, for example when onOk
						// finishes the activity.
						dialog.dismiss();
						if (onOk != null) {
							onOk.run();
						}
					}
				}).create().show();
	}

	public static void showShortToast(Context context, int messageId) {
		Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
	}

	public static void call(Context context, String phone) {
		// ACTION_CALL places the call directly rather than showing the dialer as ACTION_DIAL
		// would.
		start(context, new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone)));
	}

	public static void email(Activity activity, String[] to, String subject, String body) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("plain/text");
		intent.putExtra(Intent.EXTRA_EMAIL, to);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		// Started on the activity itself rather than through start, so no new-task flag is added;
		// the chooser lists every app that handles ACTION_SEND for this type.
		activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.send_email)));
	}

	public static void openLinkInBrowser(Context context, String url) {
		start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * Opens the map on the location.
	 */
	public static void viewLocation(Context context, LocationItem location) {
		// The map screen receives parallel single-entry lists, one latitude and one longitude at
		// index 0, kept as the model's strings.
		ArrayList<String> latitudes = new ArrayList<String>();
		ArrayList<String> longitudes = new ArrayList<String>();
		latitudes.add(location.getLatitude());
		longitudes.add(location.getLongitude());
		Intent intent = new Intent(context, LocationView.class);
		intent.putStringArrayListExtra("latitudes", latitudes);
		intent.putStringArrayListExtra("longitudes", longitudes);
		start(context, intent);
	}

	private static void start(Context context, Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/**
	 * Hides the view when the animation ends.
	 */
	public static class HideAnimationListener implements Animation.AnimationListener {
		private final View view;

		public HideAnimationListener(View view) {
			this.view = view;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// GONE rather than INVISIBLE also gives up the view's layout space once the animation
			// finishes.
			view.setVisibility(View.GONE);
		}
	}
}
