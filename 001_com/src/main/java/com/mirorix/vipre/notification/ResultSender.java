package com.mirorix.vipre.notification;

import android.os.Bundle;
import android.os.ResultReceiver;

/**
 * Where a scan reports: status to one caller, progress to every listener.
 */
public interface ResultSender
{
	void sendResult(ResultReceiver resultReceiver, int status, Bundle data);

	void sendProgress(Bundle progress);

	void broadcastProgress(Bundle progressBundle, int receiverId);

	void sendEngineProgress(Bundle progress);
}
