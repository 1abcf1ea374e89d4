/*
 * Client for the recipe server and its images. Each public fetch method maps to an action name and
 * calls getData. getData builds a GET URL from the action, the parameters and the app version, and
 * sends it asynchronously with OkHttp. On a successful reply it posts a CallbackWrapper holding
 * the body, the action and the parameters to the thread that made the call. Image methods load
 * through Picasso into an ImageView and fall back to a built-in drawable when there is no usable
 * URL. The optional on-disk HTTP cache lives in cacheSubDir, which the instance and the static
 * cleanCache share.
 */
package se.galvilor.lib.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.squareup.okhttp.Cache;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import se.galvilor.lib.GUIUtils;
import se.galvilor.lib.R;
import se.galvilor.lib.RFConstants;
import se.galvilor.lib.RFItem;
import se.galvilor.lib.activities.RFActivity;

public class RFConn {

	private static final String LOG_TAG = "RFConn";

	/**
	 * Each value is sent as the action query parameter and is also stored in the request's
	 * wrapper, so listeners can tell replies apart.
	 */
	public static final String ACTION_GET_CATEGORIES = "get_categories";
	public static final String ACTION_SEARCH = "search";
	public static final String ACTION_GET_RECIPE = "get_recipe";
	public static final String ACTION_GET_ARTICLE = "get_article";
	public static final String ACTION_GET_MOST_POPULAR = "get_most_popular";
	public static final String ACTION_GET_LATEST_FAVOURITES = "get_latest_favourites";
	public static final String ACTION_GET_LATEST_ARTICLES = "get_latest_articles";
	public static final String ACTION_GET_RANDOM_RECIPE = "get_random_recipe";
	public static final String ACTION_GET_FRONTPAGE = "get_frontpage";

	/**
	 * Cache directory name under the app cache dir; the constructor and the static cleanCache both
	 * rely on it.
	 */
	public static String cacheSubDir = "rf-cache";

	private Picasso picasso;

	private ConnectivityManager conMgr;
	private OkHttpClient okhttp;

	private Cache cache;
	/**
	 * Current reply target; getData captures it into each request's wrapper, and it also supplies
	 * the debug flag and the spinner context.
	 */
	private RFActivity listener;

	private String versionName = "";

	private boolean isTablet = false;
	/**
	 * Sent as the mw parameter for full-size images until setMaxWidth changes it.
	 */
	private int maxWidth = 320;

	public RFConn(RFActivity listener, boolean cached, int maxCacheSizeMB,
			String versionName) {

		this.listener = listener;
		this.versionName = versionName;

		conMgr = (ConnectivityManager) listener
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		// Create http client
		okhttp = new OkHttpClient();

		if (cached) {
			try {
				File cacheDir = new File(listener.getApplicationContext()
						.getCacheDir(), cacheSubDir);
				// The size is given in megabytes and converted to bytes, e.g. 10 gives 10 * 1024 *
				// 1024 = 10485760; if this throws, requests go uncached.
				cache = new Cache(cacheDir, maxCacheSizeMB * 1024 * 1024);
				okhttp.setCache(cache);

			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		picasso = new Picasso.Builder(listener).build();

		// Picasso's debug indicators start from the listener's debug flag; setDebug changes them
		// later.
		picasso.setIndicatorsEnabled(listener.getDebug());
	}

	public void setListener(RFActivity listener) {
		this.listener = listener;
	}

	public void setDebug(boolean debug) {
		if (picasso != null) {
			picasso.setIndicatorsEnabled(debug);
		}
	}

	public boolean isConnected() {
		// False both when there is no active network and when it is not connected.
		return (conMgr.getActiveNetworkInfo() != null && conMgr
				.getActiveNetworkInfo().isConnected());
	}

	public boolean cleanCache() {
		boolean success = true;
		if (cache != null) {
			try {
				cache.delete();
			} catch (IOException ignored) {
				success = false;
			}
		}

		return success;
	}

	public static boolean cleanCache(Context context) {
		boolean success = false;
		try {
			File cacheDir = new File(context.getCacheDir(), cacheSubDir);
			// The 1-byte limit does not matter, since the cache is opened only to delete it; this
			// needs no RFConn instance and returns false on any exception.
			Cache cache = new Cache(cacheDir, 1L);
			cache.delete();
			success = true;
		} catch (Exception ignored) {
		}

		return success;
	}

	public void setTablet(boolean isTablet) {
		this.isTablet = isTablet;
	}

	public void setMaxWidth(int width) {
		this.maxWidth = width;
	}

	// Front page
	public void getFrontPage(HashMap<String, String> params) {
		getData(ACTION_GET_FRONTPAGE, params);
	}

	// Latest favourites
	public void getLatestFavourites(HashMap<String, String> params) {
		getData(ACTION_GET_LATEST_FAVOURITES, params);
	}

	// Latest articles
	public void getLatestArticles(HashMap<String, String> params) {
		getData(ACTION_GET_LATEST_ARTICLES, params);
	}

	// Most popular
	public void getMostPopular(HashMap<String, String> params) {
		getData(ACTION_GET_MOST_POPULAR, params);
	}

	public void getCategories() {
		getData(ACTION_GET_CATEGORIES, null);
	}

	public void searchRecipes(HashMap<String, String> params) {
		getData(ACTION_SEARCH, params);
	}

	public void getRecipe(String recipeId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("recipeId", recipeId);
		getData(ACTION_GET_RECIPE, params);
	}

	public void getArticle(String articleId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("articleId", articleId);
		getData(ACTION_GET_ARTICLE, params);
	}

	public void getRandomRecipe() {
		getData(ACTION_GET_RANDOM_RECIPE, null);
	}

	public void getData(final String action, HashMap<String, String> params) {

		// The wrapper is bound to the listener set at this moment, so a later setListener call
		// does not redirect this request.
		final CallbackWrapper wrapper = new CallbackWrapper(listener);
		wrapper.setAction(action);
		wrapper.setParams(params);

		if (listener.getDebug() && cache != null) {
			Log.d(LOG_TAG, "Cache: Req: " + cache.getRequestCount()
					+ " netw: " + cache.getNetworkCount() + " Hits: "
					+ cache.getHitCount() + " size: " + cache.getSize() + "/"
					+ cache.getMaxSize());
		}

		// A Handler created without a Looper binds to the calling thread, so getData must run on a
		// thread with a Looper (normally the UI thread), and replies come back there instead of on
		// OkHttp's worker thread.
		final Handler uiThreadCallback = new Handler();

		String url = null;

		try {
			// If the URL cannot be built, nothing is sent and the listener is never called.
			url = makeUrl(action, params);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (url != null) {

			Request request = new Request.Builder().url(url).build();
			okhttp.newCall(request).enqueue(new Callback() {
				// Failures are only logged; no callback reaches the listener.
				public void onFailure(Request request, IOException e) {
					e.printStackTrace();
				}

				public void onResponse(Response response) throws IOException {
					if (response.isSuccessful()) {
						// The body is read on the worker thread, so the posted wrapper already
						// carries a complete string.
						wrapper.setResponse(response.body().string());
						uiThreadCallback.post(wrapper);
					} else {
						// Non-success replies are closed without notifying the listener.
						response.body().close();
					}
				}
			});

		}

	}

	private String makeUrl(String action, HashMap<String, String> params)
			throws Exception {
		StringBuilder url = new StringBuilder();

		url.append(RFConstants.androidUrl)
				.append("?action=").append(action);

		if (params != null && params.size() > 0) {
			// This removes the key from the caller's own map, so it is never sent.
			params.remove("cache");

			for (Map.Entry<String, String> e : params.entrySet()) {
				// Null values are skipped, e.g. categoryId in a free-text search. Values are UTF-8
				// form-encoded, so "pasta sallad" becomes searchString=pasta+sallad. Keys are
				// appended unencoded, in the map's iteration order.
				if (e.getValue() != null) {
					url.append("&").append(e.getKey()).append("=");
					url.append(URLEncoder.encode(e.getValue(), "UTF-8"));
				}
			}
		}

		// The version is appended unencoded as the last parameter.
		url.append("&v=" + versionName);

		return url.toString();
	}

	public Bitmap getImage(RFItem item, final ImageView imageView) {
		return getImage(item, false, imageView);
	}

	public Bitmap getThumb(RFItem item, final ImageView imageView) {
		return getImage(item, true, imageView);
	}

	@SuppressWarnings("deprecation")
	private Bitmap getImage(RFItem item, final boolean isTeaser,
			final ImageView imageView) {

		String url = null;
		// A null or empty image name skips URL building and leads to the fallback drawable.
		if (item.getImage() != null && !item.getImage().equals("")) {
			url = getUrl(item, isTeaser);
		}

		if (url != null) {
			// Teasers show the default drawable while loading; full images show a spinner that is
			// stopped on success.
			if (isTeaser) {
				picasso.load(url).placeholder(R.drawable.rf).into(imageView);
			} else {

				GUIUtils.startSpinner(listener, imageView);

				picasso.load(url).into(imageView, new com.squareup.picasso.Callback() {

					@Override
					public void onSuccess() {
						GUIUtils.stopSpinner(imageView);
					}

					@Override
					public void onError() {
						Log.e(LOG_TAG, "Picasso ERR");
					}

				});
			}
		} else {
			imageView.setImageResource(R.drawable.rf);
		}

		// Every path returns null; the image arrives asynchronously in imageView.
		return null;
	}

	public void getBanner(final ImageView imageView) {
		picasso.load(RFConstants.houseadUrl).fit()
				.into(imageView);
	}

	public String getUrl(RFItem item, boolean isTeaser) {
		String url;
		try {

			url = RFConstants.thumbUrl + item.getImage();

			// Teasers add only the tablet flag; full images add the width limit, e.g. &mw=320 by
			// default.
			if (isTeaser) {
				if (isTablet) {
					url += "&tablet=true";
				}
			} else {
				url += "&mw=" + maxWidth;
			}

			// Rebuild through URI so the query gets properly encoded
			URL aUrl = new URL(url);
			// The multi-argument constructor also escapes illegal path characters, e.g. a space
			// becomes %20; any exception makes this return null, and getImage then shows the
			// fallback drawable.
			URI aUri = new URI(aUrl.getProtocol(), aUrl.getUserInfo(),
					aUrl.getHost(), aUrl.getPort(), aUrl.getPath(),
					aUrl.getQuery(), aUrl.getRef());

			url = aUri.toURL().toString();

		} catch (Exception e) {
			url = null;
		}

		return url;
	}

}
