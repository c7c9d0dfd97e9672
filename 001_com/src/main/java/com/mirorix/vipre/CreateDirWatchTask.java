/*
 * Runnable that RecursiveFileObserver starts on a new thread when a directory is created. It adds
 * and starts a watcher for that path.
 */
package com.mirorix.vipre;

class CreateDirWatchTask implements Runnable {

    final RecursiveFileObserver observer;
    final String path;

    CreateDirWatchTask(final RecursiveFileObserver recursiveFileObserver,
                       final String filePath) {
        this.observer = recursiveFileObserver;
        this.path = filePath;
    }

    @Override
    public void run() {
        this.observer.addAndStartSingleFileObserver(path);
    }
}
