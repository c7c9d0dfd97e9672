package com.mirorix.vipre.ui.actionsheet;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * A popup window shown beside an anchor view; a touch outside it closes it.
 */
public class BasePopup {

    protected final View anchor;
    protected final PopupWindow window;
    protected final WindowManager windowManager;

    public BasePopup(View anchor) {
        this.anchor = anchor;
        window = new PopupWindow(anchor.getContext());
        windowManager = (WindowManager) anchor.getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * Sizes the window to its content and lets an outside touch dismiss it.
     */
    protected void preShow() {
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setTouchable(true);
        window.setFocusable(true);
        window.setOutsideTouchable(true);
    }

    public void setContentView(View root) {
        window.setContentView(root);
    }

    public void dismiss() {
        window.dismiss();
    }
}
