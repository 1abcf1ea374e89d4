/*
 * Manages banner and interstitial ads for a free RFActivity. init finds the main view and the ad
 * container. If ads are allowed, it shows either an in-house banner or an AdMob smart banner,
 * leaving space for it by adjusting layout margins. This class is also the AdMob listener. Leaving
 * the app through an ad stores a deadline in preferences, and until then showAd returns false.
 * Every loaded ad triggers a check that shows the interstitial if it is ready.
 */
package se.galvilor.lib;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.util.Random;

import se.galvilor.lib.activities.RFActivity;

public class RFAdManager extends AdListener {

	private static final String ADMOB_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	private static final String ADMOB_INTERSTITIAL_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY";

	private static final String LOG_TAG = "RFAdManager";
	private RFActivity activity;
	private ViewGroup.MarginLayoutParams lpMain, lpAdLayout;
	private LinearLayout adLayout;
	private InterstitialAd interstitial;
	private AdView adMobView;
	/**
	 * Epoch milliseconds until which ads stay hidden. -1 means no deadline is set.
	 */
	private long disableAdsUntil = -1;

	public RFAdManager(RFActivity activity) {
		this.activity = activity;
	}
	
	public void init() {
		activity.debug(LOG_TAG, "init");
		final View mainView = activity.findViewById(R.id.mainView);
		if (mainView != null) {
			int gpsStatus = GooglePlayServicesUtil
					.isGooglePlayServicesAvailable(activity);
			if (gpsStatus != ConnectionResult.SUCCESS) {
				Log.d(LOG_TAG, "GPS not available - " + gpsStatus);
			}
			adLayout = (LinearLayout) activity.findViewById(R.id.adView);
			if (adLayout != null) {
				adLayout.removeAllViews();
				// Both views' layout params must be MarginLayoutParams, or these casts throw.
				lpMain = (ViewGroup.MarginLayoutParams) mainView.getLayoutParams();
				lpAdLayout = (ViewGroup.MarginLayoutParams) adLayout.getLayoutParams();
				//InitializeInterstitialAdMob
				interstitial = new InterstitialAd(activity);
				interstitial.setAdUnitId(ADMOB_INTERSTITIAL_ID);
				interstitial.setAdListener(this);
				if (showAd()) {
					try {
						// housead is a percentage chance of showing the house banner.
						// nextInt(100)+1 gives 1 to 100. With housead 30, rolls of 1 to 30 show
						// the house ad and rolls of 31 to 100 show AdMob.
						int housead = activity.prefs.getInt("housead", 0);
						if (housead > 0) {
							Random generator = new Random();
							int rand = generator.nextInt(100) + 1;
							if (rand <= housead) {
								showHouseAd();
								return;
							}
						}
						showAdMob();
					} catch (Exception e) {
						Log.e(LOG_TAG, "No ad shown", e);
					}
				}
			}
		}
	}

	private boolean showAd() {
		// Paid builds never show ads. Free builds show them unless the stored deadline is still in
		// the future.
		if (activity.isFree()) {
			disableAdsUntil = activity.prefs.getLong(RFConstants.PREF_DISABLE_ADS_UNTIL, -1);
			if (disableAdsUntil > System.currentTimeMillis()) {
				activity.debug(LOG_TAG, "Disabling ads until " + disableAdsUntil + " " + (disableAdsUntil-System.currentTimeMillis()) + "s");
				// Collapses the reserved ad space to zero while ads are disabled.
				setAdSize(0);
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}

	private void setAdSize(int size) {
		if (lpMain == null) {
			// init has not found the ad views, so there is no ad space to size.
			return;
		}
		// The main view gets a bottom margin of the ad height, and the ad layout gets a negative
		// top margin of the same size, so the ad sits in that gap.
		lpMain.setMargins(0, 0, 0, size);
		lpAdLayout.setMargins(0, -size, 0, 0);
		lpAdLayout.height = ViewGroup.MarginLayoutParams.MATCH_PARENT;
		adLayout.setLayoutParams(lpAdLayout);
	}

	private void showHouseAd() {
		adLayout.removeAllViews();
		setAdSize((int) activity.getResources().getDimension(R.dimen.ad_margin_bot));
		ImageView imageView = new ImageView(activity);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		adLayout.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,	ViewGroup.LayoutParams.FILL_PARENT));
		// The banner image is fetched through the activity's connection. Tapping it starts the
		// upgrade flow.
		activity.rfConn.getBanner(imageView);
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				activity.upgrade(activity);
			}
		});
	}

	private void showAdMob() {
		adLayout.removeAllViews();
		setAdSize((int) activity.getResources().getDimension(R.dimen.ad_margin_bot));
		adMobView = new AdView(activity);
		adMobView.setAdSize(AdSize.SMART_BANNER);
		adMobView.setAdUnitId(ADMOB_ID);
		adMobView.setAdListener(this);
		AdRequest adRequest = new AdRequest.Builder().build();
		adMobView.loadAd(adRequest);

		// Add the AdMob AdView to the layout
		adLayout.addView(adMobView);
	}
	
	private void stopAdMob() {
		if (adMobView != null) {
			adMobView.pause();
		}
	}

	public void handleOnPause() {
		activity.debug(LOG_TAG, "onPause");
		stopAdMob();
	}
	
	public void showInterstitial() {
		if (showAd()) {
			interstitialAdMob();
		}
	}
	
	public void reset() {
		SharedPreferences.Editor e = activity.prefs.edit();
		e.remove(RFConstants.PREF_DISABLE_ADS_UNTIL);
		e.commit();
	}
	
	private void interstitialAdMob() {
		AdRequest adRequest = new AdRequest.Builder().build();
		// Covers the case where init never reached the ad container and so never created the
		// interstitial.
		if (interstitial == null) {
			interstitial = new InterstitialAd(activity);
			interstitial.setAdUnitId(ADMOB_INTERSTITIAL_ID);
			interstitial.setAdListener(this);
		}
		if (interstitial != null) {
			interstitial.loadAd(adRequest);
			interstitial.setAdListener(this);
		}
	}

	private void handleAdClick() {
		int disableAdDays = activity.prefs.getInt(RFConstants.PREF_DISABLE_ADS_DAYS, 1);
		// The 24L makes the arithmetic long. For example, 1 day gives now + 86,400,000 ms. With 0
		// days the deadline is now, so ads are not suppressed and no toast appears.
		disableAdsUntil = System.currentTimeMillis() + disableAdDays * 24L * 3600 * 1000;
		activity.debug(LOG_TAG, "Disabling ads until " + disableAdsUntil);
		SharedPreferences.Editor e = activity.prefs.edit();
		e.putLong(RFConstants.PREF_DISABLE_ADS_UNTIL, disableAdsUntil);
		e.commit();
		// The toast reports the duration in hours, for example 48 for 2 days.
		if (disableAdDays > 0) Toast.makeText(activity, "Reklamfri i " + (disableAdDays * 24) + " timmar", Toast.LENGTH_LONG).show();
	}
	
	//ADMOB LISTENERS
	@Override
	public void onAdFailedToLoad(int errorCode) {
		activity.debug(LOG_TAG, "onFailedToReceiveAd " + errorCode);
	}

	@Override
	public void onAdLeftApplication() {
		activity.debug(LOG_TAG, "onLeaveApplication");
		// Leaving the app via an ad is treated as a click and pauses ads for the configured number
		// of days.
		handleAdClick();
	}

	@Override
	public void onAdLoaded() {
		activity.debug(LOG_TAG, "onReceiveAd");
		// This listener is shared by the banner and the interstitial, so any ad load shows the
		// interstitial once it has loaded.
		if (interstitial != null && interstitial.isLoaded()) {
			interstitial.show();
		}
	}

}
