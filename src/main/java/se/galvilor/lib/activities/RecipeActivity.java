/*
 * Shows one recipe in a swipeable pager. An intent with a recipe id or a random flag starts a
 * fetch through the inherited rfConn; onResponseReceived turns the reply, either an XML string or
 * a Recipe, into the current recipe and calls showRecipe, which refreshes favourite state and
 * menu, logs the recipe as last seen and rebuilds the pages. The tablet string resource selects
 * two combined pages or four separate ones, and getPageTitle follows the same flag. Step rows,
 * stepsTable, stepCount and selectedIndex are shared between the steps page and highlightSteps to
 * grey out finished steps.
 */
package se.galvilor.lib.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.viewpagerindicator.TitlePageIndicator;

import java.util.ArrayList;
import java.util.HashMap;

import se.galvilor.lib.Category;
import se.galvilor.lib.GUIUtils;
import se.galvilor.lib.R;
import se.galvilor.lib.RFDBLastSeen;
import se.galvilor.lib.RFDBMyFavourites;
import se.galvilor.lib.Recipe;
import se.galvilor.lib.RecipeList;
import se.galvilor.lib.XMLUtils;
import se.galvilor.lib.http.ResponseListener;

public class RecipeActivity extends RFActivity implements ResponseListener {

	/**
	 * Read from the tablet string resource in showRecipe; it picks the page layout and the page
	 * titles.
	 */
	private boolean isXlargeMdpi = false;
	/**
	 * Prefix for the tracked page view, set by handleIntent to "/Recipe/" or "/RandomRecipe/",
	 * with the recipe alias appended in showRecipe.
	 */
	private String trackingUrl = "/Recipe/";
	
	private ViewPager mViewPager;
	private RecipePagerAdapter pagerAdapter;
    private TitlePageIndicator titleIndicator;
    private LayoutInflater inflater;
    
    private Menu menu;
    
    /**
     * Number of leading steps marked as done (shown grey); 0 means none, and it is reset to 0
     * whenever a recipe arrives.
     */
    private int selectedIndex = 0;
    /**
     * Size of the recipe's step list, blank steps included, so it is an upper bound on the row
     * tags highlightSteps searches for.
     */
    private int stepCount = 0;
	private boolean isFavourite = false;
    
    /**
     * Table of the most recently built steps page; highlightSteps recolours its rows.
     */
    TableLayout stepsTable;

	private Recipe recipe;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recipe);
		
        pagerAdapter = new RecipePagerAdapter();
        mViewPager = (ViewPager) findViewById(R.id.pager);
        
        mViewPager.setAdapter(pagerAdapter);
        
        inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        titleIndicator = (TitlePageIndicator)findViewById(R.id.pager_title_strip);
        titleIndicator.setViewPager(mViewPager);

        // Runs last, because the fetch it starts ends in updatePagerAdapter, which needs the
        // pager, indicator and inflater set up above.
        handleIntent(getIntent());
	}
	
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	    
		// A reused activity gets its new intent here; handleIntent skips the fetch when the id
		// matches the recipe already shown.
		handleIntent(intent);
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    
	    // Reapplies the inherited keepScreenOnRecipe flag every time the activity comes to the
	    // front.
	    keepScreenOn();
	    
	    if(recipe != null) {
		    updateMenu();
	    }
	}	

	public boolean onCreateOptionsMenu(Menu menu) {
		boolean result = super.onCreateOptionsMenu(menu);
		// Kept so updateMenu can rebuild the menu later; until then updateMenu does nothing.
		this.menu = menu;
					
		updateMenu();
		
		return result;
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		
		if(item.getItemId() == R.id.menu_add_fav) {
			if(recipe != null) {
				// The flag is flipped before saving, and this item's title and icon are updated in
				// place instead of rebuilding the menu.
				isFavourite = !isFavourite;
				setFavourite(recipe, isFavourite);
				if(isFavourite) {
					item.setTitle(R.string.del_favourite);
					item.setIcon(R.drawable.fav_added);
				} else {
					item.setTitle(R.string.add_favourite);
					item.setIcon(R.drawable.fav_add);
				}
			}
			// Both own items report the click as handled even when no recipe is loaded yet.
			result = true;
		} else if(item.getItemId() == R.id.menu_share) {
			if(recipe != null) {
				share();
			}
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}	
		
		return result;
	}

	private void updateMenu() {
		if(menu != null) {
			// Clearing first lets updateMenu be called repeatedly without adding the favourite and
			// share items twice.
			menu.clear();
			
			MenuItem favItem = menu.add(0, R.id.menu_add_fav, 1, R.string.add_favourite);
			favItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			if(isFavourite) {
				favItem.setTitle(R.string.del_favourite);
				favItem.setIcon(R.drawable.fav_added);
			} else {
				favItem.setTitle(R.string.add_favourite);
				favItem.setIcon(R.drawable.fav_add);
			}
			MenuItem shareItem = menu.add(0, R.id.menu_share, 2, R.string.share);
			shareItem.setIcon(R.drawable.ic_menu_share);
			shareItem.setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			
		}
	}
	
	private void keepScreenOn() {
		View v = findViewById(R.id.root);
		// The root view may be absent, for example before the layout is set, so the flag is
		// applied only when it is found.
		if(v != null) {
			v.setKeepScreenOn(keepScreenOnRecipe);
		}
	}
	
	private void handleIntent(Intent intent) {
		String recipeId = intent.getStringExtra("recipeId");
        // Same id as the shown recipe redisplays it without a fetch; a different id, or no recipe
        // yet, shows a progress dialog and downloads it. An intent with neither extra changes
        // nothing.
        if(recipeId != null) {
        	if(recipe != null) {
	        	if(recipe.getId().equals(recipeId)) {
	        		showRecipe();
	        	} else {
        			showProgressDialog(R.string.loading);
        			rfConn.getRecipe(recipeId);
        			trackingUrl = "/Recipe/";
	        	}
        	} else {
        		showProgressDialog(R.string.loading);
        		rfConn.getRecipe(recipeId);
    			trackingUrl = "/Recipe/";
        	}	
        } else if(intent.getStringExtra("random") != null) {
        	showProgressDialog(R.string.loading);
    		rfConn.getRandomRecipe();
			trackingUrl = "/RandomRecipe/";
        }
	}
	
	public void showRecipe() {
		if(recipe != null) {
			// Favourite state is reread from the database for each shown recipe, so the menu icon
			// matches the stored value.
			isFavourite = isFavourite(recipe);
			updateMenu();

			// Must be set before updatePagerAdapter, which chooses the pages from it.
			isXlargeMdpi = "true".equals(getString(R.string.tablet));
			
			trackPageView(trackingUrl+recipe.getAlias());
			
			TextView title = (TextView) findViewById(R.id.recipeTitle);
			title.setText(recipe.getTitle());
			
			// log as last seen
			RFDBLastSeen dbAdapter = new RFDBLastSeen(this);
			// The database adapter is opened and closed around each insert, so no connection
			// outlives this call.
			dbAdapter.open();
			dbAdapter.insert(recipe);
			dbAdapter.close();
			
			keepScreenOn();
			
			updatePagerAdapter();
			
			
			// The interstitial is shown only when the inherited counter check returns true.
			if(checkInterstitialAdCounter()) {
				adManager.showInterstitial();
			}	
		}	
	}
	
	public Recipe getRecipe() {
		return recipe;
	}
	

	/***** http communication *****/

	@Override
	public void onResponseReceived(Object result, String action,HashMap<String, String> params) {
		// The progress dialog opened by handleIntent is closed first, whatever the outcome.
		closeDialog();
		
		if(result != null) {
			if (result instanceof String) {
				RecipeList recipeList = XMLUtils.parseRecipeXML((String)result);
				// If parsing gives an empty or null list, recipe keeps its previous value, so an
				// earlier recipe is shown again and the error dialog appears only when none was
				// ever loaded.
				if(recipeList != null && recipeList.size() > 0) {
					recipe = (Recipe) recipeList.get(0);
					selectedIndex = 0;
				}
			} else {
				recipe = (Recipe)result;
				selectedIndex = 0;
			}	
			// show the received recipe
			if(recipe != null) {
				showRecipe();
			} else {
				GUIUtils.createAlertDialog(this, getString(R.string.err_download_failed), true);
			}
		} else {
			// A null result is a failed download.
			GUIUtils.createAlertDialog(this, getString(R.string.err_download_failed), true);
		}
	}

	
	/***** pager view handling *****/
	
	// update the pager according to the tablet property
	private void updatePagerAdapter() {
		// Pages are written to fixed slots (0-1 on tablets, 0-3 on phones), replacing the pages of
		// a previous recipe.
		if(isXlargeMdpi) {
			pagerAdapter.addView(getRecipeMainMoreView(), 0);
			pagerAdapter.addView(getRecipeIngredientsStepsView(), 1);
		} else {
			pagerAdapter.addView(getRecipeMainView(), 0);
			pagerAdapter.addView(getRecipeIngredientsView(), 1);
			pagerAdapter.addView(getRecipeStepsView(), 2);
			pagerAdapter.addView(getRecipeMoreView(), 3);			
		}    
		
	    // go to first page
		mViewPager.setCurrentItem(0);
		titleIndicator.setCurrentItem(0);
	    // The pager then asks getItemPosition for each shown page; replaced views are no longer in
	    // the list, get POSITION_NONE and are rebuilt.
	    pagerAdapter.notifyDataSetChanged();
	    titleIndicator.notifyDataSetChanged();
	}
	
	private View getRecipeMainView() {
		View rootView = inflater.inflate(R.layout.frag_recipe_main, null);
		
		// Final local copy so the read-more click listener can capture it.
		final Recipe recipe = getRecipe();
		if(recipe != null ) {
			
			TextView intro = (TextView)rootView.findViewById(R.id.recipeIntro);
			intro.setText(recipe.getIntro());
			
			ImageView imageView = (ImageView)rootView.findViewById(R.id.recipeImage);
			// The image is fetched only for a non-empty image name; otherwise the image view is
			// removed from the layout.
			if(recipe.getImage() != null && !recipe.getImage().equals("")) {
				rfConn.getImage(recipe, imageView);
			} else {
				imageView.setVisibility(View.GONE);
			}
			
			// The prep, cook and total time block is made visible only when the total time is
			// positive.
			if(recipe.getTotalTime() > 0) {
				((TextView)rootView.findViewById(R.id.prepTime)).setText(recipe.getPrepTimeString());
				((TextView)rootView.findViewById(R.id.cookTime)).setText(recipe.getCookTimeString());
				((TextView)rootView.findViewById(R.id.totalTime)).setText(recipe.getTotalTimeString());
				
				rootView.findViewById(R.id.cookTimes).setVisibility(View.VISIBLE);
			}
			
			
			View readMore = rootView.findViewById(R.id.readMoreLink);
			readMore.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					showWebRecipe(recipe);
				}
			});
			
		}
		
		return rootView;
	}
	
	private boolean isFavourite(Recipe recipe) {
		// A fresh adapter is opened and closed per lookup.
		RFDBMyFavourites dbAdapter = new RFDBMyFavourites(this);
		dbAdapter.open();
		boolean isFavourite = dbAdapter.hasFavourite(recipe.getId());
		dbAdapter.close();
		return isFavourite;
	}

	private void setFavourite(Recipe recipe, boolean state) {
		RFDBMyFavourites dbAdapter = new RFDBMyFavourites(this);
		dbAdapter.open();
		dbAdapter.setFavourite(recipe, state);
		dbAdapter.close();
		
		Toast toast;
		if(state) {
			toast = Toast.makeText(this, R.string.favourit_added, Toast.LENGTH_SHORT);
		} else {
			toast = Toast.makeText(this, R.string.favourit_deleted, Toast.LENGTH_SHORT);
		}
		// Centred so the confirmation is not placed at the default bottom position.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	private View getRecipeIngredientsView() {
		View rootView = inflater.inflate(R.layout.frag_recipe_ingredients, null);
		
		if(recipe != null ) {
			
			TextView ports = (TextView)rootView.findViewById(R.id.recipePortions);
			ports.setText(recipe.getPortions());
			
			TextView ingr = (TextView)rootView.findViewById(R.id.recipeIngredients);
			// Trimmed so leading or trailing blank lines of the ingredient text are not shown.
			ingr.setText(recipe.getIngredientsAsString().trim());
			
		}
		
		return rootView;
	}
	
	/**
	 * One listener serves every step row; the row's tag carries its step number.
	 */
	private OnClickListener stepClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			highlightSteps(v);
		}
	};

	private View getRecipeStepsView() {
		View rootView = inflater.inflate(R.layout.frag_recipe_steps, null);
		
		if(recipe != null ) {
			
			stepsTable = (TableLayout) rootView.findViewById(R.id.recipeStepsTable);
			
			ArrayList<String> steps = recipe.getSteps();
			// Reset before the loop so a recipe without steps leaves stepCount at 0.
			stepCount = 0;
			if(steps.size() > 0) {
				
				stepCount = steps.size();
				
				// Numbering counts only non-blank steps: steps "Mix", " ", "Bake" give rows 1 and
				// 2 while stepCount is 3.
				int c=1;
				int colBlack = getResources().getColor(R.color.black);
				int colGray = getResources().getColor(R.color.lgray);
				TextView tv;
				for(String step : steps) {
					if(!step.trim().equals("")) {
						TableRow row = new TableRow(this);
						
						int col = colBlack;
						// Rows up to selectedIndex are built grey, so progress survives when the
						// same recipe's pages are rebuilt.
						if(selectedIndex >= c) {
							col = colGray;
						}
						
						tv = GUIUtils.createTextView(this, String.valueOf(c)+". ", Gravity.RIGHT);
						tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textSizeRecipe));
						tv.setTextColor(col);
						row.addView(tv);
						
						tv = GUIUtils.createTextView(this, step);
						tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textSizeRecipe));
						tv.setTextColor(col);
						row.addView(tv);
						
						// The Integer tag is what highlightSteps reads and what findViewWithTag
						// matches by value.
						row.setTag(c);
						row.setOnClickListener(stepClickListener);
						
						c++;
						
						stepsTable.addView(row);
					}
				}
			}
		}
		
		return rootView;
	}
	
	private void highlightSteps(View v) {
		
		if(v.getTag() != null) {
			// Clicking step n greys steps 1 to n; clicking step 1 while only it is grey clears
			// all. Example: selectedIndex 3, click on step 2 gives selectedIndex 2, rows 1 and 2
			// grey, rows 3 and later black.
			int index = (Integer)v.getTag();
			
			if(index == 1 && selectedIndex == 1) {
				selectedIndex = 0;
			} else {
				selectedIndex = index;
			}

			for(int i=1; i<=stepCount; i++) {
				TableRow row;
				// Numbers up to stepCount with no row, such as those skipped for blank steps,
				// return null and are passed over.
				row = (TableRow)stepsTable.findViewWithTag(i);
				
				if(row != null){
					for(int c=0; c < row.getChildCount(); c++) {
						View child = row.getChildAt(c);
						if(child != null && (child instanceof TextView)) {
							TextView tv =(TextView)child;
							if(i <= selectedIndex) {
								tv.setTextColor(getResources().getColor(R.color.lgray));
							} else {
								tv.setTextColor(getResources().getColor(R.color.black));
							}
						}
					}
				}
			}
			
			if(selectedIndex != 0) {
				selectedIndex = index;
			}
		}
	}

		
	private View getRecipeMoreView() {
		View rootView = inflater.inflate(R.layout.frag_recipe_more, null);
		
		Recipe recipe = getRecipe();
		if(recipe != null) {
			
			// The category block is made visible only when the recipe has at least one category.
			if(recipe.getCategories().size() > 0) {
				
				LinearLayout categoryBlock = (LinearLayout) rootView.findViewById(R.id.categoryBlock);
				categoryBlock.setVisibility(View.VISIBLE);
				
				for (Category cat : recipe.getCategories()) {
					TextView tv = new TextView(this);
					tv.setText(cat.getTitle());
					tv.setTextColor(getResources().getColorStateList(R.color.rf_link));
					tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.textSizeRecipe));
					tv.setClickable(true);
					// The category is stored on the view so the click listener reads back the one
					// that was tapped.
					tv.setTag(cat);
					tv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Category cat = (Category) v.getTag();
							if(cat != null) {
								showCategory(cat);
							}
						}
					});
					categoryBlock.addView(tv);
				}
			}
		}
		
		return rootView;
	}
	
	public void share() {
		// Any exception while building or launching the chooser is caught and ignored, leaving the
		// screen unchanged.
		try {
		    String url = recipe.getUrl();
			
			Intent emailIntent = new Intent(Intent.ACTION_SEND);  

			emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Tips från galvilor.se");
			emailIntent.setType("text/plain");
			emailIntent.putExtra(Intent.EXTRA_TEXT, "Hej!\n\nJag hittade detta recept på galvilor.se som jag tror du skulle gilla:\n\n"+url);

			startActivity(Intent.createChooser(emailIntent, "Skicka meddelandet med:"));
		} catch (Exception e) {
		}
	}
	
	private View getRecipeMainMoreView() {
		View rootView = inflater.inflate(R.layout.frag_recipe_dual, null);
		
		ScrollView sv1 = (ScrollView) rootView.findViewById(R.id.scrollView1);
		ScrollView sv2 = (ScrollView) rootView.findViewById(R.id.scrollView2);
		
		// A ScrollView takes only one direct child, so whatever the layout placed there is removed
		// before the generated page is added.
		sv1.removeAllViews();
		sv2.removeAllViews();
		
		sv1.addView(getRecipeMainView());
		sv2.addView(getRecipeMoreView());
		
		return rootView;
	}
	
	private View getRecipeIngredientsStepsView() {
		View rootView = inflater.inflate(R.layout.frag_recipe_dual, null);
		
		ScrollView sv1 = (ScrollView) rootView.findViewById(R.id.scrollView1);
		ScrollView sv2 = (ScrollView) rootView.findViewById(R.id.scrollView2);
		
		sv1.removeAllViews();
		
		sv1.addView(getRecipeIngredientsView());
		sv2.addView(getRecipeStepsView());
		
		return rootView;
	}
	
	//PagerAdapter
	class RecipePagerAdapter extends PagerAdapter{
		
		/**
		 * Pages in pager order; a view's index here is its pager position.
		 */
		private ArrayList<View> views = new ArrayList<View>();

	    @Override
	    public int getItemPosition(Object object){
	    	// Views no longer in the list return POSITION_NONE, which makes the pager destroy them
	    	// and ask for the current page again.
	    	int index = views.indexOf(object);
	    	if(index == -1) {
	    		index = POSITION_NONE;
	    	}
	    	return index;
	    }

	    @Override
	    public Object instantiateItem(ViewGroup container, int position){
	        // The stored view itself is returned as the page key, matched by identity in
	        // isViewFromObject.
	        View v = views.get(position);
	        container.addView(v);
	       
	        return v;
	    }
	    
	    @Override
	    public void destroyItem(ViewGroup container, int position, Object object){
	        container.removeView(views.get(position));
	    }
	    
	    /**
	     * Return the number of views available.
	     */
	    @Override
	    public int getCount() {
	        return views.size();
	    }

	    /**
	     * Return true if the value returned from
	     * {@link #instantiateItem(ViewGroup, int)} is the same object as the {@link View}
	     * added to the {@link ViewPager}.
	     */
	    @Override
	    public boolean isViewFromObject(View view, Object object) {
	        return view == object;
	    }
	    
	    public int addView(View v) {
	        return addView(v, views.size());
	    }
	    
	    public int addView(View v, int position) {
	    	// Detaching the adapter before changing the list and reattaching it makes the pager
	    	// drop all pages and rebuild them from the new list.
	    	mViewPager.setAdapter(null);
	    	
			// A position below the count replaces that page, position equal to the count appends,
			// and a larger one makes ArrayList.add throw. Example: with four pages, addView(v, 1)
			// replaces the second page.
			if(getCount() > position) {
				views.set(position, v);
			} else {
				views.add(position, v);
			}

		    mViewPager.setAdapter(this);
	    	
	        return position;
	    }
	    
	    public int removeView(ViewPager pager, View v) {
	        // The view must be in the list; indexOf returns -1 otherwise and the remove call
	        // throws.
	        return removeView(pager, views.indexOf(v));
	    }
	    
	    public int removeView(ViewPager pager, int position) {
	        pager.setAdapter(null);
	        views.remove(position);
	        pager.setAdapter(this);
	 
	        return position;
	    }
	    
	    public View getView(int position) {
	        return views.get(position);
	    }
	    
	    @Override
	    public CharSequence getPageTitle(int position) {
	    	int id = 0;
	    	if(isXlargeMdpi) {
		    	switch (position) {
		    	case 0:
		    		id = R.string.recipe_overview;
		    		break;
		    	case 1:
		    		id = R.string.recipe_ingredients_and_steps;
		    		break;
		    	}	    		
	    	} else {
		    	switch (position) {
		    	case 0:
		    		id = R.string.recipe_overview;
		    		break;
		    	case 1:
		    		id = R.string.recipe_ingredients;
		    		break;
		    	case 2:
		    		id = R.string.recipe_steps;
		    		break;
		    	case 3:
		    		id = R.string.categories;
		    		break;
		    	}
	    	}
	    	
	    	// Positions without a case keep id 0 and get an empty title.
	    	return (id > 0) ? getString(id) : "";
	    }	    
	}

}
