/*
 * Matches an input URL whose host equals the stored URL's host, ignoring case; the stored URL is
 * lowercased on construction.
 */
package com.caldabex.vipre.core.predicate;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;

import com.caldabex.vipre.common.Predicate;
import com.caldabex.vipre.core.util.WebAddress;

public class URLComparePredicate implements Predicate<String>{
	private String _strURL;
	private static final String LOG_TAG = URLComparePredicate.class.getName();
	public URLComparePredicate(String strURL) {
		if (strURL != null)
			_strURL = strURL.toLowerCase();
	}

	@Override
	public boolean apply(String input) {
		boolean result = false;
		
		if (TextUtils.isEmpty(_strURL) || TextUtils.isEmpty(input))
			return false;
    	
		// Validity is checked on the stored URL only, so an invalid or file stored URL makes every
		// input fail.
		if (URLUtil.isValidUrl(_strURL)) {
			Log.d(LOG_TAG, "Valid URL: " + _strURL);
			if (URLUtil.isFileUrl(_strURL)) {
				return false;
			}
		
			// Any exception while parsing either address is printed, and the result stays false.
			try {
				WebAddress webAddinput = new WebAddress(input);
				WebAddress webAddURL = new WebAddress(_strURL);
				
				String host = webAddinput.getHost();
				String sURL = webAddURL.getHost();
				
				// Only hosts are compared, so the two URLs may differ in path or scheme.
				if (sURL.equalsIgnoreCase(host)) {
					String s = "URL blocked: " + sURL;
					Log.d(LOG_TAG, host);
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Log.d(LOG_TAG, "Invalid URL: " + input);
		}

		return result;
	}

}
