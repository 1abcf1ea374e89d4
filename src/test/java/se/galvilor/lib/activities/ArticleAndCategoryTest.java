/*
 * Screen tests against the test server. An article shows its texts and its read-more link opens
 * the web page. The category list opened from the menu leads to a search limited to the chosen
 * sub-category.
 */
package se.galvilor.lib.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;

import se.galvilor.lib.AppTestBase;
import se.galvilor.lib.R;

public class ArticleAndCategoryTest extends AppTestBase {

	@Test
	public void articleShowsTitleIntrosAndReadMore() throws Exception {
		final ArticleActivity activity = start(ArticleActivity.class, new Intent().putExtra("articleId", "2"));
		final TextView title = (TextView) activity.findViewById(R.id.articleTitle);
		// The title is filled only when the server's answer arrives, so the main looper is run
		// until then.
		waitFor(() -> title.getText().length() > 0);
		assertEquals("Julbordets klassiker", title.getText().toString());
		assertEquals("Från sill till risgrynsgröt.", ((TextView) activity.findViewById(R.id.articleIntro)).getText().toString());
		assertEquals("Vi går igenom julbordet rätt för rätt.", ((TextView) activity.findViewById(R.id.articleIntro2)).getText().toString());
		activity.findViewById(R.id.readMoreLink).performClick();
		// The link is the article base followed by the article's alias.
		assertEquals("http://recipes.example/matartiklar/julbordets-klassiker", shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void subCategoryOpensItsSearch() throws Exception {
		Main main = start(Main.class, null);
		shadowOf(main).clickMenuItem(R.id.menu_categories);
		CategoryActivity activity = follow(main, CategoryActivity.class);
		final ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.list);
		// The adapter is set only after the category list has arrived.
		waitFor(() -> list.getExpandableListAdapter() != null);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		assertEquals(3, adapter.getGroupCount());
		assertEquals("Huvudrätter", adapter.getGroup(0).toString());
		// Sub-categories are sorted by title.
		assertEquals("Fisk", adapter.getChild(0, 0).toString());
		assertEquals("Vegetariskt", adapter.getChild(0, 3).toString());

		list.expandGroup(0);
		// With group 0 expanded, the flat list holds the group at position 0 and its children from
		// 1 on, so child 3 sits at flat position 4.
		list.performItemClick(null, 4, adapter.getChildId(0, 3));
		SearchActivity search = follow(activity, SearchActivity.class);
		assertEquals("13", search.getIntent().getStringExtra("categoryId"));
		final TextView result = (TextView) search.findViewById(R.id.searchResult);
		waitFor(() -> result.getText().length() > 0);
		assertEquals("5 recept", result.getText().toString());
		// The header joins the search title and the category name with a dash.
		assertEquals(search.getString(R.string.search_recipe) + " - Vegetariskt",
				((TextView) search.findViewById(R.id.header)).getText().toString());
	}
}
