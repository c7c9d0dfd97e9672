package com.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Stand-in for the SlidingMenu library's view (com.slidingmenu.lib.SlidingMenu), written from what
 * this app calls: a menu that lies behind the content and shows when the content slides aside to
 * the right, by toggle() or by a sideways swipe.
 */
public class SlidingMenu extends FrameLayout {

	private static final int TOUCHMODE_MARGIN = 0;
	private static final int TOUCHMODE_FULLSCREEN = 1;
	private static final int MARGIN_DP = 48;

	private final FrameLayout behind;
	private final FrameLayout above;
	private final int touchSlop;
	private Drawable shadow;
	private int shadowWidth;
	private int behindOffset;
	private int touchMode = TOUCHMODE_MARGIN;
	private boolean menuShowing;
	private boolean swiping;
	private float downX;
	private float downY;

	public SlidingMenu(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		behind = new FrameLayout(context);
		behind.setVisibility(INVISIBLE);
		addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		above = new FrameLayout(context);
		addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Puts the view in the menu, in place of the one there before. */
	public void setMenu(View menu) {
		behind.removeAllViews();
		behind.addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Puts the view above the menu, in place of the one there before. */
	public void setContent(View content) {
		above.removeAllViews();
		above.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** The width of the shadow drawn along the left edge of the content while it is aside. */
	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		shadow = getContext().getDrawable(resId);
		invalidate();
	}

	/** How much of the content stays in view while the menu shows; the menu takes the rest. */
	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		LayoutParams params = (LayoutParams) behind.getLayoutParams();
		params.rightMargin = behindOffset;
		behind.setLayoutParams(params);
	}

	/**
	 * Where a swipe on the content opens the menu: 0 along the left edge only, 1 anywhere, any
	 * other value nowhere. A menu that shows closes by a swipe or a tap on the content.
	 */
	public void setTouchModeAbove(int mode) {
		touchMode = mode;
	}

	public boolean isMenuShowing() {
		return menuShowing;
	}

	public void toggle() {
		slide(!menuShowing);
	}

	public void showMenu() {
		slide(true);
	}

	public void showContent() {
		slide(false);
	}

	private void slide(boolean showMenu) {
		menuShowing = showMenu;
		if (showMenu) {
			behind.setVisibility(VISIBLE);
		}
		above.animate().translationX(showMenu ? menuWidth() : 0)
				.setUpdateListener(animation -> invalidate())
				.withEndAction(() -> behind.setVisibility(menuShowing ? VISIBLE : INVISIBLE));
	}

	private int menuWidth() {
		return Math.max(0, getWidth() - behindOffset);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		above.animate().cancel();
		above.setTranslationX(menuShowing ? menuWidth() : 0);
		behind.setVisibility(menuShowing ? VISIBLE : INVISIBLE);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		int edge = Math.round(above.getTranslationX());
		if (shadow != null && edge > 0) {
			shadow.setBounds(edge - shadowWidth, 0, edge, getHeight());
			shadow.draw(canvas);
		}
	}

	private boolean onContent(float x) {
		return x >= above.getTranslationX();
	}

	private boolean maySwipe() {
		if (menuShowing) {
			return onContent(downX);
		}
		if (touchMode == TOUCHMODE_FULLSCREEN) {
			return true;
		}
		return touchMode == TOUCHMODE_MARGIN && downX <= MARGIN_DP * getResources().getDisplayMetrics().density;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				swiping = false;
				// While the menu shows, the content in view only takes the touch that closes it.
				return menuShowing && onContent(downX);
			case MotionEvent.ACTION_MOVE:
				float dx = ev.getX() - downX;
				if (!swiping && maySwipe() && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
					swiping = true;
				}
				return swiping;
			default:
				return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = ev.getX();
				downY = ev.getY();
				return maySwipe();
			case MotionEvent.ACTION_UP:
				float dx = ev.getX() - downX;
				if (Math.abs(dx) > touchSlop) {
					slide(dx > 0);
				} else if (menuShowing && onContent(downX)) {
					showContent();
				}
				swiping = false;
				return true;
			case MotionEvent.ACTION_CANCEL:
				swiping = false;
				return true;
			default:
				return true;
		}
	}
}
