/*
 * Downloads the missing images of one category for the gallery pager, one at a time on a single
 * thread, and stores them in the disk cache. Like the grid downloader, it queues every uncached
 * index in its constructor and tracks queued indices in taskIdList. After each success it also
 * adds the cache key to the pager adapter's list and sets the gallery to its current index.
 * Callbacks to the gallery turn the progress animation on and off and finish the gallery when the
 * network is gone.
 */
package com.jalbenor.galaxynote3wallpaper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MultipleImageDownloader {

	private ExecutorService service;
	private DiskLruImageCache diskLruImageCache;
	private GalleryActivity galleryActivity;
	private GalleryPagerAdapter galleryPagerAdapter;
	private final String CODE;
	private final int IMAGE_COUNT;
	private final String WEB_IMAGE_ROOT_FOLDER;
	private final String FOLDER_NAME;
	private int categoryId;
	private ArrayList<Integer> taskIdList;

	public MultipleImageDownloader(GalleryActivity galleryActivity,
			DiskLruImageCache diskLruImageCache, int categoryId, String root,
			String folderName, int imageCount,
			GalleryPagerAdapter galleryPagerAdapter, String code) {
		// A single thread, so images are fetched in the order they were queued, starting from
		// index 0.
		this.service = Executors.newFixedThreadPool(1);
		this.galleryActivity = galleryActivity;
		this.diskLruImageCache = diskLruImageCache;
		this.categoryId = categoryId;
		this.IMAGE_COUNT = imageCount;
		this.WEB_IMAGE_ROOT_FOLDER = root;
		this.FOLDER_NAME = folderName;
		this.galleryPagerAdapter = galleryPagerAdapter;
		this.CODE = code;
		this.taskIdList = new ArrayList<Integer>();
		
		for (int i = 0; i < IMAGE_COUNT; i++) {

			// Category 3, code "x" and index 0 give the key "3x0" and the remote file "3x0.jpg".
			if (!diskLruImageCache.containsKey(categoryId + CODE + i)) {

				ImageDownloaderTask task = new ImageDownloaderTask(i,
						WEB_IMAGE_ROOT_FOLDER + categoryId + "/" + FOLDER_NAME
								+ "/" + categoryId + CODE + i + ".jpg");
				if (!this.checkTaskId(i)){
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
	
	public synchronized boolean checkTaskId(int taskId) {

		for (int i : taskIdList) {
			if (i == taskId)
				return true;
		}
		return false;
	}

	/**
	 * Synchronized on the downloader like checkTaskId, so removals from the worker thread are
	 * serialized with lookups and additions that go through these methods. Only the first match is
	 * removed; the boxed value is unboxed for the == comparison.
	 */
	public synchronized boolean removeTaskId(int taskId) {

		Iterator<Integer> iter = taskIdList.iterator();
		while (iter.hasNext()) {
			Integer i = iter.next();
			if (i == taskId) {
				iter.remove();
				return true;
			}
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

			if (!galleryActivity.isOnline())
				galleryActivity.finish();

			galleryActivity.updateAnimationState(true);

			try {

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = false;
				options.inSampleSize = 2;
				in = new URL(url).openStream();
				Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
				processBitmapResult(bitmap);
				// Uses the same key string that processBitmapResult used to store the image in the
				// cache.
				if (diskLruImageCache.containsKey(categoryId + CODE + id))
					galleryPagerAdapter.addImageIdToList(categoryId + CODE + id);
				galleryActivity.updateAnimationState(false);
				removeTaskId(id);
				// Runs after every successful task and passes the gallery's own current index back
				// to it, without changing the page index.
				galleryActivity.setCurrentPage(galleryActivity.getCurrentIndex());
			} catch (Exception e) {
				if (!galleryActivity.isOnline())
					galleryActivity.finish();
				e.printStackTrace();
				removeTaskId(id);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				galleryActivity.updateAnimationState(false);
			}
		}

		private void processBitmapResult(Bitmap result) {
			if (result != null) {
				try {
					// The same index can be queued again through downloadImageById, so the store
					// happens only when the key is still absent.
					if (!diskLruImageCache.containsKey(categoryId + CODE + id))
						diskLruImageCache.put(categoryId + CODE + id, result);
				} catch (IllegalStateException e) {
					galleryActivity.finish();
				} finally {
					galleryActivity.updateAnimationState(false);
				}
			}

		}
	}

}
