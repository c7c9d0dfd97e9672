package com.mirorix.vipre.ui.privacy;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds the widgets inflated for a list row, so that they are looked up only once and
 * then kept on the row view with {@code View.setTag()}.
 */
class ViewHolder {
	/**
	 * Both fields are set together when a row is inflated.
	 */
	TextView label;
	ImageView icon;
}
