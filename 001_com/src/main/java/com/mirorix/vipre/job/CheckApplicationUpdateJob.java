/*
 * Checks whether an app update exists and records the answer as a boolean in the default shared
 * preferences. The check runs on BaseJob's worker thread. After checkForUpdate returns, doWork2
 * reports the job finished and asks VipreJobReceiver to schedule the next check intervalMillis
 * later, so each run chains the next.
 */
package com.mirorix.vipre.job;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.mirorix.vipre.receiver.VipreJobReceiver;
import com.mirorix.vipre.utils.AppUpdater;
import com.mirorix.vipre.utils.UpdateException2;

import java.util.concurrent.TimeUnit;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class CheckApplicationUpdateJob extends BaseJob
{
	private final String tag3 = CheckApplicationUpdateJob.class.getName();
	public static int jobId = 1000;
	/**
	 * Six hours, which is 21,600,000 ms; doWork2 uses it as the delay before the next check.
	 */
	public static long intervalMillis = TimeUnit.HOURS.toMillis(6);

	public CheckApplicationUpdateJob()
	{
	}

	@Override
	public boolean onStartJob(JobParameters jobParameters)
	{
		Log.d(tag3, "onStartJob - enter");

		boolean fireNewThread = startJobInNewThread(jobParameters, this);

		Log.d(tag3, "onStartJob - exit");
		return fireNewThread;
	}

	@Override
	public boolean onStopJob(JobParameters jobParameters)
	{
		Log.d(tag3, "onStopJob - enter");

		Log.d(tag3, "onStopJob - exit");
		return false;
	}

	@Override
	public void doWork2(JobParameters jobParameters, Context context)
	{
		Log.d(tag3, "doWork - enter");

		checkForUpdate(context);

		//  Job is finished with it's task.  Tell the system.
		jobFinished(jobParameters, false);

		// Schedule another update check
		VipreJobReceiver.scheduleCheckApplicationUpdateJobWithDelay(context, intervalMillis);

		Log.d(tag3, "doWork - exit");
	}


	private void checkForUpdate(Context context)
	{
		AppUpdater appUpdater = new AppUpdater(context);
		try
		{
			SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);

			// Any non-null result from checkForUpdate counts as an update being available.
			boolean updateAvailable = appUpdater.checkForUpdate() != null;

			boolean r = defaultPrefs.edit()
					.putBoolean("com.caldabex.vipre.UPDATE_AVAILABLE", updateAvailable)
					.commit();
			if (r)
			{
				Log.d(tag3, "Successfully updated preference key: com.caldabex.vipre.UPDATE_AVAILABLE=" + (updateAvailable ? "available" : "not available"));
			}
			else
			{
				Log.d(tag3, "Failed to update preference key: com.caldabex.vipre.UPDATE_AVAILABLE");
			}
		}
		catch (UpdateException2 e)
		{
			// When the manifest fetch fails, the preference keeps its earlier value, and doWork2
			// still finishes and reschedules.
			Log.d(tag3, "Failed to get update manifest.", e);
		}
	}
}
