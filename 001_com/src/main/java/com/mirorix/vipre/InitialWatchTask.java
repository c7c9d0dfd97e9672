/*
 * Runnable that builds and starts the full directory watch tree on its own thread when
 * RecursiveFileObserver.startWatching is called.
 */
package com.mirorix.vipre;

class InitialWatchTask implements Runnable {

    final RecursiveFileObserver observer;

    InitialWatchTask(final RecursiveFileObserver recursiveFileObserver) {
        this.observer = recursiveFileObserver;
    }

    @Override
    public void run() {
        this.observer.watchRecursively();
    }
}
