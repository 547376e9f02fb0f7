/*
 * Shows one category's wallpapers as ViewPager pages, with one placeholder page per image, and
 * lets the user move through them by swiping or with the Previous/Next buttons. It can also set
 * the selected image as the wallpaper or save it to a local folder. Each page selection updates
 * the left, current and right indices, the buttons' enabled state and the selected image id. It
 * then loads only the current page and its two neighbours, from the disk cache or through the
 * downloader, and recycles bitmaps on all other pages. The set and save actions fetch the file
 * named by the selected id on background threads. Losing the network closes the activity, and
 * finishing clears the disk cache.
 */
package com.jalbenor.galaxynote3wallpaper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Random;

public class GalleryActivity extends Activity {
	/**
	 * Byte budget of the thumbnail disk cache: 1024 * 1024 * 100 = 104,857,600 bytes.
	 */
	private static final int DISK_CACHE_SIZE = 1024 * 1024 * 100; // 100mb
	private static final String DISK_CACHE_SUBDIR = "thumbnails";
	/**
	 * Root of every remote image URL, which is built as root + categoryId + "/" + folderName + "/"
	 * + imageId + ".jpg".
	 */
	private static final String WEB_IMAGE_ROOT_FOLDER = "http://wallpapers.example/images/";
	
	/**
	 * Screen size in pixels, filled in onCreate from the default display; public static, so it can
	 * be read without an instance.
	 */
	public static int height;
	public static int width; 
	/**
	 * Overwritten from the "count" intent extra, which defaults to -1, so a missing extra adds no
	 * pages.
	 */
	private static int imageCount = 0;
	/**
	 * Subfolder segment of every remote URL, passed to the downloader and used by both the set and
	 * save actions.
	 */
	private static String folderName = "1920x1920";
	
	private Bitmap current = null;
	private int currentIndex = 0;
	/**
	 * Neighbour indices of currentIndex used by the buttons: Previous moves only while leftIndex
	 * >= 0, and Next only while rightIndex < imageCount. The defaults fit a start at page 0; the
	 * page listener recomputes both on each swipe.
	 */
	private int rightIndex = 1;
	private int leftIndex = -1;
	private int categoryId = 0;
	private String code = "";
	private String categoryName;
	private Button btnPrevious = null;
	private Button btnNext = null;
	private ViewPager pager = null;
	private ImageView centerImageView;
	private GalleryPagerAdapter galleryPagerAdapter = null;
	private DiskLruImageCache diskLruImageCache;
	private MultipleImageDownloader multipleImageDownloader;
	private ProgressBar animationView;
	/**
	 * Set by the button handlers before they move the pager, so onPageSelected skips the index
	 * bookkeeping the handlers have already done; the listener resets it afterwards.
	 */
	private boolean isButtonPageEvent = false;
	/**
	 * Created on the UI thread with the activity, so every Runnable posted to it runs on the main
	 * thread.
	 */
	private Handler handler = new Handler();
	/**
	 * Image id whose remote file the set and save actions fetch.
	 */
	private String selectedImageId = "";
	private boolean firstInit = true;
	private AdView adView = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		System.gc();
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		
		// Create directory for the application if it is not exists
		Helper.createDirIfNotExists(GalleryActivity.this, "ftbrosgalaxynote3wallpaper");
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        height = displaymetrics.heightPixels;
        width = displaymetrics.widthPixels;
        
        animationView = (ProgressBar) findViewById(R.id.imageLoading);
        animationView.setVisibility(View.INVISIBLE);
        
        // finish() only schedules the close, so onCreate keeps running; diskLruImageCache is still
        // null at this point, which is why finish() null-checks it.
        if(!isOnline()) 
        	finish();
		
        // Cache entries are written as JPEG at quality 80.
        diskLruImageCache = new DiskLruImageCache(this, DISK_CACHE_SUBDIR, DISK_CACHE_SIZE, Bitmap.CompressFormat.JPEG, 80);
        
        centerImageView = new ImageView(this);
        galleryPagerAdapter = new GalleryPagerAdapter();
        pager = (ViewPager)findViewById(R.id.gallery_view_pager);
        pager.setAdapter(galleryPagerAdapter);
        pager.setOnPageChangeListener(new PageListener());
        btnPrevious = (Button)findViewById(R.id.btnPrevious);
        btnNext = (Button)findViewById(R.id.btnNext);
        btnPrevious.setEnabled(false);
        
        // The defaults are id -1, count -1 and index 0 when the launching intent omits these
        // extras.
        categoryId = getIntent().getIntExtra("id", -1);
        imageCount = getIntent().getIntExtra("count", -1);
        code = getIntent().getStringExtra("code");
        currentIndex = getIntent().getIntExtra("index", 0);
        // onPageSelected, which sets it later, does not fire for the page the pager starts on
        setSelectedImageId(categoryId + code + currentIndex);
        categoryName = getIntent().getStringExtra("categoryName"); 
        setTitle(categoryName);
        
        // The downloader gets the adapter so it can fill pages once images arrive.
        multipleImageDownloader = new MultipleImageDownloader(this, diskLruImageCache, categoryId, 
        		WEB_IMAGE_ROOT_FOLDER, folderName, imageCount, galleryPagerAdapter, code);
        
		// Add empty images to gallery
		for (int i = 0; i < imageCount; ++i) {
			addEmptyView(i);
		}
		
		// This posts to the handler, so the move to the start page happens after onCreate returns.
		setCurrentPage(currentIndex);
		
		// The banner is also set up in a later message on the main thread.
		handler.post(new Runnable() {
		    @Override
		    public void run() {
		    	adView = (AdView) findViewById(R.id.adViewGallery);
		    	Helper.createBanner(adView);
		    }
		});
		
	}
	
	/**
	 * Method to add empty view to the view pager adapter when getting view counted
	 * @param imageIndex
	 */
	public synchronized void addEmptyView(int imageIndex){
		
		// Each placeholder is a new FrameLayout whose ImageView is tagged with its image index;
		// updateAllImageView reads that tag back to decide whether to load or clear the page.
		FrameLayout v = (FrameLayout)getLayoutInflater().inflate(R.layout.gallery_imageview_item, null);
		centerImageView = (ImageView)v.findViewById(R.id.galleryImageView);
		centerImageView.setTag(imageIndex);
		centerImageView.setImageBitmap(null);
		current = null;
		galleryPagerAdapter.addView(v);
		galleryPagerAdapter.notifyDataSetChanged();
		
	}

	@Override
	protected void onStop() {
		super.onStop();
		System.gc();
		// Closes the activity whenever it stops while offline.
		if (!isOnline()) {
			finish();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		if(adView != null){
			adView.resume();
		}
		
		System.gc();
		if (!isOnline()) {
			finish();
		}
	}
	
	/**
	 * Update animation state, whether show or hide
	 */
	public synchronized void updateAnimationState(final boolean isShow) {
		// Posting to the handler lets this be called from any thread; INVISIBLE hides the spinner
		// but keeps its layout space.
		handler.post(new Runnable() {
	        @Override
	        public void run() {
	            if (isShow) {
	                animationView.setVisibility(View.VISIBLE);
	            } else {
	                animationView.setVisibility(View.INVISIBLE);
	            }
	        }
	    });
	}
	
	/**
	 * Update the pager state at the current page position 
	 */
	public void updatePagerState(int pagerPosition){
		// For example, with 5 images, position 0 enables only Next, position 4 enables only
		// Previous, and positions 1 to 3 enable both.
		if(imageCount == 0){
			btnNext.setEnabled(false);
			btnPrevious.setEnabled(false);
		}
		else if(pagerPosition == 0){
			btnPrevious.setEnabled(false);
			btnNext.setEnabled(true);
		}
		else if(pagerPosition == imageCount - 1){
			btnPrevious.setEnabled(true);
			btnNext.setEnabled(false);
		}
		else if(pagerPosition > 0 && pagerPosition < imageCount - 1){
			btnPrevious.setEnabled(true);
			btnNext.setEnabled(true);
		}
		
		updateAllImageView(pagerPosition);
		// Every selection overwrites the id with categoryId + code + position, replacing any id
		// the button handlers took from the adapter's list.
		setSelectedImageId(categoryId + code + pagerPosition);
		
	}
	
	public void updateImageView(int imageIndex){
		// Pages that already show a bitmap are skipped. Otherwise the disk cache is tried under
		// categoryId + code + index (id 3, code "a", index 7 gives "37" + ... as string
		// concatenation "3a7"), and a cache miss asks the downloader for that index.
		if(!galleryPagerAdapter.isImageViewActive(imageIndex)){
			Bitmap bm = diskLruImageCache.getBitmap(categoryId + code + imageIndex);
			if (bm != null) {
				galleryPagerAdapter.setImageView(imageIndex, bm);
			}else{
				multipleImageDownloader.downloadImageById(imageIndex);
			}
		}
	}
	
	/**
	 * Update all image view which currently showed or selected
	 */
	public void updateAllImageView(int pagerPosition){
		for (View v : galleryPagerAdapter.getViews()) {
	    	ImageView img = (ImageView)v.findViewById(R.id.galleryImageView);
	    	int imageIndex = (Integer)img.getTag();
			// Keeps a window of three loaded pages: at position 4, pages 3, 4 and 5 are loaded and
			// every other page has its bitmap recycled.
			if(Math.abs(pagerPosition - imageIndex) > 1){
				
				galleryPagerAdapter.clearImageView(imageIndex);
			}else{
				updateImageView(imageIndex);
			}
		}
	}

	public void removeView(View defunct) {
		int index = galleryPagerAdapter.removeView(pager, defunct);
			
		// this is a little trick to let the ViewPager be updated
		// if this is not called, ViewPager will not know when the data set changed.
		if (index == galleryPagerAdapter.getCount()) {
			index--;
		}
			
		pager.setCurrentItem(index);
		galleryPagerAdapter.notifyDataSetChanged();
	}

	public View getCurrentPage() {
		return galleryPagerAdapter.getView(pager.getCurrentItem());
	}

	public void setCurrentPage(View view) {
		// getItemPosition returns POSITION_NONE for a view the adapter does not hold.
		pager.setCurrentItem(galleryPagerAdapter.getItemPosition(view), true);
	}
	
	public void setCurrentPage(final String imageId) {
		handler.post(new Runnable() {
		    @Override
		    public void run() {
				// An id not in the adapter's list maps to position 0.
				pager.setCurrentItem(galleryPagerAdapter.getImageIdPositionImageList(imageId), true);
		    }
		});
		
	}
	
	public void setCurrentPage(final int index) {
		handler.post(new Runnable() {
		    @Override
		    public void run() {
		    	pager.setCurrentItem(index, true);
				// The image is loaded here directly as well as through the page listener.
				updateImageView(index);
		    }
		});
		
	}

	/**
	 * An event after clicking on Previous button
	 * @param v
	 */
	public synchronized void onPreviousButtonClicked(View v){
		isButtonPageEvent = true;
		// Example: with left 1, current 2 and right 3, Previous gives right 2, current 1 and left
		// 0.
		if(leftIndex >= 0){ 
			// finish() does not return from this method, so the page still moves.
			if(!isOnline())finish();
			
			rightIndex = getCurrentIndex(); 
			setCurrentIndex(leftIndex);
			leftIndex--;
			
			// Copies the adapter's id only if its list reaches the new index; otherwise the old id
			// stays until updatePagerState replaces it.
			if(galleryPagerAdapter.isImageIndexValid(getCurrentIndex()))
				setSelectedImageId(galleryPagerAdapter.getImageIdInImageList(getCurrentIndex()));
			
			pager.setCurrentItem(getCurrentIndex(), true);
		}
	}
	
	/**
	 * An event after clicking on Next button
	 * @param v
	 */
	public synchronized void onNextButtonClicked(View v){
		isButtonPageEvent = true;
		// Example: with left 1, current 2 and right 3, Next gives left 2, current 3 and right 4.
		if(rightIndex < imageCount){ 
			if(!isOnline())finish();
			
            leftIndex = getCurrentIndex(); 
            setCurrentIndex(rightIndex);
			rightIndex++;
			
			if(galleryPagerAdapter.isImageIndexValid(getCurrentIndex()))
				setSelectedImageId(galleryPagerAdapter.getImageIdInImageList(getCurrentIndex()));
			
			pager.setCurrentItem(getCurrentIndex(), true);
		}
	}
	
	/**
	 * An event after clicking on "Set wallpaper" button
	 * @param v
	 */
	public synchronized void onSetWallpaperButtonClicked(View v){
		if(!isOnline())this.finish();
		
		final WallpaperManager manager = WallpaperManager.getInstance(this);
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(getResources().getString(R.string.wallpaper_set_action));
    	dialog.show();
    	        	
    	// Runs on a worker thread because both the download and WallpaperManager.setBitmap block.
    	Thread thread = new Thread(new Runnable() {		
			@Override
			public void run() {
				InputStream is = null;
				try {
					// Example: category 3 with id "3a7" gives root + "3/1920x1920/3a7.jpg".
					String webImageUrl = WEB_IMAGE_ROOT_FOLDER + categoryId + "/" + folderName + "/" 
							+ getSelectedImageId() + ".jpg";
					URL url = new URL(webImageUrl);
					is = url.openStream();
	    	        Bitmap bm = BitmapFactory.decodeStream(is);
	    			// A stream that fails to decode leaves the wallpaper unchanged; an IOException
	    			// is printed, and the dialog is dismissed in either case.
	    			if(bm != null)
						manager.setBitmap(bm);
	    			
				} catch (IOException e) { e.printStackTrace(); } 
				finally { if(is != null){ try { is.close(); } catch (IOException e) { e.printStackTrace(); } } }
				
				dialog.dismiss();
	    	}
		});
        
    	thread.start();
	}
	
	/**
	 * An event after clicking on "Save wallpaper" button
	 * @param v
	 */
	public synchronized void onSaveButtonClicked(View v) {
		if (!isOnline()) {
			this.finish();
		}
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(getResources().getString(
				R.string.wallpaper_save_action));
		dialog.show();

		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				InputStream is = null;
				FileOutputStream fos = null;
				try {
					String webImageUrl = WEB_IMAGE_ROOT_FOLDER + categoryId + "/"
							+ folderName + "/" + getSelectedImageId() + ".jpg";
					URL url = new URL(webImageUrl);
					is = url.openStream();
					Bitmap bm = BitmapFactory.decodeStream(is);
					if (bm != null) {
						// Images are saved into the directory that Util.getPackageDirectory
						// returns for this app folder name.
						File sdCard = new File(Util.getPackageDirectory(GalleryActivity.this, "ftbrosgalaxynote3wallpaper"));

						// Get file name in the directory randomly
						Random generator = new Random();
						File f;
						// Draws names from 0 to 99999 (".jpg") until it finds one not already on
						// disk, so existing saves are never overwritten.
						do {
							f = new File(sdCard, generator.nextInt(100000) + ".jpg");
						} while (f.exists());
						
						// Start writing output stream to the file system
						fos = new FileOutputStream(f);
					    // The downloaded image is decoded and re-encoded at JPEG quality 100, not
					    // copied byte for byte.
					    bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
					    fos.flush();
					    fos.close();
					    
					}

				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (fos != null) {
						try {
							fos.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (is != null) {
						try {
							is.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				dialog.dismiss();
			}

		});

		thread.start();

	}
	
	public void onDirButtonClicked(View v) {
		Intent i = new Intent(this, FolderManagerActivity.class);
		startActivity(i);
	}
	
	public boolean isOnline() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
	    // A connection that is still being set up already counts as online.
	    return netInfo != null && netInfo.isConnectedOrConnecting();
	}
	
	@Override
	public synchronized void finish() {
		// Null during the offline exit in onCreate, because the cache is created only after that
		// check.
		if(diskLruImageCache != null)
		 diskLruImageCache.clearCache();
		
		System.gc();
		super.finish();
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.wallpaper_menu, menu);
        return true;
    }
	
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem mi) {
		switch (mi.getItemId()) {
		case R.id.action_info:
			showInfo();
			break;
		case R.id.action_gallery:
			showGallery();
			break;
		}
		
		// Menu items are still passed on to the superclass after being handled here.
		return super.onMenuItemSelected(featureId, mi);
	}
	
	private void showGallery() {
		Intent i = new Intent(this, FolderManagerActivity.class);
		startActivity(i);
	}
	
	private void showInfo() {
		Intent i = new Intent(this, AppInfoActivity.class);
		startActivity(i);
	}

	public String getSelectedImageId() {
		return selectedImageId;
	}

	public void setSelectedImageId(String selectedImageId) {
		this.selectedImageId = selectedImageId;
	}

	public boolean isFirstInit() {
		return firstInit;
	}

	public void setFirstInit(boolean firstInit) {
		this.firstInit = firstInit;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}
	
	private class PageListener extends ViewPager.SimpleOnPageChangeListener {

		@Override
		public synchronized void onPageSelected(int position) {
			
			// Example with 6 images: a swipe from 2 to 3 gives left 2 and right 4, and a swipe
			// back from 3 to 2 gives left 1 and right 3.
			if(!isButtonPageEvent){ 
				if(position > 0 && position < imageCount - 1){
					
					if(position <= getCurrentIndex()){
						leftIndex = position -1; 
						rightIndex = position + 1;
						
					}else{
						leftIndex = getCurrentIndex(); 
						rightIndex = position + 1; 
						
					}
					setCurrentIndex(position);
				}
				else if(position == 0){
					setCurrentIndex(position);
					rightIndex = getCurrentIndex() + 1; 
	                leftIndex = getCurrentIndex() - 1; 
				}
				else if(position == imageCount - 1){
					setCurrentIndex(position);
					leftIndex = getCurrentIndex() - 1;
					rightIndex = getCurrentIndex() + 1; 
					
				}
			}
			
			// Cleared on the first selection, and the button flag is reset before updatePagerState
			// loads the pages.
			setFirstInit(false);
			isButtonPageEvent = false;
			updatePagerState(position);
		}

	}

	@Override
	protected void onPause() {
		// Pauses the ad before the superclass pause runs.
		if(adView != null){
			adView.pause();
		}
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		if(adView != null){
			adView.destroy();
		}
		super.onDestroy();
	}
}
