/*
 * Watches a directory tree by keeping one PathFileObserver per directory, keyed by path.
 * startWatching builds the tree on a new thread with an explicit stack walk and then starts every
 * watcher. Events from all child watchers arrive in onEvent, which spawns tasks to add watchers
 * for new or moved-in directories and remove them for deleted or moved-out paths, then passes
 * non-directory events to listeners. Every method that touches the map is synchronized, and add or
 * remove calls made while the map is null do nothing.
 */
package com.mirorix.vipre;

import android.os.FileObserver;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Instances are only created by the owning observer's walk or single-add method, one per watched
 * directory.
 */
public class RecursiveFileObserver extends FileObserver {

    /**
     * Directory path to PathFileObserver; null until the first walk and again after
     * stopAllWatchers.
     */
    private Map watchers;
    final int eventMask;
    final String rootPath;
    /**
     * FileEventListener instances notified in registration order; one added twice is notified
     * twice.
     */
    final List listeners;

    public RecursiveFileObserver(final String path, final int mask) {
        super(path, mask);
        this.rootPath = path;
        this.eventMask = mask;
        this.listeners = new ArrayList();
    }

    public void addListener(final FileEventListener listener) {
        this.listeners.add(listener);
    }

    final synchronized void watchRecursively() {
        // Runs only when no map exists, so a second call before stopWatching does nothing.
        if (this.watchers == null) {
            this.watchers = new HashMap();
            final String watchingPath = rootPath;
            Stack stack = new Stack();
            stack.push(watchingPath);

            // Depth-first walk with an explicit stack in place of recursion: each popped path gets
            // a watcher and its subdirectories are pushed, so deep trees do not grow the call
            // stack.
            while(!stack.isEmpty()) {
                final Object obj = stack.pop();
                String parent = String.valueOf(obj);
                this.watchers.put(parent, new PathFileObserver(this, parent, this.eventMask));
                File path = new File(parent);

                // listFiles returns null for a path that is not a readable directory; such a path
                // still keeps its watcher but adds no children.
                File[] files = path.listFiles();
                if (files != null) {
                    File[] entries = files;
                    int count = files.length;

                    for(int index = 0; index < count; ++index) {
                        File file = entries[index];
                        if (file.isDirectory() && !".".equals(file.getName()) && !"..".equals(file.getName())) {
                            stack.push(file.getPath());
                        }
                    }
                }
            }

            // Watchers are started only after the walk has registered the whole tree.
            Iterator iterator = this.watchers.values().iterator();

            while(iterator.hasNext()) {
                PathFileObserver observer = (PathFileObserver)iterator.next();
                observer.startWatching();
            }

        }
    }

    /**
     * Ignored before the first walk, after a stop, and for a path already watched, so a duplicate
     * create event adds nothing.
     */
    synchronized void addAndStartSingleFileObserver(final String path) {
        if (this.watchers != null) {
            if (!this.watchers.containsKey(path)) {
                final PathFileObserver fileObserver = new PathFileObserver(this, path, this.eventMask);
                this.watchers.put(path, fileObserver);
                fileObserver.startWatching();
                Log.i("RecursiveFileObserver", "addAndStartSingleFileObserver: path=" + path);
            }
        }
    }

    /**
     * Stops each watcher, then drops the map, so later add and remove calls are ignored until
     * watchRecursively runs again.
     */
    private synchronized void stopAllWatchers() {
        if (this.watchers != null) {
            Iterator iterator = this.watchers.values().iterator();

            while(iterator.hasNext()) {
                PathFileObserver observer = (PathFileObserver)iterator.next();
                observer.stopWatching();
            }

            this.watchers.clear();
            this.watchers = null;
        }
    }

    final synchronized void stopAndRemoveSingleFileObserver(final String path) {
        if (this.watchers != null) {
            final Object watcher = this.watchers.remove(path);
            // Removing an unwatched path is a no-op; only a watcher that was actually removed is
            // stopped and logged.
            if (watcher != null) {
                ((PathFileObserver) watcher).stopWatching();
                Log.i("RecursiveFileObserver", "stopAndRemoveSingleFileObserver: path=" + path);
            }
        }
    }

    /**
     * Overrides FileObserver, so this object's own watch on the root is not started here; the root
     * is watched through its PathFileObserver. The walk runs on a new thread and this call returns
     * at once.
     */
    public void startWatching() {
        new Thread(new InitialWatchTask(this)).start();
    }

    public void stopWatching() {
        this.stopAllWatchers();
    }

    /**
     * Receives events from every PathFileObserver with full paths. The event is a bitmask, so
     * several branches can run for one call.
     */
    public void onEvent(final int event, final String path) {

        if ((event & FileObserver.ACCESS) != 0) {
            Log.i("RecursiveFileObserver", "ACCESS: " + path);
        }
        if ((event & FileObserver.ATTRIB) != 0) {
            Log.i("RecursiveFileObserver", "ATTRIB: " + path);
        }
        if ((event & FileObserver.CLOSE_NOWRITE) != 0) {
            Log.i("RecursiveFileObserver", "CLOSE_NOWRITE: " + path);
        }
        if ((event & FileObserver.CLOSE_WRITE) != 0) {
            Log.i("RecursiveFileObserver", "CLOSE_WRITE: " + path);
        }
        if ((event & FileObserver.DELETE_SELF) != 0) {
            Log.i("RecursiveFileObserver", "DELETE_SELF: " + path);
        }
        if ((event & FileObserver.MODIFY) != 0) {
            Log.i("RecursiveFileObserver", "MODIFY: " + path);
        }
        if ((event & FileObserver.MOVE_SELF) != 0) {
            Log.i("RecursiveFileObserver", "MOVE_SELF: " + path);
        }
        if ((event & FileObserver.OPEN) != 0) {
            Log.i("RecursiveFileObserver", "OPEN: " + path);
        }
        // A created directory gets its own watcher, added on a new thread so this callback does
        // not wait on the synchronized map.
        if ((event & FileObserver.CREATE) != 0) {
            Log.i("RecursiveFileObserver", "CREATE: " + path);
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                if (file.isDirectory()) {
                    Log.i("RecursiveFileObserver", "CREATE DIR : " + path);
                    new Thread(new CreateDirWatchTask(this, path)).start();
                }
            }
        }
        if ((event & FileObserver.MOVED_TO) != 0) {
            Log.i("RecursiveFileObserver", "MOVED_TO: " + path);
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                if (file.isDirectory()) {
                    Log.i("RecursiveFileObserver", "MOVED_TO DIR : " + path);
                    new Thread(new MovedToDirWatchTask(this, path)).start();
                }
            }
        }
        // After deletion the path no longer exists, so isFile is false and the remove task runs. A
        // path with no watcher is then simply not found.
        if ((event & FileObserver.DELETE) != 0) {
            Log.i("RecursiveFileObserver", "DELETE: " + path);
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                if (!file.isFile()) {
                    Log.i("RecursiveFileObserver", "DELETE DIR : " + path);
                    new Thread(new DeleteDirWatchTask(this, path)).start();
                }
            }
        }
        if ((event & FileObserver.MOVED_FROM) != 0) {
            Log.i("RecursiveFileObserver", "MOVED_FROM: " + path);
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                if (!file.isFile()) {
                    Log.i("RecursiveFileObserver", "MOVED_FROM DIR : " + path);
                    new Thread(new MovedFromDirWatchTask(this, path)).start();
                }
            }
        }


        // Listeners only get paths that are not directories at this moment, which includes deleted
        // or moved-out paths.
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (!file.isDirectory()) {
                Iterator iterator = this.listeners.iterator();

                while(iterator.hasNext()) {
                    FileEventListener listener = (FileEventListener)iterator.next();
                    listener.onFileEvent(path, event);
                }

            }
        }
    }
}
