package com.mirorix.vipre.ui.actionsheet;

/**
 * Told which item of an ActionPopup was tapped.
 */
public interface ActionListener {

    void onItemClick(ActionItem action);
}
