package com.mirorix.vipre.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.widget.ListView;

import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Taps a settings screen's rows as a user does.
 */
public final class PreferenceRows {
	private PreferenceRows() {
	}

	/** Taps the preference's row in the screen's list. */
	@SuppressWarnings("deprecation")
	public static void tap(PreferenceActivity screen, String key) {
		ListView list = screen.getListView();
		for (int i = 0; i < list.getCount(); i++) {
			Preference preference = (Preference) list.getItemAtPosition(i);
			if (key.equals(preference.getKey())) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
				return;
			}
		}
		throw new AssertionError("no row " + key);
	}

	/**
	 * Taps a list's row and picks the entry with the given value in the dialog it opens. The list
	 * closes its dialog through a task posted to the dialog's window, which Robolectric leaves
	 * queued; the dialog is closed here as that task does.
	 */
	@SuppressWarnings("deprecation")
	public static void choose(PreferenceActivity screen, String key, String value) {
		tap(screen, key);
		int index = ((ListPreference) screen.findPreference(key)).findIndexOfValue(value);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		shadowOf(dialog).clickOnItem(index);
		dialog.dismiss();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
