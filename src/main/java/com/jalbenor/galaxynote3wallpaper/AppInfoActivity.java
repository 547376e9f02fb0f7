/*
 * Shows the app's information screen; on creation it only inflates the activity_appinfo layout and
 * has no other logic.
 */
package com.jalbenor.galaxynote3wallpaper;

import android.app.Activity;
import android.os.Bundle;

public class AppInfoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_appinfo);
	}
}
