/*
 * FutureTask that keeps the Runnable it was built with, so that getRunnable can return it as a
 * Task and toString can show it.
 */
package com.mirorix.vipre.task;

import java.util.concurrent.FutureTask;

public final class CustomTask extends FutureTask
{
	private Runnable runnable;

	public CustomTask(Runnable runnable, Object result)
	{
		super(runnable, result);
		this.runnable = runnable;
	}

	public Task getRunnable()
	{
		return (Task)runnable;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("CustomTask");
		sb.append('{');
		sb.append("_runnable=").append(runnable);
		sb.append('}');
		return sb.toString();
	}
}
