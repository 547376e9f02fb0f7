/*
 * Tests the launcher screen against the bundled category database. The launch intent must resolve
 * to MainActivity, the five categories show English names by default and Turkish names under a
 * tr-rTR configuration, and a tap sends the grid the category's id, image count, code and name.
 * Every other screen must open with minimal extras. launch and shown are reused by
 * GridWallpaperActivityTest.
 */
package com.jalbenor.galaxynote3wallpaper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** An empty image host, so that the screens' downloads end in 404s. */
	@Rule
	public TestSupport.ImageFolder images = new TestSupport.ImageFolder();

	/** Starts the activity that Android's launcher starts for this package. */
	static MainActivity launch() {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// This fails if the manifest's launcher entry points at another activity.
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	static String shown(ListView list, int position) {
		// Each row is a simple_list_item_1 view, whose root is the TextView holding the category
		// name.
		return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
	}

	@Test
	public void launcherListsCategoriesAndTapOpensTheGrid() {
		MainActivity launcher = launch();
		ListView list = launcher.getListView();
		assertEquals(5, list.getCount());
		assertEquals("Nature", shown(list, 0));

		// Position 2 is Animals, with id 3 and 4 images.
		list.performItemClick(null, 2, list.getItemIdAtPosition(2));
		Intent grid = shadowOf(launcher).getNextStartedActivity();
		assertEquals(GridWallpaperActivity.class.getName(), grid.getComponent().getClassName());
		assertEquals(3, grid.getIntExtra("id", -1));
		assertEquals(4, grid.getIntExtra("count", -1));
		assertEquals("x", grid.getStringExtra("code"));
		assertEquals("Animals", grid.getStringExtra("categoryName"));
	}

	@Test
	@Config(qualifiers = "tr-rTR")
	public void turkishLocaleListsTurkishNames() {
		MainActivity launcher = launch();
		ListView list = launcher.getListView();
		assertEquals("Do\u011fa", shown(list, 0));
		list.performItemClick(null, 3, list.getItemIdAtPosition(3));
		assertEquals("\u015eehir", shadowOf(launcher).getNextStartedActivity().getStringExtra("categoryName"));
	}

	@Test
	public void everyScreenOpens() {
		Class<?>[] screens = { GridWallpaperActivity.class, GalleryActivity.class,
				FolderManagerActivity.class, AppInfoActivity.class };
		for (Class<?> screen : screens) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
					.putExtra("id", 1).putExtra("count", 1).putExtra("code", "x");
			@SuppressWarnings("unchecked")
			Activity activity = Robolectric.buildActivity((Class<Activity>) screen, intent).setup().get();
			assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
		}
	}
}
