/*
 * Builds a popup list of action rows anchored to a view. Callers create it with create(anchor),
 * add items with addAction and listeners with addListener, then call show. show inflates one row
 * per item, measures the content, places the popup above or below the anchor and opens the
 * inherited window. A click on a row dismisses the popup and passes that row's item to every
 * listener.
 */
package com.mirorix.vipre.ui.actionsheet;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mirorix.vipre.resources.IdResources;
import com.mirorix.vipre.resources.Layouts;
import com.mirorix.vipre.resources.Styles;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class ActionPopup extends BasePopup implements View.OnClickListener {

    private final Context context;

    /**
     * Copy-on-write, so a listener added during onClick does not disturb the loop already running.
     */
    private CopyOnWriteArrayList<ActionListener> listeners = new CopyOnWriteArrayList<ActionListener>();
    private ArrayList<ActionItem> actions = new ArrayList<ActionItem>();
    private final LayoutInflater inflater;
    private final View contentView;
    private ViewGroup trackContainer;
    private ScrollView scrollView;
    private int animStyle;

    private ActionPopup(final View anchor) {
        super(anchor);

        context = anchor.getContext();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        contentView = (ViewGroup) inflater.inflate(Layouts.popup, null);
        setContentView(contentView);

        trackContainer = (ViewGroup) contentView.findViewById(IdResources.tracks);
        scrollView = (ScrollView) contentView.findViewById(IdResources.scroller);

        // No case in applyAnimation matches 5, so show sets no animation style.
        animStyle = 5;
    }

    public static ActionPopup create(final View anchor) {
        return new ActionPopup(anchor);
    }

    public void addAction(final ActionItem action) {
        actions.add(action);
    }

    public void show() {
        preShow();

        int[] location = new int[2];
        anchor.getLocationOnScreen(location);

        Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());

        // Rows are rebuilt from the item list on every show, so items added after one show appear
        // on the next.
        addActionViews();

        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        contentView.measure(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        int rootHeight = contentView.getMeasuredHeight();
        int rootWidth = contentView.getMeasuredWidth();

        int screenWidth = windowManager.getDefaultDisplay().getWidth();
        int screenHeight = windowManager.getDefaultDisplay().getHeight();

        int xPos;
        // If the popup would run past the right edge, its right edge lines up with the anchor's.
        // For example, screen width 480, anchor left 400 and width 60, popup width 200 gives 400 -
        // 140 = 260, ending at 460. An anchor wider than the popup centers it. Otherwise the popup
        // starts at the anchor's left.
        if ((anchorRect.left + rootWidth) > screenWidth) {
            xPos = anchorRect.left - (rootWidth - anchor.getWidth());
        } else {
            if (anchor.getWidth() > rootWidth) {
                xPos = anchorRect.centerX() - (rootWidth / 2);
            } else {
                xPos = anchorRect.left;
            }
        }

        final int distanceFromAnchor = 0;
        int yPos;

        // The popup opens above when there is more room above the anchor than below. On an 800
        // high screen, an anchor from 600 to 650 has 600 above against 150 below, so a 300 high
        // popup gets yPos 300.
        boolean onTop = anchorRect.top > screenHeight - anchorRect.bottom;
        if (onTop) {
            // If the popup is taller than the space above, it is pinned near the top. Its scroll
            // area shrinks to the anchor top minus the anchor height.
            if (rootHeight > anchorRect.top) {
                yPos = 15;
                scrollView.getLayoutParams().height = anchorRect.top - anchor.getHeight();
            } else {
                yPos = anchorRect.top - rootHeight - distanceFromAnchor;
            }
        } else {
            yPos = anchorRect.bottom + distanceFromAnchor;

            // Below the anchor, the scroll area is cut to the remaining space when the content is
            // taller.
            if (rootHeight > (screenHeight - anchorRect.bottom)) {
                scrollView.getLayoutParams().height = screenHeight - anchorRect.bottom;
            }
        }

        // The anchor's center, measured from the popup's left edge.
        int arrowPos = anchorRect.centerX() - xPos;

        adjustOffset(onTop ? IdResources.arrow_down : IdResources.arrow_up, arrowPos);

        applyAnimation(screenWidth, anchorRect.centerX(), onTop);

        window.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
    }

    private void applyAnimation(final int screenWidth, final int xOffset, final boolean onTop) {
        switch (animStyle) {
        case 1:
            window.setAnimationStyle(onTop ? Styles.Animations_PopUpMenu_Left : Styles.Animations_PopDownMenu_Left);
            break;

        case 2:
            window.setAnimationStyle(onTop ? Styles.Animations_PopUpMenu_Right : Styles.Animations_PopDownMenu_Right);
            break;

        case 3:
            window.setAnimationStyle(onTop ? Styles.Animations_PopUpMenu_Center : Styles.Animations_PopDownMenu_Center);
            break;
        }
    }

    private void addActionViews() {
        trackContainer.removeAllViews();
        for (ActionItem action : actions) {
            View v = createActionView(action.getTitle(), action.getIcon());
            v.setOnClickListener(this);
            // The item is kept as the tag so onClick can get it back.
            v.setTag(action);
            v.setFocusable(true);
            v.setClickable(true);
            v.setEnabled(action.isEnabled());
            // Hidden items take no space. Disabled ones stay visible but do not fire clicks.
            v.setVisibility(action.isVisible() ? View.VISIBLE : View.GONE);
            trackContainer.addView(v);
        }
    }

    private View createActionView(final String title, final Drawable icon) {

        LinearLayout container = (LinearLayout) inflater.inflate(Layouts.action_item, null);

        ImageView img = (ImageView) container.findViewById(IdResources.icon);
        TextView text = (TextView) container.findViewById(IdResources.title);

        if (icon != null) img.setImageDrawable(icon);
        if (title != null) text.setText(title);

        return container;
    }

    private void adjustOffset(final int anchorId, final int arrowPos) {

    }

    @Override
    public void onClick(View v) {
        dismiss();
        ActionItem action = (ActionItem) v.getTag();
        for (ActionListener listener : listeners) {
            listener.onItemClick(action);
        }
    }

    public void addListener(final ActionListener listener) {
        listeners.add(listener);
    }

}
