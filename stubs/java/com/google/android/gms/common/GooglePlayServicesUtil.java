// Stand-in for Google Play Services (not served by Maven Central): only what RFAdManager calls.
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {
	/**
	 * The stand-in ads need no Play Services, so they count as available.
	 */
	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
