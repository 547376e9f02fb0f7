/*
 * Downloads every wallpaper of one category that is missing from the disk cache, on a pool of two
 * threads, and stores each decoded bitmap in that cache. The constructor queues one task for each
 * uncached index from 0 up to the image count minus one. It records each queued index in
 * taskIdList so that the same index is not queued twice, and each task removes its index when it
 * ends, whether it succeeded or failed. While running, a task drives the grid activity: it shows
 * the refresh spinner, finishes the activity when offline, and asks the activity to rebuild its
 * grid cursor after each stored image.
 */
package com.jalbenor.galaxynote3wallpaper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GridMultipleImageDownloader {

	/**
	 * Two worker threads, so at most two images are fetched and decoded at the same time.
	 */
	private ExecutorService service;
	private DiskLruImageCache diskLruImageCache;
	private GridWallpaperActivity gridWallpaperActivity;
	private final String CODE;
	private final int IMAGE_COUNT;
	private final String WEB_IMAGE_ROOT_FOLDER;
	private final String FOLDER_NAME;
	private int categoryId;
	private ArrayList<Integer> taskIdList;

	public GridMultipleImageDownloader(GridWallpaperActivity gridWallpaperActivity, DiskLruImageCache diskLruImageCache,
			int categoryId, String root, String folderName, int imageCount, String code) {
		this.service = Executors.newFixedThreadPool(2);
		this.gridWallpaperActivity = gridWallpaperActivity;
		this.diskLruImageCache = diskLruImageCache;
		this.categoryId = categoryId;
		this.IMAGE_COUNT = imageCount;
		this.WEB_IMAGE_ROOT_FOLDER = root;
		this.FOLDER_NAME = folderName;
		this.CODE = code;
		this.taskIdList = new ArrayList<Integer>();

		for (int i = 0; i < IMAGE_COUNT; i++) {
			// The cache key is the category id, code and index joined: category 12, code "x",
			// index 7 gives "12x7", and the URL becomes root + "12/" + folder + "/12x7.jpg".
			if (!diskLruImageCache.containsKey(categoryId + CODE + i)) {
				ImageDownloaderTask task = new ImageDownloaderTask(i, WEB_IMAGE_ROOT_FOLDER + categoryId + "/"
						+ FOLDER_NAME + "/" + categoryId + CODE + i + ".jpg");
				if (!this.checkTaskId(i)) {
					synchronized (this) { taskIdList.add(i); }
					service.execute(task);
				}
			}
		}
	}
	
	public synchronized void downloadImageById(int imageId){
		if (!this.checkTaskId(imageId)) {
			taskIdList.add(imageId);
			ImageDownloaderTask task = new ImageDownloaderTask(imageId, WEB_IMAGE_ROOT_FOLDER + categoryId + "/"
					+ FOLDER_NAME + "/" + categoryId + CODE + imageId + ".jpg");
			service.execute(task);
		}
	}
	
	public void shutdown() {
		service.shutdown();
	}

	public synchronized boolean checkTaskId(int taskId) {

		for (int i : taskIdList) {
			if (i == taskId)
				return true;
		}
		return false;
	}

	final class ImageDownloaderTask implements Runnable {

		private int id;
		private String url;

		public ImageDownloaderTask(int id, String url) {
			this.id = id;
			this.url = url;
		}

		@Override
		public void run() {

			InputStream in = null;

			if (!gridWallpaperActivity.isOnline())
				gridWallpaperActivity.finish();

			gridWallpaperActivity.setRefreshActionButtonState(true);

			try {

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = false;
				// Decodes at half width and half height, so a 1920x1920 source becomes a 960x960
				// bitmap with a quarter of the pixels.
				options.inSampleSize = 2;
				in = new URL(url).openStream();
				Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
				processBitmapResult(bitmap);
				gridWallpaperActivity.setRefreshActionButtonState(false);
				// The cast to Integer selects remove(Object), which deletes the value id rather
				// than the element at position id.
				synchronized (GridMultipleImageDownloader.this) { taskIdList.remove((Integer) id); }
			} catch (Exception e) {
				if (!gridWallpaperActivity.isOnline())
					gridWallpaperActivity.finish();
				e.printStackTrace();
				synchronized (GridMultipleImageDownloader.this) { taskIdList.remove((Integer) id); }
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				gridWallpaperActivity.setRefreshActionButtonState(false);
			}
		}

		private void processBitmapResult(Bitmap result) {
			// A null decode skips both the store and the grid refresh, so the grid stays as it
			// was.
			if (result != null) {
				try {
					// The key may have been stored since this task was queued, so only the first
					// store of an index takes effect.
					if (!diskLruImageCache.containsKey(categoryId + CODE + id))
						diskLruImageCache.put(categoryId + CODE + id, result);
				} catch (IllegalStateException e) {
					gridWallpaperActivity.finish();
				} finally {
					gridWallpaperActivity.setRefreshActionButtonState(false);
					gridWallpaperActivity.changeAdapterCursor();
				}
			}

		}
	}
}
