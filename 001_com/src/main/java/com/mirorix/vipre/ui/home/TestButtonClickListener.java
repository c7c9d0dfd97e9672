/*
 * Button handler for TestFragment that, on each click, only logs a fixed message through the
 * fragment's logMessage under the TestFragment tag.
 */
package com.mirorix.vipre.ui.home;

import android.view.View;

class TestButtonClickListener implements View.OnClickListener {

    final TestFragment fragment;

    TestButtonClickListener( TestFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.logMessage("com.mirorix.vipre.ui.home.TestFragment", "you clicked a stupid button");
    }
}
