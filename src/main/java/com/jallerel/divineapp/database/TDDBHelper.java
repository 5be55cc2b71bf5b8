/*
 * Caches server-provided content (app info, categories, sub-categories, questions, divine cards,
 * products and news) in a local SQLite file, using one shared helper per process. Each kind of
 * content follows the same cycle: a clear method deletes every row, an insertAll method writes a
 * list inside a transaction, and getters map cursor rows back to model objects through each
 * model's createItem. All static methods go through getInstance and then getDatabase, so they
 * share one cached writable SQLiteDatabase. Callers can also wrap several steps in the static
 * beginTransaction/endTransaction pair, which must be called in that order. The insertAll
 * transactions then nest inside that outer one.
 */
package com.jallerel.divineapp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.welvenix.library.model.FileDownloadHandler;

import java.util.ArrayList;
import java.util.Iterator;

public class TDDBHelper extends SQLiteOpenHelper {
	/**
	 * Shared instance created on first use by getInstance; every static method goes through it.
	 */
	private static TDDBHelper dbHelper = null;

	private static final String DATABASE_NAME = "llvdata.db";

	private static final String TABLE_NAME_APPINFO = "appinfo_table";
	private static final String TABLE_NAME_CATEGORY = "category_table";
	private static final String TABLE_NAME_SUB_CATEGORY = "sub_category_table";
	private static final String TABLE_NAME_QUESTION = "question_table";
	private static final String TABLE_NAME_DIVINECARD = "divine_card_table";
	private static final String TABLE_NAME_RESULT = "result_table";
	private static final String TABLE_NAME_PRODUCT = "product_table";
	private static final String TABLE_NAME_NEWS = "news_table";
	
	/**
	 * Writable database opened lazily by getDatabase or prepareDatabase and kept for the life of
	 * the helper, so repeated calls don't reopen it.
	 */
	private SQLiteDatabase db;

	public TDDBHelper(Context context, String name) {
		// Version 6 is the schema version passed to SQLiteOpenHelper; a file stored with a lower
		// version triggers onUpgrade.
		this(context, name, null, 6);
	}

	public TDDBHelper(Context context, String name, int version) {
		this(context, name, null, version);
	}

	public TDDBHelper(Context context, String name, CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	/**
	 * Creates eight tables, each keyed by an item_id INTEGER PRIMARY KEY. The ids come from the
	 * inserted objects, so inserting an id a second time conflicts with the key. IF NOT EXISTS
	 * lets onUpgrade call this again after dropping the tables.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_APPINFO
				+ "( item_id INTEGER PRIMARY KEY NOT NULL" + ","
				+ "title VARCHAR" + "," + "description VARCHAR" + ","
				+ "update_date VARCHAR" + "," + "memo VARCHAR);");

		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_CATEGORY
				+ "( item_id INTEGER PRIMARY KEY NOT NULL" + ","
				+ "sort_index INTEGER" + "," + "title VARCHAR" + ","
				+ "image_url VARCHAR" + "," + "image_file_path VARCHAR" + ","
				+ "update_date VARCHAR);");

		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_SUB_CATEGORY
				+ "( item_id INTEGER PRIMARY KEY NOT NULL" + ","
				+ "sort_index INTEGER" + "," + "title VARCHAR" + ","
				+ "main_category_id INTEGER" + "," + "update_date VARCHAR);");

		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_QUESTION
				+ "( item_id INTEGER PRIMARY KEY NOT NULL" + ","
				+ "category_id INTEGER" + "," + "status INTEGER" + ","
				+ "sort_index INTEGER" + "," + "title VARCHAR" + ","
				+ "price VARCHAR" + "," + "update_date VARCHAR);");

		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_DIVINECARD
				+ "( item_id INTEGER PRIMARY KEY NOT NULL" + ","
				+ "card_type INTEGER" + "," + "sort_index INTEGER" + ","
				+ "title VARCHAR" + "," + "image_url VARCHAR" + ","
				+ "image_file_path VARCHAR" + "," + "link_url VARCHAR" + ","
				+ "update_date VARCHAR);");

		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_RESULT
				+ "( item_id INTEGER PRIMARY KEY NOT NULL" + ","
				+ "question_id INTEGER" + "," + "divine1 INTEGER" + ","
				+ "divine2 INTEGER" + "," + "divine3 INTEGER" + ","
				+ "title VARCHAR" + "," + "description VARCHAR" + ","
				+ "update_date VARCHAR);");

		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_PRODUCT
				+ "( item_id INTEGER PRIMARY KEY NOT NULL" + ","
				+ "title VARCHAR" + "," + "code VARCHAR" + "," + "price INTEGER"
				+ "," + "memo VARCHAR);");

		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_NAME_NEWS
				+ "( item_id INTEGER PRIMARY KEY NOT NULL" + ","
				+ "status INTEGER" + "," + "title VARCHAR" + ","
				+ "preview VARCHAR" + "," + "description VARCHAR" + ","
				+ "update_date VARCHAR);");
	}

	/**
	 * Any version change drops every table and rebuilds an empty schema, so all cached rows are
	 * discarded and must be inserted again.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.beginTransaction();

		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_APPINFO);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_CATEGORY);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_SUB_CATEGORY);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_QUESTION);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_DIVINECARD);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_RESULT);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_PRODUCT);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_NEWS);

		onCreate(db);

		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * Lazily creates one shared helper on the application context; once it exists, the context of
	 * later calls is ignored.
	 */
	private static TDDBHelper getInstance(Context context) {
		if (dbHelper == null) {
			dbHelper = new TDDBHelper(context.getApplicationContext(), DATABASE_NAME);
		}

		return dbHelper;
	}

	/**
	 * Opens a transaction on the cached database and leaves it open; commitDatabase closes it.
	 */
	private void prepareDatabase() {
		if (db == null) {
			db = getWritableDatabase();
		}

		db.beginTransaction();
	}

	/**
	 * Marks the transaction successful only while one is open, and always calls endTransaction in
	 * the finally block. If db was never opened, it does nothing.
	 */
	private void commitDatabase() {
		if (db != null) {
			try {
				if (db.inTransaction()) {
					db.setTransactionSuccessful();
				}
			} finally {
				db.endTransaction();
			}
		}
	}

	/**
	 * Starts an outer transaction that the insertAll methods nest inside, because they use the
	 * same cached database. With Android's nested transactions, their changes are committed only
	 * when endTransaction closes this outer one.
	 */
	public static void beginTransaction(Context context) {
		getInstance(context).prepareDatabase();
	}

	public static void endTransaction(Context context) {
		getInstance(context).commitDatabase();
	}

	public SQLiteDatabase getDatabase() {
		if (db == null) {
			db = getWritableDatabase();
		}

		return db;
	}

	/**
	 * Passing a null whereClause deletes every row in the table, which is how the clear methods
	 * empty their tables.
	 */
	private static void deleteDatabase(Context context, String tableName,
			String whereClause, String[] whereArgs) {
		getInstance(context).getDatabase()
				.delete(tableName, whereClause, whereArgs);
	}

	private static Cursor queryDatabase(Context context, String tableName,
			String[] columns, String selection, String[] selectionArgs,
			String groupBy, String having, String orderBy) {
		return getInstance(context).getDatabase().query(tableName, columns,
				selection, selectionArgs, groupBy, having, orderBy);
	}

	/**
	 * SQLiteDatabase.insert reports a failure, such as a duplicate item_id, by returning -1 rather
	 * than by throwing. The insertAll methods ignore that value, so a conflicting row is skipped
	 * and the loop goes on. This is why a table is normally cleared before it is filled again.
	 */
	private static void insertDatabase(Context context, String tableName,
			String nullColumnHack, ContentValues values) {
		getInstance(context).getDatabase()
				.insert(tableName, nullColumnHack, values);
	}

	// clear all rows in appinfo_table
	public static void clearAllAppInfoItem(Context context) {
		deleteDatabase(context, TABLE_NAME_APPINFO, null, null);
	}

	// get AppInfo from appinfo_table
	public static AppInfo getAppInfoItem(Context context, int itemId) {
		// The id is bound as a '?' argument rather than being concatenated into the selection.
		String[] args = { String.valueOf(itemId) };
		Cursor cursor = queryDatabase(context, TABLE_NAME_APPINFO, null,
				"item_id=?", args, null, null, null);

		AppInfo ai = null;
		// At most one row can match, because item_id is the primary key; the method returns null
		// when no row matches.
		if (cursor.moveToFirst()) {
			ai = AppInfo.createItem(cursor);
		}

		cursor.close();

		return ai;
	}

	// insert AppInfo to appinfo_table
	public static void insertAllAppInfo(Context context,
			ArrayList<AppInfo> list) {
		// Inserts the whole list in one transaction, so if an exception is thrown partway, none of
		// the rows are kept; an empty list commits nothing. insertDatabase uses the same cached
		// database, so its inserts fall inside this transaction.
		SQLiteDatabase db = getInstance(context).getDatabase();
		db.beginTransaction();
		try {
			Iterator<AppInfo> iterator = list.iterator();
			while (iterator.hasNext()) {
				AppInfo ai = iterator.next();

				ContentValues values = new ContentValues();
				values.put("item_id", ai.itemId);
				values.put("title", ai.title);
				values.put("description", ai.description);
				values.put("update_date", ai.updateDate);
				values.put("memo", ai.memo);

				insertDatabase(context, TABLE_NAME_APPINFO, null, values);
			}

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	// clear all rows in category_table
	public static void clearAllCategoryItem(Context context) {
		deleteDatabase(context, TABLE_NAME_CATEGORY, null, null);
	}

	// get QuestCategory list from category_table
	public static ArrayList<QuestCategory> getCategoryList(Context context) {
		// Ordered by sort_index ascending; for example, rows with sort_index 3, 1 and 2 come back
		// in the order 1, 2, 3.
		Cursor cursor = queryDatabase(context, TABLE_NAME_CATEGORY, null, null,
				null, null, null, "sort_index ASC");

		ArrayList<QuestCategory> list = new ArrayList<QuestCategory>();
		// The do/while runs only after moveToFirst succeeds, so an empty table gives an empty list
		// rather than null.
		if (cursor.moveToFirst()) {
			do {
				list.add(QuestCategory.createItem(cursor));
			} while (cursor.moveToNext());
		}

		cursor.close();

		return list;
	}

	// insert QuestCategory
	public static void insertAllCategory(Context context,
			ArrayList<QuestCategory> list) {
		SQLiteDatabase db = getInstance(context).getDatabase();
		db.beginTransaction();
		try {
			Iterator<QuestCategory> iterator = list.iterator();
			while (iterator.hasNext()) {
				QuestCategory cate = iterator.next();

				ContentValues values = new ContentValues();
				values.put("item_id", cate.itemId);
				values.put("sort_index", cate.sortIndex);
				values.put("title", cate.title);
				values.put("image_url", cate.imageUrl);
				// Stores the local file path from the category's image info next to the remote
				// image_url.
				values.put("image_file_path", cate.getImageInfo().filePath);
				values.put("update_date", cate.updateDate);

				insertDatabase(context, TABLE_NAME_CATEGORY, null, values);
			}

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	// clear all rows in sub_category_table
	public static void clearAllSubCategoryItem(Context context) {
		deleteDatabase(context, TABLE_NAME_SUB_CATEGORY, null, null);
	}

	// get QuestSubCategory list from sub_category_table
	public static ArrayList<QuestSubCategory> getSubCategoryList(
			Context context, int mainCategoryId) {
		// Returns only the sub-categories whose main_category_id equals the given id, so an
		// unknown id yields an empty list.
		String[] args = { String.valueOf(mainCategoryId) };
		Cursor cursor = queryDatabase(context, TABLE_NAME_SUB_CATEGORY, null,
				"main_category_id=?", args, null, null, "sort_index ASC");

		ArrayList<QuestSubCategory> list = new ArrayList<QuestSubCategory>();
		if (cursor.moveToFirst()) {
			do {
				list.add(QuestSubCategory.createItem(cursor));
			} while (cursor.moveToNext());
		}

		cursor.close();

		return list;
	}

	// insert QuestSubCategory
	public static void insertAllSubCategory(Context context,
			ArrayList<QuestSubCategory> list) {
		SQLiteDatabase db = getInstance(context).getDatabase();
		db.beginTransaction();
		try {
			Iterator<QuestSubCategory> iterator = list.iterator();
			while (iterator.hasNext()) {
				QuestSubCategory cate = iterator.next();

				ContentValues values = new ContentValues();
				values.put("item_id", cate.itemId);
				values.put("sort_index", cate.sortIndex);
				values.put("title", cate.title);
				values.put("main_category_id", cate.mainCategoryId);
				values.put("update_date", cate.updateDate);

				insertDatabase(context, TABLE_NAME_SUB_CATEGORY, null, values);
			}

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	// clear all rows in question_table
	public static void clearAllQuestionItem(Context context) {
		deleteDatabase(context, TABLE_NAME_QUESTION, null, null);
	}

	// get Question list from question_table
	public static ArrayList<Question> getQuestionList(Context context,
			int categoryId) {
		// Questions are filtered by category_id and sorted by sort_index.
		String[] args = { String.valueOf(categoryId) };
		Cursor cursor = queryDatabase(context, TABLE_NAME_QUESTION, null,
				"category_id=?", args, null, null, "sort_index ASC");

		ArrayList<Question> list = new ArrayList<Question>();
		if (cursor.moveToFirst()) {
			do {
				list.add(Question.createItem(cursor));
			} while (cursor.moveToNext());
		}

		cursor.close();

		return list;
	}

	// insert Question
	public static void insertAllQuestion(Context context,
			ArrayList<Question> list) {
		SQLiteDatabase db = getInstance(context).getDatabase();
		db.beginTransaction();
		try {
			Iterator<Question> iterator = list.iterator();
			while (iterator.hasNext()) {
				Question q = iterator.next();

				ContentValues values = new ContentValues();
				values.put("item_id", q.itemId);
				values.put("category_id", q.categoryId);
				values.put("status", q.status);
				values.put("sort_index", q.sortIndex);
				values.put("title", q.title);
				values.put("price", q.price);
				values.put("update_date", q.updateDate);

				insertDatabase(context, TABLE_NAME_QUESTION, null, values);
			}

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	// clear all rows in divine_card_table
	public static void clearAllDivineCardItem(Context context) {
		deleteDatabase(context, TABLE_NAME_DIVINECARD, null, null);
	}

	// get DivineCard from divine_card_table
	public static DivineCard getDivineCardItem(Context context, int cardType,
			final int divineCardId) {
		// Both the card type and the id must match, so an existing id with a different card_type
		// gives null.
		String[] args = { String.valueOf(cardType),
				String.valueOf(divineCardId) };
		Cursor cursor = queryDatabase(context, TABLE_NAME_DIVINECARD, null,
				"card_type=? AND item_id=?", args, null, null,
				"sort_index ASC");

		DivineCard dc = null;
		if (cursor.moveToFirst()) {
			dc = DivineCard.createItem(cursor);
		}

		cursor.close();

		return dc;
	}

	// insert DivineCard
	public static void insertAllDivineCard(Context context,
			ArrayList<DivineCard> list) {
		SQLiteDatabase db = getInstance(context).getDatabase();
		db.beginTransaction();
		try {
			Iterator<DivineCard> iterator = list.iterator();
			while (iterator.hasNext()) {
				DivineCard dc = iterator.next();

				ContentValues values = new ContentValues();
				values.put("item_id", dc.itemId);
				values.put("card_type", dc.cardType);
				values.put("sort_index", dc.sortIndex);
				values.put("title", dc.title);
				values.put("image_url", dc.imageUrl);
				values.put("image_file_path", dc.getImageInfo().filePath);
				values.put("link_url", dc.linkUrl);
				values.put("update_date", dc.updateDate);

				insertDatabase(context, TABLE_NAME_DIVINECARD, null, values);
				// After each card's row is inserted, its image info is passed to
				// FileDownloadHandler while the transaction is still open, so the transaction
				// stays open as long as these calls take.
				FileDownloadHandler.downloadImageFile(context,
						dc.getImageInfo());
			}

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	// clear all rows in product_table
	public static void clearAllProductItem(Context context) {
		deleteDatabase(context, TABLE_NAME_PRODUCT, null, null);
	}

	// get Product list from product_table
	public static ArrayList<Product> getProductList(Context context) {
		// price is an INTEGER column, so products are ordered numerically in ascending order, for
		// example 100 before 1000.
		Cursor cursor = queryDatabase(context, TABLE_NAME_PRODUCT, null, null,
				null, null, null, "price");

		ArrayList<Product> list = new ArrayList<Product>();
		if (cursor.moveToFirst()) {
			do {
				list.add(Product.createItem(cursor));
			} while (cursor.moveToNext());
		}

		cursor.close();

		return list;
	}

	// insert Product
	public static void insertAllProduct(Context context,
			ArrayList<Product> list) {
		SQLiteDatabase db = getInstance(context).getDatabase();
		db.beginTransaction();
		try {
			Iterator<Product> iterator = list.iterator();
			while (iterator.hasNext()) {
				Product pd = iterator.next();

				ContentValues values = new ContentValues();
				values.put("item_id", pd.itemId);
				values.put("title", pd.title);
				values.put("code", pd.code);
				values.put("price", pd.price);
				values.put("memo", pd.memo);

				insertDatabase(context, TABLE_NAME_PRODUCT, null, values);
			}

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	// clear all rows in news_table
	public static void clearAllNewsItem(Context context) {
		deleteDatabase(context, TABLE_NAME_NEWS, null, null);
	}

	// get News list from news_table
	public static ArrayList<News> getNewsList(Context context) {
		// No orderBy is passed, so SQL leaves the order of news rows unspecified.
		Cursor cursor = queryDatabase(context, TABLE_NAME_NEWS, null, null,
				null, null, null, null);
		ArrayList<News> list = new ArrayList<News>();
		if (cursor.moveToFirst()) {
			do {
				list.add(News.createItem(cursor));
			} while (cursor.moveToNext());
		}

		cursor.close();

		return list;
	}

	// insert News
	public static void insertAllNews(Context context, ArrayList<News> list) {
		// Follows the same all-or-nothing insert pattern as the other insertAll methods, here for
		// news rows.
		SQLiteDatabase db = getInstance(context).getDatabase();
		db.beginTransaction();
		try {
			Iterator<News> iterator = list.iterator();
			while (iterator.hasNext()) {
				News news = iterator.next();

				ContentValues values = new ContentValues();
				values.put("item_id", news.itemId);
				values.put("status", news.status);
				values.put("title", news.title);
				values.put("preview", news.preview);
				values.put("description", news.description);
				values.put("update_date", news.updateDate);

				insertDatabase(context, TABLE_NAME_NEWS, null, values);
			}

			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}
}
