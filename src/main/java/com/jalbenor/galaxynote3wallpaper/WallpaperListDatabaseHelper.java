/*
 * Gives the app one shared SQLite connection to a wallpaper catalogue that ships as a prebuilt
 * database in the assets. On first use the inner open helper opens the device file and flags an
 * upgrade when its stored version is older. The constructor then deletes a flagged file, copies
 * the asset whenever the file is missing or has no readable Category table, reopens it read-write
 * and stamps the current version.
 */
package com.jalbenor.galaxynote3wallpaper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class WallpaperListDatabaseHelper {

	public static final String CATEGORY_TABLE_NAME = "Category";
	public static final String CATEGORY_COLUMN_CATEGORYID = "_id";
	public static final String CATEGORY_COLUMN_CATEGORYNAME = "CategoryName";
	public static final String CATEGORY_COLUMN_PICTURE = "Picture";
	public static final String CATEGORY_COLUMN_DESCRIPTION = "Description";
	public static final String CATEGORY_COLUMN_IMAGE_COUNT = "ImageCount";

	// File name of the database, both in the assets and on the device
	private static final String DATABASE_NAME = "wallpaper.db";

	// Store the DB version to know if the database needs to be upgraded
	private static final int DATABASE_VERSION = 11;
	private static WallpaperListDatabaseHelper wallpaperListDatabaseHelper = null;
	/**
	 * The connection every query uses. The open helper sets it first, then the constructor
	 * replaces it with a read-write handle.
	 */
	private SQLiteDatabase database;
	private Context context;
	private WallpaperOpenHelper wallpaperOpenHelper = null;
	/**
	 * onUpgrade sets this while the helper's constructor runs. That happens after this
	 * initializer, so the flag survives to the check below.
	 */
	private boolean updateDatabase = false;

	// Directory holding the app's databases on the device
	private final String DATABASE_PATH;

	private WallpaperListDatabaseHelper(Context context) {
		this.context = context;
		DATABASE_PATH = context.getDatabasePath(DATABASE_NAME).getParent() + "/";
		// Creating the helper already opens the file and may run onUpgrade, so it must come before
		// the updateDatabase check.
		wallpaperOpenHelper = new WallpaperOpenHelper(context);
		try {
			if (updateDatabase) {
				wallpaperOpenHelper.close();
				deleteDatabaseFile();
				updateDatabase = false;
			}
			createDataBase();
			openDataBase();
			// The copied asset carries its own version number. Writing the current one stops the
			// next helper open from treating the file as outdated.
			database.setVersion(DATABASE_VERSION);

		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public static WallpaperListDatabaseHelper instance(Context context) {

		// Later calls ignore their context and return the existing object.
		if (wallpaperListDatabaseHelper == null) {
			wallpaperListDatabaseHelper = new WallpaperListDatabaseHelper(
					context);
		}
		return wallpaperListDatabaseHelper;
	}

	private void createDataBase() throws IOException {

		boolean dbExist = checkDataBase();

		if (!dbExist) {

			try {

				this.copyDataBase();

			} catch (IOException e) {

				// An unchecked Error, so the constructor's IOException handler does not catch it.
				throw new Error("Error copying database");

			}

		}

		// On a fresh install, the helper's onCreate leaves an empty file. The file exists but the
		// Category query fails, so the asset is copied over it. After an upgrade, the old
		// connection is already closed, so the query throws IllegalStateException and the copy
		// runs again.
		if (!checkDataBaseContent()) {

			this.database.close();
			copyDataBase();

		}

	}

	public void copyDataBase() throws IOException {

		// Open your local db as the input stream
		InputStream myInput = context.getAssets().open(DATABASE_NAME);

		// Path to the just created empty db
		String outFileName = DATABASE_PATH + DATABASE_NAME;

		// Open the empty db as the output stream
		OutputStream myOutput = new FileOutputStream(outFileName);

		// transfer bytes from the inputfile to the outputfile
		byte[] buffer = new byte[1024];
		int length;
		// read returns -1 at end of stream. Each pass writes only the bytes actually read, up to
		// 1024.
		while ((length = myInput.read(buffer)) > 0) {
			myOutput.write(buffer, 0, length);
		}

		// Close the streams
		myOutput.flush();
		myOutput.close();
		myInput.close();

	}

	private boolean checkDataBaseContent() {

		boolean checkDB = true;
		try {
			// Only whether the query runs matters; the cursor is closed at once.
			getAllWallpaperCategory().close();
		} catch (SQLiteException e) {
			checkDB = false;
		} catch (IllegalStateException e) {
			checkDB = false;
		}
		return checkDB;

	}

	private boolean checkDataBase() {

		SQLiteDatabase checkDB = null;

		try {
			String myPath = DATABASE_PATH + DATABASE_NAME;
			checkDB = SQLiteDatabase.openDatabase(myPath, null,
					SQLiteDatabase.OPEN_READONLY);

		} catch (SQLiteException e) {

			// database doesn't exist yet.

		}

		if (checkDB != null) {

			checkDB.close();

		}

		// True when the file opens read-only, meaning it exists and is a readable database.
		return checkDB != null;
	}

	private void openDataBase() throws SQLException {

		// Open the database

		String myPath = DATABASE_PATH + DATABASE_NAME;
		database = SQLiteDatabase.openDatabase(myPath, null,
				SQLiteDatabase.OPEN_READWRITE);

	}

	private void deleteDatabaseFile() throws IOException {
		String outFileName = DATABASE_PATH + DATABASE_NAME;
		File databaseFile = new File(outFileName);
		if (databaseFile.exists()) {
			// A file that cannot be deleted aborts the rebuild through the constructor's catch.
			if (!databaseFile.delete()) {
				throw new IOException("File cannot be deleted");
			}
		}
	}

	public Cursor select(String query) throws SQLException {
		// Selection arguments are null, so any values must already be written into the query text.
		return database.rawQuery(query, null);
	}

	public void insert(String tableName, ContentValues values)
			throws SQLException {
		database.insert(tableName, null, values);

	}

	/**
	 * A null whereClause deletes every row.
	 */
	public void delete(String tableName, String whereClause) throws SQLException {
		database.delete(tableName, whereClause, null);
	}
	
	public void update(String tableName, ContentValues values, String whereClause)
	{
		database.update(tableName, values, whereClause, null);
	}

	public void sqlCommand(String sqlCommand) {
		database.execSQL(sqlCommand);
	}

	public Cursor getAllWallpaperCategory() {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		sql.append(CATEGORY_COLUMN_CATEGORYID).append(", ");
		sql.append(CATEGORY_COLUMN_CATEGORYNAME).append(", ");
		sql.append(CATEGORY_COLUMN_PICTURE).append(", ");
		sql.append(CATEGORY_COLUMN_IMAGE_COUNT).append(", ");
		sql.append(CATEGORY_COLUMN_DESCRIPTION).append(" ");
		sql.append("FROM ").append(CATEGORY_TABLE_NAME);

		return database.rawQuery(sql.toString(), null);
	}

	public Cursor getAllWallpaperCategory_EN() {
		StringBuilder sql = new StringBuilder();
		sql.append("SELECT ");
		sql.append(CATEGORY_COLUMN_CATEGORYID).append(", ");
		// Only the name column differs. CategoryName_EN keeps the same position, so callers
		// reading by column index work with either query.
		sql.append(CATEGORY_COLUMN_CATEGORYNAME).append("_EN, ");
		sql.append(CATEGORY_COLUMN_PICTURE).append(", ");
		sql.append(CATEGORY_COLUMN_IMAGE_COUNT).append(", ");
		sql.append(CATEGORY_COLUMN_DESCRIPTION).append(" ");
		sql.append("FROM ").append(CATEGORY_TABLE_NAME);

		return database.rawQuery(sql.toString(), null);
	}

	public synchronized void close() {
		wallpaperOpenHelper.close();
	}

	private class WallpaperOpenHelper extends SQLiteOpenHelper {

		public WallpaperOpenHelper(Context context) {

			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			// Opening here runs onCreate or onUpgrade before the outer constructor continues, and
			// gives the outer class its first connection.
			database = getReadableDatabase();
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Do nothing.
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// The database file is replaced from the assets after opening
			if (newVersion > oldVersion) {
				// Only flags the rebuild; the outer constructor deletes and recopies the file.
				updateDatabase = true;
			}
		}

		@Override
		public synchronized void close() {
			if (database != null)
				database.close();
			super.close();
		}
	}

}
