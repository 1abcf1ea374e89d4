package se.galvilor.lib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import se.galvilor.lib.AppTestBase;
import se.galvilor.lib.R;

public class MainTest extends AppTestBase {

	private Main startMain(String version) throws Exception {
		server.setSetting("version", version);
		// The update check runs once a process; each test is a new start of the app.
		Field versionCheck = Main.class.getDeclaredField("versionCheck");
		versionCheck.setAccessible(true);
		versionCheck.set(null, true);
		final Main main = start(Main.class, null);
		waitFor(() -> ((ViewGroup) main.findViewById(R.id.mostPopularTable)).getChildCount() > 0);
		return main;
	}

	private static String title(ViewGroup section, int row) {
		return ((TextView) section.getChildAt(row).findViewById(R.id.teaserText)).getText().toString();
	}

	@Test
	public void frontPageFillsSectionsStoresAdSettingsAndOpensTeaser() throws Exception {
		Main main = startMain("1");
		ViewGroup favourites = (ViewGroup) main.findViewById(R.id.favouritesTable);
		assertEquals(3, favourites.getChildCount());
		assertEquals(3, ((ViewGroup) main.findViewById(R.id.articlesTable)).getChildCount());
		assertEquals(3, ((ViewGroup) main.findViewById(R.id.mostPopularTable)).getChildCount());
		assertEquals("Sillsallad", title(favourites, 0));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		SharedPreferences prefs = main.prefs;
		assertEquals(50, prefs.getInt("adtech", -1));
		assertEquals(50, prefs.getInt("admob", -1));
		assertEquals(0, prefs.getInt("housead", -1));
		assertEquals(2, prefs.getInt("DISABLE_ADS_DAYS", -1));

		favourites.getChildAt(0).performClick();
		RecipeActivity recipe = follow(main, RecipeActivity.class);
		assertEquals("35", recipe.getIntent().getStringExtra("recipeId"));
	}

	@Test
	public void newerServerVersionShowsUpdateDialog() throws Exception {
		startMain("99");
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	@Config(qualifiers = "xlarge-port")
	public void tabletInPortraitSplitsFourTeasersOverTwoRows() throws Exception {
		Main main = startMain("1");
		assertEquals(2, ((ViewGroup) main.findViewById(R.id.favouritesTable)).getChildCount());
		assertEquals(2, ((ViewGroup) main.findViewById(R.id.favouritesTable2)).getChildCount());
		assertEquals(2, ((ViewGroup) main.findViewById(R.id.articlesTable2)).getChildCount());
	}

	@Test
	public void moreButtonsOpenTheGrids() throws Exception {
		Main main = startMain("1");
		main.findViewById(R.id.moreFavourites).performClick();
		follow(main, LatestFavouritesActivity.class);
		main.findViewById(R.id.moreArticles).performClick();
		follow(main, LatestArticlesActivity.class);
		main.findViewById(R.id.morePopular).performClick();
		follow(main, MostPopularActivity.class);
	}
}
