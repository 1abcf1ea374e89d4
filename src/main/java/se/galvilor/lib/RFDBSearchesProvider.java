/*
 * Serves search suggestions from the stored searches. The search framework queries a suggestion
 * URI under the subclass's authority, and query turns the typed text into a lowercase lookup in
 * RFDBSearches, copying each matching row into an in-memory cursor. The database is opened and
 * closed within each query, so no connection is held between calls, and writes through the
 * provider are refused.
 */
package se.galvilor.lib;

import android.app.SearchManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

/**
 * Gives the stored searches to the action bar's search view as suggestions; a picked suggestion
 * carries its search string as the intent data. Each flavour names its own authority.
 */
public abstract class RFDBSearchesProvider extends ContentProvider {

	private static final String[] COLUMNS = { RFDB.KEY_ID, SearchManager.SUGGEST_COLUMN_TEXT_1,
			SearchManager.SUGGEST_COLUMN_INTENT_DATA };

	private static final int SEARCH_SUGGEST = 1;

	private UriMatcher uriMatcher;

	protected abstract String getAuthority();

	@Override
	public boolean onCreate() {
		// Built in onCreate rather than at construction because the authority comes from the
		// subclass. Both the bare suggestion path and the path with typed text map to the same
		// code.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI(getAuthority(), SearchManager.SUGGEST_URI_PATH_QUERY, SEARCH_SUGGEST);
		uriMatcher.addURI(getAuthority(), SearchManager.SUGGEST_URI_PATH_QUERY + "/*", SEARCH_SUGGEST);
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		if (uriMatcher.match(uri) != SEARCH_SUGGEST) {
			return null;
		}
		// With typed text, the last segment is that text. For the bare path it is the path
		// constant itself, which counts as no text, so an empty string is searched.
		String searchString = uri.getLastPathSegment();
		if (searchString == null || SearchManager.SUGGEST_URI_PATH_QUERY.equals(searchString)) {
			searchString = "";
		}
		MatrixCursor suggestions = new MatrixCursor(COLUMNS);
		RFDBSearches db = new RFDBSearches(getContext());
		db.open();
		Cursor cursor = db.search(searchString.toLowerCase());
		while (cursor.moveToNext()) {
			String stored = cursor.getString(1);
			// Column 0 of the search cursor is read as the row id and column 1 as the stored
			// string.
			suggestions.addRow(new Object[] { cursor.getLong(0), stored, stored });
		}
		cursor.close();
		db.close();
		return suggestions;
	}

	@Override
	public String getType(Uri uri) {
		return SearchManager.SUGGEST_MIME_TYPE;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}
}
