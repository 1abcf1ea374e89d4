// Stand-in for the Google Mobile Ads SDK (not served by Maven Central): only what RFAdManager calls.
package com.google.android.gms.ads;

/**
 * Receives the events of an AdView or InterstitialAd.
 */
public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdLeftApplication() {
	}
}
