/*
 * Drives the per-app profile feature end to end under Robolectric. An app is picked in
 * KernelModsProfileMainPage through AppImageTextViewActivity, and a profile is saved.
 * ProfilesService then applies that profile while the chosen package is in front and restores the
 * device once it leaves. The tests steer what is in front by replacing ActivityManager's process
 * list with inFront(...). The service polls on its own thread, so the results are awaited with
 * waitFor on the device files that Device.value reads. Each test ends by destroying the service
 * and sleeping past one pass, so its thread does not outlive the test.
 */
package com.evrorex.su.root.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiManager;
import android.os.ServiceManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.internal.telephony.ITelephony;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {
	/**
	 * Directory of cpu0's cpufreq files; the trailing slash lets file names be appended directly.
	 */
	static final String CPUFREQ = "/sys/devices/system/cpu/cpu0/cpufreq/";
	Application app;

	@Before
	public void setUp() throws Exception {
		app = Device.fresh();
		// app_clicked is static, so a choice left by one test would otherwise show up when the
		// next test's page is set up.
		AppImageTextViewActivity.app_clicked = "";
	}

	@Test
	public void appListShowsInstalledAppsAndStoresTheTappedOne() {
		// A non-localized label makes the list show "Game" without any string resource for the
		// package.
		PackageInfo game = new PackageInfo();
		game.packageName = "com.game";
		game.versionName = "1.0";
		game.applicationInfo = new ApplicationInfo();
		game.applicationInfo.packageName = "com.game";
		game.applicationInfo.nonLocalizedLabel = "Game";
		shadowOf(app.getPackageManager()).installPackage(game);

		ActivityController<KernelModsProfileMainPage> page = Robolectric.buildActivity(KernelModsProfileMainPage.class).setup();
		page.get().findViewById(R.id.ChooseApp).performClick();
		Intent started = shadowOf(page.get()).getNextStartedActivity();
		AppImageTextViewActivity list = Robolectric.buildActivity(AppImageTextViewActivity.class, started).setup().get();
		ListView listView = list.findViewById(R.id.list);
		// List items read "label\npackage", so the row is found by its package suffix; the last
		// match wins, and with no match position stays -1 and getView fails the test.
		int position = -1;
		for (int i = 0; i < listView.getAdapter().getCount(); i++) {
			if (listView.getAdapter().getItem(i).toString().endsWith("\ncom.game")) {
				position = i;
			}
		}
		View row = listView.getAdapter().getView(position, null, listView);
		assertEquals("Game", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertEquals("com.game", ((TextView) row.findViewById(R.id.desc)).getText().toString());

		// Clicking a row finishes the list; the page shows the choice only after it resumes, so
		// pause and resume play the return from the list.
		listView.performItemClick(row, position, position);
		assertTrue(list.isFinishing());
		page.pause().resume();
		assertEquals("Game\ncom.game", ((TextView) page.get().findViewById(R.id.AppChosen)).getText().toString());
	}

	@Test
	public void profileIsAppliedWhileItsAppIsInFrontAndUndoneAfter() throws Exception {
		// Each setting starts opposite to the profile (Wi-Fi off, Bluetooth on, automatic
		// brightness 1), so applying must flip it and undoing must flip it back.
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
		wifi.setWifiEnabled(false);
		bluetooth.enable();
		Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
		// A phone's TelephonyManager hands out its ITelephony; Robolectric's drops it on linkToDeath
		ReflectionHelpers.setStaticField(TelephonyManager.class, "sITelephony",
				ITelephony.Stub.asInterface(ServiceManager.getService(Context.TELEPHONY_SERVICE)));
		// Set directly in the list's "label\npackage" form instead of going through the list.
		AppImageTextViewActivity.app_clicked = "Game\ncom.game";
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// The game is in front from the start, so the service's first pass applies the profile.
		shadowOf(am).setProcesses(inFront("com.game"));

		KernelModsProfileMainPage page = Robolectric.setupActivity(KernelModsProfileMainPage.class);
		((Spinner) page.findViewById(R.id.MaxFreq)).setSelection(7); // 1134000
		((Spinner) page.findViewById(R.id.MinFreq)).setSelection(1); // 486000
		((Spinner) page.findViewById(R.id.Governor)).setSelection(2); // performance
		((Spinner) page.findViewById(R.id.Wifi)).setSelection(1); // on
		((Spinner) page.findViewById(R.id.Bluetooth)).setSelection(2); // off
		((SeekBar) page.findViewById(R.id.Brightness)).setProgress(200);
		// Save only asks for ProfilesService to start; Robolectric records the intent, so the test
		// builds the service from it and runs create and one start command.
		page.findViewById(R.id.Save).performClick();
		ServiceController<ProfilesService> service = Robolectric.buildService(ProfilesService.class,
				shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

		// Only brightness is awaited; the checks that follow rely on the same pass having already
		// written the other values.
		waitFor("/sys/class/leds/lcd-backlight/brightness", "200");
		assertEquals("1134000", Device.value(CPUFREQ + "scaling_max_freq"));
		assertEquals("486000", Device.value(CPUFREQ + "scaling_min_freq"));
		assertEquals("performance", Device.value(CPUFREQ + "scaling_governor"));
		assertTrue(wifi.isWifiEnabled());
		assertFalse(bluetooth.isEnabled());
		// Fixing the brightness at 200 switched the mode from automatic (1) to manual (0).
		assertEquals(0, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));

		// With the launcher in front, the profile is undone: the governor, both frequencies
		// (1512000 and 384000 instead of 1134000 and 486000), brightness (128), Wi-Fi, Bluetooth
		// and the brightness mode all return to what they were.
		shadowOf(am).setProcesses(inFront("com.android.launcher"));
		waitFor(CPUFREQ + "scaling_governor", "ondemand");
		assertEquals("1512000", Device.value(CPUFREQ + "scaling_max_freq"));
		assertEquals("384000", Device.value(CPUFREQ + "scaling_min_freq"));
		assertEquals("128", Device.value("/sys/class/leds/lcd-backlight/brightness"));
		assertFalse(wifi.isWifiEnabled());
		assertTrue(bluetooth.isEnabled());
		assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));

		// Stop asks for the service to stop; Robolectric only records this, so the test checks the
		// request and destroys the controller itself.
		page.findViewById(R.id.Stop).performClick();
		assertEquals(ProfilesService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		// Robolectric does not stop the thread, so the sleep outlasts one 4 s pass before the next
		// test's fresh device.
		Thread.sleep(4500); // its polling thread ends after the pass under way
	}

	@Test
	public void serviceKeepsPollingWithNothingInFrontNoBrightnessNoTelephonyAndASecondStart() throws Exception {
		// A tablet without telephony, and a profile that sets only the governor and data on
		ReflectionHelpers.setStaticField(TelephonyManager.class, "sITelephony", null);
		// The profile is written straight to preferences with no brightness, frequency, Wi-Fi or
		// Bluetooth keys, so the service must cope with the values that are absent.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("packageClicked", "com.game")
				.putString("CPUgovernor", "performance").putInt("dataChecked", 1).commit();
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		// The screen is locked: no process is in front
		ActivityManager.RunningAppProcessInfo locked = inFront("com.android.launcher").get(0);
		// A cached process does not count as in front, so the first pass finds nothing in front.
		locked.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf(am).setProcesses(Collections.singletonList(locked));
		// A second start command on the running service must not start a second polling thread.
		ServiceController<ProfilesService> service = Robolectric.buildService(ProfilesService.class).create()
				.startCommand(0, 1).startCommand(0, 2);
		Thread.sleep(500); // the first pass has taken its empty foreground list
		// Exactly one live thread has the service's anonymous runnable on its stack, so the second
		// start added none.
		assertEquals(1, Thread.getAllStackTraces().values().stream()
				.filter(stack -> Arrays.toString(stack).contains("ProfilesService$1.run")).count());

		shadowOf(am).setProcesses(inFront("com.game"));
		// The same thread, which survived the empty pass, applies and then undoes the profile.
		waitFor(CPUFREQ + "scaling_governor", "performance");
		shadowOf(am).setProcesses(inFront("com.android.launcher"));
		waitFor(CPUFREQ + "scaling_governor", "ondemand");
		service.destroy();
		Thread.sleep(4500); // its polling thread ends after the pass under way
	}

	/**
	 * Builds a one-process list whose only process is marked foreground; pid 1 and a null package
	 * list are enough for the service's check.
	 */
	static List<ActivityManager.RunningAppProcessInfo> inFront(String name) {
		ActivityManager.RunningAppProcessInfo front = new ActivityManager.RunningAppProcessInfo(name, 1, null);
		front.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		return Collections.singletonList(front);
	}

	/** Waits up to 15 s (the service polls every 4 s) for a device file to hold the value. */
	static void waitFor(String path, String value) throws Exception {
		// 75 tries of 200 ms make the 15 s bound; the assertion after the loop reports the actual
		// value if the wait ran out.
		for (int i = 0; i < 75 && !Device.value(path).equals(value); i++) {
			Thread.sleep(200);
		}
		assertEquals(value, Device.value(path));
	}
}
