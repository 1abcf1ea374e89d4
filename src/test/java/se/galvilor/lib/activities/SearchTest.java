package se.galvilor.lib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import se.galvilor.lib.AppTestBase;
import se.galvilor.lib.R;

public class SearchTest extends AppTestBase {

	private static String result(final SearchActivity activity) throws Exception {
		final TextView result = (TextView) activity.findViewById(R.id.searchResult);
		waitFor(() -> result.getText().length() > 0);
		return result.getText().toString();
	}

	@Test
	public void optionsCountAndPaging() throws Exception {
		SearchActivity activity = start(SearchActivity.class, null);
		((TextView) activity.findViewById(R.id.searchString)).setText("med och smör");
		activity.findViewById(R.id.radio_search_any).performClick();
		activity.findViewById(R.id.checkbox_search_ingredients).performClick();
		activity.findViewById(R.id.searchButton).performClick();
		assertEquals("32 recept", result(activity));
		final GridView grid = (GridView) activity.findViewById(R.id.listView);
		assertEquals(30, grid.getCount());
		grid.setSelection(29);
		waitFor(() -> grid.getCount() == 32);
	}

	@Test
	public void actionBarSearchIsStoredAndSuggested() throws Exception {
		SearchActivity activity = start(SearchActivity.class,
				new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "Kyckling"));
		assertEquals("4 recept", result(activity));
		Cursor suggestions = activity.getContentResolver().query(
				Uri.parse("content://se.galvilor.free.SearchProvider/" + SearchManager.SUGGEST_URI_PATH_QUERY + "/kyc"),
				null, null, null, null);
		assertTrue(suggestions.moveToFirst());
		assertEquals("kyckling", suggestions.getString(suggestions.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
		assertEquals("kyckling", suggestions.getString(suggestions.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA)));
		assertEquals(1, suggestions.getCount());
		suggestions.close();
	}

	@Test
	public void pickedSuggestionWithOneHitOpensTheRecipe() throws Exception {
		SearchActivity activity = start(SearchActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("janssons")));
		assertEquals("1 recept", result(activity));
		assertEquals("3", follow(activity, RecipeActivity.class).getIntent().getStringExtra("recipeId"));
	}

	@Test
	public void noHitsAreNotStoredAndShortStringsAlert() throws Exception {
		SearchActivity activity = start(SearchActivity.class, new Intent().putExtra("searchString", "zzzz"));
		assertEquals(activity.getString(R.string.searchNoResult), result(activity));
		Cursor suggestions = activity.getContentResolver().query(
				Uri.parse("content://se.galvilor.free.SearchProvider/" + SearchManager.SUGGEST_URI_PATH_QUERY + "/z"),
				null, null, null, null);
		assertFalse(suggestions.moveToFirst());

		activity = start(SearchActivity.class, new Intent().putExtra("searchString", "ab"));
		assertEquals(activity.getString(R.string.searchStringTooShort),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
