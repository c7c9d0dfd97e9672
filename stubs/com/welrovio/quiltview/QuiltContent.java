package com.welrovio.quiltview;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Stand-in for the QuiltView library's QuiltContent, written from QuiltView: the group inside the
 * quilt's scroller that holds its items, laid along the scroll's orientation.
 */
public class QuiltContent extends LinearLayout {

	public QuiltContent(Context context, boolean vertical) {
		super(context);
		setOrientation(vertical ? VERTICAL : HORIZONTAL);
	}
}
