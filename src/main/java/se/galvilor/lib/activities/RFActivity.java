/*
 * Base activity that each screen extends to share preferences, one server connection kept by the
 * application, the ad manager and analytics tracking. onCreate sets these up, onPostCreate starts
 * the ads and onResume refreshes the connection and the keep-screen-on setting. The options menu
 * and the show methods reach the other screens through intents whose extras, such as recipeId,
 * articleId and categoryId, those screens read. A static debug flag is shared by every screen and
 * passed on to the connection.
 */
package se.galvilor.lib.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.GridView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import se.galvilor.lib.Article;
import se.galvilor.lib.Category;
import se.galvilor.lib.GalviLor;
import se.galvilor.lib.R;
import se.galvilor.lib.RFActionBar;
import se.galvilor.lib.RFAdManager;
import se.galvilor.lib.RFConstants;
import se.galvilor.lib.Recipe;
import se.galvilor.lib.http.RFConn;

/**
 * Base of the app's screens: settings, the shared connection, ads, page tracking, the options menu
 * and the ways from one screen to another.
 */
public class RFActivity extends SherlockFragmentActivity {

	private static final String LOG_TAG = "RF";
	/**
	 * An interstitial is due on every this many recipe and article views.
	 */
	private static final int INTERSTITIAL_INTERVAL = 5;

	/**
	 * Static, so switching debug on in one screen holds for later screens, as the debug search
	 * test shows.
	 */
	private static boolean debug = false;

	public SharedPreferences prefs;
	public RFConn rfConn;
	public RFAdManager adManager;
	protected GoogleAnalyticsTracker tracker;
	protected boolean isTablet = false;
	protected boolean isLandscape = false;
	protected boolean keepScreenOnRecipe = false;
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The tablet flag comes from a string resource, so it follows the resource set the device
		// picks.
		isTablet = "true".equals(getString(R.string.tablet));
		isLandscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.startNewSession(RFConstants.ANALYTICS_ID, RFConstants.ANALYTICS_DISPATCH, this);

		GalviLor app = (GalviLor) getApplication();
		// The connection, and with it its cache, is reused across screens. Only a screen that
		// finds none builds one from the cache preferences.
		rfConn = app.getRFConn(this);
		if (rfConn == null) {
			int cacheSize = RFConstants.DEFAULT_CACHE_SIZE;
			try {
				// A stored cache size that is not a number leaves the default in place rather than
				// failing the screen.
				cacheSize = Integer.parseInt(prefs.getString(Preferences.PREF_CACHE_SIZE, String.valueOf(cacheSize)));
			} catch (NumberFormatException e) {
			}
			rfConn = new RFConn(this, prefs.getBoolean(Preferences.PREF_USE_CACHE, true), cacheSize, getVersionName());
			app.setRFConn(rfConn);
		}
		rfConn.setTablet(isTablet);
		// Tablet mode and screen width are set again on each create, even when the connection was
		// made by an earlier screen.
		rfConn.setMaxWidth(getResources().getDisplayMetrics().widthPixels);

		adManager = new RFAdManager(this);
		RFActionBar.styleActionbar(this);
	}

	/**
	 * Runs after the subclass has set its layout, which the ad manager needs.
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		adManager.init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetched again on resume, so the screen uses the connection the application holds at that
		// point.
		rfConn = ((GalviLor) getApplication()).getRFConn(this);
		// Read on each resume, so a change made in the settings screen applies on return.
		keepScreenOnRecipe = prefs.getBoolean(Preferences.PREF_KEEP_SCREEN_ON_RECIPE, false);
	}

	@Override
	protected void onPause() {
		adManager.handleOnPause();
		super.onPause();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// rotateGrid reads this flag, so it is kept in step with each orientation change delivered
		// here.
		isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.options, menu);
		RFActionBar.initSearchManager(this, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_categories) {
			startActivity(new Intent(this, CategoryActivity.class));
		} else if (id == R.id.menu_my_favourites) {
			startActivity(new Intent(this, MyFavouritesActivity.class));
		} else if (id == R.id.menu_last_seen) {
			startActivity(new Intent(this, LastSeenActivity.class));
		} else if (id == R.id.menu_random) {
			// The random extra is the string true, not a boolean.
			startActivity(new Intent(this, RecipeActivity.class).putExtra("random", "true"));
		} else if (id == R.id.menu_settings) {
			startActivity(new Intent(Preferences.ACTION_PREFS_ONE).setClass(this, Preferences.class));
		} else {
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	public void debug(String message) {
		debug(LOG_TAG, message);
	}

	public void debug(String tag, String message) {
		if (debug) {
			Log.d(tag, message);
		}
	}

	public boolean getDebug() {
		return debug;
	}

	public void setDebug(boolean debug) {
		RFActivity.debug = debug;
		// Also switches the connection's logging. rfConn is set in onCreate, so this must not run
		// before it.
		rfConn.setDebug(debug);
	}

	/**
	 * The free flavour shows ads.
	 */
	public boolean isFree() {
		return getPackageName().endsWith(".free");
	}

	/**
	 * Opens the store page of the full app, the free flavour's package without ".free".
	 */
	public void upgrade(Activity activity) {
		// Every .free is removed from the package name, and a name without it is opened unchanged.
		String fullApp = activity.getPackageName().replace(".free", "");
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + fullApp)));
	}

	public String getVersionName() {
		PackageInfo info = getPackageInfo();
		// Any failure to read package data gives an empty name here and 0 from getVersionCode.
		return info != null ? info.versionName : "";
	}

	public int getVersionCode() {
		PackageInfo info = getPackageInfo();
		return info != null ? info.versionCode : 0;
	}

	private PackageInfo getPackageInfo() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (Exception e) {
			return null;
		}
	}

	public void trackPageView(String url) {
		debug("trackPageView " + url);
		tracker.trackPageView(url);
	}

	public void showProgressDialog(int messageId) {
		// Any earlier dialog is dismissed first, so only one is tracked. The new one is
		// indeterminate and cancelable.
		closeDialog();
		progressDialog = ProgressDialog.show(this, null, getString(messageId), true, true);
	}

	public void closeDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
	}

	public void showRecipe(Recipe recipe) {
		startActivity(new Intent(this, RecipeActivity.class).putExtra("recipeId", recipe.getId()));
	}

	public void showArticle(Article article) {
		startActivity(new Intent(this, ArticleActivity.class).putExtra("articleId", article.getId()));
	}

	public void showCategory(Category category) {
		Intent intent = new Intent(this, SearchActivity.class);
		intent.putExtra("categoryId", category.getId());
		// The title goes along so the search screen can put it in its header, as the category test
		// checks.
		intent.putExtra("categoryName", category.getTitle());
		startActivity(intent);
	}

	public void showWebRecipe(Recipe recipe) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(recipe.getUrl())));
	}

	public void showWebArticle(Article article) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(RFConstants.articleUrl + article.getAlias())));
	}

	public void showLatestFavourites() {
		startActivity(new Intent(this, LatestFavouritesActivity.class));
	}

	public void showLatestArticles() {
		startActivity(new Intent(this, LatestArticlesActivity.class));
	}

	public void showMostPopular() {
		startActivity(new Intent(this, MostPopularActivity.class));
	}

	/**
	 * Counts a recipe or article view; true when an interstitial is due.
	 */
	public boolean checkInterstitialAdCounter() {
		GalviLor app = (GalviLor) getApplication();
		// The count is raised before the test, so with an interval of 5 the views that bring it to
		// 5, 10, 15 and so on return true.
		app.incrInterstitialAdCounter();
		return app.getInterstitialAdCounter() % INTERSTITIAL_INTERVAL == 0;
	}

	/**
	 * Tablets show more columns in landscape.
	 */
	public void rotateGrid(GridView grid) {
		grid.setNumColumns(isLandscape ? 4 : 3);
	}
}
