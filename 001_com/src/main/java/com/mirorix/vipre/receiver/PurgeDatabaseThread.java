/*
 * Deletes old rows from three stores in turn on its own thread, which
 * VipreAlarmReceiver.purgeDatabase starts, then logs the total time the three purges took.
 */
package com.mirorix.vipre.receiver;

import com.mirorix.vipre.db.LogEvent;
import com.mirorix.vipre.db.ScanDetails;
import com.mirorix.vipre.provider.ScanLogProvider;
import com.mirorix.vipre.utils.DebugLog;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

class PurgeDatabaseThread extends Thread {

    final VipreAlarmReceiver receiver;

    PurgeDatabaseThread(VipreAlarmReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void run() {
        receiver.log("Purging DB - start");

        final long startTime = System.currentTimeMillis();

        ScanDetails.newWithScanId(0L).purgeOldRows();
        ScanLogProvider.getInstance().purgeOldRows();
        new LogEvent().purgeOldRows();

        receiver.log("Purging DB - end");

        // The elapsed milliseconds become a Date in UTC so that the pattern prints a duration:
        // 83,250 ms shows as 01:23.250. Times of an hour or more wrap, since mm holds only the
        // minutes within the hour.
        Date totalDate = new Date(System.currentTimeMillis() - startTime);
        DateFormat df = new SimpleDateFormat("mm:ss.SSS");
        df.setTimeZone(TimeZone.getTimeZone("UTC"));

        DebugLog.debug(VipreAlarmReceiver.TAG, "Purge overall total time: " + df.format(totalDate));
    }
}
