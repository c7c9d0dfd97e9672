package com.mirorix.vipre.service;

import com.mirorix.vipre.db.LogEvent;
import com.mirorix.vipre.task.Task;

/**
 * What VipreService does for the tasks it runs and for its clients.
 */
interface TaskCallbacks {
	void addTask(Task task);

	void executeTask(Task task);

	void removeTask(Task task);

	void saveLogEvent(LogEvent logEvent);

	void onStartBackupTask2();
}
