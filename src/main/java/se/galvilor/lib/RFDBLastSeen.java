/*
 * Keeps a short history of recently viewed recipes. Inserting an already-seen recipe refreshes its
 * date instead of adding a row. After each successful write, every row outside the LAST_SEEN_LIMIT
 * newest by date is deleted.
 */
package se.galvilor.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

public class RFDBLastSeen extends RFDB {

	public RFDBLastSeen(Context context) {
		super(context);
	}
	
	public long insert(Recipe rec) {
		long ret;
		// recipe_id is unique in this table, so a repeat view must update the existing row rather
		// than insert.
		if (hasLastSeen(rec.getId())) {
			update(rec, System.currentTimeMillis());
			// 0 marks a refresh. Otherwise ret is the new row id, or -1 if the insert failed.
			ret = 0;
		} else {
			ContentValues newValue = new ContentValues();
			newValue.put(RFDB.KEY_RECIPE_ID, rec.getId());
			newValue.put(RFDB.KEY_RECIPE_TITLE, rec.getTitle());
			newValue.put(RFDB.KEY_DATE, System.currentTimeMillis());
			newValue.put(RFDB.KEY_IMAGE, rec.getImage() != null ? rec.getImage() : "");
			ret = db.insert(RFDB.TABLE_LAST_SEEN, null, newValue);
		}
		// Trimming example: with five rows stored, inserting a sixth recipe deletes the one with
		// the oldest date.
		if (ret >= 0) {
			// Keep only the most recently seen recipes
			String query = "DELETE FROM " + RFDB.TABLE_LAST_SEEN + " WHERE " + RFDB.KEY_RECIPE_ID + " NOT IN " 
					+ "(SELECT " + RFDB.KEY_RECIPE_ID + " FROM " + RFDB.TABLE_LAST_SEEN 
					+ " ORDER BY " + RFDB.KEY_DATE + " DESC LIMIT " + RFConstants.LAST_SEEN_LIMIT + ")";
			db.execSQL(query);
		}
		return ret;
	}

	public boolean remove(long rowIndex) {
		return db.delete(RFDB.TABLE_LAST_SEEN, RFDB.KEY_ID + "=" + rowIndex, null) > 0; 
	}

	public boolean update(Recipe recipe, long date) {
		ContentValues newValue = new ContentValues();
		newValue.put(RFDB.KEY_DATE, date);
		// A null image leaves the stored image untouched.
		if (recipe.getImage() != null) newValue.put(RFDB.KEY_IMAGE, recipe.getImage());
		return db.update(RFDB.TABLE_LAST_SEEN, newValue, RFDB.KEY_RECIPE_ID + "=?", new String[] { String.valueOf(recipe.getId()) }) > 0; 
	}

	public Cursor getAllCursor() {
		// Ordered by date ascending, so the oldest entry comes first.
		return db.query(RFDB.TABLE_LAST_SEEN, new String[] { RFDB.KEY_ID, RFDB.KEY_RECIPE_ID, RFDB.KEY_RECIPE_TITLE, RFDB.KEY_DATE, RFDB.KEY_IMAGE }, null, null, null, null, RFDB.KEY_DATE); 
	}

	public boolean hasLastSeen(String id) throws SQLException {
		boolean hasLast;
		Cursor result = db.query(true, RFDB.TABLE_LAST_SEEN, new String[] { RFDB.KEY_RECIPE_ID }, RFDB.KEY_RECIPE_ID + "=?", new String[] { id }, null, null, null, null);
		if ((result.getCount() == 0)) {
			hasLast = false;
		} else {
			hasLast = true;
		}
		result.close();
		return hasLast;
	}

}
