/*
 * Marks its job as running, calls the job's doWork2 with the stored parameters and context, and
 * clears the flag once doWork2 returns.
 */
package com.mirorix.vipre.job;

import android.app.job.JobParameters;
import android.content.Context;

class JobRunnable implements Runnable
{
	final BaseJob job;
	final JobParameters parameters;
	final Context context;

	JobRunnable(BaseJob job, JobParameters jobParameters, Context context)
	{
		this.job = job;
		this.parameters = jobParameters;
		this.context = context;

	}

	@Override
	public void run()
	{
		job.running = true;

		job.doWork2(parameters, context);

		job.running = false;
	}
}
