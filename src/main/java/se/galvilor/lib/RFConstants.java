/*
 * Shared constants for the app. They cover the database file name, server URLs built from one
 * base, cache paths, list and fetch limits, XML cache file names with their TTLs, and preference
 * keys. The crash-report URI in GalviLor and the ad-disabling logic in RFAdManager read values
 * from here.
 */
package se.galvilor.lib;

public class RFConstants {

	public static final String DATABASE_NAME = "galvilor.db";

	public static final String baseUrl = "http://recipes.example/";
	public static final String androidUrl = baseUrl + "android/index.php";
	public static final String articleUrl = baseUrl + "matartiklar/";
	public static final String recipeUrl = baseUrl + "recept/";
	public static final String houseadUrl = baseUrl + "android/get_banner.php";
	public static final String thumbUrl = baseUrl + "android/get_thumb.php?image=";

	public static final String recipeImageUrlPath = "rapidrecipe/";

	public static final String CACHEBASE = "/Android/data/se.galvilor";
	/**
	 * The cache directory is derived from CACHEBASE, so changing the base moves both paths.
	 */
	public static final String CACHEDIR = CACHEBASE + "/cache";
	public static final int DEFAULT_CACHE_SIZE = 10;

	public static final int ANALYTICS_DISPATCH = 60;
	public static final String ANALYTICS_ID = "UA-XXXXXX-X";

	public static final String CATEGORIES_XML = "categories.xml";
	public static final String FRONTPAGE_XML = "main.xml";
	public static final String MOST_POPULAR_XML = "most_popular.xml";
	public static final String LATEST_FAVOURITES_XML = "latest_fav.xml";
	public static final String LATEST_ARTICLES_XML = "latest_art.xml";

	public static final int MOST_POPULAR_TTL = 48;
	public static final int LATEST_FAVOURITES_TTL = 2;
	public static final int LATEST_ARTICLES_TTL = 2;
	public static final int FRONTPAGE_TTL = 2;

	public static final int LIST_LIMIT = 200;
	public static final int FETCH_LIMIT = 30;
	public static final int MIN_SEARCHSTRING = 3;
	public static final int LIST_LIMIT_ARTICLES = 120;
	/**
	 * RFDBLastSeen keeps only this many history rows.
	 */
	public static final int LAST_SEEN_LIMIT = 5;

	public static final String PREF_DISABLE_ADS_DAYS = "DISABLE_ADS_DAYS";
	/**
	 * Stores the epoch-millisecond deadline until which ads are hidden. DISABLE_ADS_DAYS defaults
	 * to 1 when unset.
	 */
	public static final String PREF_DISABLE_ADS_UNTIL = "DISABLE_ADS_UNTIL";

}
