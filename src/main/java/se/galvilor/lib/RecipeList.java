/*
 * A list of RFItems that also tracks a server-reported total and a count of items added. This lets
 * callers compare how many items are loaded with how many exist. Only clear, add and
 * addAll(RecipeList) defined here update the counters.
 */
package se.galvilor.lib;

import java.util.ArrayList;

public class RecipeList extends ArrayList<RFItem>{

	private static final long serialVersionUID = 1L;
	
	private int totalItems = 0;
	private int itemsRetrieved = 0;
	
	public RecipeList() {
		super();
	}
	
	public int getTotalItems() {
		return totalItems;
	}

	public void setTotalItems(int totalItems) {
		this.totalItems = totalItems;
	}
	
	public int getItemsRetrieved() {
		return itemsRetrieved;
	}

	public void setItemsRetrieved(int itemsRetrieved) {
		this.itemsRetrieved = itemsRetrieved;
	}
	
	/**
	 * Resets both counters with the contents.
	 */
	public void clear() {
		super.clear();
		totalItems = 0;
		itemsRetrieved = 0;
	}
	
	public boolean add(RFItem item) {
		itemsRetrieved++;
		super.add(item);
		return true;
	}
	
	public boolean addAll(RecipeList recList) {
		// Adds the other list's size to the counter. For example, 30 retrieved plus 30 more gives
		// 60.
		itemsRetrieved += recList.size();
		super.addAll(recList);
		return true;
	}
}
