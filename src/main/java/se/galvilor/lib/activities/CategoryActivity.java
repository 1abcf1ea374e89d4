/*
 * Shows recipe categories as an expandable list: each group is a top-level category and its
 * children are its subcategories. onCreate requests the categories from rfConn. onResponseReceived
 * accepts either XML, parsed by XMLUtils.parseCategoryXML, or a ready list, then showCategory
 * builds the adapter and the child click handler. Tapping a subcategory opens SearchActivity with
 * that subcategory's id and title as extras.
 */
package se.galvilor.lib.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import se.galvilor.lib.Category;
import se.galvilor.lib.R;
import se.galvilor.lib.XMLUtils;
import se.galvilor.lib.http.ResponseListener;

public class CategoryActivity extends RFActivity implements ResponseListener {
	private ArrayList<Category> catList;
	ExpandableListAdapter mAdapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.categories);
		rfConn.getCategories();
		trackPageView("/Categories/");
	}

	public void showCategory() {
		if (catList != null) {
			mAdapter = new MyExpandableListAdapter(catList);
			ExpandableListView listView = (ExpandableListView) findViewById(R.id.list);
			listView.setAdapter(mAdapter);
			listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
						long id) {
					// Returning true marks the click as handled, so the list does nothing further
					// with it.
					showRecipes(groupPosition, childPosition, id);
					return true;
				}
			});
		}
	}

	public void showRecipes(int groupPosition, int childPosition, long id) {
		Intent intent = new Intent(this, SearchActivity.class);
		// id is the value getChildId returned, the subcategory id parsed as a long. For example,
		// the string "12" becomes 12L in the adapter and "12" again here.
		intent.putExtra("categoryId", String.valueOf(id));
		// The title is read by position from the activity's catList, which is the same list the
		// adapter was built on, so it matches the tapped row.
		String categoryName = catList.get(groupPosition).getSubCat(childPosition).getTitle();
		intent.putExtra("categoryName", categoryName);
		startActivity(intent);
	}

	@Override
	public void onResponseReceived(Object result, String action, HashMap<String, String> params) {
		if (result != null) {
			if (result instanceof String) {
				catList = XMLUtils.parseCategoryXML((String) result);
			} else {
				// Any result that is not a String is cast, unchecked, to a category list.
				catList = (ArrayList<Category>) result;
			}
			// A null result leaves the screen as it is.
			if (catList != null) {
				showCategory();
			}
		}
	}

	/**
	 * Reads groups and children straight from the given list by position. Group ids are the
	 * positions and child ids are the parsed subcategory ids, which is what hasStableIds reports.
	 */
	public class MyExpandableListAdapter extends BaseExpandableListAdapter {
		private ArrayList<Category> catList;

		public MyExpandableListAdapter(ArrayList<Category> catList) {
			this.catList = catList;
		}

		public Object getChild(int groupPosition, int childPosition) {
			Category group = (Category) getGroup(groupPosition);
			return group != null ? group.getSubCat(childPosition) : null;
		}

		public long getChildId(int groupPosition, int childPosition) {
			Category cat = (Category) getChild(groupPosition, childPosition);
			// Long.parseLong needs a numeric id string; any other value throws
			// NumberFormatException.
			return Long.parseLong(cat.getId());
		}

		public int getChildrenCount(int groupPosition) {
			return catList.get(groupPosition).getSubCats().size();
		}

		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			// A fresh row is inflated on every call, and convertView is not reused. The label
			// comes from the Category's toString.
			View childRow = getLayoutInflater().inflate(R.layout.category_child, null);
			TextView textView = (TextView) childRow.findViewById(R.id.title);
			textView.setText(getChild(groupPosition, childPosition).toString());
			return childRow;
		}

		public Object getGroup(int groupPosition) {
			return catList.get(groupPosition);
		}

		public int getGroupCount() {
			return catList.size();
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			// Group rows, like child rows, are inflated anew each time and labelled with the
			// Category's toString.
			View groupRow = getLayoutInflater().inflate(R.layout.category_group, null);
			TextView textView = (TextView) groupRow.findViewById(R.id.title);
			textView.setText(getGroup(groupPosition).toString());
			return groupRow;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

		public boolean hasStableIds() {
			return true;
		}
	}
}
