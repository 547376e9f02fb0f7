/*
 * Tests the category grid, its disk thumbnail cache and the cursor built over that cache. A tapped
 * category's images are fetched from an ImageHost into a DiskLruImageCache named thumbnails.
 * GridWallpaperDatabaseHelper turns one category's cached keys into rows of _id, image and name,
 * which the grid shows. Tapping a cell opens the gallery with the category's extras. Other tests
 * cover the refresh progress item, the offline toast, the numeric order of keys, size-based
 * clearing of the cache and its fallback folder.
 */
package com.jalbenor.galaxynote3wallpaper;

import static com.jalbenor.galaxynote3wallpaper.TestSupport.bitmap;
import static com.jalbenor.galaxynote3wallpaper.TestSupport.shows;
import static com.jalbenor.galaxynote3wallpaper.TestSupport.waitFor;
import static com.jalbenor.galaxynote3wallpaper.TestSupport.writeJpeg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.MenuItem;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class GridWallpaperActivityTest {

	/**
	 * Column 0 carries the image number and column 2 the cache key, as ids reads them.
	 */
	private static final String[] COLUMNS = { "_id", "image", "name" };

	@Rule
	public TestSupport.ImageFolder images = new TestSupport.ImageFolder();
	private final Context context = RuntimeEnvironment.getApplication();

	private DiskLruImageCache cache() {
		// Each call makes a new instance over the same thumbnails folder with a 200 MB cap and
		// JPEG quality 80; cachedGrid relies on the activity finding what such an instance put.
		return new DiskLruImageCache(context, "thumbnails", 200 * 1024 * 1024, Bitmap.CompressFormat.JPEG, 80);
	}

	private static Bitmap cell(GridView cells, int position) {
		// Asking the adapter for a fresh view binds the cell's image for that position.
		ImageView view = (ImageView) cells.getAdapter().getView(position, null, cells);
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	@Test
	public void tappedCategoryDownloadsIntoTheCacheAndShowsTheGrid() throws Exception {
		// Category 3 has a count of 4, but 3x2 is not served, so that download fails and the grid
		// ends with three cells; cell 2 shows the blue 3x3.
		File folder = new File(images.getRoot(), "images/appimagenote3/3/1920x1920");
		writeJpeg(new File(folder, "3x0.jpg"), Color.RED);
		writeJpeg(new File(folder, "3x1.jpg"), Color.GREEN);
		writeJpeg(new File(folder, "3x3.jpg"), Color.BLUE);
		MainActivity launcher = MainActivityTest.launch();
		ListView list = launcher.getListView();
		// Position 2 is Animals, which has id 3 and 4 images.
		list.performItemClick(null, 2, list.getItemIdAtPosition(2));

		GridWallpaperActivity grid = Robolectric.buildActivity(GridWallpaperActivity.class,
				shadowOf(launcher).getNextStartedActivity()).setup().get();
		GridView cells = grid.findViewById(R.id.gridwallpaper_list);
		MenuItem refresh = shadowOf(grid).getOptionsMenu().findItem(R.id.airport_menuRefresh);
		// The downloads are done once all three cells exist and the refresh item's progress view
		// is gone.
		waitFor(() -> cells.getCount() == 3 && refresh.getActionView() == null);
		assertTrue(shows(cell(cells, 0), Color.RED));
		assertTrue(shows(cell(cells, 1), Color.GREEN));
		assertTrue(shows(cell(cells, 2), Color.BLUE));

		cells.performItemClick(null, 2, cells.getItemIdAtPosition(2));
		Intent gallery = shadowOf(grid).getNextStartedActivity();
		assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
		assertEquals(2, gallery.getIntExtra("index", -1));
		assertEquals(3, gallery.getIntExtra("id", -1));
		// The count extra stays the category's 4, not the 3 cells the grid shows.
		assertEquals(4, gallery.getIntExtra("count", -1));
		assertEquals("x", gallery.getStringExtra("code"));
		assertEquals("Animals", gallery.getStringExtra("categoryName"));

		shadowOf(grid).clickMenuItem(R.id.action_gallery);
		assertEquals(FolderManagerActivity.class.getName(),
				shadowOf(grid).getNextStartedActivity().getComponent().getClassName());
	}

	/** A grid whose one image is cached already, so that no download runs. */
	private GridWallpaperActivity cachedGrid() {
		// The key is id, code and index (3, x, 0). With count 1 this image is the whole category,
		// so no download runs.
		cache().put("3x0", bitmap(Color.RED));
		Intent intent = new Intent(context, GridWallpaperActivity.class)
				.putExtra("id", 3).putExtra("count", 1).putExtra("code", "x");
		return Robolectric.buildActivity(GridWallpaperActivity.class, intent).setup().get();
	}

	@Test
	public void refreshItemShowsProgressWhileADownloadRuns() throws Exception {
		GridWallpaperActivity grid = cachedGrid();
		MenuItem refresh = shadowOf(grid).getOptionsMenu().findItem(R.id.airport_menuRefresh);
		assertNull(refresh.getActionView());
		// true puts a ProgressBar in the refresh item and false removes it; waitFor allows for the
		// change arriving through the main looper.
		grid.setRefreshActionButtonState(true);
		waitFor(() -> refresh.getActionView() instanceof ProgressBar);
		grid.setRefreshActionButtonState(false);
		waitFor(() -> refresh.getActionView() == null);
	}

	@Test
	public void tapWhileOfflineShowsTheToastAndOpensNothing() {
		GridWallpaperActivity grid = cachedGrid();
		GridView cells = grid.findViewById(R.id.gridwallpaper_list);
		assertEquals(1, cells.getCount());

		// A null active network counts as offline, so a tap only shows the connection_no toast.
		shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		cells.performItemClick(null, 0, cells.getItemIdAtPosition(0));
		assertEquals(context.getString(R.string.connection_no), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(grid).getNextStartedActivity());
	}

	private static String ids(Cursor cursor) {
		StringBuilder ids = new StringBuilder();
		while (cursor.moveToNext())
			ids.append(cursor.getInt(0)).append(' ').append(cursor.getString(2)).append(';');
		return ids.toString();
	}

	@Test
	public void cursorListsOneCategoryInNumberOrder() {
		DiskLruImageCache cache = cache();
		// Sorting as text would put 7x10 before 7x2; the expected strings prove numeric order, and
		// that keys of other categories such as 12x3 and 8x1 are left out.
		for (String key : new String[] { "7x10", "7x2", "7x9", "7x0", "12x10", "12x3", "8x1" })
			cache.put(key, bitmap(Color.RED));
		assertEquals("0 7x0;2 7x2;9 7x9;10 7x10;", ids(new GridWallpaperDatabaseHelper(COLUMNS, cache, 7, "x")));
		assertEquals("3 12x3;10 12x10;", ids(new GridWallpaperDatabaseHelper(COLUMNS, cache, 12, "x")));
	}

	@Test
	public void diskCacheKeepsImagesUntilItIsOver100MB() throws Exception {
		DiskLruImageCache cache = cache();
		cache.put("3x0", bitmap(Color.BLUE));
		assertTrue(shows(cache.getBitmap("3x0"), Color.BLUE));
		assertTrue(cache.containsKey("3x0"));
		assertFalse(cache.containsKey("3x1"));

		// The cache is still far under its limit, so clearing it keeps the entry.
		cache.clearCache();
		assertTrue(cache.containsKey("3x0"));
		// The entry's file is named by its key plus value index 0.
		File cached = new File(cache.getCacheFolder(), "3x0.0");
		try (RandomAccessFile large = new RandomAccessFile(new File(cache.getCacheFolder(), "large"), "rw")) {
			// A sparse 101 MB file pushes the folder over 100 MB, so the next clearCache removes
			// the cached entry.
			large.setLength(101L * 1024 * 1024);
		}
		cache.clearCache();
		assertFalse(cached.exists());
	}

	@Test
	public void diskCacheOpensInTheAppsOwnCacheWhenTheExternalOneFails() throws Exception {
		// A plain file where the thumbnails folder should be makes the external cache folder
		// unusable; the cache must still put and read from another folder.
		assertTrue(new File(context.getExternalCacheDir(), "thumbnails").createNewFile());
		DiskLruImageCache cache = cache();
		cache.put("3x0", bitmap(Color.BLUE));
		assertTrue(cache.containsKey("3x0"));
		assertTrue(shows(cache.getBitmap("3x0"), Color.BLUE));
	}
}
