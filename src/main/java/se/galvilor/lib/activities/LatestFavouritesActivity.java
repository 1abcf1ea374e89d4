/*
 * Shows the latest favourite recipes in a grid that loads from the server one page at a time.
 * onCreate asks for the first page at offset 0 and shows a progress dialog. The scroll listener
 * asks for the next page when the end of the grid comes into view, using the number of items
 * already held as the offset. Each reply is parsed and appended to latestFavourites, the list the
 * adapter draws from. reqPending keeps at most one page request in flight.
 */
package se.galvilor.lib.activities;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;

import se.galvilor.lib.R;
import se.galvilor.lib.RFConstants;
import se.galvilor.lib.RFItem;
import se.galvilor.lib.Recipe;
import se.galvilor.lib.RecipeList;
import se.galvilor.lib.TeaserListAdapter;
import se.galvilor.lib.XMLUtils;
import se.galvilor.lib.http.RFConn;
import se.galvilor.lib.http.ResponseListener;

public class LatestFavouritesActivity extends RFActivity implements ResponseListener {

	/**
	 * The same list object is handed to the adapter and appended to by each reply, after which
	 * notifyDataSetChanged redraws the grid.
	 */
	private ArrayList<RFItem> latestFavourites;
	private GridView listView;
	private TeaserListAdapter tla;
	/**
	 * True from sending a page request until any reply for it arrives; onScroll sends nothing
	 * while it is set.
	 */
	private boolean reqPending = false;
	/** Set when a page comes back empty: the server has no more, so onScroll asks for none. */
	private boolean allLoaded = false;

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.item_grid);
        trackPageView("/LatestFavourites/");

        latestFavourites = new ArrayList<RFItem>();
        ImageView topImage = (ImageView) findViewById(R.id.headerImage);
		topImage.setImageResource(R.drawable.senaste_favoriter);

		listView = (GridView) findViewById(R.id.listView);

		// Fix the views
		int resID = R.layout.teaser_item;
		// Tablets use the larger recipe_item cells in three columns with 5-pixel gaps; other
		// devices keep teaser_item and the layout's own column setup.
		if (isTablet) {
			resID = R.layout.recipe_item;
	    	listView.setNumColumns(3);
	        listView.setHorizontalSpacing(5);
	        listView.setVerticalSpacing(5);
		}
		tla = new TeaserListAdapter(this, resID, latestFavourites);

		listView.setAdapter(tla);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        public void onItemClick(AdapterView<?> parent, View view,
	                int position, long id) {
	        	// Position indexes latestFavourites directly, and the cast expects every item
	        	// there to be a Recipe.
	        	Recipe recipe = (Recipe) latestFavourites.get(position);
	        	showRecipe(recipe);
	        }
	    });

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("offset", "0");
        params.put("limit", String.valueOf(RFConstants.FETCH_LIMIT));
        // reqPending is set right after sending, so scroll events before the first reply send no
        // duplicate request.
        rfConn.getLatestFavourites(params);
        reqPending = true;
        showProgressDialog(R.string.loading);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
        	public void onScrollStateChanged(AbsListView view, int scrollState) {

        	}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Load more results
				if (totalItemCount > RFConstants.LIST_LIMIT) {
					// Enough list items loaded
					return;
				}
				// Fires once the last visible cell reaches the end of what is loaded. Example:
				// with 20 items, first visible 14 and 6 visible, 14 + 6 >= 20 requests offset 20.
				if (!reqPending && !allLoaded && (firstVisibleItem + visibleItemCount >= totalItemCount)) {
					HashMap<String, String> params = new HashMap<String, String>();
			        params.put("offset", String.valueOf(latestFavourites.size()));
			        params.put("limit", String.valueOf(RFConstants.FETCH_LIMIT));
			        rfConn.getLatestFavourites(params);
			        reqPending = true;
				}
			}
        });
    }

    @Override
	public void onResume() {
    	super.onResume();
    	if (isTablet) {
    		// Re-run on every resume and configuration change, on tablets only.
    		rotateGrid(listView);
    	}
    }

    @Override
    public void onConfigurationChanged(Configuration config) {
    	super.onConfigurationChanged(config);
    	if (isTablet) {
    		rotateGrid(listView);
    	}
    }

	@Override
	public void onResponseReceived(Object response, String requestType, HashMap<String, String> params) {
		// Runs for every reply, including scroll pages that opened no dialog.
		closeDialog();
		if (response != null) {
			if (requestType.equals(RFConn.ACTION_GET_LATEST_FAVOURITES)) {
				if (response instanceof String) {
					RecipeList rList = XMLUtils.parseRecipeXML((String) response);
					if (rList != null) {
						// A non-empty page clears allLoaded again, so only the latest page decides
						// whether scrolling keeps fetching.
						allLoaded = rList.isEmpty();
						latestFavourites.addAll(rList);
						tla.notifyDataSetChanged();
					}
				}
			}
		}
		// Cleared even when the response is null, so scrolling can retry the fetch; a page that
		// does not parse counts as empty.
		reqPending = false;
	}

}
