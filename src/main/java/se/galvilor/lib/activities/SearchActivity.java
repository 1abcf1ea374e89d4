/*
 * Screen that runs recipe searches and shows the hits in a grid. A search is either free text,
 * taken from the search box, the system search dialog or a view intent, or a category id passed in
 * the intent. Every trigger (startup, Enter key, search button, picking a suggestion) puts the
 * query in searchString and calls doSearch. doSearch sends the query, phrase mode and ingredients
 * flag through rfConn, with this activity as listener. onResponseReceived parses the XML reply
 * into recipeList, and dataUpdated refreshes the grid, saves the query as a recent search and
 * opens the recipe directly on a single hit. reqPending is set when a request goes out and cleared
 * only in dataUpdated, so at most one search or page fetch is outstanding at a time.
 */
package se.galvilor.lib.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import java.util.HashMap;

import org.w3c.dom.Element;

import se.galvilor.lib.GUIUtils;
import se.galvilor.lib.R;
import se.galvilor.lib.RFConstants;
import se.galvilor.lib.RFDBSearches;
import se.galvilor.lib.Recipe;
import se.galvilor.lib.RecipeList;
import se.galvilor.lib.TeaserListAdapter;
import se.galvilor.lib.XMLUtils;
import se.galvilor.lib.http.ResponseListener;

public class SearchActivity extends RFActivity implements ResponseListener {
	/**
	 * Shared by the grid adapter and the response handler: doSearch clears it, each reply appends
	 * to it, and its total count drives paging.
	 */
	private RecipeList recipeList;
	private Recipe selectedRecipe;

	private RFDBSearches dbAdapterSearch;
	private TeaserListAdapter rla;
	private AutoCompleteTextView searchBox;
	private GridView listView;

	/**
	 * Null means no free-text query; a categoryId search can still run without it.
	 */
	private String searchString = null;
	/**
	 * Set only from the intent; when non-null the search options stay hidden and doSearch skips
	 * the length check.
	 */
	private String categoryId = null;
	/**
	 * Default matches the tag of the "all" radio button.
	 */
	private String searchPhrase = "all";
	/**
	 * Kept as the literal text sent as the searchIngredients request parameter.
	 */
	private String searchIngredients = "false";

	// A request is pending?
	private boolean reqPending = false;

	/**
	 * Prefix for page-view tracking; doSearch appends the lower-cased query, and a named category
	 * search uses /Search/<name>/.
	 */
	private String trackingUrl = "/Search/";

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);

		// Create the data set
		recipeList = new RecipeList();

		TextView header = (TextView) findViewById(R.id.header);

		searchBox = (AutoCompleteTextView) this.findViewById(R.id.searchString);

		Intent intent = getIntent();

		// Get the intent parameters
		categoryId = intent.getStringExtra("categoryId");
		String categoryName = intent.getStringExtra("categoryName");
		searchString = intent.getStringExtra("searchString");

		// From search dialog or a view intent?
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			// A search-dialog query overrides any searchString extra.
			searchString = intent.getStringExtra(SearchManager.QUERY);
		} else if (Intent.ACTION_VIEW.equals(intent.getAction())) {
			// A view intent uses its whole data string as the query.
			searchString = intent.getDataString();
		}

		// Create cached search adapter
		dbAdapterSearch = new RFDBSearches(this);
		// Opened here and closed in onDestroy; both the suggestion adapter and dataUpdated depend
		// on it being open.
		dbAdapterSearch.open();

		// Not a category search
		if (categoryId == null) {
			// Make the search options visible
			findViewById(R.id.searchOptions).setVisibility(View.VISIBLE);
			findViewById(R.id.searchBox).invalidate();

			// Get radio groups
			RadioButton rbSearchAll = (RadioButton) this
					.findViewById(R.id.radio_search_all);
			rbSearchAll.setOnClickListener(radioListener);
			// The tag is the phrase value sent to the server; radioListener copies it into
			// searchPhrase.
			rbSearchAll.setTag("all");

			RadioButton rbSearchAny = (RadioButton) this
					.findViewById(R.id.radio_search_any);
			rbSearchAny.setOnClickListener(radioListener);
			rbSearchAny.setTag("any");

			RadioButton rbSearchExact = (RadioButton) this
					.findViewById(R.id.radio_search_exact);
			rbSearchExact.setOnClickListener(radioListener);
			rbSearchExact.setTag("exact");

			// Search ingredients?
			CheckBox cbIngredients = (CheckBox) this
					.findViewById(R.id.checkbox_search_ingredients);
			cbIngredients.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CheckBox cb = (CheckBox) v;
					if (cb.isChecked()) {
						searchIngredients = "true";
					} else {
						searchIngredients = "false";
					}
				}
			});
		}

		// Search
		if (searchString != null) {

			// A query takes precedence over a category, but doSearch still sends categoryId
			// whenever it is set.
			header.setText(getString(R.string.search_recipe));
			searchBox.setText(searchString);
			this.trackingUrl = "/Search/";

			doSearch();

		} else if (categoryId != null) {

			if (categoryName != null) {
				header.setText(getString(R.string.search_recipe) + " - "
						+ categoryName);
				// Without a category name, the header and the tracking prefix are left as they
				// were.
				this.trackingUrl = "/Search/" + categoryName + "/";
			}

			doSearch();
		} else {
			// Focus the search box
			searchBox.requestFocus();
		}

		searchBox.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false;

				// Only key-down is handled, so one press starts one search; returning true
				// consumes that key-down.
				if (event.getAction() == KeyEvent.ACTION_DOWN) {
					if (keyCode == KeyEvent.KEYCODE_ENTER
							|| keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
						searchString = searchBox.getText().toString();
						doSearch();
						result = true;
					}
				}
				return result;
			}
		});

		RFDBSearches.SearchListAdapter sla = new RFDBSearches.SearchListAdapter(this,
				dbAdapterSearch.getAllCursor(), dbAdapterSearch);

		// Suggestions come from the recent-searches cursor, which holds queries saved by
		// dataUpdated.
		searchBox.setAdapter(sla);
		searchBox.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The chosen suggestion has already been written into the box at this point, so
				// the box text is the query.
				searchString = searchBox.getText().toString();
				doSearch();
			}
		});

		ImageButton searchButton = (ImageButton) findViewById(R.id.searchButton);
		searchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				searchString = searchBox.getText().toString();
				doSearch();
			}
		});

		listView = (GridView) this.findViewById(R.id.listView);

		// Set layout according to screen
		int resID = R.layout.teaser_item;
		// Tablets use the larger item layout in a three-column grid; otherwise the grid's column
		// setup is left unchanged.
		if (isTablet) {
			resID = R.layout.recipe_item;
			listView.setNumColumns(3);
			listView.setHorizontalSpacing(5);
			listView.setVerticalSpacing(5);
		}

		// Create adapter for the recipe list
		rla = new TeaserListAdapter(this, resID, recipeList);

		// Hook up the adapter with the list view
		listView.setAdapter(rla);

		// React to-, and handle item selection
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> av, View v, int index,
					long id) {
				selectedRecipe = (Recipe) recipeList.get(index);
				showRecipe(selectedRecipe);
			}
		});

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// More pages exist while the server total exceeds what the grid holds, and
				// reqPending stops repeated scroll events from sending duplicates. Example: total
				// 50, grid holds 20, first visible 12 with 8 visible gives 12 + 8 >= 20, so a
				// request goes out with offset from getItemsRetrieved.
				if (recipeList.getTotalItems() > totalItemCount && !reqPending) {
					// Get more when scrolled to the last element
					if (firstVisibleItem + visibleItemCount >= totalItemCount) {

						HashMap<String, String> searchParams = new HashMap<String, String>();
						searchParams.put("searchString", searchString);
						searchParams.put("categoryId", categoryId);
						searchParams.put("phrase", searchPhrase);
						searchParams
								.put("searchIngredients", searchIngredients);
						// Unlike doSearch, the list is not cleared here, so the reply is appended
						// after the current items.
						searchParams.put("offset", String.valueOf(recipeList
								.getItemsRetrieved()));

						// RFConn hands each reply to whichever listener was set last, so it is set
						// again before every request.
						rfConn.setListener(SearchActivity.this);
						rfConn.searchRecipes(searchParams);
						reqPending = true;
					}
				}
			}
		});

	}

	@Override
	public void onDestroy() {
		// Any failure while closing is swallowed so that super.onDestroy always runs.
		try {
			if (dbAdapterSearch != null) {
				dbAdapterSearch.close();
			}
		} catch (Exception e) {
		}

		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();

		// rotateGrid runs on tablets both here and in onConfigurationChanged.
		if (isTablet) {
			rotateGrid(listView);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (isTablet) {
			rotateGrid(listView);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// This screen has its own search box, so the menu's search item is hidden; returning true
		// still shows the rest of the menu.
		MenuItem item = menu.findItem(R.id.menu_search);
		if (item != null) {
			item.setVisible(false);
		}

		return true;
	}

	/**
	 * The keywords "debug" and "reset" are handled locally and never sent to the server.
	 */
	private void doSearch() {
		// Hide keyboard
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchBox.getWindowToken(), 0);

		if ("debug".equals(searchString)) {
			setDebug(!getDebug());
		} else if ("reset".equals(searchString)) {
			if (adManager != null) {
				Toast.makeText(this, "Reset", Toast.LENGTH_SHORT).show();
				adManager.reset();
			}
		} else {
			// A new search is ignored while any request, including a page fetch, is still
			// outstanding.
			if (!reqPending) {
				// Search string too short for a free text search
				if (categoryId == null && searchString != null
						&& searchString.length() < RFConstants.MIN_SEARCHSTRING) {

					// Only free-text queries shorter than RFConstants.MIN_SEARCHSTRING are stopped
					// here; category searches skip this check.
					GUIUtils.createAlertDialog(this,
							getString(R.string.searchStringTooShort));

				} else if (searchString == null && categoryId == null) {

					// Nothing to search for

				} else {

					// The dialog is closed in dataUpdated when the reply arrives.
					showProgressDialog(R.string.searching);

					if (this.searchString != null) {
						this.trackPageView(this.trackingUrl
								+ this.searchString.toLowerCase());
					} else {
						this.trackPageView(this.trackingUrl);
					}

					// Clear out the old data
					recipeList.clear();

					// No offset is sent, so the server starts from the first result; only the
					// scroll listener sends one.
					HashMap<String, String> searchParams = new HashMap<String, String>();
					searchParams.put("searchString", searchString);
					searchParams.put("categoryId", categoryId);
					searchParams.put("phrase", searchPhrase);
					searchParams.put("searchIngredients", searchIngredients);

					rfConn.setListener(this);
					rfConn.searchRecipes(searchParams);
					reqPending = true;
				}
			}
		}
	}

	/**
	 * Runs after every reply, even an empty or unparsable one, and is the only place reqPending is
	 * cleared.
	 */
	public void dataUpdated() {
		reqPending = false;
		closeDialog();

		TextView searchResultView = (TextView) findViewById(R.id.searchResult);

		// A zero count is not saved to recent searches, so suggestions only hold queries that
		// found something.
		if (recipeList.getTotalItems() == 0) {
			searchResultView.setText(getString(R.string.searchNoResult));
		} else if (recipeList.getTotalItems() == 1) {

			searchResultView.setText(recipeList.getTotalItems() + " recept");

			// Insert into local recent searches database
			dbAdapterSearch.insert(searchString);

			// Only one hit, go directly to the recipe view
			showRecipe((Recipe) recipeList.get(0));

		} else {
			// Insert into local recent searches database
			dbAdapterSearch.insert(searchString);
			searchResultView.setText(recipeList.getTotalItems() + " recept");
		}

		// Update the screen
		rla.notifyDataSetChanged();
	}

	@Override
	public void onResponseReceived(Object result, String action,
			HashMap<String, String> params) {

		if (result != null) {

			// result is the response body text; a null element leaves the count and the list
			// untouched.
			Element docEle = XMLUtils.parseXML((String) result);

			if (docEle != null) {
				String count = XMLUtils.getNodeValue(docEle, "count");

				try {
					// A missing or non-numeric count, including null, falls back to 0, which
					// dataUpdated reports as no result.
					recipeList.setTotalItems(Integer.parseInt(count));
				} catch (NumberFormatException e) {
					recipeList.setTotalItems(0);
				}

				// Get recipes from xml
				RecipeList list = XMLUtils.parseRecipeXML(docEle);

				// Transfer to adapter data
				if (list != null) {
					// Appended, not replaced: doSearch empties the list first for a new search,
					// while a page fetch keeps the earlier items.
					recipeList.addAll(list);
				}
			}
		}

		dataUpdated();
	}

	/**
	 * Shared by the three radio buttons; the tag of each button holds its phrase value.
	 */
	private View.OnClickListener radioListener = new View.OnClickListener() {
		public void onClick(View v) {
			RadioButton rb = (RadioButton) v;
			searchPhrase = (String) rb.getTag();
		}
	};

}
