/*
 * Shows the cached wallpapers of one category in a grid while a GridMultipleImageDownloader fills
 * the disk cache in the background. onCreate reads the category id, image count, code and name
 * from the launching intent, opens the disk cache, starts the downloader and binds a cursor built
 * from the files already cached. Download threads call back into changeAdapterCursor,
 * setRefreshActionButtonState, isOnline and finish; the first two post their work to the handler,
 * so views are touched only on the main thread. Tapping a cell opens the gallery at that position
 * when a network is available.
 */
package com.jalbenor.galaxynote3wallpaper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.util.Locale;

public class GridWallpaperActivity extends Activity {

	private AdView adView;
	private GridWallpaperDatabaseHelper gridWallpaperDatabaseHelper;
	private GridWallpaperAdapter gridWallpaperAdapter;
	private Handler handler = new Handler();
	private Menu optionsMenu;
	private int categoryId;
	private int imageCount;
	private String code;
	private String categoryName;
	private GridMultipleImageDownloader gridMultipleImageDownloader;
	private DiskLruImageCache diskLruImageCache;
	/**
	 * 1024 * 1024 * 100 = 104,857,600 bytes.
	 */
	private static final int DISK_CACHE_SIZE = 1024 * 1024 * 100;
	private static final String DISK_CACHE_SUBDIR = "thumbnails";
	private static final String WEB_IMAGE_ROOT_FOLDER = "http://wallpapers.example/images/appimagenote3/";
	private static String folderName = "1920x1920";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gridwallpaper);

		diskLruImageCache = new DiskLruImageCache(this, DISK_CACHE_SUBDIR,
				DISK_CACHE_SIZE, Bitmap.CompressFormat.JPEG, 80);

		// Missing extras fall back to -1; a count of -1 makes the downloader's loop queue nothing.
		categoryId = this.getIntent().getIntExtra("id", -1);
		imageCount = this.getIntent().getIntExtra("count", -1);
		code = this.getIntent().getStringExtra("code");
		categoryName = this.getIntent().getStringExtra("categoryName");
		setTitle(categoryName);
		// Created before the adapter exists, but its tasks reach the adapter only through handler
		// posts, which run after onCreate returns, so gridWallpaperAdapter is set by then.
		gridMultipleImageDownloader = new GridMultipleImageDownloader(this,
				diskLruImageCache, categoryId, WEB_IMAGE_ROOT_FOLDER,
				folderName, imageCount, code);

		GridView gridView = (GridView) findViewById(R.id.gridwallpaper_list);

		if (Locale.getDefault().getDisplayLanguage().equals("T\u00fcrk\u00e7e")) {
			gridWallpaperAdapter = new GridWallpaperAdapter(this,
					new GridWallpaperDatabaseHelper(new String[] { "_id",
							"image", "name" }, diskLruImageCache,
							categoryId, code));
		} else {
			gridWallpaperAdapter = new GridWallpaperAdapter(this,
					new GridWallpaperDatabaseHelper(new String[] { "_id",
							"image", "name" }, diskLruImageCache,
							categoryId, code));
		}
		gridView.setAdapter(gridWallpaperAdapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!isOnline()) {
					Toast.makeText(
							GridWallpaperActivity.this,
							getResources().getString(R.string.connection_no),
							Toast.LENGTH_LONG).show();
				} else {
					Cursor itemAtPosition = (Cursor) parent
							.getItemAtPosition(position);
					Intent i = new Intent(GridWallpaperActivity.this,
							GalleryActivity.class);
					i.putExtra("id", categoryId);
					i.putExtra("categoryName", categoryName);
					i.putExtra("count", imageCount);
					i.putExtra("code", code);
					// The position becomes the gallery's start index. Cursor rows are the cached
					// images sorted by number, so when some images are missing, position n is the
					// n-th cached image rather than image n.
					i.putExtra("index", position);
					startActivity(i);
				}
			}
		});

		// Posted, so the banner is set up after onCreate has finished rather than inside it.
		handler.post(new Runnable() {
			public void run() {
				adView = (AdView) findViewById(R.id.adViewWallpaper);
				Helper.createBanner(adView);

			}
		});
	}

	/**
	 * Called from the download threads after each stored image. The new cursor rescans the whole
	 * cache folder, so the grid shows every matching file present at that moment.
	 */
	public synchronized void changeAdapterCursor() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				gridWallpaperAdapter.swapCursor(new GridWallpaperDatabaseHelper(new String[] {
						"_id", "image", "name" }, diskLruImageCache,
						categoryId, code));

				gridWallpaperAdapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		optionsMenu = menu;
		getMenuInflater().inflate(R.menu.gridview_menu, menu);
		// Starts with the plain refresh icon. Spinner calls made before this point found no menu
		// and had no effect.
		setRefreshActionButtonState(false);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.airport_menuRefresh:
			// The refresh item only shows download progress; selecting it is consumed and does
			// nothing else.
			return true;
		case R.id.action_gallery:
			showGallery();
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	private void showGallery() {
		Intent i = new Intent(GridWallpaperActivity.this, FolderManagerActivity.class);
        startActivity(i);
	}

	/**
	 * Can be called from the worker threads because the change is posted to the main thread. When
	 * two downloads overlap, the first one to end hides the spinner while the other is still
	 * running.
	 */
	public synchronized void setRefreshActionButtonState(final boolean refreshing) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (optionsMenu != null) {
					final MenuItem refreshItem = optionsMenu.findItem(R.id.airport_menuRefresh);
					if (refreshItem != null) {
						if (refreshing) {
							refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
						} else {
							refreshItem.setActionView(null);
						}
					}
				}
			}
		});
	}

	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// A connection that is still being set up counts as online.
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}

	@Override
	public synchronized void finish() {
		// Asks the cache to clear itself on every exit, including exits started from download
		// threads when the network is gone.
		if (diskLruImageCache != null)
			diskLruImageCache.clearCache();
		System.gc();
		super.finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// adView is assigned inside a posted runnable, so it can still be null when onResume first
		// runs.
		if (adView != null)
			adView.resume();
		System.gc();
	}

	@Override
	protected void onPause() {
		if (adView != null)
			adView.pause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		if (adView != null)
			adView.destroy();
		gridMultipleImageDownloader.shutdown();
		super.onDestroy();
	}
}
