/*
 * Base class for the app's SQLite storage. It holds the table and column names for recently seen
 * recipes, favourites and past searches. RFDBHelper creates the schema and upgrades it step by
 * step to DATABASE_VERSION. Subclasses use the protected db handle for their queries, so open must
 * be called before any of their methods or close and isOpen.
 */
package se.galvilor.lib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

public class RFDB {

  public static final String TABLE_LAST_SEEN = "lastSeen";
  public static final String TABLE_MY_FAVOURITES = "myFavourites";
  public static final String TABLE_SEARCHES = "searches";
  public static final String KEY_ID = "_id";
  public static final String KEY_RECIPE_ID = "recipe_id";
  public static final String KEY_RECIPE_TITLE = "recipe_title";
  public static final String KEY_DATE = "date";
  public static final String KEY_IMAGE = "image";
  public static final String KEY_SEARCHSTRING = "search_string";

  /**
   * Raising this requires adding a matching step in onUpgrade.
   */
  public static final int DATABASE_VERSION = 4;

  private RFDBHelper dbHelper;

  protected SQLiteDatabase db;

  public RFDB(Context context) {
    dbHelper = new RFDBHelper(context, RFConstants.DATABASE_NAME, null,
        DATABASE_VERSION);
  }

  public void open() throws SQLiteException {
    try {
      // Falls back to a read-only handle if the writable open fails, for example when storage is
      // full. Writes will then fail.
      db = dbHelper.getWritableDatabase();
    } catch (SQLiteException ex) {
      db = dbHelper.getReadableDatabase();
    }
  }

  public void close() {
    // db is null until open has run, so calling this first throws.
    db.close();
  }

  public boolean isOpen() {
    return db.isOpen();
  }

  public class RFDBHelper extends SQLiteOpenHelper {
    private static final String CREATE_LAST_SEEN = "create table " + TABLE_LAST_SEEN + " (" + KEY_ID
        + " integer primary key autoincrement, " + KEY_RECIPE_ID + " integer unique not null, " + KEY_RECIPE_TITLE
        + " text not null, " + KEY_DATE + " long, " + KEY_IMAGE + " text)";

    private static final String CREATE_MY_FAVOURITES = "create table " + TABLE_MY_FAVOURITES + " (" + KEY_ID
        + " integer primary key autoincrement, " + KEY_RECIPE_ID + " integer unique not null, " + KEY_RECIPE_TITLE
        + " text not null, " + KEY_DATE + " long, " + KEY_IMAGE + " text);";

    private static final String CREATE_SEARCHES = "create table " + TABLE_SEARCHES + " (" + KEY_ID
        + " integer primary key autoincrement, " + KEY_SEARCHSTRING + " text not null, " + KEY_DATE	+ " long);";

    private static final String ALTER_LAST_SEEN = "ALTER TABLE " + TABLE_LAST_SEEN + " ADD COLUMN " + KEY_IMAGE + " text";
    private static final String ALTER_FAVOURITES = "ALTER TABLE " + TABLE_MY_FAVOURITES + " ADD COLUMN " + KEY_IMAGE + " text";

    public RFDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory,
        int version) {
      super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
      db.execSQL(CREATE_LAST_SEEN);
      db.execSQL(CREATE_MY_FAVOURITES);
      db.execSQL(CREATE_SEARCHES);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
      // Each step applies only if the stored version is older. A version-1 database gets all three
      // steps. A version-3 database only gets the favourites image column.
      if (oldVersion < 2) db.execSQL(CREATE_SEARCHES);
      if (oldVersion < 3) db.execSQL(ALTER_LAST_SEEN);
      if (oldVersion < 4) db.execSQL(ALTER_FAVOURITES);
    }
  }
}
