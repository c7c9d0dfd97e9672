/*
 * Pairs a menu row's badge target TextView with the BadgeView drawn on it.
 */
package com.mirorix.vipre.ui;

import android.widget.TextView;

import com.readystatesoftware.viewbadger.BadgeView;

class BadgeHolder {
	TextView badgeTarget;
	BadgeView badge;
}
