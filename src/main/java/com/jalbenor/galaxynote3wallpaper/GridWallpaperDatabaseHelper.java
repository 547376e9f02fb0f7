/*
 * A MatrixCursor that lists the cached images of one category, built by scanning the disk cache
 * folder rather than by querying a database. Each matching file becomes a row of number, File and
 * name, ordered by number, under the three column names the caller passes.
 */
package com.jalbenor.galaxynote3wallpaper;

import android.database.MatrixCursor;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GridWallpaperDatabaseHelper extends MatrixCursor {

	public GridWallpaperDatabaseHelper(String[] columnNames) {
		super(columnNames);
	}

	public GridWallpaperDatabaseHelper(String[] columnNames, DiskLruImageCache diskLruImageCache,
			int categoryId, String code) {
		super(columnNames);
		fillCursorWithImage(diskLruImageCache, categoryId, code);
	}

	private void fillCursorWithImage(DiskLruImageCache diskLruImageCache, int categoryId, String code) {
		File cacheFolder = diskLruImageCache.getCacheFolder();
		File[] files = cacheFolder.listFiles();
		int id = 0;

		if (files != null) {

			List<WallpaperFile> wallpaperFileList = new ArrayList<WallpaperFile>();

			for (File file : files) {
				if (!file.isDirectory()) {
					// Only plain files whose name starts with the category id joined with the code
					// and ends in ".0" are listed.
					if (file.getName().startsWith(categoryId + code)
							&& (file.getName().endsWith(".0"))) {
						String fileName = file.getName().replace(".0", "");
						try {
							// The number is parsed after a fixed-length prefix: "1x7" gives
							// substring(2) = "7"; "12x7" gives "x7", which throws, so the fallback
							// takes substring(3) = "7".
							id = Integer.parseInt(fileName.substring(2));
						} catch (Exception e) {
							id = Integer.parseInt(fileName.substring(3));
						}
						WallpaperFile wallpaperFile = new WallpaperFile(id, fileName, file.getAbsoluteFile());
						wallpaperFileList.add(wallpaperFile);
					}
				}
			}

			// A numeric comparison keeps 10 after 9, which sorting by file name would not.
			Collections.sort(wallpaperFileList, new Comparator<WallpaperFile>() {

				@Override
				public int compare(WallpaperFile file1, WallpaperFile file2) {
					return Integer.valueOf(file1.id).compareTo(file2.id);
				}
			});

			for (WallpaperFile wallpaperFile : wallpaperFileList) {

				// Values are given in the order id, File, name, which matches the caller's columns
				// "_id", "image", "name".
				addRow(new Object[] {wallpaperFile.id, wallpaperFile.file, wallpaperFile.fileName });

			}
		}
	}
	
	private class WallpaperFile{
		private int id;
		private String fileName;
		private File file;
		public WallpaperFile(int id, String fileName, File file) {
			super();
			this.id = id;
			this.fileName = fileName;
			this.file = file;
		}
	}
}
