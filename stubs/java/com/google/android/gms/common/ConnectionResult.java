// Stand-in for Google Play Services (not served by Maven Central): only what RFAdManager calls.
package com.google.android.gms.common;

public class ConnectionResult {
	public static final int SUCCESS = 0;
}
