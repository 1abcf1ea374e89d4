/*
 * Tests the ad container against the test server. A banner click pauses ads for two days, special
 * search strings reset that pause and toggle debug, and a house ad share of 100 puts the upgrade
 * banner in place.
 */
package se.galvilor.lib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import se.galvilor.lib.AppTestBase;
import se.galvilor.lib.R;
import se.galvilor.lib.RFAdManager;
import se.galvilor.lib.RFConstants;

public class AdsTest extends AppTestBase {

	private Main loadFrontPage() throws Exception {
		final Main main = start(Main.class, null);
		// Waits until the front page's most popular table is filled, which needs a server answer.
		waitFor(() -> ((ViewGroup) main.findViewById(R.id.mostPopularTable)).getChildCount() > 0);
		return main;
	}

	private static ViewGroup adView(RFActivity activity) {
		return (ViewGroup) activity.findViewById(R.id.adView);
	}

	@Test
	public void adClickPausesAdsUntilReset() throws Exception {
		Main main = loadFrontPage();
		AdView banner = (AdView) adView(main).getChildAt(0);
		long before = System.currentTimeMillis();
		banner.performClick();
		assertEquals("Reklamfri i 48 timmar", ShadowToast.getTextOfLatestToast());
		// The pause ends 2 × 24 × 3600 × 1000 = 172,800,000 ms after the click, checked within one
		// second.
		assertEquals(before + 2 * 24 * 3600 * 1000L, main.prefs.getLong(RFConstants.PREF_DISABLE_ADS_UNTIL, -1), 1000);

		assertEquals(0, adView(start(MyFavouritesActivity.class, null)).getChildCount());
		// An interstitial is asked for while ads are paused; the test only needs the call to
		// complete.
		new RFAdManager(main).showInterstitial();

		SearchActivity search = start(SearchActivity.class, new Intent().putExtra("searchString", "reset"));
		assertFalse(search.prefs.contains(RFConstants.PREF_DISABLE_ADS_UNTIL));
		assertTrue(adView(start(MyFavouritesActivity.class, null)).getChildAt(0) instanceof AdView);

		// Each debug search flips the static flag, so the second one turns it back off.
		search = start(SearchActivity.class, new Intent().putExtra("searchString", "debug"));
		assertTrue(search.getDebug());
		search = start(SearchActivity.class, new Intent().putExtra("searchString", "debug"));
		assertFalse(search.getDebug());
	}

	@Test
	public void houseBannerAtFullShareLeadsToUpgrade() throws Exception {
		server.setSetting("housead", "100");
		loadFrontPage();
		MyFavouritesActivity activity = start(MyFavouritesActivity.class, null);
		ImageView banner = (ImageView) adView(activity).getChildAt(0);
		banner.performClick();
		// The full app's store page opens, named by the package with no free suffix.
		assertEquals("market://details?id=se.galvilor", shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
