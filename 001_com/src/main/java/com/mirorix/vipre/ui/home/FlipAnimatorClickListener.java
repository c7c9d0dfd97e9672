package com.mirorix.vipre.ui.home;

import android.view.View;
import android.widget.ViewAnimator;

/**
 * A tap on a card of the flip demo turns it to its other side.
 */
class FlipAnimatorClickListener implements View.OnClickListener {

	final FlipViewActivity activity;
	final ViewAnimator animator;

	FlipAnimatorClickListener(FlipViewActivity activity, ViewAnimator animator) {
		this.activity = activity;
		this.animator = animator;
	}

	@Override
	public void onClick(View v) {
		animator.showNext();
	}
}
