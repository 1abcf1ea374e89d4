/*
 * Tests the last seen list, which opening recipes fills, and clearing the cache from the settings
 * screen.
 */
package se.galvilor.lib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import se.galvilor.lib.AppTestBase;
import se.galvilor.lib.R;
import se.galvilor.lib.RFItem;

public class LastSeenAndSettingsTest extends AppTestBase {

	private void view(String recipeId) throws Exception {
		final RecipeActivity activity = start(RecipeActivity.class, new Intent().putExtra("recipeId", recipeId));
		// Waiting for the title makes sure the screen has its recipe before the next one opens.
		waitFor(() -> ((TextView) activity.findViewById(R.id.recipeTitle)).getText().length() > 0);
	}

	private static String lastSeenIds() {
		Main main = start(Main.class, null);
		shadowOf(main).clickMenuItem(R.id.menu_last_seen);
		GridView grid = (GridView) follow(main, LastSeenActivity.class).findViewById(R.id.listView);
		StringBuilder ids = new StringBuilder();
		// The grid is read right after the screen starts, with no wait.
		for (int i = 0; i < grid.getCount(); i++) {
			ids.append(((RFItem) grid.getItemAtPosition(i)).getId()).append(' ');
		}
		return ids.toString().trim();
	}

	@Test
	public void lastSeenKeepsFiveNewestFirst() throws Exception {
		for (int id = 1; id <= 6; id++) {
			view(String.valueOf(id));
		}
		// Six views keep only five: recipe 1, the oldest, is dropped and the newest comes first.
		assertEquals("6 5 4 3 2", lastSeenIds());
		view("3");
		// Viewing 3 again moves it to the front without adding a second entry.
		assertEquals("3 6 5 4 2", lastSeenIds());
	}

	@Test
	public void cleanCacheFromTheMenusSettings() throws Exception {
		final Main main = start(Main.class, null);
		waitFor(() -> ((ViewGroup) main.findViewById(R.id.mostPopularTable)).getChildCount() > 0);
		File cache = new File(main.getCacheDir(), "rf-cache");
		// Loading the front page leaves files in the rf-cache folder.
		assertTrue(cache.list().length > 0);

		shadowOf(main).clickMenuItem(R.id.menu_settings);
		Preferences preferences = follow(main, Preferences.class);
		// Position 3 of the settings list is the clean cache item.
		preferences.getPreferenceScreen().onItemClick(null, null, 3, 3);
		assertEquals(preferences.getString(R.string.cache_cleaned), ShadowToast.getTextOfLatestToast());
		// The folder may be removed or just emptied.
		assertTrue(!cache.exists() || cache.list().length == 0);
	}
}
