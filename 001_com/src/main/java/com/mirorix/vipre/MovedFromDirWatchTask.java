/*
 * Runnable started on its own thread when a moved-away path is not a file. Like the delete task,
 * it stops and removes that path's watcher.
 */
package com.mirorix.vipre;

class MovedFromDirWatchTask implements Runnable {

    final RecursiveFileObserver observer;
    final String path;

    MovedFromDirWatchTask(final RecursiveFileObserver recursiveFileObserver,
                          final String filePath) {
        this.observer = recursiveFileObserver;
        this.path = filePath;
    }

    @Override
    public void run() {
        this.observer.stopAndRemoveSingleFileObserver(path);
    }
}
