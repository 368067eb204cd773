/*
 * Checks the boot animation restore screen. A backup made through MainActivity's two taps shows up
 * as the single row of FileChooser, and tapping that row copies the saved file back over
 * /data/local/bootanimation.zip. With no backups, the screen toasts the folder it searched and
 * finishes at once.
 */
package com.evrorex.su.root.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileChooserTest {

	@Before
	public void setUp() throws Exception {
		Device.fresh();
	}

	FileChooser restore(MainActivity main) {
		main.findViewById(R.id.restoreBoot).performClick();
		// The restore button starts FileChooser itself, so the intent comes from the shadow
		// application and the activity is built from that same intent.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(FileChooser.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(FileChooser.class, intent).setup().get();
	}

	@Test
	public void restoresTheBackedUpBootAnimation() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.backupBoot).performClick();
		// The first tap only asks for confirmation; the second one writes the backup.
		main.findViewById(R.id.backupBoot).performClick();
		assertEquals("Backup completed.", ShadowToast.getTextOfLatestToast());
		File boot = Device.file("/data/local/bootanimation.zip");
		String first = Device.read(boot);
		// Overwriting the live file means the later equality can only hold if the restore copied
		// the backup back.
		Files.write(boot.toPath(), "another animation".getBytes());

		FileChooser chooser = restore(main);
		ListView list = chooser.findViewById(R.id.chooserList);
		assertEquals(1, list.getCount());
		list.performItemClick(null, 0, 0);

		assertEquals(first, Device.read(boot));
		assertEquals("Boot animation restored.", ShadowToast.getTextOfLatestToast());
		assertTrue(chooser.isFinishing());
	}

	@Test
	public void saysWhenThereIsNoBackup() throws Exception {
		FileChooser chooser = restore(Robolectric.setupActivity(MainActivity.class));
		// Nothing was backed up in this test, so the chooser reports the empty folder and finishes
		// right after setup.
		assertEquals("No boot animation backups found in /mnt/sdcard/bootBackup/", ShadowToast.getTextOfLatestToast());
		assertTrue(chooser.isFinishing());
	}
}
