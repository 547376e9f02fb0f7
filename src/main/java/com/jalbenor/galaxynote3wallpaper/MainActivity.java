/*
 * The launcher: lists the wallpaper categories of the bundled database, with Turkish names under
 * a Turkish locale and English ones otherwise. A tap opens the category's grid.
 */
package com.jalbenor.galaxynote3wallpaper;

import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import java.util.Locale;

public class MainActivity extends ListActivity {

	/**
	 * Joins category id and image index in cache keys and image names, e.g. 3x0.
	 */
	private static final String CODE = "x";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		WallpaperListDatabaseHelper helper = WallpaperListDatabaseHelper.instance(this);
		Cursor cursor = Locale.getDefault().getDisplayLanguage().equals("T\u00fcrk\u00e7e")
				? helper.getAllWallpaperCategory() : helper.getAllWallpaperCategory_EN();
		setListAdapter(new SimpleCursorAdapter(this, android.R.layout.simple_list_item_1, cursor,
				new String[] { cursor.getColumnName(1) }, new int[] { android.R.id.text1 }, 0));
	}

	@Override
	protected void onListItemClick(ListView listView, View view, int position, long id) {
		Cursor cursor = (Cursor) listView.getItemAtPosition(position);
		Intent i = new Intent(this, GridWallpaperActivity.class);
		i.putExtra("id", cursor.getInt(0));
		i.putExtra("count", cursor.getInt(cursor.getColumnIndex(WallpaperListDatabaseHelper.CATEGORY_COLUMN_IMAGE_COUNT)));
		i.putExtra("code", CODE);
		i.putExtra("categoryName", cursor.getString(1));
		startActivity(i);
	}
}
