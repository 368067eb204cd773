/*
 * Exercises the ROM management screen reached from MainActivity's options menu through the
 * recovery warning dialog. It also covers the scripts that MainActivity copies into the app's
 * files directory. Backup, wipe, restore and install each write /cache/recovery/extendedcommand
 * and log a reboot through Device.log, and the tests check both. Fix permissions runs a script off
 * the main thread, so those tests alternate real sleeps with runs of the main looper.
 * romManagement records the screen's controller for the tests that must destroy it.
 */
package com.evrorex.su.root.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RomManagementTest {

	/**
	 * The app's private files directory on the device, with a trailing slash for appending names.
	 */
	static final String FILES = "/data/data/com.evrorex.su.root.tools/files/";
	Application app;
	/**
	 * Set by each romManagement call, so it always holds the last screen opened; tests destroy it
	 * to stop its polling.
	 */
	ActivityController<RomManagement> controller;

	@Before
	public void setUp() throws Exception {
		app = Device.fresh();
	}

	/** Main screen, options menu, ROM management, Continue on the CWM warning. */
	RomManagement romManagement() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		shadowOf(main).clickMenuItem(R.id.romManagement);
		// Continue in the warning dialog is what starts RomManagement.
		ShadowDialog.getLatestDialog().findViewById(R.id.recoveryMode).performClick();
		// Device.started takes the intent the dialog started, so the screen is built exactly as it
		// was launched.
		controller = Robolectric.buildActivity(RomManagement.class, Device.started(app)).setup();
		return controller.get();
	}

	<T extends Activity> T chooser(RomManagement rom, int button, Class<T> type) throws Exception {
		rom.findViewById(button).performClick();
		Intent intent = Device.started(app);
		// Fails here if the button opened a different screen than the caller expects.
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	void clickInDialog(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	String asset(String name) throws Exception {
		// Resolved against the working directory, so tests run from the project root to find its
		// assets folder.
		return new String(Files.readAllBytes(new File("assets", name).toPath()));
	}

	String recoveryCommand() throws Exception {
		return Device.read(Device.file("/cache/recovery/extendedcommand"));
	}

	@Test
	public void firstRunCopiesTheScriptsOnTheFirstTwoLaunchesOnly() throws Exception {
		Robolectric.setupActivity(MainActivity.class);
		// Each pair is a path under FILES and the asset whose bytes it must hold.
		String[][] copies = {{"install/rommanager.sh", "rommanager-install.sh"}, {"install/extendedcommand", "extendedcommand-install"},
				{"wipedata/rommanager.sh", "rommanager-wipedata.sh"}, {"wipedata/extendedcommand", "extendedcommand-wipedata"},
				{"backuprom/rommanager.sh", "rommanager.sh"}, {"backuprom/extendedcommand", "extendedcommand"},
				{"backuprom/reboot", "reboot"}, {"restorerom/rommanager.sh", "rommanager_restore.sh"},
				{"restorerom/extendedcommand", "extendedcommand_restore"}, {"restorerom/reboot", "reboot_restore"},
				{"fix_permissions", "fix_permissions"}};
		for (String[] copy : copies) {
			// The device path is the assertion message, naming which copy differs.
			assertEquals(copy[0], asset(copy[1]), Device.read(Device.file(FILES + copy[0])));
		}
		assertTrue(Device.file("/sdcard/bootBackup/bootPreview").isDirectory());

		// After the second launch, the deleted script is not copied back by the third, so copying
		// stops once two launches have passed.
		Robolectric.setupActivity(MainActivity.class);
		Device.file(FILES + "fix_permissions").delete();
		Robolectric.setupActivity(MainActivity.class);
		assertFalse(Device.file(FILES + "fix_permissions").exists());
	}

	void backUp(RomManagement rom, String name) {
		rom.findViewById(R.id.backupROM).performClick();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.backupNameEditText)).setText(name);
		clickInDialog(R.id.continueBoot);
		// Advances the main looper's clock 1.6 s, so work the screen posts with a delay runs
		// before the checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
	}

	@Test
	public void backsUpUnderATypedNameAndWithNoneUnderTheAssetsFolder() throws Exception {
		RomManagement rom = romManagement();
		backUp(rom, "before-cm10");
		// The typed name is also kept in preferences under backupName.
		assertEquals("before-cm10", PreferenceManager.getDefaultSharedPreferences(app).getString("backupName", null));
		assertEquals("backup_rom(\"/sdcard/clockworkmod/backup/before-cm10\");\n", recoveryCommand());
		assertEquals("reboot recovery\n", Device.log());

		// With no name, the bundled extendedcommand asset is written unchanged; the log keeps
		// growing, so it now holds two reboots.
		backUp(rom, "");
		assertEquals(asset("extendedcommand"), recoveryCommand());
		assertEquals("reboot recovery\nreboot recovery\n", Device.log());

		// The apostrophe reaches the command file literally inside the quoted path.
		backUp(rom, "Tom's ROM");
		assertEquals("backup_rom(\"/sdcard/clockworkmod/backup/Tom's ROM\");\n", recoveryCommand());
	}

	@Test
	public void wipesData() throws Exception {
		RomManagement rom = romManagement();
		rom.findViewById(R.id.wipeData).performClick();
		clickInDialog(R.id.recoveryMode);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));

		assertEquals("format(\"/data\");\nformat(\"/cache\");\n", recoveryCommand());
		assertEquals("reboot recovery\n", Device.log());
	}

	/** Fix permissions, Continue, and a bounded wait for the progress dialog to close. */
	Dialog fixPermissions(RomManagement rom) throws Exception {
		rom.findViewById(R.id.fixPermissions).performClick();
		clickInDialog(R.id.recoveryMode);
		// After Continue, the latest dialog is the progress dialog that shows the script's log.
		Dialog progress = ShadowDialog.getLatestDialog();
		// Waits at most 200 × 100 ms = 20 s; each idle runs the log updates the script's poller
		// has posted to the main thread.
		for (int k = 0; k < 200 && progress.isShowing(); k++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return progress;
	}

	@Test
	public void fixesPermissionsShowingTheLogUntilItEnds() throws Exception {
		RomManagement rom = romManagement();
		Dialog progress = fixPermissions(rom);

		assertFalse(progress.isShowing());
		assertEquals("Fix permissions ended", ((TextView) progress.findViewById(R.id.tvper)).getText().toString());
		assertEquals("Finished fixing device permissions", ShadowToast.getTextOfLatestToast());
		// The script gave each package's data directory the uid listed for it in packages.list;
		// reading unix:uid needs a host file system with Unix attributes.
		assertEquals(10011, Files.getAttribute(Device.file("/data/data/com.android.browser").toPath(), "unix:uid"));
		assertEquals(10012, Files.getAttribute(Device.file("/data/data/com.android.calendar").toPath(), "unix:uid"));

		// A second run on fewer packages writes a shorter log than the first.
		Files.write(Device.file("/data/system/packages.list").toPath(), "com.android.browser 10011 0 /data/data/com.android.browser\n".getBytes());
		progress = fixPermissions(rom);
		assertFalse(progress.isShowing());
		assertEquals("Fix permissions ended", ((TextView) progress.findViewById(R.id.tvper)).getText().toString());
	}

	/**
	 * The script's log counts as finished once it exists and contains "ended".
	 */
	static boolean ended(File log) throws Exception {
		return log.exists() && Device.read(log).contains("ended");
	}

	/** A log larger than a pipe holds (64 KiB) is read whole: the next poll shows the next line. */
	@Test(timeout = 120000)
	public void fixPermissionsShowsALogLargerThanAPipeHolds() throws Exception {
		// Each name is about 80 characters, so the 750 "Fixed" lines push the log past 65536
		// bytes, as the final check confirms; all entries point at the browser's existing
		// directory.
		StringBuilder packages = new StringBuilder();
		for (int k = 0; k < 750; k++) {
			packages.append("com.example.permissions.with.a.rather.long.package.name.as.some.vendors.ship.app" + k + " 10011 0 /data/data/com.android.browser\n");
		}
		Files.write(Device.file("/data/system/packages.list").toPath(), packages.toString().getBytes());
		RomManagement rom = romManagement();
		rom.findViewById(R.id.fixPermissions).performClick();
		clickInDialog(R.id.recoveryMode);
		TextView shown = ShadowDialog.getLatestDialog().findViewById(R.id.tvper);
		File log = Device.file(FILES + "fix_permissions.log");
		String before = null;
		// The bound is 60 s of wall time; the test's own 120 s timeout covers the set-up around
		// it.
		for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; ) {
			Thread.sleep(100);
			// Snapshots the shown text at the moment the log on disk has ended.
			if (before == null && ended(log)) {
				before = shown.getText().toString();
			}
			// Running one posted task at a time shows each poll's update separately, so a change
			// after the snapshot proves reading went on.
			shadowOf(Looper.getMainLooper()).runOneTask();
			if (before != null && !before.equals(shown.getText().toString())) {
				break;
			}
		}
		// Passes only if the log passed 64 KiB, the snapshot was taken, and the text changed
		// afterwards to a "Fixed" line.
		assertTrue(log.length() > 65536 && before != null && shown.getText().toString().startsWith("Fixed com.example.permissions")
				&& !before.equals(shown.getText().toString()));
		// Destroying the screen stops its poller before the next test.
		controller.destroy();
	}

	@Test
	public void fixPermissionsStopsPollingWhenTheScreenClosesOrTheScriptFails() throws Exception {
		RomManagement rom = romManagement();
		rom.findViewById(R.id.fixPermissions).performClick();
		clickInDialog(R.id.recoveryMode);
		// scheduler is set from another thread once polling starts, so the test waits up to 5 s
		// for it.
		for (int k = 0; k < 100 && rom.scheduler == null; k++) {
			Thread.sleep(50);
		}
		controller.destroy();
		// Closing the screen must shut its poller down.
		assertTrue(rom.scheduler.isShutdown());

		// Lets the first run's script finish, so it does not overlap the second.
		for (int k = 0; k < 100 && !ended(Device.file(FILES + "fix_permissions.log")); k++) {
			Thread.sleep(100);
		}
		rom = romManagement();
		// Without the script the run fails, and the screen must still stop and report it.
		assertTrue(Device.file(FILES + "fix_permissions").delete());
		Dialog progress = fixPermissions(rom);
		assertFalse(progress.isShowing());
		assertEquals("Couldn't fix device permissions", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void restoresAChosenBackup() throws Exception {
		// The seeded device holds one backup folder, so the list has exactly one entry.
		RecoveryChooser chooser = chooser(romManagement(), R.id.restoreROM, RecoveryChooser.class);
		ListView list = chooser.findViewById(R.id.chooserList);
		assertEquals(1, list.getCount());
		list.performItemClick(null, 0, 0);

		// The chosen folder becomes the restore path, a reboot is logged, and the chooser closes.
		assertEquals("restore_rom(\"/sdcard/clockworkmod/backup/2013-05-04-10.20.30\");\n", recoveryCommand());
		assertEquals("reboot recovery\n", Device.log());
		assertTrue(chooser.isFinishing());

		// A name with a ' is quoted for the shell, so its own line replaces the last one.
		new File(Device.file("/sdcard/clockworkmod/backup"), "Tom's ROM").mkdir();
		// Index 1 relies on the new folder being listed after the dated one.
		list = chooser(romManagement(), R.id.restoreROM, RecoveryChooser.class).findViewById(R.id.chooserList);
		list.performItemClick(null, 1, 1);
		assertEquals("restore_rom(\"/sdcard/clockworkmod/backup/Tom's ROM\");\n", recoveryCommand());
	}

	@Test
	public void installsAChosenZip() throws Exception {
		ZIPChooser chooser = chooser(romManagement(), R.id.installROM, ZIPChooser.class);
		ListView list = chooser.findViewById(R.id.chooserList);
		assertEquals(1, list.getCount());
		list.performItemClick(null, 0, 0);

		assertEquals("install_zip(\"/sdcard/rom.zip\");\n", recoveryCommand());
		assertEquals("reboot recovery\n", Device.log());

		// Index 0 relies on the new zip being listed before rom.zip.
		assertTrue(Device.file("/sdcard/Tom's ROM.zip").createNewFile());
		list = chooser(romManagement(), R.id.installROM, ZIPChooser.class).findViewById(R.id.chooserList);
		list.performItemClick(null, 0, 0);
		assertEquals("install_zip(\"/sdcard/Tom's ROM.zip\");\n", recoveryCommand());
	}

	@Test
	public void choosersSayWhenThereIsNothingToChoose() throws Exception {
		RomManagement rom = romManagement();
		// The backup's file goes first, because File.delete does not remove a folder that still
		// holds files.
		Device.file("/sdcard/clockworkmod/backup/2013-05-04-10.20.30/nandroid.md5").delete();
		Device.file("/sdcard/clockworkmod/backup/2013-05-04-10.20.30").delete();
		Device.file("/sdcard/rom.zip").delete();

		// With nothing to list, each chooser finishes at once and says why in a toast.
		assertTrue(chooser(rom, R.id.restoreROM, RecoveryChooser.class).isFinishing());
		assertEquals("No backups found in /sdcard/clockworkmod/backup/", ShadowToast.getTextOfLatestToast());
		assertTrue(chooser(rom, R.id.installROM, ZIPChooser.class).isFinishing());
		assertEquals("No .zip files found on the sdcard", ShadowToast.getTextOfLatestToast());
	}
}
