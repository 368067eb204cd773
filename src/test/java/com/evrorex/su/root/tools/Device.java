/*
 * Gives the Robolectric tests one phone's filesystem, rooted at the directory named by
 * DEVICE_ROOT, plus the parts of Android the app reads from it. Tests call fresh before each case.
 * It runs reset to copy stubs/seed over that directory, then runs phone to fill in storage,
 * ANDROID_ID, the Gservices provider, the battery broadcast and a home launcher from the seed
 * files. file maps a phone path under the root, and read, value and log turn those files into
 * strings for assertions.
 */
package com.evrorex.su.root.tools;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;

import com.google.android.gsf.GservicesProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The device stand-in (stubs/device) as the tests and the start see it: its folder, a fresh seed,
 * its log, and what Android hands an app on that phone (external storage at /mnt/sdcard, the
 * ANDROID_ID and the sticky battery broadcast, both read from the seed).
 */
public final class Device {

	private Device() {
	}

	/** The device folder; only set inside stubs/device, so nothing runs the app's su elsewhere. */
	public static File root() {
		// The variable is read on every call, so each helper throws IllegalStateException when it
		// is absent instead of touching the host's own paths.
		String root = System.getenv("DEVICE_ROOT");
		if (root == null) {
			throw new IllegalStateException("Run this under stubs/device");
		}
		return new File(root);
	}

	/** A device file by the path the phone gives it, such as "/data/local/bootanimation.zip". */
	public static File file(String path) {
		// File(parent, child) appends the child even when it starts with a slash. With a root of
		// /tmp/dev, the path /data/local/bootanimation.zip becomes
		// /tmp/dev/data/local/bootanimation.zip.
		return new File(root(), path);
	}

	/** Lays the seed anew, so each test starts from the same phone. */
	public static void reset() throws IOException, InterruptedException {
		String dev = root().getAbsolutePath();
		// The directory is passed as $0 of the sh -c script, so it never has to be quoted inside
		// the command text. The two globs clear plain and hidden entries but never . or .., and cp
		// -a copies the seed's contents from a path relative to the working directory. The four
		// folders are created afterwards even when the seed lacks them.
		Process p = new ProcessBuilder("sh", "-c", "rm -rf \"$0\"/* \"$0\"/.[!.]* && cp -a stubs/seed/. \"$0\"/"
				+ " && mkdir -p \"$0\"/sdcard \"$0\"/app-cache \"$0\"/system \"$0\"/cache", dev).inheritIO().start();
		// A nonzero exit from any step of the && chain fails setup instead of leaving a half-laid
		// device.
		if (p.waitFor() != 0) {
			throw new IOException("Could not lay the device seed into " + dev);
		}
	}

	/** A fresh phone for each test: the seed laid anew, and what the phone hands the app. */
	public static Application fresh() throws IOException, InterruptedException {
		// The seed has to be in place first, because phone reads android_id and the battery files
		// from it.
		reset();
		Application app = RuntimeEnvironment.getApplication();
		phone(app);
		return app;
	}

	/** Waits, bounded, for a loading task's thread to start the next screen. */
	public static Intent started(Application app) throws InterruptedException {
		for (int k = 0; k < 100; k++) {
			// Idling runs whatever the background thread posted to the main looper, which is where
			// the activity gets started. The limit of 100 rounds of 50 ms caps the wait at about
			// five seconds.
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(app).getNextStartedActivity();
			if (intent != null) {
				return intent;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no activity started");
	}

	/** What reboot, busybox and logcat noted, or "" when nothing was. */
	public static String log() throws IOException {
		File log = file("device.log");
		return log.exists() ? read(log) : "";
	}

	/** A device file's value, without its line end. */
	public static String value(String path) throws IOException {
		return read(file(path)).trim();
	}

	public static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Gives the app what the phone gives it: storage, ANDROID_ID, the battery broadcast and a
	 * home launcher.
	 */
	public static void phone(Context context) throws IOException {
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("/mnt/sdcard"));
		Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID,
				read(file("/data/system/android_id")).trim());
		Robolectric.setupContentProvider(GservicesProvider.class, "com.google.android.gsf.gservices");
		battery(context);
		ResolveInfo home = new ResolveInfo();
		home.activityInfo = new ActivityInfo();
		home.activityInfo.packageName = "com.android.launcher";
		home.activityInfo.name = "com.android.launcher.Launcher";
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
	}

	/** Sends the sticky battery broadcast from the seed's /sys/class/power_supply/battery. */
	public static void battery(Context context) throws IOException {
		String dir = "/sys/class/power_supply/battery/";
		// Only the exact text Charging, after trimming, counts as charging. Anything else is
		// reported as discharging with plugged set to 0.
		boolean charging = read(file(dir + "status")).trim().equals("Charging");
		Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED);
		// Each of these files must hold a bare integer, or parseInt throws NumberFormatException.
		battery.putExtra(BatteryManager.EXTRA_LEVEL, Integer.parseInt(read(file(dir + "capacity")).trim()));
		battery.putExtra(BatteryManager.EXTRA_SCALE, 100);
		battery.putExtra(BatteryManager.EXTRA_TEMPERATURE, Integer.parseInt(read(file(dir + "temp")).trim()));
		// This is integer division, so a voltage_now of 3800000 becomes 3800.
		battery.putExtra(BatteryManager.EXTRA_VOLTAGE, Integer.parseInt(read(file(dir + "voltage_now")).trim()) / 1000);
		battery.putExtra(BatteryManager.EXTRA_STATUS, charging ? BatteryManager.BATTERY_STATUS_CHARGING
				: BatteryManager.BATTERY_STATUS_DISCHARGING);
		battery.putExtra(BatteryManager.EXTRA_PLUGGED, charging ? BatteryManager.BATTERY_PLUGGED_AC : 0);
		context.sendStickyBroadcast(battery);
	}
}
