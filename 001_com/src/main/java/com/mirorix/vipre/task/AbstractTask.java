/*
 * Wraps each task's work in a fixed life cycle: run() tells the listeners it started, calls the
 * subclass's runTask(), then reports canceled or completed, and both of these end in
 * onTaskFinished. execute2() hands the task to one pool shared by all tasks. cancel() only sets a
 * flag, so runTask() has to check isCanceled() itself to stop early.
 */
package com.mirorix.vipre.task;

import android.content.Context;
import android.util.Log;

import com.mirorix.vipre.resources.BoolResources;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Base for tasks: keeps the context, the listeners and the canceled flag, and tells the listeners
 * when the task starts and when it has completed or was canceled.
 */
public abstract class AbstractTask implements Task {
	/**
	 * A cached pool makes threads as needed and reuses idle ones, so tasks running at the same
	 * time do not queue behind each other.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	private final Context context;
	private final String tag;
	private final boolean debug;
	/**
	 * A copy-on-write list lets listeners be added or removed while a notify loop is going over
	 * it.
	 */
	private final List<TaskListener> listeners = new CopyOnWriteArrayList<TaskListener>();
	/**
	 * Volatile, so a cancel() from another thread is seen by the thread running the task.
	 */
	private volatile boolean canceled = false;

	protected AbstractTask(Context context, String tag) {
		this.context = context;
		this.tag = tag;
		this.debug = context.getResources().getBoolean(BoolResources.debug);
	}

	@Override
	public final void run() {
		notifyStarted();
		try {
			runTask();
		} finally {
			if (canceled) {
				notifyCanceled();
			} else {
				notifyCompleted();
			}
		}
	}

	@Override
	public void execute2() {
		EXECUTOR.execute(this);
	}

	@Override
	public void cancel() {
		canceled = true;
	}

	@Override
	public boolean isCanceled() {
		return canceled;
	}

	@Override
	public Context getContext() {
		return context;
	}

	@Override
	public void addListener(TaskListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeListener(TaskListener listener) {
		listeners.remove(listener);
	}

	protected void notifyStarted() {
		for (TaskListener listener : listeners) {
			listener.onTaskStarted(this);
		}
	}

	protected void notifyCanceled() {
		notifyFinished();
	}

	protected void notifyCompleted() {
		notifyFinished();
	}

	private void notifyFinished() {
		for (TaskListener listener : listeners) {
			listener.onTaskFinished(this);
		}
	}

	protected void logDebug(String message) {
		if (debug) {
			Log.d(tag, message);
		}
	}

	protected void logError(String message, Throwable throwable) {
		Log.e(tag, message, throwable);
	}
}
