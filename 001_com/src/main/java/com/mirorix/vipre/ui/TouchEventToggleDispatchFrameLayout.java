/*
 * Frame layout whose touch dispatch reports the opposite of the normal result: events the view
 * tree handled come back false and unhandled ones true.
 */
package com.mirorix.vipre.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class TouchEventToggleDispatchFrameLayout extends FrameLayout {
	public TouchEventToggleDispatchFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Negates the result of the normal dispatch
		return !super.dispatchTouchEvent(ev);
	}
}
