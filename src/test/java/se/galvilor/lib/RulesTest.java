/*
 * Unit tests, run under Robolectric without the test server, that check the XML parsers,
 * sub-category ordering, the recipe list's counters and the upgrade of an old database. Each test
 * builds its input inline and asserts the exact values later screens depend on.
 */
package se.galvilor.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The parsing, counting, ordering and database rules that the screens rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void recipeXmlIsParsed() {
		// The first recipe fills every field; the second leaves out or empties most of them to
		// show the defaults the parser gives.
		RecipeList list = XMLUtils.parseRecipeXML("<recipes><recipe><recipe_id>7</recipe_id><pretty_url>gryta</pretty_url>"
				+ "<recipetitle>Gryta &amp; ris</recipetitle><recipeintro/><recipeimage>gryta.png</recipeimage>"
				+ "<preptime>00:20:00</preptime><cooktime>01:10:00</cooktime><totaltime>01:30:00</totaltime>"
				+ "<ingredients><ul><li>1 lök</li><li>2 dl ris</li></ul></ingredients><steps><ol><li>Fräs.</li><li>Koka.</li></ol></steps>"
				+ "<categories><category><id>12</id><title>Kött</title></category></categories></recipe>"
				+ "<recipe><recipe_id>8</recipe_id><recipetitle>Utan</recipetitle><recipeimage/><totaltime>45</totaltime><ingredients/><steps/></recipe></recipes>");
		assertEquals(2, list.size());
		Recipe recipe = (Recipe) list.get(0);
		assertEquals("7", recipe.getId());
		assertEquals("Gryta & ris", recipe.getTitle());
		// Recipe images come back with rapidrecipe/ put in front of the file name.
		assertEquals("rapidrecipe/gryta.png", recipe.getImage());
		assertEquals(20, recipe.getPrepTime());
		// Times in hh:mm:ss form become minutes, so 01:30:00 gives 60 + 30 = 90.
		assertEquals(90, recipe.getTotalTime());
		assertEquals("1 tim 30 min", recipe.getTotalTimeString());
		assertEquals(Arrays.asList("1 lök", "2 dl ris"), recipe.getIngredients());
		assertEquals(Arrays.asList("Fräs.", "Koka."), recipe.getSteps());
		assertEquals("Kött", recipe.getCategories().get(0).getTitle());
		assertEquals("http://recipes.example/recept/gryta", recipe.getUrl());

		Recipe bare = (Recipe) list.get(1);
		assertNull(bare.getImage());
		// A total time given as a bare 45 rather than in hh:mm:ss form is expected to come out as
		// 0.
		assertEquals(0, bare.getTotalTime());
		assertTrue(bare.getSteps().isEmpty());
	}

	@Test
	public void articleAndCategoryXmlAreParsed() {
		Article article = (Article) XMLUtils.parseArticleXML("<articles><article><id>3</id><title>Kniv</title><alias>kniv</alias>"
				+ "<intro>Kort</intro><introtext>Längre</introtext><image>k.png</image></article></articles>").get(0);
		assertEquals("Kniv", article.getTitle());
		// The article's introtext element fills intro2, and unlike a recipe image, its image name
		// gets no prefix.
		assertEquals("Längre", article.getIntro2());
		assertEquals("k.png", article.getImage());

		ArrayList<Category> categories = XMLUtils.parseCategoryXML("<categories><category><id>1</id><title>Mat</title>"
				+ "<subcategory><id>12</id><title>Soppa</title></subcategory><subcategory><id>11</id><title>Fisk</title></subcategory>"
				+ "</category><category><id>2</id><title>Bröd</title></category></categories>");
		assertEquals(2, categories.size());
		assertEquals("1", categories.get(0).getId());
		// Sub-categories come back sorted by title, so Fisk with id 11 is first although Soppa
		// came first in the XML. A category with no subcategory element gets an empty list.
		assertEquals("Fisk", categories.get(0).getSubCat(0).getTitle());
		assertEquals("11", categories.get(0).getSubCat(0).getId());
		assertTrue(categories.get(1).getSubCats().isEmpty());
	}

	@Test
	public void subCategoriesSortCaseSensitively() {
		Category parent = new Category();
		for (String title : new String[] { "b", "a", "C" }) {
			Category sub = new Category();
			sub.setTitle(title);
			parent.addSubCat(sub);
		}
		// Titles compare by character code, so the capital C sorts ahead of both lowercase
		// letters.
		assertEquals("[C, a, b]", parent.getSubCats().toString());
	}

	@Test
	public void recipeListCountsWhatWasRetrieved() {
		RecipeList list = new RecipeList();
		list.add(new Recipe());
		RecipeList page = new RecipeList();
		page.add(new Recipe());
		page.add(new Recipe());
		list.addAll(page);
		list.setTotalItems(40);
		// Items added one by one and through addAll both count, 1 + 2 = 3, apart from the total
		// set to 40. clear resets both counts to 0.
		assertEquals(3, list.getItemsRetrieved());
		list.clear();
		assertEquals(0, list.getItemsRetrieved());
		assertEquals(0, list.getTotalItems());
	}

	@Test
	public void versionOneDatabaseIsUpgraded() {
		Context context = RuntimeEnvironment.getApplication();
		SQLiteDatabase old = context.openOrCreateDatabase(RFConstants.DATABASE_NAME, 0, null);
		// Both tables are made by hand with only id, recipe id, title and date columns, and a
		// favourite row is stored before the app's helpers open the file.
		old.execSQL("create table lastSeen (_id integer primary key autoincrement, recipe_id integer unique not null, recipe_title text not null, date long)");
		old.execSQL("create table myFavourites (_id integer primary key autoincrement, recipe_id integer unique not null, recipe_title text not null, date long)");
		old.execSQL("insert into myFavourites (recipe_id, recipe_title, date) values (4, 'Gammal', 1)");
		old.setVersion(1);
		old.close();

		Recipe recipe = new Recipe();
		recipe.setId("9");
		recipe.setTitle("Ny");
		recipe.setImage("rapidrecipe/ny.png");
		RFDBMyFavourites favourites = new RFDBMyFavourites(context);
		favourites.open();
		favourites.setFavourite(recipe, true);
		// The old favourite survives the upgrade next to a new one with an image, last seen takes
		// a row and the searches table accepts inserts.
		assertTrue(favourites.hasFavourite("4"));
		assertTrue(favourites.hasFavourite("9"));
		favourites.close();
		RFDBLastSeen lastSeen = new RFDBLastSeen(context);
		lastSeen.open();
		assertTrue(lastSeen.insert(recipe) > 0);
		lastSeen.close();
		RFDBSearches searches = new RFDBSearches(context);
		searches.open();
		assertTrue(searches.insert("Pasta") > 0);
		// Search strings are matched regardless of case.
		assertTrue(searches.hasSearchString("PASTA"));
		searches.close();
	}
}
