/*
 * Shows the latest articles in a grid and loads them one page at a time. onCreate requests the
 * first page, at offset 0 with FETCH_LIMIT items, behind a progress dialog. The scroll listener
 * asks for the next page when the end of the grid is visible, using the number of articles already
 * loaded as the offset. reqPending allows only one request at a time, allLoaded stops paging after
 * an empty page, and onResponseReceived appends the parsed articles to the list the adapter wraps.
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

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import se.galvilor.lib.Article;
import se.galvilor.lib.R;
import se.galvilor.lib.RFConstants;
import se.galvilor.lib.RFItem;
import se.galvilor.lib.TeaserListAdapter;
import se.galvilor.lib.XMLUtils;
import se.galvilor.lib.http.RFConn;
import se.galvilor.lib.http.ResponseListener;

public class LatestArticlesActivity extends RFActivity implements ResponseListener {

	private ArrayList<RFItem> latestArticles;
	private TeaserListAdapter tla;
	/**
	 * True from the moment a page is requested until its response arrives.
	 */
	private boolean reqPending = false;
	/** Set when a page comes back empty: the server has no more, so onScroll asks for none. */
	private boolean allLoaded = false;
	private GridView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.item_grid);
		trackPageView("/LatestArticles/");
		latestArticles = new ArrayList<RFItem>();
		ImageView titleImg = (ImageView) findViewById(R.id.headerImage);
		titleImg.setImageResource(R.drawable.aktuellt_fran_kocken);
		listView = (GridView) findViewById(R.id.listView);
		int resID = R.layout.teaser_item;
		if (isTablet) {
			resID = R.layout.recipe_item;
			listView.setNumColumns(3);
			listView.setHorizontalSpacing(5);
			listView.setVerticalSpacing(5);
		}

		tla = new TeaserListAdapter(this, resID, latestArticles);
		listView.setAdapter(tla);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> av, View v, int index, long id) {
				showArticle((Article) latestArticles.get(index));
			}
		});

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("offset", "0");
		params.put("limit", String.valueOf(RFConstants.FETCH_LIMIT));
		rfConn.getLatestArticles(params);
		// Set before the scroll listener is attached, so early scroll callbacks cannot send a
		// second request while the first page is still outstanding.
		reqPending = true;

		showProgressDialog(R.string.loading);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Check if the last view is visible
				if (totalItemCount <= RFConstants.LIST_LIMIT_ARTICLES) {
					// Example: with 20 items loaded and 8 visible starting at index 12, 12 + 8 =
					// 20 >= 20, so the next page is requested at offset 20.
					if (!reqPending && !allLoaded && (firstVisibleItem + visibleItemCount >= totalItemCount)) {
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("offset", String.valueOf(latestArticles.size()));
						params.put("limit", String.valueOf(RFConstants.FETCH_LIMIT));
						rfConn.getLatestArticles(params);
						reqPending = true;
					}
				}
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		if (isTablet)
			rotateGrid(listView);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (isTablet)
			rotateGrid(listView);
	}

	@Override
	public void onResponseReceived(Object result, String action, HashMap<String, String> params) {
		closeDialog();
		if (result != null) {
			Element docEle = XMLUtils.parseXML((String) result);
			// The response is cast to String for parsing, and only replies to the latest-articles
			// action are used.
			if (docEle != null && action.equals(RFConn.ACTION_GET_LATEST_ARTICLES)) {
				NodeList nl = docEle.getElementsByTagName("article");
				// An empty page sets allLoaded, and any non-empty page clears it again.
				allLoaded = nl.getLength() == 0;
				if (nl != null && nl.getLength() > 0) {
					for (int i = 0; i < nl.getLength(); i++) {
						Element entry = (Element) nl.item(i);
						Article article = XMLUtils.parseArticleNode(entry);
						latestArticles.add(article);
					}
					tla.notifyDataSetChanged();
				}
			}
		}
		// Cleared after every response, including null or unparseable ones, so a failed load lets
		// the next scroll try again.
		reqPending = false;
	}
}
