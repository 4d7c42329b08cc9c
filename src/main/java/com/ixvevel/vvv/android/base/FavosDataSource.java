/*
 * Wraps the favourites table in SQLite through MySQLiteHelper. open obtains a writable database,
 * createFavo, deleteFavo and getAllFavos work on it, and close releases it through the helper.
 * Rows become Favo objects by column position, in the order given by allColumns. Callers must call
 * open before any of these methods.
 */
package com.ixvevel.vvv.android.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class FavosDataSource {

  // Database fields
  private SQLiteDatabase database;
  private MySQLiteHelper dbHelper;
  /**
   * Column order matters: cursorToFavo reads indexes 0 to 3 as id, poiID, image and poiname; the
   * lat and lng columns are fetched but not read.
   */
  private String[] allColumns = { MySQLiteHelper.COLUMN_ID,
      MySQLiteHelper.COLUMN_POIID, MySQLiteHelper.COLUMN_IMAGE, MySQLiteHelper.COLUMN_POINAME,
      MySQLiteHelper.COLUMN_LAT, MySQLiteHelper.COLUMN_LNG };

  public FavosDataSource(Context context) {
    dbHelper = new MySQLiteHelper(context);
  }

  public void open() throws SQLException {
    database = dbHelper.getWritableDatabase();
  }

  public void close() {
    dbHelper.close();
  }

  /**
   * Inserts poiID, image and name but not lat or lng, then reads the row back by its new id so the
   * returned Favo carries the database id.
   */
  public Favo createFavo(Favo favo) {
    ContentValues values = new ContentValues();
    values.put(MySQLiteHelper.COLUMN_POIID, favo.getPoiID());
    values.put(MySQLiteHelper.COLUMN_IMAGE, favo.getImage());
    values.put(MySQLiteHelper.COLUMN_POINAME, favo.getPoiname());
    long insertId = database.insert(MySQLiteHelper.TABLE_FAVOS, null,
        values);
    Cursor cursor = database.query(MySQLiteHelper.TABLE_FAVOS,
        allColumns, MySQLiteHelper.COLUMN_ID + " = " + insertId, null,
        null, null, null);
    cursor.moveToFirst();
    Favo newFavo = cursorToFavo(cursor);
    cursor.close();
    return newFavo;
  }

  /**
   * Deletes by row id only, so the Favo must come from this table, e.g. from getAllFavos, to carry
   * a real id.
   */
  public void deleteFavo(Favo f) {
    long id = f.getId();
    System.out.println("Favo deleted with id: " + id);
    database.delete(MySQLiteHelper.TABLE_FAVOS, MySQLiteHelper.COLUMN_ID
        + " = " + id, null);
  }

  public List<Favo> getAllFavos() {
    List<Favo> favos = new ArrayList<Favo>();

    Cursor cursor = database.query(MySQLiteHelper.TABLE_FAVOS,
        allColumns, null, null, null, null, null);

    // On an empty table isAfterLast is true straight away and an empty list is returned.
    cursor.moveToFirst();
    while (!cursor.isAfterLast()) {
      Favo f = cursorToFavo(cursor);
      favos.add(f);
      cursor.moveToNext();
    }
    // make sure to close the cursor
    cursor.close();
    return favos;
  }

  private Favo cursorToFavo(Cursor cursor) {
    Favo f = new Favo();
    f.setId(cursor.getLong(0));
    f.setPoiID(cursor.getString(1));
    f.setImage(cursor.getString(2));
    f.setPoiname(cursor.getString(3));
    return f;
  }
}
