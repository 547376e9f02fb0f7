/*
 * Static helpers for the screens: create a named folder under the app's external files directory,
 * load a banner ad with a default request, and decode image files subsampled.
 */
package com.jalbenor.galaxynote3wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;

public class Helper {

	public static boolean createDirIfNotExists(Context context, String dirName) {
		File dir = new File(Util.getPackageDirectory(context, dirName));
		return dir.exists() || dir.mkdirs();
	}

	public static void createBanner(AdView adView) {
		adView.loadAd(new AdRequest.Builder().build());
	}

	public static Bitmap scaledBitmapFromFile(String path, int sampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// A sample size of 4 keeps one pixel in four along each side, so a 1920x1920 file decodes
		// to 480x480, a sixteenth of the pixels.
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}
}
