/*
 * Keeps favorite radio stations in one SQLite table through SQLiteOpenHelper. The helper calls
 * onCreate when the file is first opened and onUpgrade when DATABASE_VERSION is higher than the
 * stored version. Each row holds the name, stream URL, picture URL, station id and favorite flag
 * as text, plus an integer key that SQLite assigns. Reads, the favorite check, updates and
 * deleteStationId match on the stationid column, while deleteStation matches on the name.
 */
package com.fenlevio.tuneinus;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {
	// All Static variables
	// Database Version
	private static final int DATABASE_VERSION = 1;

	// Database Name
	private static final String DATABASE_NAME = "FavoriteRadioStation.sqlite";

	// Stations table name
	private static final String TABLE_STATION = "favoritestation";
 
	// Stations Table Columns names
	private static final String KEY_ID = "id";
	private static final String KEY_STATION_NAME = "stationname";
	private static final String KEY_STATION_URL = "stationurl";
	private static final String KEY_STATION_PICTURE_URL = "stationpictureurl";
	private static final String KEY_STATION_ID = "stationid";
	private static final String KEY_IS_FAVORITE = "isfav";

	
	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		cont = context;
	}
	StationGetterSetter station;
	Context cont;
	// Creating Tables
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Column order matters because getStation and getAllStations read cursor columns by index
		// 0 to 5, so adding or reordering a column here shifts each of those indexes. Declaring
		// KEY_ID as INTEGER PRIMARY KEY makes it the rowid, so SQLite fills it in when an insert
		// leaves it out.
		String CREATE_STATION_TABLE = "CREATE TABLE " + TABLE_STATION + "("+ KEY_ID + " INTEGER PRIMARY KEY,"
				+ KEY_STATION_NAME + " TEXT," + KEY_STATION_URL + " TEXT," + KEY_STATION_PICTURE_URL + " TEXT,"+ KEY_STATION_ID + " TEXT,"+ KEY_IS_FAVORITE + " TEXT)"  ;
				
		db.execSQL(CREATE_STATION_TABLE);
	}

	/**
	 * Upgrading throws away every saved favorite: the table is dropped and rebuilt empty, and no
	 * old rows are copied over.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drop older table if existed
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_STATION);

		// Create tables again
		onCreate(db);
	}

	// Adding new station
	void addStation(StationGetterSetter station) {
		SQLiteDatabase db = this.getWritableDatabase();
 
		// KEY_ID is left out, so SQLite assigns the next rowid. No existing row with the same
		// station id is checked for, so adding one station twice stores two rows; isFavorite tells
		// whether one already exists.
		ContentValues values = new ContentValues();
		values.put(KEY_STATION_NAME, station.getStationName()); // Station Name
		values.put(KEY_STATION_URL, station.getStationUrl()); // Station Url
		values.put(KEY_STATION_PICTURE_URL, station.getStationPictureUrl()); // Station Picture Url
		values.put(KEY_STATION_ID, station.getStationID()); // Station ID
		values.put(KEY_IS_FAVORITE, station.getisfav()); // Favorite flag

		// Inserting Row
		db.insert(TABLE_STATION, null, values);
		db.close(); // Closing database connection
	}

	// Getting single station
	StationGetterSetter getStation(int id) {
		
		SQLiteDatabase db = this.getReadableDatabase();

		// The int id is compared as text against the stationid column, so id 42 matches a row
		// whose stationid is "42".
		Cursor cursor = db.query(TABLE_STATION, new String[] { KEY_ID,
				KEY_STATION_NAME, KEY_STATION_URL,KEY_STATION_PICTURE_URL,KEY_STATION_ID,KEY_IS_FAVORITE }, KEY_STATION_ID + "=?",
				new String[] { String.valueOf(id) }, null, null, null, null);
		if (cursor != null)
			cursor.moveToFirst();
		StationGetterSetter station = null;
		if(cursor!=null){
		// Fields come from the first row by column position; column 0 is the integer key, read
		// back as text and parsed.
		station = new StationGetterSetter(Integer.parseInt(cursor.getString(0)),
				cursor.getString(1), cursor.getString(2), cursor.getString(3), cursor.getString(4), cursor.getString(5));
		cursor.close();
		}
		// return station
		return station;
	}
	
	
	boolean isFavorite(String stationid ) {
		SQLiteDatabase db = this.getReadableDatabase();
		// count(*) gives exactly one row even when nothing matches, so the first row and column 0
		// exist for any station id. A count of 0 gives false and any positive count gives true.
		Cursor mCount = db.rawQuery("select count(*) from "+TABLE_STATION+" where stationid=?",
				new String[] { String.valueOf(stationid) });
		mCount.moveToFirst();
		boolean mExist = false;
		int  count = mCount.getInt(0);
		 mCount.close();
		if(count>0){
			mExist= true;
		}
		 
		return mExist;
	}

	// Getting All Stations
	public List<StationGetterSetter> getAllStations() {
		
		// Created before the try so that a read error still returns a list, holding whatever rows
		// were added before the exception, possibly none.
		List<StationGetterSetter> stationList = new ArrayList<StationGetterSetter>();
		// Select All Query
		String selectQuery = "SELECT  * FROM " + TABLE_STATION;
		try {
		SQLiteDatabase db = this.getWritableDatabase();
		Cursor cursor = db.rawQuery(selectQuery, null);
		// looping through all rows and adding to list
		if (cursor.moveToFirst()) {
			do {
				StationGetterSetter station = new StationGetterSetter();
				station.setID(Integer.parseInt(cursor.getString(0)));
				station.setStationName(cursor.getString(1));
				station.setStationUrl(cursor.getString(2));
				station.setStationPictureUrl(cursor.getString(3));
				station.setStationID(cursor.getString(4));
				station.setisfav( cursor.getString(5));
				// Adding station to list
				stationList.add(station);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();

		
	}catch (Exception e) {
		System.out.println("Database Read Write Error .");
		e.printStackTrace();
	}
		// return station list
		return stationList;
	}

	// Updating single station
	public int updateStation(StationGetterSetter station) {
		
		SQLiteDatabase db = this.getWritableDatabase();

		// The update returns how many rows had a matching stationid, or 0 when none did; every
		// matching row gets the same values.
		ContentValues values = new ContentValues();
		values.put(KEY_STATION_NAME, station.getStationName());
		values.put(KEY_STATION_URL, station.getStationUrl());
		values.put(KEY_STATION_PICTURE_URL, station.getStationPictureUrl());
		values.put(KEY_STATION_ID, station.getStationID());
		values.put(KEY_IS_FAVORITE, station.getisfav() );

		// updating row
		return db.update(TABLE_STATION, values, KEY_STATION_ID + " = ?",
				new String[] { String.valueOf(station.getStationID()) });
	}

	// Deleting single station
	public void deleteStation(StationGetterSetter station) {
		
		SQLiteDatabase db = this.getWritableDatabase();
		// Removes every row whose name equals this station's name, so two stations that share a
		// name are both deleted.
		db.delete(TABLE_STATION, KEY_STATION_NAME + " = ?",
				new String[] { String.valueOf(station.getStationName()) });
		db.close();
	}
	
	
	// Deleting single station
		public void deleteStationId(StationGetterSetter station) {
			
			SQLiteDatabase db = this.getWritableDatabase();
			db.delete(TABLE_STATION, KEY_STATION_ID + " = ?",
					new String[] { String.valueOf(station.getStationID()) });
			db.close();
		}

	// Getting stations Count
	public int getStationCount() {
		
		String countQuery = "SELECT  * FROM " + TABLE_STATION;
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery(countQuery, null);
		// The count comes from running SELECT * and asking the cursor for its row total, so the
		// whole table is read to get it.
		int count = cursor.getCount();
		cursor.close();
		
		// return count
		return count;
	}

}
