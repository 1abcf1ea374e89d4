/*
 * A titled RFItem that holds child categories, kept sorted by title.
 */
package se.galvilor.lib;

import java.util.ArrayList;
import java.util.Collections;

public class Category extends RFItem implements Comparable<Category> {
	ArrayList<Category> subCats = new ArrayList<Category>();

	public void addSubCat(Category subCat) {
		// The list is re-sorted after every add, so getSubCat indexes follow alphabetical title
		// order.
		subCats.add(subCat);
		Collections.sort(subCats);
	}
	
	public ArrayList<Category> getSubCats() {
		return subCats;
	}
	
	public Category getSubCat(int index) {
		return subCats.get(index);
	}

	@Override
	public int compareTo(Category cat) {
		// Plain String comparison, so it is case-sensitive and a null title throws.
		return getTitle().compareTo(cat.getTitle());
	}
}
