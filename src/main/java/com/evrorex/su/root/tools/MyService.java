/*
 * Runs as a started Android service that, when the "SomeValue" preference is 1, starts a
 * background thread which every two seconds reads a CPU temperature from a sysfs file chosen by
 * per-device preference flags and shows it in an ongoing status-bar notification. onCreate loads
 * the device flags, onStart loads the on/off and warning settings and starts the thread, and
 * onDestroy sets cancelar and cancels the notification. The thread and the lifecycle callbacks
 * share temp, n7Temp, notification, notificationManager and settings. Each pass that matches a
 * device flag builds a new Notification under the same id, so it replaces the one already shown.
 * When the warning setting is on and the reading reaches the user's threshold, that notification
 * also plays a sound.
 */
package com.evrorex.su.root.tools;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * All state lives in package-private fields that the lifecycle callbacks and the loop thread both
 * use, and cancelar is the only one declared volatile.
 */
public class MyService extends Service {

	/**
	 * Copy of the "SomeValue" preference, with a default of 0. onStart starts the loop only when
	 * it is exactly 1 and otherwise shows a toast.
	 */
	int TempNotiINT;
	/**
	 * Last raw line read from the Nexus 7 sensor file. It is null until a read succeeds, and the
	 * parse in that path is skipped while it is null.
	 */
	String n7Temp;
	/**
	 * Assigned at the top of onStart, then used by the loop thread and by onDestroy.
	 */
	NotificationManager notificationManager;
	/**
	 * The notification posted most recently, replaced on every pass. onDestroy writes to its
	 * fields before it cancels, so while it is still null that try block ends in its catch.
	 */
	Notification notification;
	/*
	 * TEMPERATURA //
	 */
	int temp = 0;
	int existeFileTemperatureCpu = 0;
	/**
	 * Each device flag is loaded in onCreate from the preference of the same name, with a default
	 * of 0. The loop tests them in the fixed order GALAXYNEXUS, SGS3, SGS3SPRINT, NEXUS7, NEXUS4,
	 * SGS4 and uses only the first one equal to TRUE. If none equals TRUE, a pass only sleeps.
	 */
	int GALAXYNEXUS = 0;
	int SGS3 = 0;
	int SGS3SPRINT = 0;
	int NEXUS7 = 0;

	/**
	 * The device flags are compared against this value, so a flag counts only when it holds
	 * exactly 1.
	 */
	int TRUE = 1;
	int FALSE = 0;
	/**
	 * This is the stop signal for the loop thread. It starts at -1 and becomes 1 in onDestroy.
	 * Volatile, so the loop thread sees the main thread's write.
	 */
	volatile int cancelar = -1;
	/**
	 * onStart assigns this before it starts the thread, and the thread reads cpuTempValor through
	 * it on warning passes. onCreate and onDestroy declare locals of the same name, so their reads
	 * never touch this field.
	 */
	SharedPreferences settings;
	/**
	 * Loaded with the other device flags and tested last in the chain, NEXUS4 before SGS4.
	 */
	int NEXUS4 = 0;
	int SGS4 = 0;
	/**
	 * Set in onStart to 1 only when the "cpuTempWarning" preference is exactly 1, and to 0 in
	 * every other case. The loop uses it to choose between the posting path that can sound and the
	 * silent one.
	 */
	int cpuTempWarning = 0;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Runs once for each service instance, before its first onStart. That is why the device flags
	 * are ready when the loop begins. Changes to those preferences after this point are not picked
	 * up by this instance.
	 */
	public void onCreate() {
		Log.d("SU.ROOT.TOOLS", " ");
		Log.d("SU.ROOT.TOOLS", " ***----------------------------***");
		Log.d("SU.ROOT.TOOLS", " Entering MyService.java");
		Log.d("SU.ROOT.TOOLS", " ***----------------------------***");
		Log.d("SU.ROOT.TOOLS", " ");

		Log.d("SU.ROOT.TOOLS", " onCreate CPU temperature notification Created");

		// This local hides the settings field, so the field stays null until onStart assigns it.
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		// Read here and again in onStart, and only the value read in onStart decides whether the
		// loop starts.
		TempNotiINT = settings.getInt(
				"SomeValue", 0);

		/* VALORES PARA DEVICES */
		GALAXYNEXUS = settings.getInt("GALAXYNEXUS", 0);
		SGS3 = settings.getInt("SGS3", 0);
		SGS3SPRINT = settings.getInt("SGS3SPRINT", 0);
		NEXUS7 = settings.getInt("NEXUS7", 0);
		NEXUS4 = settings.getInt("NEXUS4", 0);
		SGS4 = settings.getInt("SGS4", 0);

	}

	/**
	 * Stops the polling and removes the notification without waiting for the thread. The thread
	 * sees cancelar only at the top of its next pass, which can be up to two seconds of sleep plus
	 * one pass away.
	 */
	public void onDestroy() {
		// Set before the cancel below, so any pass that starts after this write finds the loop
		// condition false.
		cancelar = 1;
		Log.d("SU.ROOT.TOOLS", " onDestroy CPU temperature notification removed.");

		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		TempNotiINT = settings.getInt(
				"SomeValue", 0);

		try {
			// These writes act on the last posted object. While notification is null they throw,
			// and control goes to the catch without reaching the cancel.
			notification.flags = -1;
			notification.defaults = -1;
			// NOTIFICATION_ID must match the id used by every notify call in onStart. Otherwise this
			// cancel would not remove the ongoing notification.
			notificationManager.cancel(Constants.NOTIFICATION_ID);

			Log.d("SU.ROOT.TOOLS", " Notification closed.");
		} catch (Exception e) {
			// Logs the failure and swallows it so that service teardown continues.
			Log.e("SU.ROOT.TOOLS", " Couldn't close notification.", e);
			e.printStackTrace();
		}

	}

	/**
	 * Called for each start request. It reloads the settings and then either starts a new polling
	 * thread or shows a toast. Each call made while TempNotiINT is 1 starts another thread, and
	 * all of those threads stop on the same cancelar.
	 */
	@Override
	public void onStart(Intent intent, int startid) {

		// Fetched before the thread starts, because both the thread and onDestroy post or cancel
		// through it.
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Log.d("SU.ROOT.TOOLS", " ");
		Log.d("SU.ROOT.TOOLS", " ***----------------------------***");
		Log.d("SU.ROOT.TOOLS", " Entering MyService.java");
		Log.d("SU.ROOT.TOOLS", " ***----------------------------***");
		Log.d("SU.ROOT.TOOLS", " ");
		Log.d("SU.ROOT.TOOLS", " onStart CPU temperature notification Started.");

		// This assigns the field rather than a local, because the thread later reads cpuTempValor
		// through it.
		settings = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		TempNotiINT = settings.getInt(
				"SomeValue", 0);

		// Normalizes the preference. 1 stays 1, and any other value, such as 2 or -1, becomes 0,
		// so the loop's two cpuTempWarning branches cover every case.
		if (settings.getInt("cpuTempWarning", 0) == 1) {
			cpuTempWarning = 1;
		} else {
			cpuTempWarning = 0;
		}

		Log.d("SU.ROOT.TOOLS", " TempNotiINT: " + TempNotiINT);
		Log.d("SU.ROOT.TOOLS", " cpuTempWarning: " + cpuTempWarning);

		// Only the exact value 1 starts polling. A missing key reads as 0 and leads to the toast.
		if (TempNotiINT == 1) {

			// The thread does one reading and one post per pass, then sleeps two seconds. It is
			// not kept in a field, so nothing else in this class can reach it, and cancelar is how
			// it is stopped.
			new Thread(new Runnable() {
				public void run() {
					try {

						// Checked once per pass, at the top, so a pass that has already begun runs
						// through to its sleep even after onDestroy.
						while (cancelar != 1) {

							// Aqui empieza el lloooop

							if (GALAXYNEXUS == TRUE) {

								// Galaxy Nexus path. If the open or read fails, temp keeps its
								// previous value. Before any good read that value is the initial
								// 0, which produces the loading text.
								BufferedReader reader = null;
								try {
									reader = new BufferedReader(
											new FileReader(
													"/sys/devices/platform/omap/omap_temp_sensor.0/temperature"));

									// The file holds thousandths of a degree, and integer division
									// truncates, so 45900 becomes 45 and 45999 also becomes 45.
									temp = Integer.valueOf(reader.readLine()) / 1000;
									reader.close();
								} catch (IOException e) {
									Log.e("SU.ROOT.TOOLS",
											"IOException temp for Galaxy Nexus",
											e);
									e.printStackTrace();
								}

								// Placeholder icon. The two temp tests below together cover every
								// int, so it is always replaced before posting.
								int icon = R.drawable.ic_launcher;
								CharSequence tickerText = "CPU Temp Activated";
								CharSequence contentTitle = "CPU Temperature";
								CharSequence contentText = "CPU Temp: " + temp
										+ "\u00b0";
								CharSequence contentTextSPEA = "CPU Temp: "
										+ temp + "\u00b0"
										+ " Healthy temperature.";
								CharSequence contentTextSPEB = "CPU Temp: "
										+ temp + "\u00b0"
										+ " Getting hot.";
								CharSequence contentTextSPEC = "CPU Temp: "
										+ temp + "\u00b0"
										+ " WARNING HIGH TEMP.";
								long when = System.currentTimeMillis();

								// The bands are inclusive and contiguous: 15 to 70 is healthy, 71
								// to 88 is getting hot, and 89 and up is a warning. For example,
								// 70 reads as healthy and 71 as getting hot. Below 15 no band
								// matches and the loading text below applies.
								if (temp >= 15 && temp <= 70) {
									contentText = contentTextSPEA;
								} else if (temp >= 71 && temp <= 88) {
									contentText = contentTextSPEB;
								} else if (temp >= 89) {
									contentText = contentTextSPEC;
								}

								// The icon id is an offset from tempdemo, so 15 gives tempdemo + 1
								// and 60 gives tempdemo + 46. The drawables that follow tempdemo
								// are taken in id order, one per degree.
								if (temp >= 15) {
									icon = R.drawable.tempdemo + temp - 14;

								} else if (temp <= 14) {
									icon = R.drawable.loading_icon;
									contentText = "CPU Temp: ...loading...";
								}

								// Tapping the notification opens AppSettings through the
								// PendingIntent built for each post.
								Intent notificationIntent = new Intent(
										getApplicationContext(),
										AppSettings.class);

								// The three posting paths differ only in sound. The warning path
								// with the reading at or above cpuTempValor adds hightemp_sound,
								// and the other two post with lights and no sound.
								if (cpuTempWarning == 1) {
									// cpuTempValor is read on every pass, so a changed threshold
									// applies from the next pass. When the key is missing it
									// defaults to 0, so every reading of 0 or more sounds. With
									// cpuTempValor at 80, a reading of 85 sounds and 79 does not.
									if (temp >= settings.getInt(
											"cpuTempValor", 0)) {
										// Because a new notification is posted under the same id
										// on every pass, the sound plays again every two seconds
										// for as long as the reading stays at or above the
										// threshold.
										notification = new Notification(icon,
												tickerText, when);
										// Request code 0 with FLAG_UPDATE_CURRENT makes every pass
										// reuse one PendingIntent for AppSettings and update it,
										// rather than create a separate one.
										PendingIntent contentIntent = PendingIntent
												.getActivity(
														getApplicationContext(),
														0, notificationIntent,
														PendingIntent.FLAG_UPDATE_CURRENT);
										// FLAG_ONGOING_EVENT keeps the notification from being
										// swiped away. Only the cancels in onDestroy and at the
										// loop's end remove it.
										notification.flags |= Notification.FLAG_ONGOING_EVENT;
										// Builds an android.resource URI that refers to the raw
										// sound by its numeric resource id inside this package.
										notification.sound = Uri
												.parse("android.resource://"
														+ getPackageName()
														+ "/"
														+ R.raw.hightemp_sound);
										// Uses |= so that the flags already set on this new object
										// are kept while the system's default light pattern is
										// added.
										notification.defaults |= Notification.DEFAULT_LIGHTS;
										// Sets the title, the text chosen above and the tap
										// action. This must happen before notify so the posted
										// notification carries them.
										notification.setLatestEventInfo(
												getApplicationContext(),
												contentTitle, contentText,
												contentIntent);
										notificationManager.notify(Constants.NOTIFICATION_ID,
												notification);
									} else {
										// Warning is on but the reading is below cpuTempValor, so
										// the same notification is posted without the sound.
										notification = new Notification(icon,
												tickerText, when);
										PendingIntent contentIntent = PendingIntent
												.getActivity(
														getApplicationContext(),
														0, notificationIntent,
														PendingIntent.FLAG_UPDATE_CURRENT);
										notification.flags |= Notification.FLAG_ONGOING_EVENT;
										notification.defaults |= Notification.DEFAULT_LIGHTS;
										notification.setLatestEventInfo(
												getApplicationContext(),
												contentTitle, contentText,
												contentIntent);
										notificationManager.notify(Constants.NOTIFICATION_ID,
												notification);
									}
								} else if (cpuTempWarning == 0) {
									// Warning is off, so the notification is posted silently with
									// the same content, icon and tap action.
									notification = new Notification(icon,
											tickerText, when);
									PendingIntent contentIntent = PendingIntent
											.getActivity(
													getApplicationContext(), 0,
													notificationIntent,
													PendingIntent.FLAG_UPDATE_CURRENT);
									notification.flags |= Notification.FLAG_ONGOING_EVENT;
									notification.defaults |= Notification.DEFAULT_LIGHTS;
									notification.setLatestEventInfo(
											getApplicationContext(),
											contentTitle, contentText,
											contentIntent);
									notificationManager.notify(Constants.NOTIFICATION_ID,
											notification);
								}

							} else if (SGS3 == TRUE) {

								// Galaxy S III path. It follows the same steps as the Galaxy Nexus
								// path, but the file already holds whole degrees and the value is
								// used without division.
								BufferedReader reader3 = null;
								try {
									reader3 = new BufferedReader(
											new FileReader(
													"/sys/devices/platform/s5p-tmu/temperature"));

									// A line reading 42 gives a temp of 42 directly.
									temp = Integer.valueOf(reader3.readLine());
									reader3.close();
								} catch (IOException e) {
									Log.e("SU.ROOT.TOOLS",
											"IOException temp for Galaxy S III",
											e);
									e.printStackTrace();
								}

								int icon = R.drawable.ic_launcher;
								CharSequence tickerText = "CPU Temp Activated";
								CharSequence contentTitle = "CPU Temperature";
								CharSequence contentText = "CPU Temp: " + temp
										+ "\u00b0";
								CharSequence contentTextSPEA = "CPU Temp: "
										+ temp + "\u00b0"
										+ " Healthy temperature.";
								CharSequence contentTextSPEB = "CPU Temp: "
										+ temp + "\u00b0"
										+ " Getting hot.";
								CharSequence contentTextSPEC = "CPU Temp: "
										+ temp + "\u00b0"
										+ " WARNING HIGH TEMP.";
								long when = System.currentTimeMillis();

								if (temp >= 15 && temp <= 70) {
									contentText = contentTextSPEA;
								} else if (temp >= 71 && temp <= 88) {
									contentText = contentTextSPEB;
								} else if (temp >= 89) {
									contentText = contentTextSPEC;
								}

								if (temp >= 15) {
									icon = R.drawable.tempdemo + temp - 14;

								} else if (temp <= 14) {
									icon = R.drawable.loading_icon;
									contentText = "CPU Temp: ...loading...";
								}

								Intent notificationIntent = new Intent(
										getApplicationContext(),
										AppSettings.class);

								// Same three posting paths as in the Galaxy Nexus branch, chosen
								// by cpuTempWarning and the current cpuTempValor.
								if (cpuTempWarning == 1) {
									if (temp >= settings.getInt(
											"cpuTempValor", 0)) {
										notification = new Notification(icon,
												tickerText, when);
										PendingIntent contentIntent = PendingIntent
												.getActivity(
														getApplicationContext(),
														0, notificationIntent,
														PendingIntent.FLAG_UPDATE_CURRENT);
										notification.flags |= Notification.FLAG_ONGOING_EVENT;
										notification.sound = Uri
												.parse("android.resource://"
														+ getPackageName()
														+ "/"
														+ R.raw.hightemp_sound);
										notification.defaults |= Notification.DEFAULT_LIGHTS;
										notification.setLatestEventInfo(
												getApplicationContext(),
												contentTitle, contentText,
												contentIntent);
										notificationManager.notify(Constants.NOTIFICATION_ID,
												notification);
									} else {
										notification = new Notification(icon,
												tickerText, when);
										PendingIntent contentIntent = PendingIntent
												.getActivity(
														getApplicationContext(),
														0, notificationIntent,
														PendingIntent.FLAG_UPDATE_CURRENT);
										notification.flags |= Notification.FLAG_ONGOING_EVENT;
										notification.defaults |= Notification.DEFAULT_LIGHTS;
										notification.setLatestEventInfo(
												getApplicationContext(),
												contentTitle, contentText,
												contentIntent);
										notificationManager.notify(Constants.NOTIFICATION_ID,
												notification);
									}
								} else if (cpuTempWarning == 0) {
									notification = new Notification(icon,
											tickerText, when);
									PendingIntent contentIntent = PendingIntent
											.getActivity(
													getApplicationContext(), 0,
													notificationIntent,
													PendingIntent.FLAG_UPDATE_CURRENT);
									notification.flags |= Notification.FLAG_ONGOING_EVENT;
									notification.defaults |= Notification.DEFAULT_LIGHTS;
									notification.setLatestEventInfo(
											getApplicationContext(),
											contentTitle, contentText,
											contentIntent);
									notificationManager.notify(Constants.NOTIFICATION_ID,
											notification);
								}

							} else if (SGS3SPRINT == TRUE) {

								// Galaxy S III Sprint path. It reads whole degrees from the gyro
								// sensor's temperature file, and everything after the read matches
								// the paths above.
								BufferedReader reader3 = null;
								try {

									reader3 = new BufferedReader(
											new FileReader(
													"/sys/devices/virtual/sensors/gyro_sensor/temperature"));

									// Used undivided, so a line reading 38 gives a temp of 38.
									temp = Integer.valueOf(reader3.readLine());
									reader3.close();
								} catch (IOException e) {
									Log.e("SU.ROOT.TOOLS",
											"IOException temp for Galaxy S III Sprint",
											e);
									e.printStackTrace();
								}

								int icon = R.drawable.ic_launcher;
								CharSequence tickerText = "CPU Temp Activated";
								CharSequence contentTitle = "CPU Temperature";
								CharSequence contentText = "CPU Temp: " + temp
										+ "\u00b0";
								CharSequence contentTextSPEA = "CPU Temp: "
										+ temp + "\u00b0"
										+ " Healthy temperature.";
								CharSequence contentTextSPEB = "CPU Temp: "
										+ temp + "\u00b0"
										+ " Getting hot.";
								CharSequence contentTextSPEC = "CPU Temp: "
										+ temp + "\u00b0"
										+ " WARNING HIGH TEMP.";
								long when = System.currentTimeMillis();

								if (temp >= 15 && temp <= 70) {
									contentText = contentTextSPEA;
								} else if (temp >= 71 && temp <= 88) {
									contentText = contentTextSPEB;
								} else if (temp >= 89) {
									contentText = contentTextSPEC;
								}

								if (temp >= 15) {
									icon = R.drawable.tempdemo + temp - 14;

								} else if (temp <= 14) {
									icon = R.drawable.loading_icon;
									contentText = "CPU Temp: ...loading...";
								}

								Intent notificationIntent = new Intent(
										getApplicationContext(),
										AppSettings.class);

								if (cpuTempWarning == 1) {
									if (temp >= settings.getInt(
											"cpuTempValor", 0)) {
										notification = new Notification(icon,
												tickerText, when);
										PendingIntent contentIntent = PendingIntent
												.getActivity(
														getApplicationContext(),
														0, notificationIntent,
														PendingIntent.FLAG_UPDATE_CURRENT);
										notification.flags |= Notification.FLAG_ONGOING_EVENT;
										notification.sound = Uri
												.parse("android.resource://"
														+ getPackageName()
														+ "/"
														+ R.raw.hightemp_sound);
										notification.defaults |= Notification.DEFAULT_LIGHTS;
										notification.setLatestEventInfo(
												getApplicationContext(),
												contentTitle, contentText,
												contentIntent);
										notificationManager.notify(Constants.NOTIFICATION_ID,
												notification);
									} else {
										notification = new Notification(icon,
												tickerText, when);
										PendingIntent contentIntent = PendingIntent
												.getActivity(
														getApplicationContext(),
														0, notificationIntent,
														PendingIntent.FLAG_UPDATE_CURRENT);
										notification.flags |= Notification.FLAG_ONGOING_EVENT;
										notification.defaults |= Notification.DEFAULT_LIGHTS;
										notification.setLatestEventInfo(
												getApplicationContext(),
												contentTitle, contentText,
												contentIntent);
										notificationManager.notify(Constants.NOTIFICATION_ID,
												notification);
									}
								} else if (cpuTempWarning == 0) {
									notification = new Notification(icon,
											tickerText, when);
									PendingIntent contentIntent = PendingIntent
											.getActivity(
													getApplicationContext(), 0,
													notificationIntent,
													PendingIntent.FLAG_UPDATE_CURRENT);
									notification.flags |= Notification.FLAG_ONGOING_EVENT;
									notification.defaults |= Notification.DEFAULT_LIGHTS;
									notification.setLatestEventInfo(
											getApplicationContext(),
											contentTitle, contentText,
											contentIntent);
									notificationManager.notify(Constants.NOTIFICATION_ID,
											notification);
								}

							} else if (NEXUS7 == TRUE) {
								// Nexus 7 path. The line is text with the value at its end, so it
								// is stored in n7Temp and parsed below rather than converted
								// directly. After a failed read, the last good line is parsed
								// again.
								BufferedReader reader17 = null;
								try {
									reader17 = new BufferedReader(
											new FileReader(
													"/sys/devices/platform/tegra-i2c.4/i2c-4/4-004c/temperature"));
									// readLine returns null on an empty file, which sets n7Temp to
									// null and skips the parse.
									n7Temp = reader17.readLine();
									reader17.close();
								} catch (IOException e1) {
									Log.e("SU.ROOT.TOOLS",
											" IOException temp for Nexus 7 Sprint");
									e1.printStackTrace();
								}

								// The value sits after the last space, up to its dot if it has
								// one. Until a read succeeds n7Temp is null and temp stays as it
								// was, as a failed read leaves it on the other devices.
								if (n7Temp != null) {
									String temperatura = n7Temp.substring(
											n7Temp.lastIndexOf(" ") + 1).split("\\.")[0];

									// For example, a line ending in "temp 41.5" gives "41", which
									// parses to 41, and one ending in "temp 41" gives 41 too.
									temp = Integer.parseInt(temperatura);
								}

								// Text, bands, icon offset and posting below are the same as in
								// the other paths, applied to the parsed value.
								int icon = R.drawable.ic_launcher;
								CharSequence tickerText = "CPU Temp Activated";
								CharSequence contentTitle = "CPU Temperature";
								CharSequence contentText = "CPU Temp: " + temp
										+ "\u00b0";
								CharSequence contentTextSPEA = "CPU Temp: "
										+ temp + "\u00b0"
										+ " Healthy temperature.";
								CharSequence contentTextSPEB = "CPU Temp: "
										+ temp + "\u00b0"
										+ " Getting hot.";
								CharSequence contentTextSPEC = "CPU Temp: "
										+ temp + "\u00b0"
										+ " WARNING HIGH TEMP.";
								long when = System.currentTimeMillis();

								if (temp >= 15 && temp <= 70) {
									contentText = contentTextSPEA;
								} else if (temp >= 71 && temp <= 88) {
									contentText = contentTextSPEB;
								} else if (temp >= 89) {
									contentText = contentTextSPEC;
								}

								if (temp >= 15) {
									icon = R.drawable.tempdemo + temp - 14;

								} else if (temp <= 14) {
									icon = R.drawable.loading_icon;
									contentText = "CPU Temp: ...loading...";
								}

								Intent notificationIntent = new Intent(
										getApplicationContext(),
										AppSettings.class);

								if (cpuTempWarning == 1) {
									if (temp >= settings.getInt(
											"cpuTempValor", 0)) {
										notification = new Notification(icon,
												tickerText, when);
										PendingIntent contentIntent = PendingIntent
												.getActivity(
														getApplicationContext(),
														0, notificationIntent,
														PendingIntent.FLAG_UPDATE_CURRENT);
										notification.flags |= Notification.FLAG_ONGOING_EVENT;
										notification.sound = Uri
												.parse("android.resource://"
														+ getPackageName()
														+ "/"
														+ R.raw.hightemp_sound);
										notification.defaults |= Notification.DEFAULT_LIGHTS;
										notification.setLatestEventInfo(
												getApplicationContext(),
												contentTitle, contentText,
												contentIntent);
										notificationManager.notify(Constants.NOTIFICATION_ID,
												notification);
									} else {
										notification = new Notification(icon,
												tickerText, when);
										PendingIntent contentIntent = PendingIntent
												.getActivity(
														getApplicationContext(),
														0, notificationIntent,
														PendingIntent.FLAG_UPDATE_CURRENT);
										notification.flags |= Notification.FLAG_ONGOING_EVENT;
										notification.defaults |= Notification.DEFAULT_LIGHTS;
										notification.setLatestEventInfo(
												getApplicationContext(),
												contentTitle, contentText,
												contentIntent);
										notificationManager.notify(Constants.NOTIFICATION_ID,
												notification);
									}
								} else if (cpuTempWarning == 0) {
									notification = new Notification(icon,
											tickerText, when);
									PendingIntent contentIntent = PendingIntent
											.getActivity(
													getApplicationContext(), 0,
													notificationIntent,
													PendingIntent.FLAG_UPDATE_CURRENT);
									notification.flags |= Notification.FLAG_ONGOING_EVENT;
									notification.defaults |= Notification.DEFAULT_LIGHTS;
									notification.setLatestEventInfo(
											getApplicationContext(),
											contentTitle, contentText,
											contentIntent);
									notificationManager.notify(Constants.NOTIFICATION_ID,
											notification);
								}

							} else if (NEXUS4 == TRUE) {

								// Nexus 4 path. It reads thermal_zone0 and uses the value
								// undivided, so the bands and the icon offset apply to the number
								// exactly as read.
								BufferedReader reader3 = null;
								try {
									reader3 = new BufferedReader(
											new FileReader(
													"/sys/class/thermal/thermal_zone0/temp"));

									temp = Integer.valueOf(reader3.readLine());
									reader3.close();
								} catch (IOException e) {
									Log.e("SU.ROOT.TOOLS",
											"IOException temp for GALAXY NEXUS4",
											e);
									e.printStackTrace();
								}

								int icon = R.drawable.ic_launcher;
								CharSequence tickerText = "CPU Temp Activated";
								CharSequence contentTitle = "CPU Temperature";
								CharSequence contentText = "CPU Temp: " + temp
										+ "\u00b0";
								CharSequence contentTextSPEA = "CPU Temp: "
										+ temp + "\u00b0"
										+ " Healthy temperature.";
								CharSequence contentTextSPEB = "CPU Temp: "
										+ temp + "\u00b0"
										+ " Getting hot.";
								CharSequence contentTextSPEC = "CPU Temp: "
										+ temp + "\u00b0"
										+ " WARNING HIGH TEMP.";
								long when = System.currentTimeMillis();

								if (temp >= 15 && temp <= 70) {
									contentText = contentTextSPEA;
								} else if (temp >= 71 && temp <= 88) {
									contentText = contentTextSPEB;
								} else if (temp >= 89) {
									contentText = contentTextSPEC;
								}

								if (temp >= 15) {
									icon = R.drawable.tempdemo + temp - 14;

								} else if (temp <= 14) {
									icon = R.drawable.loading_icon;
									contentText = "CPU Temp: ...loading...";
								}

								Intent notificationIntent = new Intent(
										getApplicationContext(),
										AppSettings.class);

								// Same sound and silent posting paths as in the other device
								// branches.
								if (cpuTempWarning == 1) {
									if (temp >= settings.getInt(
											"cpuTempValor", 0)) {
										notification = new Notification(icon,
												tickerText, when);
										PendingIntent contentIntent = PendingIntent
												.getActivity(
														getApplicationContext(),
														0, notificationIntent,
														PendingIntent.FLAG_UPDATE_CURRENT);
										notification.flags |= Notification.FLAG_ONGOING_EVENT;
										notification.sound = Uri
												.parse("android.resource://"
														+ getPackageName()
														+ "/"
														+ R.raw.hightemp_sound);
										notification.defaults |= Notification.DEFAULT_LIGHTS;
										notification.setLatestEventInfo(
												getApplicationContext(),
												contentTitle, contentText,
												contentIntent);
										notificationManager.notify(Constants.NOTIFICATION_ID,
												notification);
									} else {
										notification = new Notification(icon,
												tickerText, when);
										PendingIntent contentIntent = PendingIntent
												.getActivity(
														getApplicationContext(),
														0, notificationIntent,
														PendingIntent.FLAG_UPDATE_CURRENT);
										notification.flags |= Notification.FLAG_ONGOING_EVENT;
										notification.defaults |= Notification.DEFAULT_LIGHTS;
										notification.setLatestEventInfo(
												getApplicationContext(),
												contentTitle, contentText,
												contentIntent);
										notificationManager.notify(Constants.NOTIFICATION_ID,
												notification);
									}
								} else if (cpuTempWarning == 0) {
									notification = new Notification(icon,
											tickerText, when);
									PendingIntent contentIntent = PendingIntent
											.getActivity(
													getApplicationContext(), 0,
													notificationIntent,
													PendingIntent.FLAG_UPDATE_CURRENT);
									notification.flags |= Notification.FLAG_ONGOING_EVENT;
									notification.defaults |= Notification.DEFAULT_LIGHTS;
									notification.setLatestEventInfo(
											getApplicationContext(),
											contentTitle, contentText,
											contentIntent);
									notificationManager.notify(Constants.NOTIFICATION_ID,
											notification);
								}

							} else if (SGS4 == TRUE) {

								// Galaxy S4 path. It reads the virtual thermal_zone0 file
								// undivided and is last in the chain, so it runs only when no
								// earlier flag equals TRUE.
								BufferedReader reader3 = null;
								try {
									reader3 = new BufferedReader(
											new FileReader(
													"/sys/devices/virtual/thermal/thermal_zone0/temp"));

									temp = Integer.valueOf(reader3.readLine());
									reader3.close();
								} catch (IOException e) {
									Log.e("SU.ROOT.TOOLS",
											"IOException temp for SAMSUNG GALAXY S4",
											e);
									e.printStackTrace();
								}

								int icon = R.drawable.ic_launcher;
								CharSequence tickerText = "CPU Temp Activated";
								CharSequence contentTitle = "CPU Temperature";
								CharSequence contentText = "CPU Temp: " + temp
										+ "\u00b0";
								CharSequence contentTextSPEA = "CPU Temp: "
										+ temp + "\u00b0"
										+ " Healthy temperature.";
								CharSequence contentTextSPEB = "CPU Temp: "
										+ temp + "\u00b0"
										+ " Getting hot.";
								CharSequence contentTextSPEC = "CPU Temp: "
										+ temp + "\u00b0"
										+ " WARNING HIGH TEMP.";
								long when = System.currentTimeMillis();

								if (temp >= 15 && temp <= 70) {
									contentText = contentTextSPEA;
								} else if (temp >= 71 && temp <= 88) {
									contentText = contentTextSPEB;
								} else if (temp >= 89) {
									contentText = contentTextSPEC;
								}

								if (temp >= 15) {
									icon = R.drawable.tempdemo + temp - 14;

								} else if (temp <= 14) {
									icon = R.drawable.loading_icon;
									contentText = "CPU Temp: ...loading...";
								}

								Intent notificationIntent = new Intent(
										getApplicationContext(),
										AppSettings.class);

								// Threshold check and posting are the same as above, using
								// cpuTempValor from the settings field.
								if (cpuTempWarning == 1) {
									if (temp >= settings.getInt(
											"cpuTempValor", 0)) {
										notification = new Notification(icon,
												tickerText, when);
										PendingIntent contentIntent = PendingIntent
												.getActivity(
														getApplicationContext(),
														0, notificationIntent,
														PendingIntent.FLAG_UPDATE_CURRENT);
										notification.flags |= Notification.FLAG_ONGOING_EVENT;
										notification.sound = Uri
												.parse("android.resource://"
														+ getPackageName()
														+ "/"
														+ R.raw.hightemp_sound);
										notification.defaults |= Notification.DEFAULT_LIGHTS;
										notification.setLatestEventInfo(
												getApplicationContext(),
												contentTitle, contentText,
												contentIntent);
										notificationManager.notify(Constants.NOTIFICATION_ID,
												notification);
									} else {
										notification = new Notification(icon,
												tickerText, when);
										PendingIntent contentIntent = PendingIntent
												.getActivity(
														getApplicationContext(),
														0, notificationIntent,
														PendingIntent.FLAG_UPDATE_CURRENT);
										notification.flags |= Notification.FLAG_ONGOING_EVENT;
										notification.defaults |= Notification.DEFAULT_LIGHTS;
										notification.setLatestEventInfo(
												getApplicationContext(),
												contentTitle, contentText,
												contentIntent);
										notificationManager.notify(Constants.NOTIFICATION_ID,
												notification);
									}
								} else if (cpuTempWarning == 0) {
									notification = new Notification(icon,
											tickerText, when);
									PendingIntent contentIntent = PendingIntent
											.getActivity(
													getApplicationContext(), 0,
													notificationIntent,
													PendingIntent.FLAG_UPDATE_CURRENT);
									notification.flags |= Notification.FLAG_ONGOING_EVENT;
									notification.defaults |= Notification.DEFAULT_LIGHTS;
									notification.setLatestEventInfo(
											getApplicationContext(),
											contentTitle, contentText,
											contentIntent);
									notificationManager.notify(Constants.NOTIFICATION_ID,
											notification);
								}

							}
							// Aqui termina el lloooop y sleep(2000)
							Thread.sleep(2000);
						}
						// A pass that was under way at onDestroy has posted again.
						notificationManager.cancel(Constants.NOTIFICATION_ID);

					} catch (InterruptedException e) {
						// Reached when the thread is interrupted during its sleep. The thread then
						// ends without the cancel that follows the loop.
						Log.e("SU.ROOT.TOOLS",
								"Couldn't sleep for 2 secs for Temperature refresh",
								e);
						e.printStackTrace();
					}

				}
			}).start();

		}

		else {
			// Runs on the main thread when TempNotiINT is not 1. No thread is started and no
			// notification is posted, but the service stays started.
			Toast.makeText(getApplicationContext(),
					"Not started ", Toast.LENGTH_SHORT)
					.show();
		}

	}

}
