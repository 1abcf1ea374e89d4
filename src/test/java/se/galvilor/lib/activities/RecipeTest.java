package se.galvilor.lib.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import se.galvilor.lib.AppTestBase;
import se.galvilor.lib.R;
import se.galvilor.lib.RFDBLastSeen;

public class RecipeTest extends AppTestBase {

	private RecipeActivity startRecipe(Intent intent) throws Exception {
		final RecipeActivity activity = start(RecipeActivity.class, intent);
		waitFor(() -> ((TextView) activity.findViewById(R.id.recipeTitle)).getText().length() > 0);
		return activity;
	}

	private static RecipeActivity.RecipePagerAdapter pages(RecipeActivity activity) {
		return (RecipeActivity.RecipePagerAdapter) ((ViewPager) activity.findViewById(R.id.pager)).getAdapter();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static int stepColour(ViewGroup steps, int step) {
		return ((TextView) ((TableRow) steps.findViewWithTag(step)).getChildAt(1)).getCurrentTextColor();
	}

	@Test
	public void recipePagesStepsLinksAndLastSeen() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication()).edit()
				.putBoolean(Preferences.PREF_KEEP_SCREEN_ON_RECIPE, true).commit();
		RecipeActivity activity = startRecipe(new Intent().putExtra("recipeId", "2"));
		assertEquals("Köttbullar", text(activity.getWindow().getDecorView(), R.id.recipeTitle));
		assertTrue(activity.findViewById(R.id.root).getKeepScreenOn());
		RecipeActivity.RecipePagerAdapter pages = pages(activity);
		assertEquals(4, pages.getCount());
		assertEquals("Klassiska köttbullar med gräddsås.", text(pages.getView(0), R.id.recipeIntro));
		assertEquals("40 min", text(pages.getView(0), R.id.totalTime));
		assertEquals("4 portioner", text(pages.getView(1), R.id.recipePortions));
		assertTrue(text(pages.getView(1), R.id.recipeIngredients).startsWith("500 g blandfärs\n1 ägg"));

		ViewGroup steps = (ViewGroup) pages.getView(2).findViewById(R.id.recipeStepsTable);
		int black = activity.getResources().getColor(R.color.black);
		int grey = activity.getResources().getColor(R.color.lgray);
		steps.findViewWithTag(2).performClick();
		assertEquals(grey, stepColour(steps, 1));
		assertEquals(grey, stepColour(steps, 2));
		assertEquals(black, stepColour(steps, 3));
		steps.findViewWithTag(1).performClick();
		steps.findViewWithTag(1).performClick();
		assertEquals(black, stepColour(steps, 1));

		ViewGroup categories = (ViewGroup) pages.getView(3).findViewById(R.id.categoryBlock);
		assertEquals(2, categories.getChildCount());
		categories.getChildAt(0).performClick();
		Intent search = shadowOf(activity).getNextStartedActivity();
		assertEquals("12", search.getStringExtra("categoryId"));
		assertEquals("Kött", search.getStringExtra("categoryName"));

		pages.getView(0).findViewById(R.id.readMoreLink).performClick();
		assertEquals("http://recipes.example/recept/kottbullar", shadowOf(activity).getNextStartedActivity().getDataString());

		RFDBLastSeen lastSeen = new RFDBLastSeen(activity);
		lastSeen.open();
		assertTrue(lastSeen.hasLastSeen("2"));
		lastSeen.close();
	}

	@Test
	public void favouriteOnAndOffAndShare() throws Exception {
		RecipeActivity activity = startRecipe(new Intent().putExtra("recipeId", "5"));
		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_add_fav));
		assertEquals(activity.getString(R.string.favourit_added), ShadowToast.getTextOfLatestToast());
		MyFavouritesActivity favourites = start(MyFavouritesActivity.class, null);
		GridView grid = (GridView) favourites.findViewById(R.id.listView);
		assertEquals(1, grid.getCount());
		grid.performItemClick(null, 0, 0);
		assertEquals("5", follow(favourites, RecipeActivity.class).getIntent().getStringExtra("recipeId"));

		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_add_fav));
		assertEquals(activity.getString(R.string.favourit_deleted), ShadowToast.getTextOfLatestToast());
		favourites = start(MyFavouritesActivity.class, null);
		assertEquals(View.VISIBLE, favourites.findViewById(R.id.myFavInstructions).getVisibility());

		assertTrue(shadowOf(activity).clickMenuItem(R.id.menu_share));
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://recipes.example/recept/kanelbullar"));
	}

	@Test
	public void randomRecipeFromTheMenu() throws Exception {
		Main main = start(Main.class, null);
		assertTrue(shadowOf(main).clickMenuItem(R.id.menu_random));
		RecipeActivity activity = startRecipe(shadowOf(main).getNextStartedActivity());
		assertFalse(text(activity.getWindow().getDecorView(), R.id.recipeTitle).isEmpty());
	}

	@Test
	@Config(qualifiers = "xlarge")
	public void tabletGetsTwoCombinedPages() throws Exception {
		RecipeActivity activity = startRecipe(new Intent().putExtra("recipeId", "2"));
		assertEquals(2, pages(activity).getCount());
		assertEquals(activity.getString(R.string.recipe_ingredients_and_steps), pages(activity).getPageTitle(1));
		activity.onNewIntent(new Intent().putExtra("recipeId", "2"));
		assertEquals(2, pages(activity).getCount());
	}
}
