/*
 * Lists the user's saved favourite recipes from the local database in a grid. Each onResume
 * reopens the database, swaps in a fresh managed cursor and rebuilds recipeList from its rows,
 * then closes the database again. When there are no rows, the grid is hidden and the instructions
 * view is shown instead.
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
import se.galvilor.lib.RFDBMyFavourites;
import se.galvilor.lib.Recipe;
import se.galvilor.lib.RecipeList;
import se.galvilor.lib.TeaserListAdapter;

public class MyFavouritesActivity extends RFActivity {

	/**
	 * Shared with the adapter and refilled in place by updateArray; it is never replaced.
	 */
	private RecipeList recipeList;
	private RFDBMyFavourites dbAdapter;
	private GridView listView;
	private TeaserListAdapter tla;
	private Cursor cursor;

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_grid);

        ImageView topImage = (ImageView) findViewById(R.id.headerImage);
		topImage.setImageResource(R.drawable.mina_favoriter);

		recipeList = new RecipeList();
		listView = (GridView) findViewById(R.id.listView);

		// Fix the views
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
	        public void onItemClick(AdapterView<?> parent, View view,
	                int position, long id) {
	        	Recipe recipe = (Recipe) recipeList.get(position);
	        	showRecipe(recipe);
	        }
	    });

		// Created once here but opened only for the span of each updateArray call.
		this.dbAdapter = new RFDBMyFavourites(this);
		trackPageView("/MyFavourites/");
    }

	@Override
	public void onResume() {
		super.onResume();
		if (isTablet) {
			rotateGrid(listView);
		}
		// Runs on every resume, so favourites changed in other screens show up on return.
		updateArray();
	}

	private void updateArray() {
		this.dbAdapter.open();
		if (cursor != null) {
			// Releases the previous resume's cursor before a new one is managed.
			stopManagingCursor(cursor);
			cursor.close();
		}
		cursor = this.dbAdapter.getAllCursor();
		startManagingCursor(cursor);
		cursor.requery();
		// Cleared before refilling so that repeated resumes do not duplicate rows.
		recipeList.clear();
		boolean hasItems = false;
		if (cursor.moveToFirst()) {
			// Query found items
			hasItems = true;
			do {
				// Column indexes are looked up by name on every row.
				String recipeId = cursor.getString(cursor.getColumnIndex(RFDB.KEY_RECIPE_ID));
				String title = cursor.getString(cursor.getColumnIndex(RFDB.KEY_RECIPE_TITLE));
				String image = cursor.getString(cursor.getColumnIndex(RFDB.KEY_IMAGE));

				Recipe recipe = new Recipe();
				recipe.setId(recipeId);
				recipe.setTitle(title);
				recipe.setImage(image);
				// Inserting at index 0 reverses the cursor order: rows A, B, C become the list C,
				// B, A.
				this.recipeList.add(0, recipe);
			} while (cursor.moveToNext());
		}
		// The adapter is notified even when the list is empty, so removed favourites disappear
		// from the grid.
		tla.notifyDataSetChanged();
		if (!hasItems) {
			// No items found, show instructions
			listView.setVisibility(View.GONE);
			findViewById(R.id.myFavInstructions).setVisibility(View.VISIBLE);
		} else {
			listView.setVisibility(View.VISIBLE);
			findViewById(R.id.myFavInstructions).setVisibility(View.GONE);
		}
		// Closed again after reading; the next resume opens it anew.
		this.dbAdapter.close();
	}

    @Override
    public void onConfigurationChanged(Configuration config) {
    	super.onConfigurationChanged(config);
    	if (isTablet) {
    		rotateGrid(listView);
    	}
    }

}
