package com.mirorix.vipre.job;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.mirorix.vipre.receiver.VipreJobReceiver;
import com.mirorix.vipre.scan.ScanService;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class FullScanJob extends BaseJob
{
	private final String tag5 = FullScanJob.class.getName();

	public static int jobId = 1001;
	/**
	 * Converted to whole days for the calendar step, so 36 hours counts as one day.
	 */
	public static long intervalMillis = TimeUnit.HOURS.toMillis(24);
	public FullScanJob()
	{
	}

	@Override
	public boolean onStartJob(JobParameters jobParameters)
	{
		Log.d(tag5, "onStartJob - Enter");

		boolean fireNewThread = startJobInNewThread(jobParameters, this);

		Log.d(tag5, "onStartJob - Exit");
		return fireNewThread;
	}

	@Override
	public boolean onStopJob(JobParameters jobParameters)
	{
		Log.d(tag5, "onStopJob - enter");

		Log.d(tag5, "onStopJob - exit");
		return false;
	}

	@Override
	public void doWork2(JobParameters jobParameters, Context context)
	{
		Log.d(tag5, "doWork - enter");

		ScanService.enqueueScan(
				context,
				new Intent(context, ScanService.class)
						.setAction("com.caldabex.vipre.action.SCAN")
						.putExtra("com.caldabex.vipre.extra.scanType", 1)
		);


		//  Job is finished with it's task.  Tell the system.
		jobFinished(jobParameters, false);

		// Schedule another scan
		VipreJobReceiver.scheduleScanJob(context, computeDelayUntilNextRun());

		Log.d(tag5, "doWork - exit");
	}

	/**
	 * Returns the millisecond delay until 12 AM local, intervalMillis days from today
	 * @return the millisecond delay until 12 AM local, intervalMillis days from today
	 */
	private long computeDelayUntilNextRun()
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date());
		calendar.set(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);

		// Add the interval, in whole days, onto today's midnight
		calendar.add(Calendar.DAY_OF_MONTH, (int) TimeUnit.MILLISECONDS.toDays(intervalMillis));

		// Called at 15:00, today's 00:00 plus one day is tomorrow's 00:00, so the delay is 9
		// hours. An interval under one day truncates to 0 days and gives a negative delay.
		return calendar.getTimeInMillis() - new Date().getTime();
	}
}
