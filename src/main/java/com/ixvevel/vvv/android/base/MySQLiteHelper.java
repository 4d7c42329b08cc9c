/*
 * Creates and versions the local SQLite database that stores favourite points of interest in a
 * single favos table. SQLiteOpenHelper calls onCreate when the database file does not exist yet,
 * and onUpgrade when DATABASE_VERSION is higher than the stored version. In the table, poiId,
 * poiname and image must be present, while lat and long may be null.
 */
package com.ixvevel.vvv.android.base;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class MySQLiteHelper extends SQLiteOpenHelper {

	  public static final String TABLE_FAVOS = "favos";
	  public static final String COLUMN_ID = "_id";
	  public static final String COLUMN_POIID = "poiId";
	  public static final String COLUMN_POINAME = "poiname";
	  public static final String COLUMN_IMAGE = "image";
	  
	  public static final String COLUMN_LAT = "lat";
	  /**
	   * Longitude is stored in a column named long.
	   */
	  public static final String COLUMN_LNG = "long";
	  
	  private static final String DATABASE_NAME = "favos.db";
	  /**
	   * Raising this number makes onUpgrade run, which drops the table and every saved favourite
	   * before recreating it empty.
	   */
	  private static final int DATABASE_VERSION = 1;

	  // Database creation sql statement
	  private static final String DATABASE_CREATE = "create table "
	      + TABLE_FAVOS + "(" + COLUMN_ID
	      + " integer primary key autoincrement, " +
	      		COLUMN_POIID + " text not null, "
	      		+ COLUMN_POINAME + " text not null, "
	      		+ COLUMN_IMAGE + " text not null, "
	      		+ COLUMN_LAT + " text null, "
	      		+ COLUMN_LNG + " text null"
	      		+ ");";

	  public MySQLiteHelper(Context context) {
	    super(context, DATABASE_NAME, null, DATABASE_VERSION);
	  }

	  @Override
	  public void onCreate(SQLiteDatabase database) {
	    database.execSQL(DATABASE_CREATE);
	  }

	  @Override
	  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    Log.w(MySQLiteHelper.class.getName(),
	        "Upgrading database from version " + oldVersion + " to "
	            + newVersion + ", which will destroy all old data");
	    db.execSQL("DROP TABLE IF EXISTS " + TABLE_FAVOS);
	    onCreate(db);
	  }

	}
