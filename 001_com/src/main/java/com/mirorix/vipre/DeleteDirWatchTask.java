/*
 * Runnable started on its own thread by RecursiveFileObserver when a deleted path is not a file.
 * It stops and drops that path's watcher.
 */
package com.mirorix.vipre;

class DeleteDirWatchTask implements Runnable {

    final RecursiveFileObserver observer;
    final String path;

    DeleteDirWatchTask(final RecursiveFileObserver recursiveFileObserver,
                       final String filePath) {
        this.observer = recursiveFileObserver;
        this.path = filePath;
    }

    @Override
    public void run() {
        this.observer.stopAndRemoveSingleFileObserver(path);
    }
}
