/*
 * Test-only placeholder: Robolectric 4.18.1's WallpaperManager shadow names this API 36 class,
 * which SDK 35 lacks.
 */
package android.app.wallpaper;

import android.graphics.Rect;
import android.util.SparseArray;

public class WallpaperDescription {

	public SparseArray<Rect> getCropHints() {
		return new SparseArray<>();
	}
}
