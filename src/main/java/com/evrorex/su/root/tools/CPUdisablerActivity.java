package com.evrorex.su.root.tools;

import android.app.Activity;
import android.os.Bundle;

/**
 * CPUdisabler Activity Class
 * Extend Activity
 */
public class CPUdisablerActivity extends Activity {

	/**
	 * On create
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Sets no content view, so the window stays empty.
		super.onCreate(savedInstanceState);
	}
}
