package com.jalbenor.galaxynote3wallpaper;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class Util {

	/**
	 * The app's own folder on external storage joined with the given name, which may end in a
	 * slash so that callers can append a file name.
	 */
	public static String getPackageDirectory(Context context, String name) {
		return context.getExternalFilesDir(null) + File.separator + name;
	}

	public static boolean isExternalStorageRemovable() {
		return Environment.isExternalStorageRemovable();
	}

	public static File getExternalCacheDir(Context context) {
		return context.getExternalCacheDir();
	}
}
