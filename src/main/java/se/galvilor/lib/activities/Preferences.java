/*
 * Shows the settings screen, built from the preferences resource, and makes its cache-clean entry
 * clear the cache through RFConn and confirm with a toast. The screen is loaded only when the
 * activity is started with the PREFS_ONE action or runs below Honeycomb; in any other case
 * onCreate adds no preferences. The public key constants name the stored settings, including the
 * cache-clean key looked up here.
 */
package se.galvilor.lib.activities;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.widget.Toast;

import se.galvilor.lib.R;
import se.galvilor.lib.http.RFConn;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class Preferences extends PreferenceActivity {
	
	public static final String PREF_KEEP_SCREEN_ON_RECIPE = "PREF_KEEP_SCREEN_ON_RECIPE";
	public static final String PREF_USE_CACHE = "PREF_USE_CACHE";
	public static final String PREF_CACHE_CLEAN = "PREF_CACHE_CLEAN";
	public static final String PREF_CACHE_SIZE = "PREF_CACHE_SIZE";
	
	SharedPreferences prefs;


    /**
     * Compared with the starting intent's action to decide whether the preference screen is
     * loaded.
     */
    static final String ACTION_PREFS_ONE = "com.example.prefs.PREFS_ONE";
    
    @SuppressWarnings("deprecation")
	public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        
        String action = getIntent().getAction(); 
        // A null action is logged as "action null" and fails the action test below.
        Log.i("RF", "action " + action);
        // the preferences action and pre-Honeycomb devices load the preference screen directly,
        // with the cache-clean click handler
        if((action != null && action.equals(ACTION_PREFS_ONE)) || Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
        	
        	addPreferencesFromResource(R.xml.preferences);
        	
        	// The preferences resource must contain an entry with key PREF_CACHE_CLEAN, since
        	// findPreference returns null otherwise and the listener call would fail.
        	Preference cleanCachePreference = findPreference(PREF_CACHE_CLEAN);
    		cleanCachePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
    			@Override
    			public boolean onPreferenceClick(Preference preference) {
    				RFConn.cleanCache(Preferences.this);
    				Toast.makeText(getBaseContext(), getString(R.string.cache_cleaned), Toast.LENGTH_SHORT).show();
    				// Returning true marks the click as handled, so the preference does no further
    				// default handling.
    				return true;
    			}
    		});
        	
        }
	}

}
