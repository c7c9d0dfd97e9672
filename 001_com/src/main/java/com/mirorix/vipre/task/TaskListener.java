package com.mirorix.vipre.task;

/**
 * Receives the life-cycle events of the tasks it is added to.
 */
public interface TaskListener {
	void onTaskStarted(Task task);

	void onTaskUpdate(TaskEvent event);

	void onTaskPaused(Task task);

	void onTaskFinished(Task task);
}
