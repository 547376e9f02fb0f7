/*
 * Keeps bitmaps on disk in a size-bounded DiskLruCache, with one compressed image per string key
 * stored as value 0 of its entry. The constructor opens the cache in the external cache folder
 * when that folder is usable, and otherwise in the app's internal one; a failed open is retried
 * internally. put compresses a bitmap through a cache editor and then commits or aborts it.
 * getBitmap and containsKey read through a snapshot that is closed afterward. clearCache wipes the
 * whole cache once the folder passes a size limit.
 */
package com.jalbenor.galaxynote3wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DiskLruImageCache {
	
	/**
	 * Passed to DiskLruCache.open as the app version; the library discards existing entries
	 * recorded under a different version.
	 */
	private static final int APP_VERSION = 1;
	private DiskLruCache mDiskCache;
	private CompressFormat mCompressFormat = CompressFormat.JPEG;
	private int mCompressQuality = 70;
    /**
     * Each entry holds a single value, which is why writes use newOutputStream(0) and reads use
     * getInputStream(0).
     */
    private final static int	VALUE_COUNT	= 1;
    
	/**
	 * diskCacheSize is the byte limit given to the library. If the fallback open also fails,
	 * mDiskCache stays null and the format and quality keep their defaults.
	 */
	public DiskLruImageCache( Context context, String uniqueName, 
        int diskCacheSize, CompressFormat compressFormat, int quality ) {      
            try {        
                    final File diskCacheDir = getDiskCacheDir(context, uniqueName );        
                    mDiskCache = DiskLruCache.open( diskCacheDir, APP_VERSION, VALUE_COUNT, diskCacheSize );        
                    mCompressFormat = compressFormat;        
                    mCompressQuality = quality;        
            } catch (IOException e) {        
                    // the external cache folder can't be used: keep the cache in the app's own one
                    try {
                            mDiskCache = DiskLruCache.open( new File( context.getCacheDir(), uniqueName ), APP_VERSION, VALUE_COUNT, diskCacheSize );
                            mCompressFormat = compressFormat;
                            mCompressQuality = quality;
                    } catch (IOException ignored) {
                    }
            }
    }

	/**
	 * Returns the result of Bitmap.compress, so false means nothing usable was written. The stream
	 * is closed in finally before put commits, so a committed file holds the complete output.
	 */
	private boolean writeBitmapToFile( Bitmap bitmap, DiskLruCache.Editor editor ) 
            throws IOException, FileNotFoundException {    
            OutputStream out = null;    
            try {        
                    out = new BufferedOutputStream( editor.newOutputStream( 0 ), 8192 );
                    return bitmap.compress( mCompressFormat, mCompressQuality, out );        
            } finally {        
                    if ( out != null ) {            
                            out.close();        
                    }    
            }
    }


	private File getDiskCacheDir(Context context, String uniqueName) {    
            // The external cache folder is chosen only when Util.getExternalCacheDir is non-null
            // and storage is mounted or not removable; for example, unmounted removable storage
            // sends the cache to context.getCacheDir().
            final String cachePath = ( Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) || !Util.isExternalStorageRemovable() ) && Util.getExternalCacheDir( context ) != null ? Util.getExternalCacheDir( context ).getPath() :
                    context.getCacheDir().getPath();  
            return new File( cachePath + File.separator + uniqueName );
    }

	
	/**
	 * Same-key entries are replaced. edit returns null while another edit of this key is open, and
	 * the bitmap is then dropped. An IOException aborts the edit and is swallowed, so the caller
	 * never learns whether the write happened.
	 */
	public void put( String key, Bitmap data ) {    
            DiskLruCache.Editor editor = null;    
            try {        
                    editor = mDiskCache.edit( key );        
                    if ( editor == null ) {            
                            return;        
                    }
                    if( writeBitmapToFile( data, editor ) ) {            
                            mDiskCache.flush(); 
                            editor.commit();            
                    } else {            
                        // Aborting after a failed compress keeps a partial entry from becoming
                        // readable.
                        editor.abort();        
                    }        
            } catch (IOException e) {                
                    try {            
                            if ( editor != null ) {                
                                    editor.abort();            
                            }       
                    } catch (IOException ignored) {        
               }    
            }
    }

	/**
	 * Returns null on a miss, on an IOException, or when BitmapFactory can't decode the stored
	 * bytes.
	 */
	public Bitmap getBitmap( String key ) {
		
            Bitmap bitmap = null;    
            DiskLruCache.Snapshot snapshot = null;    
            try {        
                    snapshot = mDiskCache.get( key );        
                    if ( snapshot == null ) {            
                            return null;        
                    }
                    final InputStream in = snapshot.getInputStream( 0 );        
                    if ( in != null ) {            
                            final BufferedInputStream buffIn = new BufferedInputStream( in, 8192 );
                            bitmap = BitmapFactory.decodeStream( buffIn );            
                            in.close();        
                    }    
            } catch ( IOException e ) {} 
            finally {        
                    if ( snapshot != null ) {            
                            snapshot.close();        
                    }    
            }
            return bitmap;
    }

    /**
     * Reading a snapshot counts as an access, so checking a key also refreshes its LRU position;
     * errors report the key as absent.
     */
    public boolean containsKey( String key ) {        
            boolean contained = false;    
            DiskLruCache.Snapshot snapshot = null;   
            try {
                    snapshot = mDiskCache.get( key );        
                    contained = snapshot != null;    
            } catch( IOException e ) {
            } finally {        
                    if ( snapshot != null ) {
                            snapshot.close();        
                    }   
            }   
            return contained;
    }

    public void clearCache() {
    	try {
			// 1024*1024*100 is 104,857,600 bytes. delete closes the cache and removes all its
			// files, so this instance can't serve reads or writes afterward.
			if(calculateCacheFolder() > 1024*1024*100) // only clear once the cache exceeds 100 MB
			    mDiskCache.delete();
		} catch (IOException e) {
		}
        
    }

    public long calculateCacheFolder()
    {
        long size = 0;
        // Sums only the direct entries of the cache directory, which include the library's journal
        // as well as the value files.
        for (File f : getCacheFolder().listFiles())
            size += f.length();
        return size;
    }

    public File getCacheFolder()
    {
        return mDiskCache.getDirectory();
    }
}
