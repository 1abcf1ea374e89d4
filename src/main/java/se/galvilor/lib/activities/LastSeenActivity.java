/*
 * Shows recently viewed recipes from the local RFDBLastSeen store in a grid. onCreate sets up the
 * grid, the adapter and the click handler over an empty RecipeList. onResume reloads that list
 * from the database every time the screen comes back, so visits recorded elsewhere show up. On
 * tablets the grid uses the recipe_item layout in three columns and is rotated on resume and on
 * configuration change.
 */
package se.galvilor.lib.activities;

import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import se.galvilor.lib.R;
import se.galvilor.lib.RFDB;
import se.galvilor.lib.RFDBLastSeen;
import se.galvilor.lib.Recipe;
import se.galvilor.lib.RecipeList;
import se.galvilor.lib.TeaserListAdapter;

public class LastSeenActivity extends RFActivity {
	private RecipeList recipeList;
	private TeaserListAdapter tla;
	private GridView listView;
	private RFDBLastSeen dbAdapter;
	private Cursor cursor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_grid);
		ImageView titleImg = (ImageView) findViewById(R.id.headerImage);
		titleImg.setImageResource(R.drawable.senast_visade);
		recipeList = new RecipeList();
		listView = (GridView) findViewById(R.id.listView);
		int resID = R.layout.teaser_item;
		if (isTablet) {
			resID = R.layout.recipe_item;
			listView.setNumColumns(3);
			listView.setHorizontalSpacing(5);
			listView.setVerticalSpacing(5);
		}

		tla = new TeaserListAdapter(this, resID, recipeList);
		listView.setAdapter(tla);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int index, long id) {
				// The index maps directly into recipeList, the same list the adapter shows.
				showRecipe((Recipe) recipeList.get(index));
			}
		});
		dbAdapter = new RFDBLastSeen(this);
		trackPageView("/LastSeen/");
	}

	@Override
	public void onResume() {
		super.onResume();
		if (isTablet)
			rotateGrid(listView);
		updateArray();
	}

	private void updateArray() {
		dbAdapter.open();
		// The previous cursor is released from activity management and closed before a new one is
		// taken, so repeated resumes keep only one cursor open.
		if (cursor != null) {
			stopManagingCursor(cursor);
			cursor.close();
		}
		cursor = dbAdapter.getAllCursor();
		startManagingCursor(cursor);
		cursor.requery();
		// The list is rebuilt from scratch on every update, so rows removed from the database
		// disappear too.
		recipeList.clear();
		if (cursor.moveToFirst()) {
			do {
				String id = cursor.getString(cursor.getColumnIndex(RFDB.KEY_RECIPE_ID));
				String title = cursor.getString(cursor.getColumnIndex(RFDB.KEY_RECIPE_TITLE));
				String image = cursor.getString(cursor.getColumnIndex(RFDB.KEY_IMAGE));
				Recipe recipe = new Recipe();
				recipe.setId(id);
				recipe.setTitle(title);
				recipe.setImage(image);
				// Inserting at index 0 reverses the cursor order, so the last row read is shown
				// first; with rows A, B, C the grid shows C, B, A.
				recipeList.add(0, recipe);
			} while (cursor.moveToNext());
		}
		// The adapter wraps recipeList itself, so a notify is enough to redraw the grid.
		tla.notifyDataSetChanged();
		// The database is closed only after all rows have been copied into Recipe objects.
		dbAdapter.close();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (isTablet)
			rotateGrid(listView);
	}
}
