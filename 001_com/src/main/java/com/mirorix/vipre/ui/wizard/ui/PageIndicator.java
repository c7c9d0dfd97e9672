/*
 * Draws one bar per page across the view's width and reports a tapped bar's index to the listener;
 * each setter redraws.
 */
package com.mirorix.vipre.ui.wizard.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A row of one bar per wizard page, the current page's bar highlighted; tapping a bar selects its
 * page.
 */
public class PageIndicator extends View {
    private final Paint paint = new Paint();
    private int pageCount;
    private int currentPage;
    private PageSelectListener listener;

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPageSelectListener(PageSelectListener listener) {
        this.listener = listener;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        invalidate();
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Max avoids dividing by zero, and with no pages nothing is drawn; a 300 px view with 3
        // pages gives 100 px bars.
        float width = (float) getWidth() / Math.max(pageCount, 1);
        for (int i = 0; i < pageCount; i++) {
            paint.setColor(i == currentPage ? 0xff1e88e5 : 0xffb0bec5);
            // A 2 px inset per side leaves 4 px gaps: in that example bar 1 spans 102 to 198.
            canvas.drawRect(i * width + 2, 0, (i + 1) * width - 2, getHeight(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null && pageCount > 0) {
            // Maps x to a bar by proportion: x 250, 3 pages, width 300 gives 750 / 300, truncated
            // to bar 2.
            listener.selectPage((int) (event.getX() * pageCount / Math.max(getWidth(), 1)));
        }
        // Consuming the down event is what lets the later ACTION_UP reach this view.
        return true;
    }
}
