package com.mirorix.vipre.task;

import android.content.Context;

/**
 * A unit of background work. run() does the work through runTask() and tells the listeners when
 * it starts and finishes; execute2() runs it on a background thread.
 */
public interface Task extends Runnable {

	/**
	 * The work itself, called on the thread that runs the task.
	 */
	Task runTask();

	void execute2();

	void cancel();

	boolean isCanceled();

	Context getContext();

	void addListener(TaskListener listener);

	void removeListener(TaskListener listener);
}
