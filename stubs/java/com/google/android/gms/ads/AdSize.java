// Stand-in for the Google Mobile Ads SDK (not served by Maven Central): only what RFAdManager calls.
package com.google.android.gms.ads;

/**
 * Banner size; the smart banner takes the full width.
 */
public class AdSize {
	public static final AdSize SMART_BANNER = new AdSize();
}
