/*
 * Records past search strings and serves them as autocomplete suggestions. insert stores each
 * string lower-cased and only once. search does a prefix LIKE match. SearchListAdapter runs that
 * match on the filter's background thread and binds the search_string column into TextViews.
 */
package se.galvilor.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

public class RFDBSearches extends RFDB {

	public RFDBSearches(Context context) {
		super(context);
	}

	public long insert(String searchstring) {
		// Opens the database lazily, so callers need not call open first.
		if (!isOpen()) open();
		long ret = 0;
		try {
			// Both this check and the stored value are lower-cased, so "Pasta" and "pasta" count
			// as one entry.
			if (!hasSearchString(searchstring)) {
				ContentValues newValue = new ContentValues();
				newValue.put(RFDB.KEY_SEARCHSTRING, searchstring.toLowerCase());
				newValue.put(RFDB.KEY_DATE, System.currentTimeMillis());
				ret = db.insert(RFDB.TABLE_SEARCHES, null, newValue);
			}
		} catch (Exception e) {
		}
		// Returns 0 when the string already exists or when an exception was swallowed. Otherwise
		// it is the new row id.
		return ret;
	}

	public boolean remove(long rowIndex) {
		return db.delete(RFDB.TABLE_SEARCHES, RFDB.KEY_ID + "=" + rowIndex, null) > 0;
	}

	public boolean update(String id, long date) {
		ContentValues newValue = new ContentValues();
		newValue.put(RFDB.KEY_DATE, date);
		return db.update(RFDB.TABLE_SEARCHES, newValue, RFDB.KEY_RECIPE_ID + "=?", new String[] { id }) > 0; 
	}

	public Cursor getAllCursor() {
		return db.query(RFDB.TABLE_SEARCHES, new String[] { RFDB.KEY_ID, RFDB.KEY_SEARCHSTRING, RFDB.KEY_DATE }, null, null, null, null, RFDB.KEY_SEARCHSTRING);
	}

	public boolean hasSearchString(String searchString) throws SQLException {
		boolean hasSearch;
		if (searchString != null) {
			Cursor result = db.query(RFDB.TABLE_SEARCHES, new String[] { RFDB.KEY_SEARCHSTRING }, RFDB.KEY_SEARCHSTRING + "= ? ",
					new String[] {searchString.toLowerCase()}, null, null, null, null);
			if ((result.getCount() == 0)) {
				hasSearch = false;
			} else {
				hasSearch = true;
			}
			result.close();
		} else {
			// A null string counts as already present, so insert stores nothing for it.
			hasSearch = true;
		}
		return hasSearch;
	}

	public Cursor search(CharSequence searchString) {
		// Prefix match: "pa" becomes "pa%" and matches "pasta". Column 0 is _id, which
		// CursorAdapter needs, and column 1 is the search string.
		return db.query(RFDB.TABLE_SEARCHES, new String[] { RFDB.KEY_ID, RFDB.KEY_SEARCHSTRING }, 
				RFDB.KEY_SEARCHSTRING + " LIKE ?", new String[] { searchString + "%" }, null, null, RFDB.KEY_SEARCHSTRING);
	}

	public static class SearchListAdapter extends CursorAdapter {

		private RFDBSearches db;

		public SearchListAdapter(Context context, Cursor c, RFDBSearches db) {
			super(context, c);
			this.db = db;
		}

		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater.from(context);
			TextView tv = (TextView) inflater.inflate(R.layout.autocomplete_item, parent, false);
			// Index 1 is search_string in the projections of both search and getAllCursor.
			tv.setText(cursor.getString(1));
			return tv;
		}

		@Override
		public void bindView(View view, Context context, Cursor cursor) {
			((TextView) view).setText(cursor.getString(cursor.getColumnIndex(RFDB.KEY_SEARCHSTRING)));
		}

		@Override
		public CharSequence convertToString(Cursor cursor) {
			// Supplies the text placed in the input field when a suggestion is chosen.
			return cursor.getString(cursor.getColumnIndex(RFDB.KEY_SEARCHSTRING));
		}

		@Override
		public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
			// Called with the typed text each time the filter runs.
			return db.search(constraint);
		}
	}
}
