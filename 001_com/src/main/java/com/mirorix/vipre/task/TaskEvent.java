package com.mirorix.vipre.task;

/**
 * A progress update that a running task hands to its listeners' onTaskUpdate.
 */
public class TaskEvent {
}
