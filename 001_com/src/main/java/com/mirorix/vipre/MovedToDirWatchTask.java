/*
 * Runnable started on its own thread when a directory is moved in. As for creation, it adds and
 * starts a watcher for that path.
 */
package com.mirorix.vipre;

class MovedToDirWatchTask implements Runnable {

    final RecursiveFileObserver observer;
    final String path;

    MovedToDirWatchTask(final RecursiveFileObserver recursiveFileObserver,
                        final String filePath) {
        this.observer = recursiveFileObserver;
        this.path = filePath;
    }

    @Override
    public void run() {
        this.observer.addAndStartSingleFileObserver(path);
    }
}
