package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for ViewBadger's BadgeView, written from the app's sliding menu rows: a small text
 * badge laid over a target view. show() wraps the target, in its own place, in a frame that holds
 * the badge too.
 */
public class BadgeView extends TextView {

	public static final int POSITION_CENTER = Gravity.CENTER;

	protected View target;
	private int position = Gravity.TOP | Gravity.RIGHT;

	public BadgeView(Context context, View target) {
		super(context);
		this.target = target;
		int padding = Math.round(4 * getResources().getDisplayMetrics().density);
		setPadding(padding, 0, padding, 0);
		setGravity(Gravity.CENTER);
		setVisibility(GONE);
	}

	/** Where over the target the badge sits, as a Gravity (the top right corner unless set). */
	public void setBadgePosition(int position) {
		this.position = position;
	}

	public void show() {
		if (getParent() == null) {
			ViewGroup parent = (ViewGroup) target.getParent();
			int index = parent.indexOfChild(target);
			ViewGroup.LayoutParams params = target.getLayoutParams();
			parent.removeView(target);
			FrameLayout frame = new FrameLayout(getContext());
			frame.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			frame.addView(this, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, position));
			parent.addView(frame, index, params);
		}
		setVisibility(VISIBLE);
	}
}
