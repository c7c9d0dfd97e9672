/*
 * Stateless static helpers: two environment checks and a set of builders that differ only in icon,
 * in whether text comes from resource ids or strings, and in their buttons. showInfoDialog and
 * showYesNoDialog delegate to the more general builders with a fixed system icon. Each builder
 * returns a created dialog.
 */
package com.mirorix.vipre.ui.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Build;

import com.mirorix.vipre.R;

/**
 * Builds the app's alert dialogs; the caller shows them. Each button's click goes to the given
 * listener, which may be null.
 */
public class DialogUtils {

	public static boolean isHoneycombOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean isLargeScreen(Activity activity) {
		// Only the size bits of screenLayout are kept; since the size constants rise with size,
		// both LARGE (3) and XLARGE (4) count as large, while NORMAL (2) does not.
		int size = activity.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static AlertDialog showOkDialog(Context context, int iconResId, int titleResId, int messageResId,
			DialogInterface.OnClickListener listener) {
		// A null listener still adds the OK button, which then only dismisses the dialog.
		return new AlertDialog.Builder(context).setIcon(iconResId).setTitle(titleResId).setMessage(messageResId)
				.setPositiveButton(R.string.alert_dialog_ok, listener).create();
	}

	public static AlertDialog showInfoDialog(Context context, int titleResId, int messageResId,
			DialogInterface.OnClickListener listener) {
		return showOkDialog(context, android.R.drawable.ic_dialog_info, titleResId, messageResId, listener);
	}

	public static AlertDialog showIconOkDialog(Context context, int iconResId, String title, String message,
			DialogInterface.OnClickListener listener) {
		return new AlertDialog.Builder(context).setIcon(iconResId).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.alert_dialog_ok, listener).create();
	}

	public static AlertDialog showYesNoDialog(Context context, int titleResId, int messageResId,
			DialogInterface.OnClickListener listener) {
		// Both buttons get the same listener, which tells Yes from No by the which argument,
		// BUTTON_POSITIVE or BUTTON_NEGATIVE.
		return showDialogFromResources(context, android.R.drawable.ic_dialog_alert, R.string.yes, R.string.no,
				titleResId, messageResId, listener);
	}

	public static AlertDialog showDialogFromResources(Context context, int iconResId, int positiveResId, int negativeResId,
			int titleResId, int messageResId, DialogInterface.OnClickListener listener) {
		return new AlertDialog.Builder(context).setIcon(iconResId).setTitle(titleResId).setMessage(messageResId)
				.setPositiveButton(positiveResId, listener).setNegativeButton(negativeResId, listener).create();
	}

	public static AlertDialog showRetryCancelDialog(Context context, String title, String message,
			DialogInterface.OnClickListener listener) {
		// Unlike the other builders this one sets no icon; Retry is the positive button and Cancel
		// the negative, sharing one listener.
		return new AlertDialog.Builder(context).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.alert_dialog_retry, listener)
				.setNegativeButton(R.string.alert_dialog_cancel, listener).create();
	}
}
