package com.mirorix.vipre.ui.utils;

/**
 * Told by a FragmentOrActivityContentObserver when the content it watches has changed.
 */
public interface ContentChangeListener {

	void onContentChanged(boolean selfChange);
}
