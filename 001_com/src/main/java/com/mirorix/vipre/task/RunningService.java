package com.mirorix.vipre.task;

/**
 * Long-running tasks that other parts of the app look up to stop them, e.g. the alarm that the
 * screen and user-present receivers cancel once the device is unlocked.
 */
public enum RunningService {
	ALARM;

	private volatile Task task;

	public Task getTask() {
		return task;
	}

	/**
	 * Registers the task now running for this service, or null when none is.
	 */
	public void setTask(Task task) {
		this.task = task;
	}

	public boolean isRunning() {
		Task current = task;
		return current != null && !current.isCanceled();
	}
}
