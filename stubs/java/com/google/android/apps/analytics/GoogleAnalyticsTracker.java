// Stand-in for the old Google Analytics tracker (not served by Maven Central): only what the app
// calls. It logs instead of sending.
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalyticsTracker {
	private static final String LOG_TAG = "Analytics";
	private static GoogleAnalyticsTracker instance;
	private String accountId;

	public static synchronized GoogleAnalyticsTracker getInstance() {
		if (instance == null) {
			instance = new GoogleAnalyticsTracker();
		}
		return instance;
	}

	public void startNewSession(String accountId, int dispatchPeriod, Context context) {
		this.accountId = accountId;
	}

	public boolean setCustomVar(int index, String name, String value, int scope) {
		Log.d(LOG_TAG, accountId + " var " + index + " " + name + "=" + value);
		return true;
	}

	public void trackPageView(String pageUrl) {
		Log.d(LOG_TAG, accountId + " page " + pageUrl);
	}
}
