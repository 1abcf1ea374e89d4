/*
 * Builds the front page with three short sections and an entry point to search. The sections are
 * latest favourite recipes, latest articles and most popular recipes. onResume asks for the front
 * page while any section list is empty. onResponseReceived parses that single XML reply, rebuilds
 * each section's list and views, runs a one-time version check and saves ad settings to
 * preferences. createTeaserRow turns each item into a clickable row or cell. Bitmap replies are
 * placed into the ImageView tagged with their url.
 */
package se.galvilor.lib.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import se.galvilor.lib.Article;
import se.galvilor.lib.GUIUtils;
import se.galvilor.lib.R;
import se.galvilor.lib.RFConstants;
import se.galvilor.lib.RFDBSearches;
import se.galvilor.lib.RFItem;
import se.galvilor.lib.Recipe;
import se.galvilor.lib.RecipeList;
import se.galvilor.lib.XMLUtils;
import se.galvilor.lib.http.RFConn;
import se.galvilor.lib.http.ResponseListener;

public class Main extends RFActivity implements ResponseListener {

	/**
	 * favouritesTable, articlesTable and mostPopularTable always receive items.
	 */
	private ViewGroup favouritesTable, articlesTable, mostPopularTable;
	/**
	 * These hold the second half of each section on tablets in portrait and may be absent from the
	 * layout. Visibility changes check only favouritesTable2, so the three are expected to be
	 * present or absent together.
	 */
	private ViewGroup favouritesTable2, articlesTable2, mostPopularTable2;
	private ArrayList<RFItem> latestFavourites;
	private ArrayList<RFItem> latestArticles;
	private ArrayList<RFItem> mostPopular;
	/**
	 * Static, so the version check and the tracker variables run once per process, not once per
	 * activity instance.
	 */
	private static boolean versionCheck = true;
	private static boolean firstTime = true;
    private RFDBSearches dbAdapterSearch;
    private AutoCompleteTextView searchBox;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        debug("Main onCreate");
        setContentView(R.layout.main);

        if (firstTime) {
	        tracker.setCustomVar(1, "App", getString(R.string.app_name), 1);
			tracker.setCustomVar(2, "Version", getVersionName(), 1);
			tracker.setCustomVar(3, "AndRelease", Build.VERSION.RELEASE, 1);
			firstTime = false;
        }
        trackPageView("/Main");

        this.latestFavourites = new ArrayList<RFItem>();
        favouritesTable = (ViewGroup) findViewById(R.id.favouritesTable);
        favouritesTable2 = (ViewGroup) findViewById(R.id.favouritesTable2);
        ImageView moreFav = (ImageView) findViewById(R.id.moreFavourites);
        moreFav.setOnClickListener(clickListener);

        this.latestArticles = new ArrayList<RFItem>();
        articlesTable = (ViewGroup) findViewById(R.id.articlesTable);
        articlesTable2 = (ViewGroup) findViewById(R.id.articlesTable2);
        ImageView moreArt = (ImageView) findViewById(R.id.moreArticles);
        moreArt.setOnClickListener(clickListener);

        this.mostPopular = new ArrayList<RFItem>();
        mostPopularTable = (ViewGroup) findViewById(R.id.mostPopularTable);
        mostPopularTable2 = (ViewGroup) findViewById(R.id.mostPopularTable2);
        ImageView morePop = (ImageView) findViewById(R.id.morePopular);
        morePop.setOnClickListener(clickListener);

        debug("Main onCreate DONE");
    }

    @Override
    public void onResume() {
    	super.onResume();
        debug("Main onResume");
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("offset", "0");
        // A limit of 4 covers the tablet case; phones keep only the first 3 returned items.
        params.put("limit", "4");
        // Asks again while any section is still empty, for example after a failed reply, and sends
        // nothing once all three hold items.
        if (latestFavourites.size() == 0 || latestArticles.size() == 0 || mostPopular.size() == 0) {
        	rfConn.getFrontPage(params);
        	// Don't show a progress dialog here
        }
        debug("Main onResume DONE");
    }

    @Override
	public void onDestroy() {
		// Close failures are swallowed so that super.onDestroy still runs.
		try {
			if (dbAdapterSearch != null) {
				this.dbAdapterSearch.close();
			}
		} catch (Exception e) {}
		super.onDestroy();
	}

    // Starts a search with the text in the search box.
	public void doSearch() {
		String searchString = null;
		// With no search box, searchString stays null and the plain search page opens.
		if (searchBox != null) {
			searchString = searchBox.getText().toString();
		}
		if (searchString == null || searchString.length() <= 0) {
			// No search word entered. Go to the search page with ingredients on it.
			Intent intent = new Intent(this, SearchActivity.class);
			startActivity(intent);
		} else {
			// Search word entered.
			if (searchString.length() < RFConstants.MIN_SEARCHSTRING) {
				GUIUtils.createAlertDialog(this, getString(R.string.searchStringTooShort));
			} else {
				// Go to the search activity displaying the search results.
				Intent intent = new Intent(this, SearchActivity.class);
				intent.putExtra("searchString", searchString);
				startActivity(intent);
			}
		}
	}

	@Override
	public void onResponseReceived(Object response, String requestType, HashMap<String, String> params) {
		// Phones show at most 3 items per section, tablets at most 4.
		int limit = 3;
		int splitLimit = 0;
		if (isTablet) {
			limit = 4;
		}
		boolean split = false;
		// Tablets in portrait split each section over two views. Items with index above
		// splitLimit (1) go to the second view, so with limit 4 items 0 and 1 go to the first
		// view and items 2 and 3 to the second.
		if (isTablet && !this.isLandscape) {
			split = true;
			splitLimit = 1;
			if (this.favouritesTable2 != null) {
				this.favouritesTable2.setVisibility(View.VISIBLE);
				this.articlesTable2.setVisibility(View.VISIBLE);
				this.mostPopularTable2.setVisibility(View.VISIBLE);
			}
		} else {
			if (this.favouritesTable2 != null) {
				this.favouritesTable2.setVisibility(View.GONE);
				this.articlesTable2.setVisibility(View.GONE);
				this.mostPopularTable2.setVisibility(View.GONE);
			}
		}
		if (response != null) {
			if (requestType.equals(RFConn.ACTION_GET_FRONTPAGE)) {
				if (response instanceof String) {
					Element docEle = XMLUtils.parseXML((String) response);
					if (docEle != null) {
						NodeList nl = docEle.getElementsByTagName("main_latest");
						Element sectionEle;
						// Each section tag is optional in the reply; a missing tag leaves that
						// section's current list and views untouched.
						if (nl != null && nl.getLength() > 0) {
							sectionEle = (Element) nl.item(0);
							RecipeList latestRecipes = XMLUtils.parseRecipeXML(sectionEle);
							if (latestRecipes != null) {
								// The list and views are cleared only after a parse returns a
								// list, so a null parse keeps the previous content on screen.
								this.latestFavourites.clear();
								this.favouritesTable.removeAllViews();
								if (this.favouritesTable2 != null) {
									this.favouritesTable2.removeAllViews();
								}
								for (int i=0;i<latestRecipes.size() && i<limit;i++) {
									Recipe recipe = (Recipe) latestRecipes.get(i);
									this.latestFavourites.add(recipe);
									// Example on a phone: split is false, so items 0 to 2 all go
									// to favouritesTable.
									if (split && i > splitLimit) {
										createTeaserRow(favouritesTable2, recipe);
									} else {
										createTeaserRow(favouritesTable, recipe);
									}
								}
							}
						}
						nl = docEle.getElementsByTagName("main_articles");
						if (nl != null && nl.getLength() > 0) {
							sectionEle = (Element) nl.item(0);
							RecipeList latestArticles = XMLUtils.parseArticleXML(sectionEle);
							if (latestArticles != null) {
								this.latestArticles.clear();
								this.articlesTable.removeAllViews();
								if (this.articlesTable2 != null) {
									this.articlesTable2.removeAllViews();
								}
								for (int i=0;i<latestArticles.size() && i<limit;i++) {
									Article article = (Article) latestArticles.get(i);
									this.latestArticles.add(article);
									if (split && i > splitLimit) {
										createTeaserRow(articlesTable2, article);
									} else {
										createTeaserRow(articlesTable, article);
									}
								}
							}
						}
						nl = docEle.getElementsByTagName("main_mostpopular");
						if (nl != null && nl.getLength() > 0) {
							sectionEle = (Element) nl.item(0);
							RecipeList mostPopular = XMLUtils.parseRecipeXML(sectionEle);
							if (mostPopular != null) {
								this.mostPopular.clear();
								this.mostPopularTable.removeAllViews();
								if (this.mostPopularTable2 != null) {
									this.mostPopularTable2.removeAllViews();
								}
								for (int i=0;i<mostPopular.size() && i<limit;i++) {
									Recipe recipe = (Recipe) mostPopular.get(i);
									this.mostPopular.add(recipe);
									if (split && i > splitLimit) {
										createTeaserRow(mostPopularTable2, recipe);
									} else {
										createTeaserRow(mostPopularTable, recipe);
									}
								}
							}
						}
						// Version check
						if (versionCheck) {
							// A non-numeric version value leaves 0, which skips the update prompt.
							int version = 0;
							try {
								version = Integer.parseInt(XMLUtils.getNodeValue(docEle, "version").trim());
							} catch (NumberFormatException nfe) {
								nfe.printStackTrace();
							}
							if (version > 0) {
								int appVersion = getVersionCode();
								// The prompt appears only when the server's version is greater
								// than the app's version code; errors from showing it are ignored.
								if (appVersion < version) {
									try {
										GUIUtils.showUpdateDialog(this);
									} catch (Exception dle) {
									}
								}
							}
							// Cleared after the first parsed front page whether or not a dialog
							// appeared, so later replies in this process skip the check.
							versionCheck = false;
						}
						// Ad network settings
						int adtech = 0;
						int admob = 0;
						int housead = 0;
						// The three values are parsed in order inside one try. A failure on adtech
						// therefore leaves admob and housead at 0 as well.
						try {
							adtech = Integer.parseInt(XMLUtils.getNodeValue(docEle, "adtech").trim());
							admob = Integer.parseInt(XMLUtils.getNodeValue(docEle, "admob").trim());
							housead = Integer.parseInt(XMLUtils.getNodeValue(docEle, "housead").trim());
						} catch (Exception e) {
							// No value. Not important.
						}
						// Example: a reply of adtech 0, admob 0, housead 100 is stored as 50, 50
						// and 100. A reply missing adtech is stored as 50, 50 and 0.
						if (adtech == 0 && admob == 0) {
							// Defaults
							adtech = 50;
							admob = 50;
						}
						SharedPreferences.Editor editor = this.prefs.edit();
						editor.putInt("adtech", adtech);
						editor.putInt("admob", admob);
						editor.putInt("housead", housead);
						debug("adtech "+adtech+" admob "+admob+" housead "+housead);

						// Falls back to 1 when the value is missing or not a number.
						int disableAdDays = 1;
						try {
							disableAdDays = Integer.parseInt(XMLUtils.getNodeValue(docEle, "disableaddays").trim());
						} catch (Exception e) {
							// No value. Not important.
						}
						editor.putInt(RFConstants.PREF_DISABLE_ADS_DAYS, disableAdDays);
						// All four values are written together in this one commit.
						editor.commit();
					}
				}
			} else if (response instanceof Bitmap) {
            	String url = params.get("url");
            	ImageView imageView = (ImageView) findViewById(R.id.mainView).findViewWithTag(url);
            	if (imageView != null && imageView.getDrawable() == null) {
					imageView.setImageBitmap((Bitmap) response);
            	}
			}
		}
	}

    // Listener for the 'more' button clicked event.
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
    		// One listener serves all three 'more' buttons, so it dispatches on the clicked view's
    		// id.
    		if (v.getId() == R.id.moreFavourites) {
    			showLatestFavourites();
    		} else if (v.getId() == R.id.moreArticles) {
    			showLatestArticles();
    		} else if (v.getId() == R.id.morePopular) {
    			showMostPopular();
    		}
        }
    };

	/**
	 * Inflates one teaser for item and appends it to table. A TableLayout gets a teaser_row, and a
	 * LinearLayout gets a recipe_item cell that also shows the intro text. Any other container
	 * gets nothing. Inflation passes false for attaching, and the view is added at the end once
	 * its texts, thumbnail request and click handler are set.
	 */
	private void createTeaserRow(ViewGroup table, final RFItem item) {
    	LayoutInflater inflater = this.getLayoutInflater();
    	ViewGroup vg = null;
    	boolean showIntro = false;
		if (table instanceof TableLayout) {
			vg = (TableRow) inflater.inflate(R.layout.teaser_row, table, false);
		} else if (table instanceof LinearLayout) {
			vg = (LinearLayout) inflater.inflate(R.layout.recipe_item, table, false);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Weight 1 lets the cells added to the same LinearLayout share its spare space.
			lp.weight = 1;
			lp.leftMargin = 5;
			lp.rightMargin = 5;
			vg.setLayoutParams(lp);
			vg.setPadding(0, 2, 0, 2);
			showIntro = true;
		}
		if (vg != null) {
	    	ImageView teaserImage = (ImageView) vg.findViewById(R.id.teaserImage);
	    	TextView teaserText = (TextView) vg.findViewById(R.id.teaserText);
	    	TextView overlay = (TextView) vg.findViewById(R.id.itemOverlay);
	    	// The intro is set only in LinearLayout cells and only when it is non-empty; otherwise
	    	// the layout's own text stays.
	    	if (showIntro && item.getIntro() != null && item.getIntro().length() > 0) {
	    		TextView teaserIntro = (TextView) vg.findViewById(R.id.teaserTextIntro);
	    		teaserIntro.setText(item.getIntro());
	    	}
	    	teaserText.setText(item.getTitle());
	    	rfConn.getThumb(item, teaserImage);
	    	if (item instanceof Recipe) {
	    		final Recipe recipe = (Recipe) item;
	    		// The overlay shows the total time only when it is positive and the inflated
	    		// layout has an overlay view.
	    		if (recipe.getTotalTime() > 0 && overlay != null) {
		    		overlay.setText(recipe.getTotalTimeString());
		    		overlay.setVisibility(View.VISIBLE);
		    	}
	    		vg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showRecipe(recipe);
					}
				});
	    	} else if (item instanceof Article) {
	    		// Items that are neither Recipe nor Article get no click handler.
	    		vg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showArticle((Article) item);
					}
				});
	    	}
	    	vg.setFocusable(true);
	    	table.addView(vg);
		}
	}
}
