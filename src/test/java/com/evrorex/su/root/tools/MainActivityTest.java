/*
 * Runs MainActivity's reboot, wipe, memory, boot animation backup, shutdown and menu jobs against
 * a newly laid device for each test. Results are read back from the device as emptied folders,
 * deleted files and the device.log lines recorded by reboot and busybox, along with the latest
 * toast. Spinner picks open confirm dialogs whose buttons start the work. That work finishes
 * through background threads and delayed posts, so the tests advance the main looper clock before
 * asserting.
 */
package com.evrorex.su.root.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;

/**
 * The main screen's jobs, each through MainActivity inside the device stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private Application app;
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		app = Device.fresh();
		activity = Robolectric.setupActivity(MainActivity.class);
	}

	private static void idle(long millis) {
		// idleFor moves the main looper's clock forward and runs every post due by then, including
		// delayed ones.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Picks a spinner entry and presses a button of the dialog it opens. */
	private Dialog choose(int spinner, int position, int button) {
		Spinner s = activity.findViewById(spinner);
		s.setSelection(position);
		// A Spinner only calls its listener when the position changes, and the call is posted, so
		// this idle is what opens the dialog.
		idle(0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(button).performClick();
		return dialog;
	}

	private static boolean empty(String dir) {
		String[] left = Device.file(dir).list();
		// A missing folder lists as null and counts as not empty, so a wipe that removed the
		// folder itself fails these checks.
		return left != null && left.length == 0;
	}

	@Test
	public void rebootEntriesRebootAfterConfirm() throws Exception {
		String[] expected = {"reboot\n", "reboot recovery\n", "reboot bootloader\n", "busybox killall system_server\n"};
		for (int pos = 0; pos < 4; pos++) {
			choose(R.id.rebootSpinner, pos, R.id.continueBoot);
			idle(1500);
			// The log keeps every earlier line within one test, so only its end is compared.
			// Positions 0 to 3 match expected[0] to expected[3].
			assertTrue("entry " + pos, Device.log().endsWith(expected[pos]));
		}
	}

	@Test
	public void cancelPutsRebootSpinnerBackAndRunsNothing() throws Exception {
		Dialog dialog = choose(R.id.rebootSpinner, 0, R.id.cancelBoot);
		idle(1500);
		assertFalse(dialog.isShowing());
		// Cancel moves the spinner back to position 4, and the empty log shows nothing ran.
		assertEquals(4, ((Spinner) activity.findViewById(R.id.rebootSpinner)).getSelectedItemPosition());
		assertEquals("", Device.log());
	}

	@Test
	public void wipeDalvikAndCacheThenReboot() throws Exception {
		choose(R.id.wipeSpinner, 0, R.id.reboot);
		idle(1500);
		// Position 0 empties both dalvik-cache folders, recovery and the app cache while keeping
		// the folders, then reboots once.
		assertTrue(empty("/data/dalvik-cache") && empty("/cache/dalvik-cache") && empty("/cache/recovery") && empty("/app-cache"));
		assertEquals("reboot\n", Device.log());
	}

	@Test
	public void wipeDalvikOnlyThenRecovery() throws Exception {
		choose(R.id.wipeSpinner, 1, R.id.recoveryMode);
		idle(1500);
		assertTrue(empty("/data/dalvik-cache"));
		assertFalse(empty("/cache/recovery"));
		assertEquals("reboot recovery\n", Device.log());
	}

	@Test
	public void wipeDalvikOnlyWithoutDalvikCacheWarnsAndClosesTheDialog() throws Exception {
		// File.delete removes only an empty folder, so its entries go first.
		for (File f : Device.file("/data/dalvik-cache").listFiles()) {
			f.delete();
		}
		assertTrue(Device.file("/data/dalvik-cache").delete());
		for (int button : new int[] {R.id.reboot, R.id.recoveryMode}) {
			Dialog dialog = choose(R.id.wipeSpinner, 1, button);
			idle(1500);
			assertFalse(dialog.isShowing());
			assertEquals("ERROR! couldn't find dalvik-cache, please contact developer.", ShadowToast.getTextOfLatestToast());
			((Spinner) activity.findViewById(R.id.wipeSpinner)).setSelection(4);
			idle(0);
		}
		assertEquals("", Device.log());
	}

	@Test
	public void wipeBatteryStatsThenReboot() throws Exception {
		choose(R.id.wipeSpinner, 2, R.id.reboot);
		idle(1500);
		assertFalse(Device.file("/data/system/batterystats.bin").exists());
		assertEquals("reboot\n", Device.log());
	}

	@Test
	public void wipeBatteryStatsWithoutStatsOnlyWarns() throws Exception {
		assertTrue(Device.file("/data/system/batterystats.bin").delete());
		choose(R.id.wipeSpinner, 2, R.id.recoveryMode);
		idle(1500);
		assertEquals("ERROR! couldn't find battery stats, please contact developer.", ShadowToast.getTextOfLatestToast());
		assertEquals("", Device.log());
	}

	@Test
	public void wipeCachePartitionThenRecovery() throws Exception {
		choose(R.id.wipeSpinner, 3, R.id.recoveryMode);
		idle(1500);
		assertTrue(empty("/cache/dalvik-cache") && empty("/cache/recovery") && empty("/app-cache"));
		assertFalse(empty("/data/dalvik-cache"));
		assertEquals("reboot recovery\n", Device.log());
	}

	@Test
	public void freeMemoryToastsTheMegabytesFreed() {
		activity.findViewById(R.id.wipeCache).performClick();
		// The freed amount may be negative, so only the message shape is checked.
		assertTrue(ShadowToast.getTextOfLatestToast().matches("(?s)===Done freeing up memory.=== \n-?\\d+MB freed."));
	}

	@Test
	public void backupBootAnimationTakesTwoTaps() throws Exception {
		Calendar c = Calendar.getInstance();
		activity.findViewById(R.id.backupBoot).performClick();
		assertEquals("Backup /data/local/ bootanimation, click again to continue.", ShadowToast.getTextOfLatestToast());
		// The first tap already creates one entry under /sdcard/bootBackup, and its toast asks for
		// a second tap.
		assertEquals(1, Device.file("/sdcard/bootBackup").list().length);
		activity.findViewById(R.id.backupBoot).performClick();
		assertEquals("Backup completed.", ShadowToast.getTextOfLatestToast());
		// Calendar.MONTH counts from 0. The prefix has no minutes or seconds, so exactly one
		// backup folder should match it.
		String fecha = c.get(Calendar.MONTH) + "_" + c.get(Calendar.DATE) + "_" + c.get(Calendar.YEAR) + "_" + c.get(Calendar.HOUR_OF_DAY) + "_";
		File[] dirs = Device.file("/sdcard/bootBackup").listFiles((d, name) -> name.startsWith(fecha));
		assertEquals(1, dirs.length);
		assertEquals(Device.read(Device.file("/data/local/bootanimation.zip")), Device.read(new File(dirs[0], "bootanimation.zip")));
	}

	@Test
	public void backupBootAnimationWithoutFileShowsError() throws Exception {
		assertTrue(Device.file("/data/local/bootanimation.zip").delete());
		activity.findViewById(R.id.backupBoot).performClick();
		activity.findViewById(R.id.backupBoot).performClick();
		assertEquals("ERROR! no file found with the name bootanimation.zip in /data/local/", ShadowToast.getTextOfLatestToast());
		// The entry made by the first tap remains even though nothing was copied.
		assertEquals(1, Device.file("/sdcard/bootBackup").list().length);
	}

	@Test
	public void shutDownAfterConfirm() throws Exception {
		activity.findViewById(R.id.shutdown).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.continueBoot).performClick();
		idle(1500);
		assertEquals("reboot -p\n", Device.log());
	}

	@Test
	public void optionsMenuOpensScreens() throws Exception {
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.kernelMods));
		// The menu starts screens from a loading thread, so Device.started polls for the intent.
		assertEquals(KernelModsMainPage.class.getName(), Device.started(app).getComponent().getClassName());
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.settings));
		assertEquals(AppSettings.class.getName(), Device.started(app).getComponent().getClassName());
	}

	@Test
	public void romManagementOnlyAfterContinue() throws Exception {
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.romManagement));
		ShadowDialog.getLatestDialog().findViewById(R.id.reboot).performClick();
		// The sleep and idle give any background start time to appear before the test asserts that
		// none did.
		Thread.sleep(200);
		idle(100);
		assertEquals(null, shadowOf(app).getNextStartedActivity());
		activity.onOptionsItemSelected(new RoboMenuItem(R.id.romManagement));
		ShadowDialog.getLatestDialog().findViewById(R.id.recoveryMode).performClick();
		Intent next = Device.started(app);
		assertNotNull(next);
		assertEquals(RomManagement.class.getName(), next.getComponent().getClassName());
	}
}
