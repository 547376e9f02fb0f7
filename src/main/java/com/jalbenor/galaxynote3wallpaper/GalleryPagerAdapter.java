/*
 * Holds the gallery pages as a list of views, where a view's list index is its pager position,
 * plus a separate list of unique image ids. It also offers helpers to show, test and recycle the
 * bitmap in a page's ImageView by index. New pages go at the end or at a given position. Removing
 * a page detaches the adapter from the pager, drops the view and reattaches the adapter, which
 * makes the pager rebuild its pages. Each page view is itself the key returned by instantiateItem
 * and matched by isViewFromObject.
 */
package com.jalbenor.galaxynote3wallpaper;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

public class GalleryPagerAdapter extends PagerAdapter {

	private ArrayList<View> views = new ArrayList<View>();
	/**
	 * Filled only through addImageIdToList, which skips duplicates with a linear contains check.
	 */
	private ArrayList<String> imageIdList = new ArrayList<String>();
	
	public GalleryPagerAdapter() {}
	
	public void addImageIdToList(String imageId){
		if(!isImageIdInImageList(imageId))
			imageIdList.add(imageId);
	}
	
	public boolean isImageIdInImageList(String imageId){
		return imageIdList.contains(imageId);
	}
	
	public String getImageIdInImageList(int index){
		return imageIdList.get(index);
	}
	
	public int getImageIdPositionImageList(String imageId){
		int index = imageIdList.indexOf(imageId);
		// An unknown id maps to the first position rather than -1.
		if(index == -1)
			index = 0;
		
		return index;
	}
	
	public boolean isImageIndexValid(int imageIndex){
		// Checks only the upper bound: an index below the list size counts as valid.
		return imageIdList.size() > imageIndex;
	}
	
	@Override
	public boolean isViewFromObject(View v, Object o) {
		return v == o;
	}

	@Override
	public int getItemPosition(Object view) {
		int i = getViews().indexOf(view);
		// POSITION_NONE tells the pager the view is gone, so it discards that page.
		if (i == -1)
			i = POSITION_NONE;
		return i;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View v = getViews().get(position);
		container.addView(v);
		return v; // need to return something that can be used by
                  // isViewFromObject()
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Looks the view up by position, so the list must still hold it at that position when this
		// is called.
		container.removeView(this.getViews().get(position));
	}

	@Override
	public int getCount() {
		return getViews().size();
	}

	public int addView(View v) {
        return addView(v, getViews().size());
	}

	public int addView(View v, int position) {
		// ArrayList.add shifts every later view up by one position.
		getViews().add(position, v);
		return position;
	}

	public int removeView(ViewPager pager, View v) {
		return removeView(pager, getViews().indexOf(v));
	}

	public int removeView(ViewPager pager, int position) {
		// ViewPager doesn't have a delete method; the closest is to set the adapter
		// again.  When doing so, it deletes all its views.  Then we can delete the view
		// from the adapter and finally set the adapter to the pager again.
		pager.setAdapter(null);
		// While the adapter is detached, the pager holds no page views, so the list can change
		// under it.
		views.remove(position);
		pager.setAdapter(this);

		return position;
	}
    
	public View getView(int position) {
		return getViews().get(position);
	}

	public ArrayList<View> getViews() {
		return views;
	}
	
	public void clearImageView(int imageIndex){
		View v = getView(imageIndex);
		ImageView view = (ImageView)v.findViewById(R.id.galleryImageView);
		
		if(view != null){
			// The drawable is cast to BitmapDrawable. A recycled bitmap can no longer be drawn, so
			// the view is cleared right after.
			if(view.getDrawable() != null){
				BitmapDrawable bd = (BitmapDrawable)view.getDrawable();
				if(bd.getBitmap() != null){
					bd.getBitmap().recycle();
				}
			}
		}
		
		view.setImageBitmap(null);
	}
	
	public void setImageView(int imageIndex, Bitmap bm){
		View v = getView(imageIndex);
		ImageView iv = (ImageView)v.findViewById(R.id.galleryImageView);
		iv.setImageBitmap(bm);
	}
	
	public boolean isImageViewActive(int imageIndex){
		View v = getView(imageIndex);
		ImageView iv = (ImageView)v.findViewById(R.id.galleryImageView);
		// A page counts as active only while its drawable holds a non-null bitmap; clearImageView
		// sets the image to null, so cleared pages read as inactive and get reloaded.
		if(iv.getDrawable() != null){
			BitmapDrawable bd = (BitmapDrawable)iv.getDrawable();
			if(bd.getBitmap() != null){
				return true;
			}
		}
		
		return false;
	}

}
