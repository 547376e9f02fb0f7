/*
 * Starts the app in its host, Robolectric, as Android's launcher would (the README's start
 * command, left out of the test run):
 *   mvn -B test -Dtest=StartApp -Dimages=FOLDER -Dcategory=N
 * The image host stand-in serves FOLDER. The launcher's categories are printed, category N (the
 * first by default) is tapped, and the grid's cells are printed once its downloads have had
 * -Dseconds (5 by default).
 */
package com.jalbenor.galaxynote3wallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;

import example.wallpapers.ImageHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		ImageHost host = new ImageHost(new File(System.getProperty("images", "images"))).useAsProxy();
		MainActivity launcher = MainActivityTest.launch();
		ListView list = launcher.getListView();
		for (int i = 0; i < list.getCount(); i++)
			System.out.println("category " + i + ": " + MainActivityTest.shown(list, i));

		int category = Integer.getInteger("category", 0);
		list.performItemClick(null, category, list.getItemIdAtPosition(category));
		GridWallpaperActivity grid = Robolectric.buildActivity(GridWallpaperActivity.class,
				shadowOf(launcher).getNextStartedActivity()).setup().get();
		long end = System.currentTimeMillis() + 1000L * Integer.getInteger("seconds", 5);
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		GridView cells = grid.findViewById(R.id.gridwallpaper_list);
		System.out.println(grid.getTitle() + ": " + cells.getCount() + " cells");
		for (int i = 0; i < cells.getCount(); i++)
			System.out.println("cell " + i + ": " + ((Cursor) cells.getItemAtPosition(i)).getString(2));
		host.stop();
	}
}
