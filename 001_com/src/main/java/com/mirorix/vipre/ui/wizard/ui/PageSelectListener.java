package com.mirorix.vipre.ui.wizard.ui;

/**
 * Told which page was tapped on a PageIndicator.
 */
public interface PageSelectListener {
    void selectPage(int index);
}
