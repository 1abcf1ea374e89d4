// Stand-in for the Google Mobile Ads SDK (not served by Maven Central): only what RFAdManager calls.
package com.google.android.gms.ads;

import android.content.Context;

/**
 * A full-screen ad that is loaded, then shown once; this stand-in shows nothing.
 */
public class InterstitialAd {
	private AdListener listener;
	private boolean loaded = false;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		loaded = false;
	}
}
