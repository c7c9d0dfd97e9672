package com.mirorix.vipre.ui.home;

import android.webkit.WebChromeClient;
import android.webkit.WebStorage;

/**
 * Lets the upgrade page's application cache grow past its 2 MB start when the page needs more.
 */
class AppCacheChromeClient extends WebChromeClient {

	@Override
	public void onReachedMaxAppCacheSize(long requiredStorage, long quota, WebStorage.QuotaUpdater quotaUpdater) {
		quotaUpdater.updateQuota(requiredStorage * 2);
	}
}
