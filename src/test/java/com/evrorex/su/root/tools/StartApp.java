/*
 * Renders MainActivity's decor view into a PNG after Device.phone prepares the application, then
 * walks the view tree to print what a user would read.
 */
package com.evrorex.su.root.tools;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start example (README): Robolectric plays Android and starts MainActivity as the launcher
 * would, inside the device stand-in; the screen is saved as target/main-screen.png and its texts
 * are printed. Left out of the test run; run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		Device.phone(RuntimeEnvironment.getApplication());
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		View screen = activity.getWindow().getDecorView();
		// The bitmap takes the laid-out decor view's size; drawing pixels into it needs the NATIVE
		// graphics mode set on the class.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// FileOutputStream fails if the target folder does not exist.
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + activity.getTitle() + " (saved as target/main-screen.png)");
		print(screen);
	}

	/**
	 * Invisible views and everything under them are skipped; Spinner is tested before ViewGroup,
	 * being one itself, so only its selection is printed; a TextView with empty text prints
	 * nothing.
	 */
	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof Spinner) {
			System.out.println("[" + ((Spinner) view).getSelectedItem() + " v]");
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
