/*
 * Robolectric tests that drive the AppSettings screen through its views and check what it sets
 * going: the services it starts, the notifications they post, files under the tree Device gives
 * access to, preferences and toasts. A test opens the screen with open, clicks or types, then
 * builds the service from the very intent the screen sent and runs startCommand itself. The
 * helpers poll with real sleeps plus main-looper idling, because the work runs on timers and
 * threads. tearDown pauses and stops screen, so every test has to call open first.
 */
package com.evrorex.su.root.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

	/**
	 * Sensor file whose presence decides whether the CPU temperature toggle is shown; tests delete
	 * it to reach the other paths.
	 */
	private static final String SENSOR = "/sys/devices/platform/omap/omap_temp_sensor.0/temperature";
	private Application app;
	/**
	 * Controller of the screen under test, replaced by each open and used by tearDown.
	 */
	private ActivityController<AppSettings> screen;

	@Before
	public void setUp() throws Exception {
		// Every test takes its app from Device.fresh; the tests expect the sensor file to exist
		// afterwards, since they assert that deleting it succeeds.
		app = Device.fresh();
	}

	@After
	public void tearDown() {
		screen.pause().stop();
	}

	private void open() {
		// setup runs create, start, postCreate, resume and visible, so onCreate's sensor probe and
		// any service starts have happened when open returns.
		screen = Robolectric.buildActivity(AppSettings.class).setup();
	}

	@SuppressWarnings("unchecked")
	private <T extends View> T view(int id) {
		return (T) screen.get().findViewById(id);
	}

	private String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	private void click(int id) {
		view(id).performClick();
	}

	/** Clicks a button that has no id, by its label. */
	private void press(String label) {
		// findViewsWithText matches views whose text contains the label, ignoring case; the first
		// match is clicked, so the label has to pick out the wanted button.
		ArrayList<View> found = new ArrayList<View>();
		screen.get().getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	private void idle(long millis) throws InterruptedException {
		// The real sleep lets threads and wall-clock timers move on; the idle then runs what is
		// waiting on the main looper.
		Thread.sleep(millis);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}

	private Notification notification(int id) throws InterruptedException {
		// Up to 100 tries 50 ms apart, about 5 seconds, before failing, since the notification
		// arrives some time after the service starts.
		for (int i = 0; i < 100; i++) {
			Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
			if (n != null) {
				return n;
			}
			idle(50);
		}
		throw new AssertionError("No notification " + id);
	}

	private Intent startedService(Class<?> service) throws InterruptedException {
		Intent started = null;
		// Polls the same way for the next started service; the intent returned is the one the
		// screen sent, so buildService gets its extras.
		for (int i = 0; i < 100 && started == null; i++) {
			idle(50);
			started = shadowOf(app).getNextStartedService();
		}
		assertEquals(service.getName(), started.getComponent().getClassName());
		return started;
	}

	@Test
	public void sensorProbeShowsTheTemperatureToggleOnlyWithASensor() throws Exception {
		open();
		// With the sensor file present the toggle is shown.
		assertEquals(View.VISIBLE, view(R.id.tbCPUTempNot).getVisibility());
		// The first screen is closed before the sensor file goes, so the second open runs the
		// probe again on its own instance.
		screen.pause().stop();
		assertTrue(Device.file(SENSOR).delete());
		open();
		assertEquals(View.GONE, view(R.id.tbCPUTempNot).getVisibility());
	}

	@Test
	public void cpuTemperatureNotificationWithItsWarning() throws Exception {
		open();
		click(R.id.CPUTempSound);
		((TextView) view(R.id.editText1)).setText("40");
		// Sound and a limit of 40 are set before the toggle is switched on; the reading of 45 is
		// above 40, so the notification carries the warning sound.
		click(R.id.tbCPUTempNot);
		ServiceController<MyService> service = Robolectric.buildService(MyService.class, startedService(MyService.class))
				.create().startCommand(0, 1);
		Notification n = notification(10001);
		assertEquals(R.drawable.temperature_045, n.icon);
		assertEquals("CPU Temp: 45\u00b0 Healthy temperature.", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(Uri.parse("android.resource://com.evrorex.su.root.tools/" + R.raw.hightemp_sound), n.sound);

		// Drains the stop intents queued so far, so the next getNextStoppedService is the one the
		// second click sends.
		while (shadowOf(app).getNextStoppedService() != null) {
			// the stop onCreate sends while the toggle is off
		}
		click(R.id.tbCPUTempNot);
		assertEquals(MyService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		// Destroying the service removes notification 10001.
		assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(10001));
	}

	@Test
	public void batteryNotificationWithItsWarning() throws Exception {
		open();
		((TextView) view(R.id.editText2)).setText("40");
		click(R.id.BATTempSound);
		click(R.id.tbBatTempNot);
		ServiceController<BatteryService> service = Robolectric.buildService(BatteryService.class,
				startedService(BatteryService.class)).create().startCommand(0, 1);
		Notification n = notification(Constants.NOTIFICATION_BATTERY_ID);
		assertEquals(R.drawable.battery_075, n.icon);
		// 31°C is under the limit of 40, so there is no sound even with the battery sound box
		// ticked.
		assertEquals(" Level: 76/100 Temp: 31°C Voltage: 3912", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertNull(n.sound);

		((TextView) view(R.id.editText2)).setText("30");
		// The limit lowered to 30 and the status set to Charging, then Device.battery and one
		// looper pass make the service post again: now with the charging icon and, since 31 is
		// above 30, the sound.
		Files.write(Device.file("/sys/class/power_supply/battery/status").toPath(), "Charging\n".getBytes());
		Device.battery(app);
		idle(0);
		n = notification(Constants.NOTIFICATION_BATTERY_ID);
		assertEquals(R.drawable.charging_icon, n.icon);
		assertEquals(Uri.parse("android.resource://com.evrorex.su.root.tools/" + R.raw.hightemp_sound), n.sound);
		service.destroy();
	}

	@Test
	public void nexus7TemperatureFromAnUnreadableSensorThenALineWithoutADot() throws Exception {
		String n7 = "/sys/devices/platform/tegra-i2c.4/i2c-4/4-004c/temperature";
		// With the default sensor gone the screen uses the tegra path, which has to exist at open;
		// removing it right after makes the first service read fail, so the text shows
		// "...loading...".
		assertTrue(Device.file(SENSOR).delete());
		assertTrue(Device.file(n7).getParentFile().mkdirs());
		Files.write(Device.file(n7).toPath(), "41\n".getBytes());
		open();
		assertTrue(Device.file(n7).delete());
		click(R.id.tbCPUTempNot);
		ServiceController<MyService> service = Robolectric.buildService(MyService.class, startedService(MyService.class))
				.create().startCommand(0, 1);
		assertEquals("CPU Temp: ...loading...", notification(10001).extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		Files.write(Device.file(n7).toPath(), "41\n".getBytes());
		String text = "";
		// Waits for a later pass to read the restored file, up to 100 tries 50 ms apart.
		for (int i = 0; i < 100 && !text.equals("CPU Temp: 41\u00b0 Healthy temperature."); i++) {
			idle(50);
			text = notification(10001).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
		}
		assertEquals("CPU Temp: 41\u00b0 Healthy temperature.", text);
		// Several more passes run in 4.5 s; at most one descriptor to the tegra sensor may be open
		// when counting, which allows for a pass in progress.
		idle(4500);
		// each pass closes the sensor file it read
		int open = 0;
		for (File fd : new File("/proc/self/fd").listFiles()) {
			open += fd.getCanonicalPath().startsWith("/sys/devices/platform/tegra") ? 1 : 0;
		}
		assertTrue(open + " open", open <= 1);
		service.destroy();
	}

	@Test
	public void batteryNotificationStartedTwiceEndsWithTheService() throws Exception {
		open();
		click(R.id.tbBatTempNot);
		ServiceController<BatteryService> service = Robolectric.buildService(BatteryService.class,
				startedService(BatteryService.class)).create().startCommand(0, 1).startCommand(0, 2);
		notification(Constants.NOTIFICATION_BATTERY_ID);
		// The service was started twice on one instance; after destroy, a later battery broadcast
		// must not bring the notification back.
		service.destroy();
		Device.battery(app);
		idle(0);
		assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(Constants.NOTIFICATION_BATTERY_ID));
	}

	@Test
	public void limitsStoreUpToTheirCapElseTheFallback() throws Exception {
		open();
		TextView cpu = view(R.id.editText1), battery = view(R.id.editText2);
		// The CPU limit stores up to 99 as typed; 100 stores the fallback 80 and shows a toast.
		// The battery limit stores up to 70; 71 stores 50 and empties the field.
		cpu.setText("99");
		assertEquals(99, prefs().getInt("cpuTempValor", 0));
		cpu.setText("100");
		assertEquals(80, prefs().getInt("cpuTempValor", 0));
		assertEquals("Enter a number < 99", ShadowToast.getTextOfLatestToast());
		battery.setText("70");
		assertEquals(70, prefs().getInt("batTempValor", 0));
		battery.setText("71");
		assertEquals(50, prefs().getInt("batTempValor", 0));
		assertEquals("", battery.getText().toString());
	}

	@Test
	public void loggingWritesRowsThenTheSummary() throws Exception {
		open();
		((TextView) view(R.id.refreshRate)).setText("200");
		// A refresh rate of 200 is typed before the two toggles; the loop waits up to 10 s for the
		// first row, which ends in "MHz\n".
		click(R.id.cpuInfoLog);
		click(R.id.ToggleButtonLoggingInfo);
		ServiceController<LoggingInfoService> service = Robolectric.buildService(LoggingInfoService.class,
				startedService(LoggingInfoService.class)).create().startCommand(0, 1);
		File[] logs = Device.file("/sdcard/SU Root Tools").listFiles();
		assertEquals(1, logs.length);
		for (int i = 0; i < 200 && !Device.read(logs[0]).contains("MHz\n"); i++) {
			Thread.sleep(50);
		}
		service.destroy();
		Thread.sleep(1500); // the logging thread ends its last tick
		String log = Device.read(logs[0]);
		assertTrue(log, log.contains("Core 3 speed\n"));
		// A row holds 45.00, a load number, then four core columns separated by tabs: three ON at
		// 918MHz and the last OFF at 0MHz.
		assertTrue(log, log.matches("(?s).*\\t45\\.00\\t\\t\\t\\d+\\t+ON\\t\\t918MHz\\t+ON\\t\\t918MHz\\t+ON\\t\\t918MHz\\t+OFF\\t\\t0MHz\n.*"));

		// Switching logging off appends the summary: lowest and highest temperature, average load,
		// the same 918 and 0 MHz per core, then the session end line.
		click(R.id.ToggleButtonLoggingInfo);
		assertEquals("Logging info deactivated", ShadowToast.getTextOfLatestToast());
		log = Device.read(logs[0]);
		assertTrue(log, log.contains("MHz\n\nLowest temp: 45.00\nHigest temp: 45.00\nAverage load: "));
		assertTrue(log, log.contains("\nAverage CPU0 MHz: 918MHz\nAverage CPU1 MHz: 918MHz\nAverage CPU2 MHz: 918MHz\nAverage CPU3 MHz: 0MHz\n\nSession end: "));
	}

	@Test
	public void coreTogglesWriteOnlineAndTheStatusShowsThem() throws Exception {
		open();
		// The status labels count from 1, so "CPU2" is cpu1 and "CPU4" is cpu3; 1.5 s lets the
		// first status ticks fill them.
		idle(1500);
		assertTrue(text(R.id.CPUStatus), text(R.id.CPUStatus).matches("CPU2: Online\\. CPU Usage \\d+%"));
		assertEquals("CPU3: Online.", text(R.id.CPUStatus2));
		assertEquals("CPU4: Offline.", text(R.id.CPUStatus3));
		// CPUStatusTB3 writes 1 to cpu3/online and CPUStatusTB writes 0 to cpu1/online; the next
		// ticks show both changes in the labels.
		click(R.id.CPUStatusTB3);
		assertEquals("1", Device.value("/sys/devices/system/cpu/cpu3/online"));
		click(R.id.CPUStatusTB);
		assertEquals("0", Device.value("/sys/devices/system/cpu/cpu1/online"));
		idle(1500);
		assertTrue(text(R.id.CPUStatus), text(R.id.CPUStatus).startsWith("CPU2: Offline. CPU Usage "));
		assertEquals("CPU4: Online.", text(R.id.CPUStatus3));
	}

	@Test
	public void logcatSavesAppAndFullLogAndClears() throws Exception {
		open();
		String app = "D/SU.ROOT.TOOLS(812):  Success\n", other = "I/ActivityManager(301): Start proc\n";
		// Of the two lines in device.log, LogCatApp.xml gets only the SU.ROOT.TOOLS one and
		// LogCat.txt gets both; after clear Device.log returns "".
		Files.write(Device.file("device.log").toPath(), (app + other).getBytes());
		click(R.id.logCatSaveApp);
		assertEquals("Log Cat saved to /mnt/sdcard/LogCatApp.xml", ShadowToast.getTextOfLatestToast());
		assertEquals(app, Device.read(Device.file("/sdcard/LogCatApp.xml")));
		click(R.id.logCatSave);
		assertEquals("Log Cat saved to /mnt/sdcard/LogCat.txt", ShadowToast.getTextOfLatestToast());
		assertEquals(app + other, Device.read(Device.file("/sdcard/LogCat.txt")));
		click(R.id.logCatClear);
		assertEquals("", Device.log());
	}

	@Test
	public void idsPinAndSplash() throws Exception {
		open();
		// press clicks the button by its label; a second press hides the id label again.
		press("Show gsf id");
		assertEquals("Your gsf id is: 3726d910dcdd9f81", text(R.id.gsfID));
		assertEquals(View.VISIBLE, view(R.id.gsfID).getVisibility());
		press("Show gsf id");
		assertEquals(View.GONE, view(R.id.gsfID).getVisibility());
		press("Show system id");
		assertEquals("Your system id is: 9774d56d682e549c", text(R.id.systemID));
		assertEquals(View.VISIBLE, view(R.id.systemID).getVisibility());
		press("Show system id");
		assertEquals(View.GONE, view(R.id.systemID).getVisibility());

		click(R.id.tbPin);
		assertEquals(View.VISIBLE, view(R.id.etPinCode).getVisibility());
		((TextView) view(R.id.etPinCode)).setText("1234");
		// Enter on the PIN field stores "1234"; the pause and resume then leave someValue1 at 1,
		// and a second toggle click empties PIN.
		view(R.id.etPinCode).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("1234", prefs().getString("PIN", ""));
		screen.pause().resume();
		assertEquals(1, prefs().getInt("someValue1", 0));
		click(R.id.tbPin);
		assertEquals("", prefs().getString("PIN", "x"));
		assertEquals("Your Pin Code is currently off", text(R.id.pinInfo));

		click(R.id.disableSplashScreen);
		assertEquals(1, prefs().getInt("disableSplash", 0));
	}

	@Test
	public void coreStatusLeavesOnlineFilesReadOnlyAndTheUiThreadFree() throws Exception {
		open();
		// Opening the screen must leave every core's online file without the others-write bit.
		for (int cpu = 0; cpu < 4; cpu++) {
			assertFalse(Files.getPosixFilePermissions(Device.file("/sys/devices/system/cpu/cpu" + cpu + "/online").toPath())
					.contains(PosixFilePermission.OTHERS_WRITE));
		}
		idle(1500); // the first status ticks set the core toggles
		Thread.sleep(1600); // at least two ticks queue up
		long start = System.currentTimeMillis();
		// After several ticks have queued, running them all on the main looper must take under 700
		// ms, so the ticks' file and process work can't happen on the UI thread.
		shadowOf(Looper.getMainLooper()).idle();
		long took = System.currentTimeMillis() - start;
		assertTrue("status ticks took " + took + " ms on the UI thread", took < 700);
	}

	@Test
	public void gsfIdWithoutTheServicesProvider() throws Exception {
		// A null provider for the gservices authority leaves no provider to ask, so the gsf id
		// label stays hidden.
		ShadowContentResolver.registerProviderInternal("com.google.android.gsf.gservices", null);
		open();
		press("Show gsf id");
		assertEquals(View.GONE, view(R.id.gsfID).getVisibility());
	}

	@Test
	public void loggingLeftOnGoesOnWhenTheSensorCannotBeRead() throws Exception {
		// lowTemp is static and outlives a test, so it is cleared before and after to keep other
		// readings out.
		LoggingInfoService.lowTemp = ""; // no reading yet in this process
		assertTrue(Device.file(SENSOR).delete());
		// Set before open, so the screen itself turns logging back on and starts the service, with
		// the default sensor deleted and NEXUS7 set to 1.
		prefs().edit().putInt("NEXUS7", 1).putInt("LoggingInfo", 1).putInt("refreshRate", 100).commit();
		open();
		ServiceController<LoggingInfoService> service = Robolectric.buildService(LoggingInfoService.class,
				startedService(LoggingInfoService.class)).create().startCommand(0, 1);
		File log = Device.file("/sdcard/SU Root Tools").listFiles()[0];
		// Splitting with limit -1 gives one piece more than the rows ending in a tab and 00.00;
		// three pieces mean two such rows, so logging went on past the unreadable sensor.
		for (int i = 0; i < 100 && Device.read(log).split("\t00\\.00\n", -1).length < 3; i++) {
			Thread.sleep(50);
		}
		service.destroy();
		Thread.sleep(1000); // the logging thread ends its last tick
		click(R.id.ToggleButtonLoggingInfo);
		String text = Device.read(log);
		LoggingInfoService.lowTemp = "";
		assertTrue(text, text.split("\t00\\.00\n", -1).length >= 3);
		assertTrue(text, text.contains("\nLowest temp: 00.00\nHigest temp: 00.00\n"));
	}

	@Test
	public void loggingClosesTheFilesItReads() throws Exception {
		open();
		((TextView) view(R.id.refreshRate)).setText("0");
		// A refresh rate of 0 packs as many ticks as possible into the 4 s window, so a file left
		// open on each tick shows up as a growing count.
		click(R.id.cpuInfoLog);
		click(R.id.ToggleButtonLoggingInfo);
		ServiceController<LoggingInfoService> service = Robolectric.buildService(LoggingInfoService.class,
				startedService(LoggingInfoService.class)).create().startCommand(0, 1);
		File log = Device.file("/sdcard/SU Root Tools").listFiles()[0];
		for (int i = 0; i < 200 && !Device.read(log).contains("MHz\n"); i++) {
			Thread.sleep(50);
		}
		// Descriptors are counted once the first row exists, before and after 4 s of ticks.
		int before = new File("/proc/self/fd").list().length;
		Thread.sleep(4000);
		int after = new File("/proc/self/fd").list().length;
		service.destroy();
		Thread.sleep(1000); // the logging thread ends its last tick
		// Fewer than four new open descriptors over that window.
		assertTrue(before + " open files became " + after, after - before < 4);
	}

	@Test
	public void loggingStartedAgainKeepsOneRowATick() throws Exception {
		// A row begins after a newline with hh:mm:ss and a tab.
		String row = "(?s).*\n\\d\\d:\\d\\d:\\d\\d\t.*";
		prefs().edit().putInt("LoggingInfo", 1).putInt("refreshRate", 1500).commit();
		open(); // the settings screen restores logging on and starts the service
		Intent start = startedService(LoggingInfoService.class);
		ServiceController<LoggingInfoService> service = Robolectric.buildService(LoggingInfoService.class, start)
				.create().startCommand(0, 1);
		File log = Device.file("/sdcard/SU Root Tools").listFiles()[0];
		for (int i = 0; i < 100 && !Device.read(log).matches(row); i++) {
			Thread.sleep(20);
		}
		Thread.sleep(700);
		service.startCommand(0, 2); // as the screen does when opened again, half a tick later
		// The first row comes at about 0 s, the second start at 0.7 s and the read at 2.5 s: one
		// chain of 1500 ms ticks writes rows at 0 and 1.5 s, while a second chain started at 0.7 s
		// would add more.
		Thread.sleep(1800);
		String rows = Device.read(log);
		service.destroy();
		Thread.sleep(1600); // the logging thread ends its last tick
		assertEquals(rows, 3, rows.split("\n\\d\\d:\\d\\d:\\d\\d\t", -1).length); // two rows
	}
}
