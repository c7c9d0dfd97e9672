/*
 * Watches one directory and forwards each event to the owning RecursiveFileObserver, with the file
 * name joined to the directory path so listeners get full paths.
 */
package com.mirorix.vipre;

import android.os.FileObserver;

class PathFileObserver extends FileObserver {

    private final String path;
    final RecursiveFileObserver owner;

    public PathFileObserver(final RecursiveFileObserver recursiveFileObserver,
                            final String path, final int mask) {
        super(path, mask);
        this.owner = recursiveFileObserver;
        this.path = path;
    }

    public void onEvent(final int event, final String file) {
        final String fullPath = path + "/" + file;
        this.owner.onEvent(event, fullPath);
    }
}
