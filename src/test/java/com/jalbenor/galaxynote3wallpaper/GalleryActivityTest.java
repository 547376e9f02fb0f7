/*
 * Tests the full-screen gallery for one category. An ImageFolder rule serves a temporary folder
 * through an ImageHost, and before each test three coloured JPEGs named 5x0 to 5x2 are placed
 * under images/5/1920x1920; the gallery loads them for category 5 with code x. open builds
 * GalleryActivity with the extras the grid passes (id, count, code, index, categoryName). The
 * tests check the Next and Previous buttons, setting and saving the shown image, and the menu and
 * folder navigation.
 */
package com.jalbenor.galaxynote3wallpaper;

import static com.jalbenor.galaxynote3wallpaper.TestSupport.button;
import static com.jalbenor.galaxynote3wallpaper.TestSupport.shows;
import static com.jalbenor.galaxynote3wallpaper.TestSupport.waitFor;
import static com.jalbenor.galaxynote3wallpaper.TestSupport.writeJpeg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {

	/**
	 * A JUnit rule must be public. It starts a host for each test and stops it afterwards.
	 */
	@Rule
	public TestSupport.ImageFolder images = new TestSupport.ImageFolder();
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void serveThreeImages() throws Exception {
		// Each name is the category id, the code and the index: 5 plus x plus 0 gives 5x0.
		File folder = new File(images.getRoot(), "images/5/1920x1920");
		writeJpeg(new File(folder, "5x0.jpg"), Color.RED);
		writeJpeg(new File(folder, "5x1.jpg"), Color.GREEN);
		writeJpeg(new File(folder, "5x2.jpg"), Color.BLUE);
	}

	private GalleryActivity open(int index) {
		// A count of 3 matches the three files, so the pages run from 0 to 2 and index chooses the
		// starting page.
		Intent intent = new Intent(context, GalleryActivity.class).putExtra("id", 5).putExtra("count", 3)
				.putExtra("code", "x").putExtra("index", index).putExtra("categoryName", "Abstract");
		return Robolectric.buildActivity(GalleryActivity.class, intent).setup().get();
	}

	private static Bitmap page(GalleryActivity gallery, int index) {
		ViewPager pager = gallery.findViewById(R.id.gallery_view_pager);
		ImageView view = ((GalleryPagerAdapter) pager.getAdapter()).getView(index).findViewById(R.id.galleryImageView);
		// Returns null while the page's download has not yet landed.
		return view.getDrawable() == null ? null : ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	private static int currentPage(GalleryActivity gallery) {
		return ((ViewPager) gallery.findViewById(R.id.gallery_view_pager)).getCurrentItem();
	}

	@Test
	public void browsesTheCategoryWithNextAndPrevious() throws Exception {
		GalleryActivity gallery = open(0);
		GalleryPagerAdapter adapter = (GalleryPagerAdapter) ((ViewPager) gallery.findViewById(R.id.gallery_view_pager)).getAdapter();
		// Each finished download posts a move to the page current when it ended: let all three
		// land before the buttons move on, as they do before a person's first tap.
		waitFor(() -> shows(page(gallery, 0), Color.RED) && adapter.isImageIndexValid(2));
		// The sleep and the extra idle let any late page move posted by a download run now;
		// otherwise it could undo the taps that follow.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		Button next = gallery.findViewById(R.id.btnNext);
		next.performClick();
		next.performClick();
		// Two taps from page 0 reach the last page, 2, where Next turns disabled.
		assertEquals(2, currentPage(gallery));
		waitFor(() -> shows(page(gallery, 2), Color.BLUE));
		assertFalse(next.isEnabled());

		gallery.<Button>findViewById(R.id.btnPrevious).performClick();
		assertEquals(1, currentPage(gallery));
		waitFor(() -> shows(page(gallery, 1), Color.GREEN));

		// Opening at index 1 starts on the middle page, so one tap on Next reaches page 2.
		GalleryActivity middle = open(1);
		middle.<Button>findViewById(R.id.btnNext).performClick();
		assertEquals(2, currentPage(middle));
	}

	@Test
	public void buttonsAreDisabledAtTheEnds() throws Exception {
		GalleryActivity gallery = open(0);
		Button previous = gallery.findViewById(R.id.btnPrevious);
		Button next = gallery.findViewById(R.id.btnNext);
		// Page 0 has no previous page, so only Next is enabled.
		assertFalse(previous.isEnabled());
		assertTrue(next.isEnabled());

		((ViewPager) gallery.findViewById(R.id.gallery_view_pager)).setCurrentItem(2);
		// Moving the pager directly also updates both buttons, not only the buttons' own taps.
		assertTrue(previous.isEnabled());
		assertFalse(next.isEnabled());
		previous.performClick();
		assertEquals(1, currentPage(gallery));
		assertTrue(next.isEnabled());

		// open(2) starts on the last page, where the button states are the reverse of page 0.
		GalleryActivity last = open(2);
		assertEquals(2, currentPage(last));
		assertTrue(last.<Button>findViewById(R.id.btnPrevious).isEnabled());
		assertFalse(last.<Button>findViewById(R.id.btnNext).isEnabled());
	}

	@Test
	public void setsTheImageShownAsWallpaper() throws Exception {
		GalleryActivity gallery = open(0);
		// The button is found by its visible text, as a person would find it, rather than by its
		// id.
		button(gallery.findViewById(android.R.id.content), "Set wallpaper").performClick();
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(context.getString(R.string.wallpaper_set_action), shadowOf(dialog).getMessage());
		WallpaperManager wallpaperManager = WallpaperManager.getInstance(context);
		waitFor(() -> !dialog.isShowing());
		// Page 0 is the red 5x0 image, so red must become the system wallpaper.
		assertTrue(shows(shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM), Color.RED));
	}

	@Test
	public void savesTheImageShownIntoTheWallpaperFolder() throws Exception {
		// Index 1 shows the green image, which must be the single JPEG saved.
		GalleryActivity gallery = open(1);
		button(gallery.findViewById(android.R.id.content), "Save").performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		waitFor(() -> !dialog.isShowing());
		File[] saved = new File(Util.getPackageDirectory(context, "ftbrosgalaxynote3wallpaper")).listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().endsWith(".jpg"));
		assertTrue(shows(BitmapFactory.decodeFile(saved[0].getPath()), Color.GREEN));

		// The save lands in the folder FolderManagerActivity reads, so that screen counts exactly
		// one file.
		FolderManagerActivity folder = Robolectric.buildActivity(FolderManagerActivity.class).setup().get();
		ViewPager pager = folder.findViewById(R.id.folder_view_pager);
		assertEquals(1, ((FolderPagerAdapter) pager.getAdapter()).getFileCount());
	}

	@Test
	public void menuAndFolderButtonOpenTheirScreens() {
		GalleryActivity gallery = open(0);
		// Both menu items and the My wallpapers button are checked through the intents they start.
		shadowOf(gallery).clickMenuItem(R.id.action_info);
		assertEquals(AppInfoActivity.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
		shadowOf(gallery).clickMenuItem(R.id.action_gallery);
		assertEquals(FolderManagerActivity.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
		button(gallery.findViewById(android.R.id.content), "My wallpapers").performClick();
		assertEquals(FolderManagerActivity.class.getName(), shadowOf(gallery).getNextStartedActivity().getComponent().getClassName());
	}
}
