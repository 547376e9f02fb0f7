/*
 * Tests the saved-wallpaper manager screen under Robolectric. Before each test three one-colour
 * JPEGs are written into the app's ftbrosgalaxynote3wallpaper folder. Each test then builds
 * FolderManagerActivity and reaches its FolderPagerAdapter through the view pager. The tests cover
 * paging two files to a page, clearing slots, confirmed and refused deletes, setting a saved image
 * as wallpaper, and the empty-folder placeholder. Robolectric shadows report the dialogs, toasts,
 * started activities and the WallpaperManager bitmap that the checks read.
 */
package com.jalbenor.galaxynote3wallpaper;

import static com.jalbenor.galaxynote3wallpaper.TestSupport.shows;
import static com.jalbenor.galaxynote3wallpaper.TestSupport.waitFor;
import static com.jalbenor.galaxynote3wallpaper.TestSupport.writeJpeg;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class FolderManagerActivityTest {

	/**
	 * Map.of has no fixed iteration order, so tests never assume which file sits at a position;
	 * they ask the adapter for a name and look its colour up here.
	 */
	private static final Map<String, Integer> SAVED = Map.of("101.jpg", Color.RED, "202.jpg", Color.GREEN, "303.jpg", Color.BLUE);
	private final Context context = RuntimeEnvironment.getApplication();
	private File folder;

	@Before
	public void saveThreeWallpapers() throws Exception {
		// This is the same folder that GalleryActivityTest finds the gallery's save in; writeJpeg
		// creates it, so no directory setup is needed.
		folder = new File(Util.getPackageDirectory(context, "ftbrosgalaxynote3wallpaper"));
		for (Map.Entry<String, Integer> saved : SAVED.entrySet())
			writeJpeg(new File(folder, saved.getKey()), saved.getValue());
	}

	private static FolderManagerActivity open() {
		// setup() runs create, start and resume, so the pager and its adapter exist when the
		// activity is returned.
		return Robolectric.buildActivity(FolderManagerActivity.class).setup().get();
	}

	private static ViewPager pager(FolderManagerActivity screen) {
		return screen.findViewById(R.id.folder_view_pager);
	}

	private static FolderPagerAdapter adapter(FolderManagerActivity screen) {
		return (FolderPagerAdapter) pager(screen).getAdapter();
	}

	@Test
	public void showsTheSavedImagesTwoToAPage() {
		FolderManagerActivity screen = open();
		FolderPagerAdapter adapter = adapter(screen);
		// Three files at two per page give two pages: page 0 holds files 0 and 1, and page 1 holds
		// only file 2.
		assertEquals(2, adapter.getCount());
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.imgFolderIsEmtpy).getVisibility());
		assertTrue(adapter.isViewActive(0));
		// Page 0 has a second image, so its delete button for the second slot is shown.
		assertEquals(View.VISIBLE, adapter.getView(0).findViewById(R.id.btnDeleteSecond).getVisibility());

		// Page 1 has an empty second slot, so only its first-slot set button stays visible and the
		// second-slot controls are hidden.
		pager(screen).setCurrentItem(1);
		View second = adapter.getView(1);
		assertTrue(adapter.isViewActive(1));
		assertEquals(View.VISIBLE, second.findViewById(R.id.btnSetFolderWallpaper).getVisibility());
		assertEquals(View.INVISIBLE, second.findViewById(R.id.btnDeleteSecond).getVisibility());
		assertEquals(View.INVISIBLE, second.findViewById(R.id.btnSetFolderWallpaperSecond).getVisibility());
	}

	@Test
	public void clearsOneFileImageOrAPage() {
		FolderPagerAdapter adapter = adapter(open());
		// Clearing slot 1 of page 0 nulls that image's bitmap but keeps the page active;
		// clearImageView then deactivates the whole page.
		adapter.deleteImageView(0, 1);
		ImageView second = adapter.getView(0).findViewById(R.id.SecondImageViewItem);
		assertNull(((BitmapDrawable) second.getDrawable()).getBitmap());
		assertTrue(adapter.isViewActive(0));
		adapter.clearImageView(0);
		assertFalse(adapter.isViewActive(0));
	}

	@Test
	public void deleteConfirmedRemovesTheFileAndReopensTheScreen() throws Exception {
		FolderManagerActivity screen = open();
		// File 1 is the second slot of page 0, whose btnDeleteSecond is clicked next.
		File second = adapter(screen).getFile(1);
		adapter(screen).getView(0).findViewById(R.id.btnDeleteSecond).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The screen finishes itself after the delete, and waitFor idles the main looper until
		// that happens.
		waitFor(screen::isFinishing);
		assertFalse(second.exists());
		assertEquals(context.getString(R.string.delete_action_result), ShadowToast.getTextOfLatestToast());

		// The screen restarts itself through its next started intent; rebuilding from that intent
		// shows the folder re-read with two files, neither of them the deleted one.
		FolderManagerActivity reopened = Robolectric.buildActivity(FolderManagerActivity.class,
				shadowOf(screen).getNextStartedActivity()).setup().get();
		assertEquals(2, adapter(reopened).getFileCount());
		assertFalse(second.getName().equals(adapter(reopened).getFileName(0)));
		assertFalse(second.getName().equals(adapter(reopened).getFileName(1)));
	}

	@Test
	public void deleteRefusedKeepsEveryFile() {
		FolderManagerActivity screen = open();
		// btnDelete is the first slot's delete button. Refusing must leave all three files in
		// place and keep the screen open.
		adapter(screen).getView(0).findViewById(R.id.btnDelete).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(context.getString(R.string.delete_message), shadowOf(confirm).getMessage());
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling lets the dismissal run before isShowing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(confirm.isShowing());
		assertEquals(3, folder.listFiles().length);
		assertFalse(screen.isFinishing());
	}

	@Test
	public void setsASavedImageAsWallpaper() throws Exception {
		FolderManagerActivity screen = open();
		pager(screen).setCurrentItem(1);
		// Page 1 holds only file index 2, so that file's colour must become the system wallpaper.
		int expected = SAVED.get(adapter(screen).getFileName(2));
		adapter(screen).getView(1).findViewById(R.id.btnSetFolderWallpaper).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The wallpaper is set behind a dialog, and its dismissal marks the end of the work.
		waitFor(() -> !dialog.isShowing());
		assertTrue(shows(shadowOf(WallpaperManager.getInstance(context)).getBitmap(WallpaperManager.FLAG_SYSTEM), expected));
	}

	@Test
	public void emptyFolderShowsThePlaceholder() {
		// The folder is emptied before the screen opens, so the adapter reads no files.
		for (File file : folder.listFiles())
			file.delete();
		FolderManagerActivity screen = open();
		assertEquals(0, adapter(screen).getCount());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.imgFolderIsEmtpy).getVisibility());
	}
}
