/*
 * Stores two tables in one SQLite file: server data versions keyed by name, and purchase records
 * keyed by transaction id. Every public static method goes through getDatabase, which lazily
 * builds the single shared helper and hands back its writable database, so callers only pass a
 * Context and never open or close anything. Writes use insert-or-replace, so saving an existing
 * key overwrites that row. Reads copy each cursor row into a new list and close the cursor before
 * returning.
 */
package com.welvenix.library.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The library's own database (common.db): the server data versions and the purchases not yet
 * verified by the server. Static methods over one shared helper bound to the application context.
 */
public class CommonDBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "common.db";
	/**
	 * Raising this number makes onUpgrade drop both tables and recreate them empty, so stored
	 * versions and unverified purchase records are lost.
	 */
	private static final int DATABASE_VERSION = 1;

	private static final String TABLE_DATA_VERSION = "data_version_table";
	private static final String TABLE_TRADING_RECORD = "trading_record_table";

	/**
	 * Read by position in getDataVersionItems (0 name, 1 version, 2 timestamp), so the order here
	 * must match those getString and getLong calls.
	 */
	private static final String[] COLUMNS_DATA_VERSION = {"name", "version", "timestamp"};
	/**
	 * Read by position in getTradingRecords (0 through 5), so reordering this array scrambles the
	 * fields of every loaded record.
	 */
	private static final String[] COLUMNS_TRADING_RECORD = {"transaction_id", "title", "date",
			"product_id", "original_json", "signature"};

	/**
	 * Created on the first getDatabase call and then reused by every static method for the life of
	 * the process.
	 */
	private static CommonDBHelper dbHelper;

	private CommonDBHelper(Context appContext) {
		super(appContext, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * synchronized so that two threads arriving at once still create only one helper. The
	 * application context keeps the helper from holding on to an Activity. The first
	 * getWritableDatabase call creates or upgrades the file, which runs onCreate or onUpgrade.
	 */
	private static synchronized SQLiteDatabase getDatabase(Context context) {
		if (dbHelper == null)
			dbHelper = new CommonDBHelper(context.getApplicationContext());
		return dbHelper.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// name is the primary key, which is what lets CONFLICT_REPLACE in updateDataVersionItem
		// overwrite an existing row.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_DATA_VERSION
				+ " (name TEXT PRIMARY KEY NOT NULL, version TEXT, timestamp INTEGER);");
		// transaction_id is the primary key and is NOT NULL. A record with the same id replaces
		// the old one, and a record with a null id cannot be stored.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_TRADING_RECORD
				+ " (transaction_id TEXT PRIMARY KEY NOT NULL, title TEXT, date TEXT,"
				+ " product_id TEXT, original_json TEXT, signature TEXT);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Drops both tables whatever the old and new versions are, then rebuilds them through
		// onCreate.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_DATA_VERSION);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_TRADING_RECORD);
		onCreate(db);
	}

	/**
	 * All version rows in insertion order; an empty list on first run.
	 */
	public static ArrayList<DataVersion> getDataVersionItems(Context context) {
		ArrayList<DataVersion> list = new ArrayList<>();
		// Sorted by rowid. A REPLACE deletes the old row and inserts a new one, so an updated name
		// moves to the end of this order.
		Cursor cursor = getDatabase(context).query(TABLE_DATA_VERSION, COLUMNS_DATA_VERSION,
				null, null, null, null, "rowid");
		try {
			while (cursor.moveToNext())
				list.add(DataVersion.createItem(cursor.getString(0), cursor.getString(1), cursor.getLong(2)));
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * Inserts the row, or replaces the one with the same name.
	 */
	public static void updateDataVersionItem(Context context, DataVersion item) {
		ContentValues values = new ContentValues();
		values.put("name", item.name);
		values.put("version", item.version);
		values.put("timestamp", item.timestamp);
		// For example, saving name "all" twice leaves a single row that holds the second version
		// and timestamp.
		getDatabase(context).insertWithOnConflict(TABLE_DATA_VERSION, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	public static void clearAllDataVersionItems(Context context) {
		// Empties the table but keeps it, so the next update simply inserts again.
		getDatabase(context).delete(TABLE_DATA_VERSION, null, null);
	}

	/**
	 * Saved records, oldest purchase first.
	 */
	public static ArrayList<TradingRecord> getTradingRecords(Context context) {
		ArrayList<TradingRecord> list = new ArrayList<>();
		// The date text is zero-padded "yyyy/MM/dd HH:mm", so text order matches time order.
		// Records within the same minute fall back to rowid, which is insertion order.
		Cursor cursor = getDatabase(context).query(TABLE_TRADING_RECORD, COLUMNS_TRADING_RECORD,
				null, null, null, null, "date, rowid");
		try {
			while (cursor.moveToNext()) {
				TradingRecord record = new TradingRecord();
				record.transactionId = cursor.getString(0);
				record.title = cursor.getString(1);
				record.date = cursor.getString(2);
				record.productId = cursor.getString(3);
				record.originalJson = cursor.getString(4);
				record.signature = cursor.getString(5);
				list.add(record);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * Inserts the record, or replaces the one with the same transactionId.
	 */
	public static void saveTradingRecord(Context context, TradingRecord record) {
		ContentValues values = new ContentValues();
		values.put("transaction_id", record.transactionId);
		values.put("title", record.title);
		values.put("date", record.date);
		values.put("product_id", record.productId);
		values.put("original_json", record.originalJson);
		values.put("signature", record.signature);
		getDatabase(context).insertWithOnConflict(TABLE_TRADING_RECORD, null, values,
				SQLiteDatabase.CONFLICT_REPLACE);
	}

	public static void removeTradingRecord(Context context, TradingRecord record) {
		// Matches on transactionId alone, and the record's other fields are ignored. An unknown id
		// deletes nothing.
		getDatabase(context).delete(TABLE_TRADING_RECORD, "transaction_id = ?",
				new String[]{record.transactionId});
	}

}
