/*
 * Static helpers for an ActionBarSherlock activity's action bar. One refreshes the bar and its
 * options menu. The other puts a SearchView bound to the activity's searchable configuration into
 * the menu's search item.
 */
package se.galvilor.lib;

import android.annotation.TargetApi;
import android.app.SearchManager;
import android.content.Context;
import android.os.Build;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.widget.SearchView;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class RFActionBar {

  public static void styleActionbar(SherlockFragmentActivity activity) {
    activity.getSupportActionBar();
    // Forces the options menu to be rebuilt.
    activity.invalidateOptionsMenu();
  }

  public static void initSearchManager(SherlockFragmentActivity activity, Menu menu) {
    // The search widget is only set up on API level 8 and above.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
      SearchManager searchManager = (SearchManager) activity
          .getSystemService(Context.SEARCH_SERVICE);
      // Using the action bar's themed context makes the widget match the bar's styling.
      SearchView searchView = new SearchView(activity.getSupportActionBar()
          .getThemedContext());
      searchView.setSearchableInfo(searchManager.getSearchableInfo(activity
          .getComponentName()));
      // The menu must already contain R.id.menu_search, or findItem returns null here.
      menu.findItem(R.id.menu_search).setActionView(searchView);
    }
  }
}
