/*
 * Drives the kernel pages against the device files: time-in-state listing in three units, the
 * force fast charge toggle, overclock limits, governor choice on four cores, tunable editing
 * through GovernorControl, and the voltage table. Root shell work runs off the main thread, so the
 * helpers poll with bounded sleeps and idle the main looper to let results land. pending swaps a
 * device file for a named pipe, so a shell command on that file blocks. Two tests use it to show
 * the screens keep working while that command waits, then check what reached the file.
 */
package com.evrorex.su.root.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class KernelModsTest {
	static final String CPU0 = "/sys/devices/system/cpu/cpu0/cpufreq/";
	static final String FFC = "/sys/kernel/fast_charge/force_fast_charge";
	static final String UP_THRESHOLD = "/sys/devices/system/cpu/cpufreq/ondemand/up_threshold";
	Application app;

	@Before
	public void setUp() throws Exception {
		app = Device.fresh();
	}

	/**
	 * get blocks until the background work ends, and the idle then runs the task's main-thread
	 * completion that is waiting on the looper.
	 */
	static void finish(AsyncTask<?, ?, ?> task) throws Exception {
		task.get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits, bounded, for the page's root shell thread to fill the time in state list. */
	static void listed(KernelModsMainPage page) throws InterruptedException {
		// The adapter stays null until the shell thread's result has been posted and run on the
		// main looper. The 100 rounds of 50 ms cap the wait at about five seconds, after which the
		// caller sees whatever state is there.
		for (int i = 0; i < 100 && page.timeStates.getAdapter() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Makes a device file a pipe, so a root shell's command on it waits as behind a pending root
	 * prompt, until the prompt is counted down (or ten seconds pass, which counts it down); then
	 * the phone's side of the pipe runs.
	 */
	static Thread pending(String path, CountDownLatch prompt, Callable<?> phone) throws Exception {
		File file = Device.file(path);
		// The seed must already hold the file, or this assertion fails. mkfifo then makes a pipe
		// at the same path, and opening a pipe blocks each side until the other side opens it.
		assertTrue(file.delete());
		assertEquals(0, new ProcessBuilder("mkfifo", file.getPath()).start().waitFor());
		Thread thread = new Thread(() -> {
			try {
				// The timed await returns after ten seconds without throwing, and the countDown
				// leaves the latch at zero in either case.
				prompt.await(10, TimeUnit.SECONDS);
				prompt.countDown();
				// The callable opens the other end of the pipe, which releases the blocked shell
				// command.
				phone.call();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		thread.start();
		return thread;
	}

	static String row(ListView list, int k) {
		return list.getAdapter().getItem(k).toString();
	}

	/** Taps an option of the Kernel mods page and starts the screen its loading task opened. */
	<T extends Activity> T open(String option, Class<T> screen) throws Exception {
		KernelModsMainPage page = Robolectric.setupActivity(KernelModsMainPage.class);
		finish(page.fastChargeTask);
		ArrayList<View> found = new ArrayList<View>();
		// The option is found by its visible text, and get(0) throws if no view carries that text.
		page.getWindow().getDecorView().findViewsWithText(found, option, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		// The page finishes once its loading task has started the next screen. The loop waits up
		// to 1000 rounds of 10 ms, idling the main looper each time.
		for (int i = 0; i < 1000 && !page.isFinishing(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return Robolectric.buildActivity(screen, started).setup().get();
	}

	@Test
	public void timeInStateInSecondsMinutesAndHours() throws Exception {
		KernelModsMainPage page = Robolectric.setupActivity(KernelModsMainPage.class);
		finish(page.fastChargeTask);
		listed(page);
		// Row 0 holds 120000 seconds, and in hours this is 120000 / 3600 = 33.33. Row 11 shows
		// 1200.00 minutes, so it held 72000 seconds. Units other than seconds keep two decimals.
		assertEquals("384 MHz    120000 seconds.", row(page.timeStates, 0));
		page.mins.setChecked(true);
		assertEquals("1512 MHz    1200.00 minutes.", row(page.timeStates, 11));
		page.hrs.setChecked(true);
		assertEquals("384 MHz    33.33 hours.", row(page.timeStates, 0));
	}

	@Test
	public void pageOpensWhileTheRootPromptWaitsAndListsNothingWhenRootGivesNothing() throws Exception {
		String stats = CPU0 + "stats/time_in_state";
		CountDownLatch prompt = new CountDownLatch(1);
		Thread phone = pending(stats, prompt, () -> {
			// Opening and closing the writer end gives the reader an immediate end of file, so
			// root returns no output.
			new FileOutputStream(Device.file(stats)).close();
			return null;
		});
		KernelModsMainPage page = Robolectric.setupActivity(KernelModsMainPage.class);
		// A count still at 1 means page setup completed while the shell sat blocked on the pipe.
		assertEquals(1, prompt.getCount());
		prompt.countDown();
		phone.join(10000);
		listed(page);
		// An empty result gives an empty adapter in both seconds and minutes, not an error.
		assertEquals(0, page.timeStates.getAdapter().getCount());
		page.mins.setChecked(true);
		assertEquals(0, page.timeStates.getAdapter().getCount());
		finish(page.fastChargeTask);
	}

	@Test
	public void forceFastChargeFoundOncePerKernelWrittenAndRefusedWhileCharging() throws Exception {
		KernelModsMainPage page = Robolectric.setupActivity(KernelModsMainPage.class);
		finish(page.fastChargeTask);
		assertEquals(View.VISIBLE, page.force_fast_chargeTB.getVisibility());
		page.force_fast_chargeTB.performClick();
		// One tap from the off state writes 1 to the kernel file.
		assertEquals("1", Device.value(FFC));

		try (FileWriter status = new FileWriter(Device.file("/sys/class/power_supply/battery/status"))) {
			status.write("Charging\n");
		}
		// The sticky broadcast is sent again so the next page sees the charging state.
		Device.battery(app);
		page = Robolectric.setupActivity(KernelModsMainPage.class);
		// The second page starts no fastChargeTask, yet its toggle is checked from the file
		// written above.
		assertNull(page.fastChargeTask);
		assertTrue(page.force_fast_chargeTB.isChecked());
		page.force_fast_chargeTB.performClick();
		// While charging, the tap is refused: the toggle stays on, a toast asks to unplug, and the
		// file keeps 1.
		assertTrue(page.force_fast_chargeTB.isChecked());
		assertEquals("Unplug your device first.", ShadowToast.getTextOfLatestToast());
		assertEquals("1", Device.value(FFC));
	}

	@Test
	public void overclocking() throws Exception {
		KernelMods screen = open("Overclocking", KernelMods.class);
		assertEquals("1512 MHz", screen.maxSpinner.getSelectedItem());
		assertEquals("384 MHz", screen.minSpinner.getSelectedItem());
		screen.maxSpinner.setSelection(8);
		screen.minSpinner.setSelection(1);
		screen.Apply_clicked(null);
		// Position 8 of the max list and position 1 of the min list end up as these numbers in
		// cpu0's scaling files.
		assertEquals("1242000", Device.value(CPU0 + "scaling_max_freq"));
		assertEquals("486000", Device.value(CPU0 + "scaling_min_freq"));
	}

	@Test
	public void choosingAGovernorWritesEveryCore() throws Exception {
		KernelModsGovernorAll screen = open("Governor", KernelModsGovernorAll.class);
		assertEquals("ondemand", screen.governorSpinner.getSelectedItem());
		screen.governorSpinner.setSelection(2);
		// The selection listener is posted, so the looper is idled before the files are read.
		shadowOf(Looper.getMainLooper()).idle();
		// Every core must carry the new governor, not just cpu0.
		for (int k = 0; k < 4; k++) {
			assertEquals("performance", Device.value("/sys/devices/system/cpu/cpu" + k + "/cpufreq/scaling_governor"));
		}
	}

	@Test
	public void editingATunableThroughGovernorControl() throws Exception {
		KernelModsGovernorAll screen = Robolectric.setupActivity(KernelModsGovernorAll.class);
		// Row 3 of the ondemand tunables is up_threshold with the seed value 95.
		assertEquals("up_threshold: 95", row(screen.governorSettings, 3));
		shadowOf(screen.governorSettings).performItemClick(3);
		Intent started = shadowOf(screen).getNextStartedActivity();
		GovernorControl control = Robolectric.buildActivity(GovernorControl.class, started).setup().get();
		assertEquals("Current value: 95", control.ValueEntered.getHint().toString());

		control.ValueEntered.setText("abc");
		// Enter with non-numeric text only toasts. The Continue tap that follows must neither
		// finish the screen nor write the file.
		control.ValueEntered.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("Please enter a number.", ShadowToast.getTextOfLatestToast());
		control.continuebt.performClick();
		assertFalse(control.isFinishing());
		assertEquals("95", Device.value(UP_THRESHOLD));
		control.ValueEntered.setText("80");
		control.continuebt.performClick();
		assertTrue(control.isFinishing());
		// The write runs off the main thread after the screen finishes, so the file is polled for
		// up to about five seconds.
		for (int i = 0; i < 100 && !Device.value(UP_THRESHOLD).equals("80"); i++) {
			Thread.sleep(50);
		}
		assertEquals("80", Device.value(UP_THRESHOLD));

		// Unchecking hides the list, and checking again reloads it from the device, which now
		// shows 80.
		screen.governorSettingsCB.performClick();
		assertEquals(View.GONE, screen.governorSettings.getVisibility());
		screen.governorSettingsCB.performClick();
		assertEquals("up_threshold: 80", row(screen.governorSettings, 3));
	}

	@Test
	public void continueLeavesWhileTheRootPromptWaits() throws Exception {
		// GovernorControl is set up here without an intent, so the tunable to edit is given
		// through these statics.
		KernelModsGovernorAll.governor_settings_string = "/sys/devices/system/cpu/cpufreq/ondemand";
		KernelModsGovernorAll.governor_control_clicked = "up_threshold";
		GovernorControl control = Robolectric.setupActivity(GovernorControl.class);
		CountDownLatch prompt = new CountDownLatch(1);
		StringBuilder written = new StringBuilder();
		Thread phone = pending(UP_THRESHOLD, prompt, () -> written.append(Device.value(UP_THRESHOLD)));
		control.ValueEntered.setText("70");
		control.continuebt.performClick();
		// The latch is untouched and the screen is already finishing, so Continue did not wait for
		// the blocked write.
		assertEquals(1, prompt.getCount());
		assertTrue(control.isFinishing());
		prompt.countDown();
		phone.join(10000);
		// Once released, the reader gets exactly what the shell wrote.
		assertEquals("70", written.toString());
	}

	@Test
	public void voltages() throws Exception {
		VoltageSetup screen = open("Voltage", VoltageSetup.class);
		assertEquals(12, screen.voltageList.getChildCount());
		EditText first = screen.voltages.get(0);
		assertEquals("1250", first.getText().toString());
		first.setText("1200");
		screen.Apply_clicked(null);
		// Only the first entry changed. The other eleven are written back as read, space separated
		// in the table's order.
		assertEquals("1200 1225 1200 1175 1150 1125 1100 1075 1050 1025 1000 975", Device.value(CPU0 + "UV_mV_table"));
	}
}
