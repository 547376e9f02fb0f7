package com.jalbenor.galaxynote3wallpaper;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CursorAdapter;
import android.widget.ImageView;

/**
 * Binds the rows of a GridWallpaperDatabaseHelper (_id, image, name) to grid cells that show the
 * cached image file, decoded at a quarter of its size.
 */
public class GridWallpaperAdapter extends CursorAdapter {

	public GridWallpaperAdapter(Context context, Cursor cursor) {
		super(context, cursor, 0);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 320));
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		return imageView;
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		String path = cursor.getString(cursor.getColumnIndex("image"));
		((ImageView) view).setImageBitmap(Helper.scaledBitmapFromFile(path, 4));
	}
}
