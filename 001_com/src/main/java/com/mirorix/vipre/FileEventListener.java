/*
 * Callback for file events on paths that are not directories, receiving the full path and the
 * FileObserver event bitmask.
 */
package com.mirorix.vipre;

public interface FileEventListener {

    void onFileEvent(String path, int event);
}
