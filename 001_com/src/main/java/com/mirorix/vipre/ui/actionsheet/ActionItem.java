/*
 * Holds the title, icon, enabled and visible state, and the menu item of one action popup entry,
 * for the popup to read when it builds and shows its items. Each getter returns what its setter
 * last stored, with no checks.
 */
package com.mirorix.vipre.ui.actionsheet;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;

/**
 * One entry of an ActionPopup: title, icon and state, and the menu item it stands for.
 */
public class ActionItem {

    private MenuItem menuItem;
    private String title;
    private Drawable icon;
    /**
     * A new item has no title, icon or menu item and starts out both enabled and visible.
     */
    private boolean enabled = true;
    private boolean visible = true;

    public static ActionItem newInstance(Context context) {
        return new ActionItem();
    }

    public MenuItem getMenuItem() {
        return menuItem;
    }

    public void setMenuItem(MenuItem menuItem) {
        this.menuItem = menuItem;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
