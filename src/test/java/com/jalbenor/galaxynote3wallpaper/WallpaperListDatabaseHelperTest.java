/*
 * Tests the category database helper. Its singleton must copy the bundled wallpaper.db into the
 * context's database folder, holding five categories with English and Turkish names. Its insert,
 * update, delete and raw SQL calls must change that copy. Reflection clears the singleton before
 * and after each test, so every test starts from a fresh copy.
 */
package com.jalbenor.galaxynote3wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class WallpaperListDatabaseHelperTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private WallpaperListDatabaseHelper helper;

	/** The helper is a singleton: each test starts from a fresh copy of the bundled database. */
	@Before
	@After
	public void forgetInstance() throws Exception {
		// The name must match the helper's static field; a rename surfaces only at run time, as
		// NoSuchFieldException.
		Field instance = WallpaperListDatabaseHelper.class.getDeclaredField("wallpaperListDatabaseHelper");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	private String names(String sql) {
		Cursor cursor = helper.select(sql);
		// Reads column 0 of every row into a string ending in semicolons, then closes the cursor.
		StringBuilder names = new StringBuilder();
		while (cursor.moveToNext())
			names.append(cursor.getString(0)).append(';');
		cursor.close();
		return names.toString();
	}

	@Test
	public void copiesTheBundledDatabaseWhereTheContextKeepsDatabases() {
		helper = WallpaperListDatabaseHelper.instance(context);
		assertTrue(context.getDatabasePath("wallpaper.db").length() > 0);
		assertEquals("Nature;Space;Animals;City;Abstract;",
				names("SELECT CategoryName_EN FROM Category ORDER BY _id"));
		Cursor turkish = helper.getAllWallpaperCategory();
		turkish.moveToFirst();
		assertEquals("Do\u011fa", turkish.getString(1));
	}

	@Test
	public void writesReachTheCopiedDatabase() {
		helper = WallpaperListDatabaseHelper.instance(context);
		ContentValues values = new ContentValues();
		// Row 6 is inserted as Sea and renamed Ocean, row 1 is deleted, and row 2 becomes Cosmos,
		// which gives "Cosmos;Animals;City;Abstract;Ocean;".
		values.put("_id", 6);
		values.put("CategoryName_EN", "Sea");
		helper.insert("Category", values);
		values.put("CategoryName_EN", "Ocean");
		helper.update("Category", values, "_id = 6");
		helper.delete("Category", "_id = 1");
		helper.sqlCommand("UPDATE Category SET CategoryName_EN = 'Cosmos' WHERE _id = 2");
		assertEquals("Cosmos;Animals;City;Abstract;Ocean;",
				names("SELECT CategoryName_EN FROM Category ORDER BY _id"));
	}
}
