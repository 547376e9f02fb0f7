/*
 * Backs the folder pager with two lists: the .jpg files found under the package directory, and the
 * page views the activity adds. The page at position p shows files 2p and 2p+1, decoded through
 * Helper.scaledBitmapFromFile, and its bitmaps are recycled when the page is cleared. The
 * PagerAdapter overrides map positions straight onto the views list, and removing a page resets
 * the pager's adapter.
 */
package com.jalbenor.galaxynote3wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FolderPagerAdapter extends PagerAdapter 
{
	private ArrayList<File> fileList; 
	private ArrayList< View > views = new ArrayList< View >();
	private int width;
	private int height;
	private Context context;
	
	public FolderPagerAdapter( final Context context, final int width, final int height )
	{
		this.context = context;
		this.width = width;
		this.height = height;
		loadFileList();
	}
	
	public void loadFileList()
	{
		// getListFiles always builds an ArrayList, so the cast holds.
		fileList = ( ArrayList< File> ) getListFiles( new File( Util.getPackageDirectory( context, "ftbrosgalaxynote3wallpaper" ) ) );

	}
	
	/**
	 * Recurses into subfolders and keeps names ending exactly in ".jpg", so ".JPG" files are
	 * skipped. A missing or unreadable folder makes listFiles return null and gives an empty list.
	 * The order follows listFiles, which File doesn't guarantee.
	 */
	private List< File > getListFiles( final File parentDir ) 
	{
	    final ArrayList< File > inFiles = new ArrayList< File >();
	    final File[] files = parentDir.listFiles();
	    if( files != null )
	    {
		    for (final File file : files ) 
		    {
		        if (file.isDirectory()) 
		            inFiles.addAll(getListFiles(file));
		        else 
		        	if( file.getName().endsWith( ".jpg") ) 
		        		inFiles.add(file);
		    }
		    return inFiles;
	    }
	    else
	    	return inFiles;
	}
	
	public Bitmap getBitmap( final int position )
	{
		// Positions past the end give null: with 5 files, page 2's second slot asks for position 5
		// and gets null.
		return fileList.size() > 0 && position < fileList.size() ? Helper.scaledBitmapFromFile( fileList.get( position ).getAbsolutePath(), 4 ) : null;
	}


	public String getFileName( final int position ) 
	{
		return fileList.get( position ).getName();
	}


	public File getFile( final int position ) 
	{
		return fileList.get( position );
	}
	
	public int getFileCount()
	{
		return fileList.size();
	}
	
	public void clearView( final int pageIndex )
	{
		final View view = getView( pageIndex );
		
		ImageView firstImageView = ( ImageView )view.findViewById( R.id.FirstImageViewItem );
		clearImageView( firstImageView );
		
		ImageView secondImageView = ( ImageView )view.findViewById( R.id.SecondImageViewItem );
		clearImageView( secondImageView );
	}
	
	
	/**
	 * Recycles the bitmap so its memory is freed at once, then sets the image to null so the view
	 * stops drawing the recycled bitmap. The drawable is cast to BitmapDrawable.
	 */
	public void clearImageView( final ImageView imageView )
	{	
		if( imageView != null && imageView.getDrawable() != null )
		{
			final Bitmap bitmap = ( (BitmapDrawable)( imageView.getDrawable() ) ).getBitmap();
			if( bitmap != null )
			{
				bitmap.recycle();
			}
		}
		
		imageView.setImageBitmap( null );
	}

	/**
	 * Slots are only filled here, never cleared, so a null bitmap leaves whatever the slot already
	 * held. The second slot's buttons become visible only when file 2p+1 exists.
	 */
	public void updateView( final int pageIndex )
	{
		final View view = getView( pageIndex );
		
		ImageView firstImageView = ( ImageView )view.findViewById( R.id.FirstImageViewItem );
		Bitmap bitmap = getBitmap( pageIndex * 2 );
		if( bitmap != null )
			firstImageView.setImageBitmap( bitmap );

		
		ImageView secondImageView = ( ImageView )view.findViewById( R.id.SecondImageViewItem );
		if( secondImageView != null )
		{
			bitmap = getBitmap( pageIndex * 2 + 1 );
			if( bitmap != null )
			{
				secondImageView.setImageBitmap( bitmap );
		
				Button btnDelete = (Button)view.findViewById( R.id.btnDeleteSecond );
				btnDelete.setVisibility( Button.VISIBLE );
				
				Button btnSetWallpaper = (Button)view.findViewById( R.id.btnSetFolderWallpaperSecond );
				btnSetWallpaper.setVisibility( Button.VISIBLE );
			}
		}
	}


	/**
	 * Clears the first slot only.
	 */
	public void clearImageView( final int pageIndex )
	{
		final View view = getView( pageIndex );
		final ImageView imageView = ( ImageView  )view.findViewById( R.id.FirstImageViewItem );
		if( imageView != null && imageView.getDrawable() != null )
		{
			final Bitmap bitmap = ( (BitmapDrawable)( imageView.getDrawable() ) ).getBitmap();
			if( bitmap != null )
			{
				bitmap.recycle();
			}
		}
		
		imageView.setImageBitmap( null );
	}
	
	
	public void deleteImageView( final int pageIndex, final int fileIndex )
	{
		final View view = getView( pageIndex );
		// The parity of the file index picks the slot: file 6 is the first slot of page 3, and
		// file 7 is its second.
		final ImageView imageView = ( ImageView  )view.findViewById( fileIndex % 2 == 0 ? R.id.FirstImageViewItem : R.id.SecondImageViewItem );
		if( imageView != null && imageView.getDrawable() != null )
		{
			final Bitmap bitmap = ( (BitmapDrawable)( imageView.getDrawable() ) ).getBitmap();
			if( bitmap != null )
			{
				bitmap.recycle();
			}
		}
		
		imageView.setImageBitmap( null );
	}

	public void setImageView( final int pageIndex, final Bitmap bitmap )
	{
		final View view = getView( pageIndex );
		
		
		ImageView firstImageView = ( ImageView )view.findViewById( R.id.FirstImageViewItem );
		firstImageView.setImageBitmap( bitmap );

		
		ImageView secondImageView = ( ImageView )view.findViewById( R.id.SecondImageViewItem );
		secondImageView.setImageBitmap( bitmap );
	}
	
	
	/**
	 * True only when the first slot holds a bitmap; the activity uses this to skip reloading.
	 */
	public boolean isViewActive( final int pageIndex )
	{
		final View view = getView( pageIndex );
		ImageView firstImageView = ( ImageView )view.findViewById( R.id.FirstImageViewItem );

		return( firstImageView.getDrawable() != null && ( ( BitmapDrawable)firstImageView.getDrawable() ).getBitmap() != null );
	}

	/**
	 * Later files shift down by one, so pages map to different files until they are rebuilt.
	 */
	public void removeFile(int fileIndex) {
		fileList.remove( fileIndex );
	}
	
	
	@Override
    public int getItemPosition(final Object object) {
        final int index = getViews().indexOf (object);
        if (index == -1)
            return POSITION_NONE;
        else
            return index;  
    }
	
	@Override
	public Object instantiateItem (final ViewGroup container, final int position) {
	    final View v = getViews().get (position);
	    container.addView (v);
	    return v;
	}
	
		@Override
		public void destroyItem (final ViewGroup container, final int position, final Object object) {
		    container.removeView (getViews().get(position));
		}
		
		@Override
		public int getCount () {
		    return getViews().size();
		}
		
		@Override
		public boolean isViewFromObject (final View view, final Object object) {
		    return view == object;
		}

		
		/**
		 * Only appends to the list; the caller must call notifyDataSetChanged, as addEmptyView
		 * does.
		 */
		public int addView (final View v) {
		    return addView (v, getViews().size());
		}
		
		public int addView (final View v, final int position) {
		    getViews().add (position, v);
		    return position;
		}
		
		
		public int removeView (final ViewPager pager, final View v) {
		    // v must be in the list, since indexOf returns -1 otherwise.
		    return removeView (pager, getViews().indexOf (v));
		}
		
		public int removeView (final ViewPager pager, final int position) {
		    // ViewPager doesn't have a delete method; the closest is to set the adapter
		    // again.  When doing so, it deletes all its views.  Then we can delete the view.
		    pager.setAdapter (null);
		    
		    getViews().remove (position);
		    
		    pager.setAdapter (this);
		    
		    // The returned position now holds the page that followed the removed one.
		    return position;
		}
		
		public View getView (final int position) {
		    return getViews().get (position);
		}
		
		
		public ArrayList< View > getViews(){
		    return views;
		}
}
