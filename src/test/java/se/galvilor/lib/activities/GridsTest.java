/*
 * Tests the three paged grid screens against the test server, and checks that the most popular
 * grid stops asking once the server returns an empty page.
 */
package se.galvilor.lib.activities;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.GridView;

import java.util.Collections;

import org.junit.Test;

import se.galvilor.lib.AppTestBase;
import se.galvilor.lib.R;

public class GridsTest extends AppTestBase {

	/** The first page holds 30 items; scrolling to its end loads the rest. */
	private void assertPages(Activity activity, int all) throws Exception {
		final GridView grid = (GridView) activity.findViewById(R.id.listView);
		waitFor(() -> grid.getCount() > 0);
		assertEquals(30, grid.getCount());
		grid.setSelection(29);
		waitFor(() -> grid.getCount() > 30);
		assertEquals(all, grid.getCount());
	}

	@Test
	public void latestFavouritesPages() throws Exception {
		// 36 items: a full first page of 30 and a second page of 6.
		assertPages(start(LatestFavouritesActivity.class, null), 36);
	}

	@Test
	public void latestArticlesPages() throws Exception {
		// 32 items: 30 on the first page and 2 on the second.
		assertPages(start(LatestArticlesActivity.class, null), 32);
	}

	@Test
	public void mostPopularPagesAndOpensRecipe() throws Exception {
		MostPopularActivity activity = start(MostPopularActivity.class, null);
		assertPages(activity, 36);
		final GridView grid = (GridView) activity.findViewById(R.id.listView);
		// The empty page past the end is the last request, however often the grid is laid out.
		grid.setSelection(35);
		// Three requests: the two pages with items and one that comes back empty.
		waitFor(() -> Collections.frequency(server.getActions(), "get_most_popular") == 3);
		// A forced layout must not send a new request, so the count must still be 3 after these.
		for (int i = 0; i < 3; i++) {
			grid.requestLayout();
			waitFor(() -> !grid.isLayoutRequested());
			Thread.sleep(100);
		}
		assertEquals(3, Collections.frequency(server.getActions(), "get_most_popular"));
		grid.performItemClick(null, 0, 0);
		// The first most popular item on the test server is recipe 27.
		assertEquals("27", follow(activity, RecipeActivity.class).getIntent().getStringExtra("recipeId"));
	}
}
