/*
 * Shows the saved .jpg images two per ViewPager page and lets the user delete one or set it as the
 * wallpaper. onCreate lets the adapter scan the folder, adds one empty two-slot page per pair of
 * images, and restores the page index from the "pageIndex" extra. Bitmaps are loaded lazily: each
 * page change loads pages near the selected one and recycles those further away. A delete runs on
 * a worker thread and then restarts the activity with currentIndex, so the adapter rescans the
 * folder and the user returns near the same page.
 */
package com.jalbenor.galaxynote3wallpaper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;

public class FolderManagerActivity extends Activity
{
	private int	height;
	private int	width;
	private AdView adView;
	private Handler handler = new Handler();
	private String wallpaperPath = null;
	private int currentIndex = 0;
	private int rightIndex = 1;
	private int leftIndex = -1;
	private int pageCount = 0;
	private int imageCount;
	@Override
	protected void onCreate( final Bundle savedInstanceState )
	{
		System.gc();
		wallpaperPath = Util.getPackageDirectory( FolderManagerActivity.this, "ftbrosgalaxynote3wallpaper/" );
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_foldermanager );
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics( displaymetrics );
		height = displaymetrics.heightPixels;
		width = displaymetrics.widthPixels;

		// The adapter scans the folder in its constructor, so imageCount reflects the folder when
		// the activity is created.
		folderPagerAdapter = new FolderPagerAdapter( this, width, height );

		pager = ( ViewPager ) findViewById( R.id.folder_view_pager );
		pager.setAdapter( folderPagerAdapter );
		pager.setOnPageChangeListener( new PageListener() );
		imageCount = folderPagerAdapter.getFileCount();
		
		
		currentIndex = getIntent().getIntExtra( "pageIndex", 0 );
		if( imageCount > 0 )
		{
			final ImageButton imageview = ( ImageButton )findViewById( R.id.imgFolderIsEmtpy );
			imageview.setVisibility( View.INVISIBLE );
			
			// Two images per page, rounded up: 5 images give 4/2+1 = 3 pages, and 4 images give
			// 3/2+1 = 2.
			pageCount = (imageCount - 1 ) / 2 + 1;
			for( int i = 0; i < pageCount; i++ )
				addEmptyView( i );

			// Brings a restored index back into range after a delete shrank the page count. With
			// pageCount 2, an index of 2 becomes 1 and an index of 3 also becomes 1.
			if( currentIndex > 0 )
				if( pageCount > 0 )
		        {
		        	if( pageCount == currentIndex )
		        		currentIndex--;
		        	else if( pageCount < currentIndex )
		        		currentIndex = currentIndex - 2;
		        }
		        else 
		        	currentIndex = 0;
			
			// Posted through the handler, so the pager switches page and loads its bitmaps after
			// onCreate returns.
			setCurrentPage( currentIndex );
		}
		
		// Until this runs, adView is null, which is why the lifecycle methods check it.
		handler.post(new Runnable(){
			@Override
			public void run() {
				adView = ( AdView )findViewById( R.id.adViewGallery );
				Helper.createBanner( adView );
			}});
	}
	
	
	 /**
	  * Every view in the page is tagged: the frame with the page index, and both slots and their
	  * buttons with the file indexes 2p and 2p+1, so page 3 holds files 6 and 7. Slot images start
	  * empty and are filled by updateView.
	  */
	 public synchronized void addEmptyView( final int pageIndex ) 
	 { 
		LayoutInflater inflater = getLayoutInflater();
	    LinearLayout frame = ( LinearLayout )inflater.inflate( R.layout.foldermanager_list_item, null);
	    frame.setTag( pageIndex );

	    // inflate with a root attaches the layout to frame and returns frame itself, so firstPart
	    // and secondPart are the same view and each findViewById searches the whole page.
	    LinearLayout firstPart = (LinearLayout)inflater.inflate( R.layout.folder_imageview_item, frame );
	    ImageView firstImageView = (ImageView)firstPart.findViewById( R.id.FirstImageViewItem );
	    firstImageView.setTag( pageIndex * 2 );
	    firstImageView.setImageBitmap( null );

	   Button button = (Button)firstPart.findViewById( R.id.btnDelete );
	   button.setTag( pageIndex * 2 );

	   Button setWallpaperButton = (Button)firstPart.findViewById( R.id.btnSetFolderWallpaper );
	   setWallpaperButton.setTag( pageIndex * 2 );
	    
	    LinearLayout secondPart = (LinearLayout)inflater.inflate( R.layout.folder_imageview_item2, frame );
	    ImageView secondImageView = (ImageView)secondPart.findViewById( R.id.SecondImageViewItem );
	    secondImageView.setTag( pageIndex * 2 + 1 );
	    secondImageView.setImageBitmap( null );
	    
	    Button deleteSecondButton = (Button)secondPart.findViewById( R.id.btnDeleteSecond );
		deleteSecondButton.setTag( pageIndex * 2 + 1 );
	    // The second slot's buttons stay hidden until FolderPagerAdapter.updateView finds a second
	    // image, which an odd image count leaves out on the last page.
	    deleteSecondButton.setVisibility( Button.INVISIBLE );
	    
	    Button setWallpaperSecondButton = (Button)secondPart.findViewById( R.id.btnSetFolderWallpaperSecond );
	    setWallpaperSecondButton.setTag( pageIndex * 2 + 1 );
	    setWallpaperSecondButton.setVisibility( Button.INVISIBLE );
	    
	    folderPagerAdapter.addView( frame );
	    folderPagerAdapter.notifyDataSetChanged();
	 }


	 public void updatePagerState( final int pageIndex )
	 {
		 updateAllImageView( pageIndex );
		 setSelectedViewId( pageIndex );
	 }

	
	 public void updateAllImageView( final int pageIndex )
	 {
		 // Pages more than 6 away from the selected one have their bitmaps recycled, and the rest
		 // are loaded if needed; selecting page 10 keeps pages 4 through 16 loaded.
		 for( View v : folderPagerAdapter.getViews() )
		 {
			 int index = (Integer)v.getTag();
			 if( Math.abs( pageIndex - index ) > 6 )
				 folderPagerAdapter.clearView( index );
			 else
				 updateView( index );
		 }
	 }
	 
	 
	public void updateView( final int pageIndex )
	{
		// A page counts as loaded when its first slot holds a bitmap, so loaded pages aren't
		// decoded again.
		if( !folderPagerAdapter.isViewActive( pageIndex ) )
			folderPagerAdapter.updateView( pageIndex );
	}

	private ViewPager pager = null;
	private FolderPagerAdapter folderPagerAdapter = null;
	private class PageListener extends ViewPager.SimpleOnPageChangeListener 
	{

		@Override
		public synchronized void onPageSelected(int position) {
			
			// Every position from 0 to pageCount-1 falls in one of the three branches, and each
			// one stores the position in currentIndex, which the delete flow carries across the
			// restart.
			if( position > 0 && position < pageCount - 1 )
			{
				if( position <= getCurrentIndex() )
				{
					leftIndex = position - 1;
					rightIndex = getCurrentIndex();
				}
				else
				{
					leftIndex = getCurrentIndex();
					rightIndex = position + 1;
				}
				setCurrentIndex( position );
				
			}
			else if( position == 0 )
			{
				setCurrentIndex( position );
				rightIndex = getCurrentIndex() + 1;
				leftIndex = getCurrentIndex() - 1;
			}
			else if( position == pageCount - 1 )
			{
				setCurrentIndex( position );
				leftIndex = getCurrentIndex() - 1;
				rightIndex = getCurrentIndex() + 1;
			}

			updatePagerState( position );
		}
		
	}
	
	
	 public void removeView( final View defunctPage ) 
	 {
		 // The adapter resets itself to detach the page. If the removed page was the last one, the
		 // index equals the new count and steps back: removing page 2 of 3 leaves 2 pages and
		 // shows page 1.
		 int pageIndex = folderPagerAdapter.removeView( pager, defunctPage );
		 if( pageIndex == folderPagerAdapter.getCount() ) 
			 pageIndex--;
		 pager.setCurrentItem( pageIndex );
		 folderPagerAdapter.notifyDataSetChanged();
	 }
	 
	public void setCurrentPage( final int pageIndex )
	{
		handler.post( new Runnable(){
			@Override
			public void run() {
				// Loads the target page's own bitmaps here; its neighbours are loaded through
				// onPageSelected.
				pager.setCurrentItem( pageIndex, true );	
				updateView( pageIndex );
			}});
		
	}
	 
	public View getCurrentPage() 
	{
		return folderPagerAdapter.getView( pager.getCurrentItem() );
	}
	
	 public void setCurrentPage( final View pageToShow ) 
	 {
		 pager.setCurrentItem( folderPagerAdapter.getItemPosition( pageToShow ), true );
	 }
	

	
	@Override
	protected void onStop()
	{
		super.onStop();
		System.gc();
	}
	
	@Override
	public void finish()
	{
		super.finish();
		System.gc();
	}

	private int selectedViewId = 0;
	public int getSelectedViewId() {
		return selectedViewId;
	}

	public void setSelectedViewId( final int selectedViewId ) {
		this.selectedViewId = selectedViewId;
		
	}


	public int getCurrentIndex() {
		return currentIndex;
	}


	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}


	/**
	 * The clicked button's tag holds the file index set in addEmptyView. After confirmation, the
	 * file is deleted on a worker thread and UI changes are posted back to the main thread through
	 * handler.
	 */
	public void onDeleteButtonClicked(View view) 
	{	
		AlertDialog.Builder builder = new AlertDialog.Builder( this );
		builder.setMessage( getResources().getString( R.string.delete_message ) );
		builder.setTitle( getResources().getString( R.string.delete_confirm ) );
		
		builder.setPositiveButton( getResources().getString( R.string.confirm_YES ), new DialogInterface.OnClickListener() 
		{
		    public void onClick(DialogInterface dialog, int which) 
		    {
				final ProgressDialog pd = new ProgressDialog(FolderManagerActivity.this);
				pd.setMessage( getResources().getString( R.string.delete_action_message ) );
				pd.show();
				Thread th = new Thread()
				{
					public void run()
					{
						final int fileIndex = Integer.parseInt( view.getTag().toString() );
						
 
						final File file = folderPagerAdapter.getFile( fileIndex );
						boolean deleted = file.delete();
						if( deleted )
						{
							handler.post( new Runnable(){
								@Override
								public void run() {
									pd.dismiss();
									Toast toast = Toast.makeText( FolderManagerActivity.this, FolderManagerActivity.this.getResources().getString( R.string.delete_action_result ), Toast.LENGTH_LONG );
									 toast.show();
									 
									 if( folderPagerAdapter.getFileCount() == 0 )
									 {
										 final ImageButton imageview = ( ImageButton )findViewById( R.id.imgFolderIsEmtpy );
										 imageview.setVisibility( View.VISIBLE );
									 }
									 
									// Finishing and then starting the same intent rebuilds the
									// adapter from the folder without the deleted file, and
									// currentIndex lets onCreate clamp and restore the page.
									Intent i = getIntent();
									// perform the restart intent
									i.addFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION );
									i.putExtra( "pageIndex", currentIndex );
									// release resources up to this point
									finish();
									// restart the activity
									startActivity( i );	
								}});	
						}
						else
							pd.dismiss();
					}
				};
				
				th.start();

		    }
		});
		
		builder.setNegativeButton( getResources().getString( R.string.confirm_NO ), new DialogInterface.OnClickListener() 
		{
		    public void onClick(DialogInterface dialog, int which) 
		    {
	        	dialog.cancel();
		    }
		});

		
		AlertDialog dialog = builder.create();
		
		dialog.show();
	}


	public void onSetWallpaperButtonClicked( View view ) 
	{
		final WallpaperManager wallpaperManager = WallpaperManager.getInstance( this );
		final ProgressDialog pd = new ProgressDialog(FolderManagerActivity.this);
		pd.setMessage( getResources().getString( R.string.wallpaper_set_action) );
		pd.show();
		// The tag is parsed on the main thread; decoding and handing the image to WallpaperManager
		// happen on the worker thread.
		final int fileIndex = Integer.parseInt( view.getTag().toString() );
		Thread th = new Thread()
		{
			public void run()
			{
				try {	
					String fileName =  folderPagerAdapter.getFileName( fileIndex );
					// decodeFile reads the image at full size, unlike the scaled previews shown in
					// the pager.
					Bitmap bitmap = BitmapFactory.decodeFile( wallpaperPath + fileName );
					wallpaperManager.setBitmap( bitmap );
				} catch (IOException e) {
					e.printStackTrace();
				}
				pd.dismiss();
			}
		};
		
		th.start();
	}



	@Override
	protected void onResume()
	{
		super.onResume();
		if( adView != null )
			adView.resume();
		System.gc();
	}
	
	@Override
	protected void onPause()
	{
		if( adView != null )
			adView.pause();
		super.onPause();
	}
	
	@Override
	public void onDestroy()
	{
		if( adView != null )
			adView.destroy();
		super.onDestroy();
	}
	
}
