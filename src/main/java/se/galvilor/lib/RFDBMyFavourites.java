/*
 * Stores the user's favourite recipes keyed by recipe id. setFavourite inserts or deletes a row,
 * and hasFavourite checks whether one exists. getAllCursor lists favourites ordered by title.
 */
package se.galvilor.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

public class RFDBMyFavourites extends RFDB {

	public RFDBMyFavourites(Context context) {
		super(context);
	}
	
	public void setFavourite(Recipe rec, boolean favourite) {
		// A null recipe is ignored.
		if (rec != null) {
			if (favourite) {
				ContentValues newValue = new ContentValues();
				newValue.put(RFDB.KEY_RECIPE_ID, rec.getId());
				newValue.put(RFDB.KEY_RECIPE_TITLE, rec.getTitle());
				newValue.put(RFDB.KEY_DATE, System.currentTimeMillis());
				newValue.put(RFDB.KEY_IMAGE, rec.getImage() != null ? rec.getImage() : "");
				// recipe_id is unique, so favouriting a recipe twice makes this insert fail
				// instead of creating a duplicate row.
				db.insert(RFDB.TABLE_MY_FAVOURITES, null, newValue);
			} else {
				remove(rec.getId());
			}
		}
	}

	public boolean remove(String id) {
		// Deletes by recipe id, not by row id.
		return db.delete(RFDB.TABLE_MY_FAVOURITES, RFDB.KEY_RECIPE_ID + "=?", new String[] { id }) > 0; 
	}

	public boolean update(String id, long date) {
		ContentValues newValue = new ContentValues();
		newValue.put(RFDB.KEY_DATE, date);
		return db.update(RFDB.TABLE_MY_FAVOURITES, newValue, RFDB.KEY_RECIPE_ID + "=?", new String[] { id }) > 0; 
	}

	public Cursor getAllCursor() {
		return db.query(RFDB.TABLE_MY_FAVOURITES, new String[] { RFDB.KEY_ID, RFDB.KEY_RECIPE_ID, RFDB.KEY_RECIPE_TITLE, RFDB.KEY_DATE, RFDB.KEY_IMAGE }, null, null, null, null, RFDB.KEY_RECIPE_TITLE); 
	}

	public boolean hasFavourite(String id) throws SQLException {
		boolean hasFav;
		// A distinct query on recipe_id, so at most one row comes back.
		Cursor result = db.query(true, RFDB.TABLE_MY_FAVOURITES, new String[] { RFDB.KEY_RECIPE_ID }, RFDB.KEY_RECIPE_ID + "=?", new String[] { id }, null, null, null, null);
		if ((result.getCount() == 0)) {
			hasFav = false;
		} else {
			hasFav = true;
		}
		result.close();
		return hasFav;
	}

}
