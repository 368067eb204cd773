/*
 * Runs a root-tool settings screen. On creation it walks a chain of su `ls` probes over sysfs
 * directories and sets, and saves, a device flag for the first directory that lists a temperature
 * entry. It then binds checkboxes, toggles and text fields whose listeners write ints or strings
 * to the default SharedPreferences and, for some, start or stop services. A single-thread
 * scheduler samples CPU usage from /proc/stat and posts the per-core online state to the views on
 * the UI thread. Toggling a core writes 0 or 1 to its sysfs online file through su. The static PIN
 * and toggle fields are loaded in onCreate, changed by listeners, and written back in onPause.
 */
package com.evrorex.su.root.tools;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class AppSettings extends Activity {

	public static final String PREFS_NAME = "MyPrefsFile";
	ToggleButton CPUStatusTB, CPUStatusTB2, CPUStatusTB3, CPUTempNoti, BATTempNoti, Pin, LogInfo;
	Button LogCatSave, LogCatClear, logCatSaveApp;
	/**
	 * Static copy of the "PIN" preference. It is loaded in onCreate, cleared when the Pin toggle
	 * turns off, set when Enter is pressed in PinCode, and written again in onPause. Because it is
	 * static, it outlives one activity instance within the process.
	 */
	public static String PIN = "";
	/**
	 * Live toggle states: TGButtonCheked1 mirrors the "someValue1" key (PIN toggle) and
	 * TGButtonCheked2 mirrors "SomeValue" (CPU temperature service toggle). In each, 1 means on
	 * and 0 means off.
	 */
	public static int TGButtonCheked1 = 0, TGButtonCheked2 = 0;
	/**
	 * Values read from preferences in onCreate; they are copied straight into the live pair above.
	 */
	public static int TGButtonChekedSaved1, TGButtonChekedSaved2;
	/**
	 * Content URI queried by getGsfId for the android_id row.
	 */
	private static final Uri gsf = Uri.parse("content://com.google.android.gsf.gservices");
	Notification notification;
	NotificationManager notificationManager;
	EditText PinCode, cpuTempNumber, batTempNumber, refreshRate;
	TextView PinInfo, CPUStatus, CPUStatus2, CPUStatus3, gsfIDView, SystemIDView;
	CheckBox cpuTempWarning, batTempWarning, disableSplash, cpuLogging, batLogging;
	/**
	 * CPU is the last usage percentage set by readUsage. apagado1 to apagado3 are the last values
	 * read from cpu1, cpu2 and cpu3 online. The device flags start at 0 and at most one is set to
	 * TRUE per onCreate, because each probe runs only after every earlier probe missed.
	 */
	int CPU, temp = 0, apagado1, apagado2, apagado3, EXISTE = 0, existeFileTemperatureCpu = 0, GALAXYNEXUS, SGS3, SGS3SPRINT, NEXUS7, NEXUS4, SGS4;
	/**
	 * TRUE and FALSE are plain int flags (1 and 0) compared against the device and probe fields.
	 * LogCat_Cleared becomes 1 once a logcat clear finishes without exception.
	 */
	int pinModo = 0, TRUE = 1, FALSE = 0, CPUEnabled = -1, LogCat_Cleared = -1, CPUpowerControl = -1;
	String Status, gsfID = "", systemID = "";
	HttpURLConnection c;
	URL url;
	/**
	 * Directories of cores cpu1, cpu2 and cpu3. Their names run one above the core index, matching
	 * the "CPU2:" to "CPU4:" labels the scheduler writes. The scheduler checks whether each exists
	 * before showing that core's toggle.
	 */
	File CPU2 = new File("/sys/devices/system/cpu/cpu1/");
	File CPU3 = new File("/sys/devices/system/cpu/cpu2/");
	File CPU4 = new File("/sys/devices/system/cpu/cpu3/");
	FileOutputStream fos;
	/**
	 * Whether the gsf and system ID views are currently shown; each click on the matching handler
	 * flips the flag.
	 */
	boolean visibility = false, visibility1 = false;
	/**
	 * Created in onCreate and shut down in onStop.
	 */
	ScheduledExecutorService scheduler;

	/**
	 * Reads android_id from the Google services provider, where column 1 holds the value. Returns
	 * null when there is no provider, no row, the row has fewer than two columns, or the value
	 * isn't a decimal long.
	 */
	public static String getGsfId(Context context)
	{
		String GsfId = null;
		final String[] params = { "android_id" };
		final ContentResolver resolver = context.getContentResolver();
		final Cursor cursor = resolver.query(gsf, null, null, params, null);
		if (cursor == null)
		{
			return null;
		}
		if (!cursor.moveToFirst() || cursor.getColumnCount() < 2)
		{
			// The cursor is closed on this early return too, not only on the normal path below.
			cursor.close();
			return null;
		}
		try
		{
			final String hexString = cursor.getString(1);
			// Long.toHexString treats the value as unsigned, so "255" becomes "ff" and "-1"
			// becomes sixteen f digits.
			GsfId = Long.toHexString(Long.parseLong(hexString));
		}catch (NumberFormatException e) {Log.e("SU.ROOT.TOOLS", " Error trying to get gsfID.", e);}
		cursor.close();
		return GsfId;
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must come before the findViewById calls further down, which look views up in this
		// layout.
		setContentView(R.layout.settings);
		Log.d("SU.ROOT.TOOLS", " ");
		Log.d("SU.ROOT.TOOLS", " ***----------------------------***");
		Log.d("SU.ROOT.TOOLS", " Entering Settings.java");
		Log.d("SU.ROOT.TOOLS", " ***----------------------------***");
		Log.d("SU.ROOT.TOOLS", " ");

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The two toggle keys differ only in letter case ("someValue1" and "SomeValue"); both
		// default to 0 when absent.
		TGButtonChekedSaved1 = settings.getInt("someValue1", 0);
		TGButtonChekedSaved2 = settings.getInt("SomeValue", 0);
		TGButtonCheked1 = TGButtonChekedSaved1;
		TGButtonCheked2 = TGButtonChekedSaved2;
		CPUpowerControl = settings.getInt("CPUpowerControl", 0);
		PIN = settings.getString("PIN","");

		Log.d("SU.ROOT.TOOLS", " onCreate: TGButtonChekedSaved1 " + TGButtonChekedSaved1);
		Log.d("SU.ROOT.TOOLS", " onCreate: TGButtonChekedSaved2 " + TGButtonChekedSaved2);
		Log.d("SU.ROOT.TOOLS", " onCreate: TGButtonCheked1 " + TGButtonCheked1);
		Log.d("SU.ROOT.TOOLS", " onCreate: TGButtonCheked2 " + TGButtonCheked2);
		Log.d("SU.ROOT.TOOLS", " onCreate: CPUpowerControl " + CPUpowerControl);
		// Logs only whether a PIN exists, never its value.
		Log.d("SU.ROOT.TOOLS", " onCreate: PIN " + ("".equals(PIN) ? "not set" : "set"));

		//---------------------------------------------------------------------EXISTE TEMP FILE?------------------------------------------------

		try
		{
			// Each probe starts su, writes one ls command to its stdin and closes the stream so
			// the shell's input ends, then waits and reads the listing from stdout.
			Process process = Runtime.getRuntime().exec("su");
			DataOutputStream DOS = new DataOutputStream(process.getOutputStream());
			DOS.writeBytes("ls /sys/devices/platform/omap/omap_temp_sensor.0/");
			DOS.flush();
			DOS.close();
			process.waitFor();
			Log.d("SU.ROOT.TOOLS", " Successful ls /sys/devices/platform/omap/omap_temp_sensor.0/");
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
			ArrayList<String> output = new ArrayList<String>();
			String str;
			while ((str = bufferedReader.readLine()) != null)
			{output.add(str);}
			String s = "temperature";
			// contains compares whole lines, so only an entry named exactly "temperature" counts;
			// a name such as "temperature1" does not.
			boolean isStringExists = output.contains(s);
			if (isStringExists)
			{
				existeFileTemperatureCpu = TRUE;
				Log.d("SU.ROOT.TOOLS", " Temperature file exists.");
			}else if (isStringExists == false)
			{
				existeFileTemperatureCpu = FALSE;
				Log.d("SU.ROOT.TOOLS", " Temperature file does not exists.");
			}
		}catch (Exception ex) {Log.e("SU.ROOT.TOOLS", " Coudn't run CPU temp for Galaxy Nexus", ex); ex.printStackTrace();}

		// A hit saves the device flag and ends the chain. A miss writes nothing, so a key stored
		// on an earlier run keeps its stored value.
		if (existeFileTemperatureCpu == TRUE)
		{
			GALAXYNEXUS = TRUE;

			SharedPreferences settings6 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			Editor editor6 = settings6.edit();
			editor6.putInt("GALAXYNEXUS", GALAXYNEXUS);
			editor6.commit();
			Log.d("SU.ROOT.TOOLS", " GALAXYNEXUS = TRUE");
		}else
		{


			try
			{
				Process process = Runtime.getRuntime().exec("su");
				DataOutputStream DOS = new DataOutputStream(process.getOutputStream());
				// Second probe, reached only when the first listing had no "temperature" entry.
				DOS.writeBytes("ls /sys/devices/platform/s5p-tmu/");
				DOS.flush();
				DOS.close();
				process.waitFor();
				Log.d("SU.ROOT.TOOLS", " Successful ls /sys/devices/platform/s5p-tmu/");
				BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
				ArrayList<String> output = new ArrayList<String>();
				String str;
				while ((str = bufferedReader.readLine()) != null)
				{output.add(str);}
				String s = "temperature";
				boolean isStringExists = output.contains(s);
				if (isStringExists)
				{
					existeFileTemperatureCpu = TRUE;
					Log.d("SU.ROOT.TOOLS", " Temperature exists.");
				}else if (isStringExists == false)
				{
					existeFileTemperatureCpu = FALSE;
					Log.d("SU.ROOT.TOOLS", " Temperature file does not exists.");
				}
			}catch (Exception ex) {Log.e("SU.ROOT.TOOLS", " Coudn't run CPU temp for Galaxy S III", ex); ex.printStackTrace();}

			// Same save-or-continue step as above, for the SGS3 key.
			if (existeFileTemperatureCpu == TRUE)
			{
				SGS3 = TRUE;
				SharedPreferences settings6 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				Editor editor6 = settings6.edit();
				editor6.putInt("SGS3", SGS3);
				editor6.commit();
				Log.d("SU.ROOT.TOOLS", " SGS3 = TRUE.");
			}else
			{

				//-------------------------------------------------------------------------	SGS4	----------------------------------------------------------------

				try
				{
					Process process = Runtime.getRuntime().exec("su");
					DataOutputStream DOS = new DataOutputStream(process.getOutputStream());
					// Third probe. Unlike the others, this directory is matched on an entry named
					// "temp".
					DOS.writeBytes("ls /sys/devices/virtual/thermal/thermal_zone0/");
					DOS.flush();
					DOS.close();
					process.waitFor();
					Log.d("SU.ROOT.TOOLS", " Successful ls /sys/devices/virtual/thermal/thermal_zone0/");
					BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
					ArrayList<String> output = new ArrayList<String>();
					String str;
					while ((str = bufferedReader.readLine()) != null)
					{output.add(str);}
					String s = "temp";
					boolean isStringExists = output.contains(s);
					if (isStringExists)
					{
						existeFileTemperatureCpu = TRUE;
						Log.d("SU.ROOT.TOOLS", " Temperature file exists.");
					}else if (isStringExists == false)
					{
						existeFileTemperatureCpu = FALSE;
						Log.d("SU.ROOT.TOOLS", " Temperature file does not exists.");
					}
				}catch (Exception ex) {Log.e("SU.ROOT.TOOLS", " Coudn't run CPU temp for SAMSUNG GALAXY S 4", ex); ex.printStackTrace();}

				// A hit stores SGS4 = 1 and stops the chain; otherwise the next probe runs.
				if (existeFileTemperatureCpu == TRUE)
				{
					SGS4 = TRUE;
					SharedPreferences settings6 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					Editor editor6 = settings6.edit();
					editor6.putInt("SGS4", SGS4);
					editor6.commit();
					Log.d("SU.ROOT.TOOLS", " SGS4 = TRUE");
				}else
				{

					//----------------------------------------------------------------SGS3 SPRINT------------------------------------------------


					try
					{
						Process process = Runtime.getRuntime().exec("su");
						DataOutputStream DOS = new DataOutputStream(process.getOutputStream());
						// Fourth probe, matched on "temperature" like the first two.
						DOS.writeBytes("ls /sys/devices/virtual/sensors/gyro_sensor/");
						DOS.flush();
						DOS.close();
						process.waitFor();
						Log.d("SU.ROOT.TOOLS", " Successful ls /sys/devices/virtual/sensors/gyro_sensor/");
						BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
						ArrayList<String> output = new ArrayList<String>();
						String str;
						while ((str = bufferedReader.readLine()) != null)
						{output.add(str);}
						String s = "temperature";
						boolean isStringExists = output.contains(s);
						if (isStringExists)
						{
							existeFileTemperatureCpu = TRUE;
							Log.d("SU.ROOT.TOOLS", " Temperature file exists.");
						}else if (isStringExists == false)
						{
							existeFileTemperatureCpu = FALSE;
							Log.d("SU.ROOT.TOOLS", " Temperature file does not exists.");
						}
					}catch (Exception ex) {Log.e("SU.ROOT.TOOLS", " Coudn't run CPU temp for Galaxy S III Sprint", ex); ex.printStackTrace();}

					// A hit stores SGS3SPRINT = 1; otherwise the chain continues.
					if (existeFileTemperatureCpu == TRUE)
					{
						SGS3SPRINT = TRUE;
						SharedPreferences settings6 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						Editor editor6 = settings6.edit();
						editor6.putInt("SGS3SPRINT", SGS3SPRINT);
						editor6.commit();
						Log.d("SU.ROOT.TOOLS", " SGS3SPRINT = TRUE");
					}else
					{

				//------------------------------------------------------------------ NEXUS 7 -------------------------------------------------------------------------

					try
					{
						Process process = Runtime.getRuntime().exec("su");
						DataOutputStream DOS = new DataOutputStream(process.getOutputStream());
						// Fifth probe, matched on "temperature".
						DOS.writeBytes("ls /sys/devices/platform/tegra-i2c.4/i2c-4/4-004c/");
						DOS.flush();
						DOS.close();
						process.waitFor();
						Log.d("SU.ROOT.TOOLS", " Successful ls /sys/devices/platform/tegra-i2c.4/i2c-4/4-004c/");
						BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
						ArrayList<String> output = new ArrayList<String>();
						String str;
						while ((str = bufferedReader.readLine()) != null)
						{output.add(str);}
						String s = "temperature";
						boolean isStringExists = output.contains(s);
						if (isStringExists)
						{
							existeFileTemperatureCpu = TRUE;
							Log.d("SU.ROOT.TOOLS", " Temperature file exists.");
						}else if (isStringExists == false)
						{
							existeFileTemperatureCpu = FALSE;
							Log.d("SU.ROOT.TOOLS", " Temperature file does not exists.");
						}
					}catch (Exception ex) {Log.e("SU.ROOT.TOOLS", " Coudn't run CPU temp for NEXUS7", ex); ex.printStackTrace();}

					// A hit stores NEXUS7 = 1; otherwise the last probe runs.
					if (existeFileTemperatureCpu == TRUE)
					{
						NEXUS7 = TRUE;
						SharedPreferences settings6 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						Editor editor6 = settings6.edit();
						editor6.putInt("NEXUS7", NEXUS7);
						editor6.commit();
						Log.d("SU.ROOT.TOOLS", " NEXUS7 = TRUE");
					}else
					{

						//-------------------------------------------------------------------------	 NEXUS 4	----------------------------------------------------------------

						try
						{
							Process process = Runtime.getRuntime().exec("su");
							DataOutputStream DOS = new DataOutputStream(process.getOutputStream());
							// Last probe, matched on "temp". If it misses as well, no device flag
							// is set and the CPU temperature toggle stays hidden further down.
							DOS.writeBytes("ls /sys/class/thermal/thermal_zone0/");
							DOS.flush();
							DOS.close();
							process.waitFor();
							Log.d("SU.ROOT.TOOLS", " Successful ls /sys/class/thermal/thermal_zone0/");
							BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
							ArrayList<String> output = new ArrayList<String>();
							String str;
							while ((str = bufferedReader.readLine()) != null)
							{output.add(str);}
							String s = "temp";
							boolean isStringExists = output.contains(s);
							if (isStringExists)
							{
								existeFileTemperatureCpu = TRUE;
								Log.d("SU.ROOT.TOOLS", " Temperature file exists.");
							}else if (isStringExists == false)
							{
								existeFileTemperatureCpu = FALSE;
								Log.d("SU.ROOT.TOOLS", " Temperature file does not exists.");
							}
						}catch (Exception ex) {Log.e("SU.ROOT.TOOLS", " Coudn't run CPU temp for GALAXY NEXUS 4", ex); ex.printStackTrace();}

						if (existeFileTemperatureCpu == TRUE)
						{
							NEXUS4 = TRUE;
							SharedPreferences settings6 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
							Editor editor6 = settings6.edit();
							editor6.putInt("NEXUS4", NEXUS4);
							editor6.commit();
							Log.d("SU.ROOT.TOOLS", " NEXUS4 = TRUE");
						}
					}
					}
				}
			}
		}

		cpuTempWarning = (CheckBox) findViewById(R.id.CPUTempSound);
		batTempWarning = (CheckBox) findViewById(R.id.BATTempSound);
		disableSplash = (CheckBox) findViewById(R.id.disableSplashScreen);
		cpuLogging = (CheckBox) findViewById(R.id.cpuInfoLog);
		batLogging = (CheckBox) findViewById(R.id.batInfoLog);
		PinCode = (EditText) findViewById(R.id.etPinCode);
		cpuTempNumber = (EditText) findViewById(R.id.editText1);
		batTempNumber = (EditText) findViewById(R.id.editText2);
		refreshRate = (EditText) findViewById(R.id.refreshRate);
		PinInfo = (TextView) findViewById(R.id.pinInfo);
		CPUStatus = (TextView) findViewById(R.id.CPUStatus);
		CPUStatus2 = (TextView) findViewById(R.id.CPUStatus2);
		CPUStatus3 = (TextView) findViewById(R.id.CPUStatus3);
		gsfIDView = (TextView) findViewById(R.id.gsfID);
		SystemIDView = (TextView) findViewById(R.id.systemID);
		LogInfo = (ToggleButton) findViewById(R.id.ToggleButtonLoggingInfo);
		Pin =  (ToggleButton) findViewById(R.id.tbPin);
		CPUTempNoti = (ToggleButton) findViewById(R.id.tbCPUTempNot);
		BATTempNoti = (ToggleButton) findViewById(R.id.tbBatTempNot);
		CPUStatusTB = (ToggleButton) findViewById(R.id.CPUStatusTB);
		CPUStatusTB2 = (ToggleButton) findViewById(R.id.CPUStatusTB2);
		CPUStatusTB3 = (ToggleButton) findViewById(R.id.CPUStatusTB3);
		LogCatClear = (Button) findViewById(R.id.logCatClear);
		LogCatSave = (Button) findViewById(R.id.logCatSave);
		logCatSaveApp = (Button) findViewById(R.id.logCatSaveApp);
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		// May be null when the provider or row is missing; onClick_GSF checks for null before
		// using it.
		gsfID = getGsfId(getApplication());
		// onClick_SYSTEM calls equals on this value directly, so it must not be null there.
		systemID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

		//----------------------------------------------------LOG INFO CODE-----------------------------------------------------------

		LogInfo.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			// Unchecking stops the logging service, appends a summary to its log file and stores
			// LoggingInfo 0. Checking stores LoggingInfo 1 and the refresh rate, then starts the
			// service through LoggingClass.
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked == false)
				{
					Intent i = new Intent(AppSettings.this, LoggingInfoService.class);
					stopService(i);
					Toast.makeText(getApplicationContext(), "Logging info deactivated", Toast.LENGTH_SHORT).show();

					// Reads the whole log into res, one "\n" after each line. The FileWriter
					// further down replaces the file, so reading it first keeps the earlier
					// content. On IOException, res keeps whatever was read so far.
					String res = "";
					try {
						BufferedReader br = new BufferedReader(new FileReader(LoggingInfoService.file));
						String line;

						while ((line = br.readLine()) != null) { res += line + "\n"; }
						br.close();
					} catch (IOException e) {}

					SimpleDateFormat t = new SimpleDateFormat("HH:mm:ss - MM dd - yyyy");
					String tiempo = t.format(new Date());

					// Splits a temperature string at two digits; for example "4235" becomes
					// "42.35". Both strings need at least four characters.
					String lowest = "" + LoggingInfoService.lowTemp.substring(0,2) + "." +LoggingInfoService.lowTemp.substring(2,4);
					String highest = "" + LoggingInfoService.highTemp.substring(0,2) + "." +LoggingInfoService.highTemp.substring(2,4);

					// Each index k is read from every list, so each list must hold at least as
					// many entries as loadList.
					List<String> loadList = LoggingInfoService.loadList;
					List<String> tempList = LoggingInfoService.tempList;
					List<String> cpu0Mhz = LoggingInfoService.cpu0Mhz;
					List<String> cpu1Mhz = LoggingInfoService.cpu1Mhz;
					List<String> cpu2Mhz = LoggingInfoService.cpu2Mhz;
					List<String> cpu3Mhz = LoggingInfoService.cpu3Mhz;

					int averageLoad = 0;
					double averageTemp = 0;
					long averageCpu0 = 0, averageCpu1 = 0, averageCpu2 = 0, averageCpu3 = 0;

					File cpu0 = new File("/sys/devices/system/cpu/cpu0/online");
					File cpu1 = new File("/sys/devices/system/cpu/cpu1/online");
					File cpu2 = new File("/sys/devices/system/cpu/cpu2/online");
					File cpu3 = new File("/sys/devices/system/cpu/cpu3/online");

					// A core's frequency list is summed only while its online file exists; an
					// absent core keeps a sum of 0 and reports an average of 0.
					for (int k = 0; k < loadList.size(); k++) { averageLoad += Integer.parseInt(loadList.get(k)); averageTemp += Double.parseDouble(tempList.get(k));
							averageCpu0 += Long.parseLong(cpu0Mhz.get(k));
							if (cpu1.exists()) {averageCpu1 += Long.parseLong(cpu1Mhz.get(k)); }
							if (cpu2.exists()) { averageCpu2 += Long.parseLong(cpu2Mhz.get(k));}
							if (cpu3.exists()) { averageCpu3 += Long.parseLong(cpu3Mhz.get(k)); } }

					// Integer division; for example, loads 30, 45 and 50 sum to 125 and average to
					// 41.
					if (loadList.size() > 0) { averageLoad = averageLoad / loadList.size(); }
					if (tempList.size() > 0) {averageTemp = averageTemp / tempList.size();}
					// The frequency average is divided by 1000 to go from kHz to MHz; for example,
					// 1200000 and 1500000 average to 1350000, which gives 1350.
					if (cpu0Mhz.size() > 0) {averageCpu0 = averageCpu0 / cpu0Mhz.size(); averageCpu0 = averageCpu0 / 1000; }
					try { if (cpu1Mhz.size() > 0) {averageCpu1 = averageCpu1 / cpu1Mhz.size(); averageCpu1 = averageCpu1 / 1000; }}catch(Exception e){}
					try { if (cpu2Mhz.size() > 0) {averageCpu2 = averageCpu2 / cpu2Mhz.size(); averageCpu2 = averageCpu2 / 1000; }}catch(Exception e){}
					try {if (cpu3Mhz.size() > 0) {averageCpu3 = averageCpu3 / cpu3Mhz.size(); averageCpu3 = averageCpu3 / 1000; }}catch(Exception e){}

					try {
						// Opened without append, so the file holds exactly res plus the summary
						// written below.
						FileWriter modificar = new FileWriter(LoggingInfoService.file);

						// Picks the summary block by the highest-numbered core whose online file
						// exists. With cpu3 present, all four frequency averages are printed; with
						// only cpu0, just its average is printed.
						if (cpu3.exists()) {modificar.write(res + "\nLowest temp: " + lowest + "\nHigest temp: " + highest + "\nAverage load: " + averageLoad + "%\nAverage temp: " + averageTemp
								+ "\nAverage CPU0 MHz: " + averageCpu0 + "MHz\nAverage CPU1 MHz: " + averageCpu1 + "MHz\nAverage CPU2 MHz: " + averageCpu2 + "MHz\nAverage CPU3 MHz: " + averageCpu3 + "MHz"
								+ "\n\nSession end: " + tiempo); } else
							if (cpu2.exists()) {modificar.write(res + "\nLowest temp: " + lowest + "\nHigest temp: " + highest + "\nAverage load: " + averageLoad + "%\nAverage temp: " + averageTemp
									+ "\nAverage CPU0 MHz: " + averageCpu0 + "MHz\nAverage CPU1 MHz: " + averageCpu1 + "MHz\nAverage CPU2 MHz: " + averageCpu2 + "MHz"
									+ "\n\nSession end: " + tiempo); } else
								if (cpu1.exists()) {modificar.write(res + "\nLowest temp: " + lowest + "\nHigest temp: " + highest + "\nAverage load: " + averageLoad + "%\nAverage temp: " + averageTemp
										+ "\nAverage CPU0 MHz: " + averageCpu0 + "MHz\nAverage CPU1 MHz: " + averageCpu1 + "MHz"
										+ "\n\nSession end: " + tiempo); } else
									if (cpu0.exists()) {modificar.write(res + "\nLowest temp: " + lowest + "\nHigest temp: " + highest + "\nAverage load: " + averageLoad + "%\nAverage temp: " + averageTemp
											+ "\nAverage CPU0 MHz: " + averageCpu0 + "MHz"
											+ "\n\nSession end: " + tiempo); } modificar.flush();
											modificar.close(); }
					catch (IOException ioe) {}

					// Stored 0 means the next onCreate restores the toggle unchecked and leaves
					// its listener silent.
					SharedPreferences settings1 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					Editor editor2 = settings1.edit();
					editor2.putInt("LoggingInfo", 0);
					editor2.commit();

				}else
				{


					SharedPreferences settings1 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					Editor editor2 = settings1.edit();
					editor2.putInt("LoggingInfo", 1);
					// refreshRate must hold an integer. Empty or non-numeric text, as in the field
					// when a stored 1 is restored below, keeps the rate saved before.
					try {editor2.putInt("refreshRate",Integer.parseInt(refreshRate.getText().toString()));} catch (NumberFormatException e) {Log.d("SU.ROOT.TOOLS", " Refresh rate isn't a number, the saved one is kept.");}
					editor2.commit();


					// The long toast shows before the service is started by the task below.
					Toast.makeText(getApplicationContext(), "Logging info activated, please remember to turn it off!!", Toast.LENGTH_LONG).show();
					LoggingClass task = new LoggingClass();
					task.execute();
				}
			}
		});



		// Only stores the LoggingCPUInfo flag; nothing is started or stopped here.
		cpuLogging.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					SharedPreferences settings1 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					Editor editor2 = settings1.edit();
					editor2.putInt("LoggingCPUInfo", 1);
					editor2.commit();
				}else {
					SharedPreferences settings1 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					Editor editor2 = settings1.edit();
					editor2.putInt("LoggingCPUInfo", 0);
					editor2.commit();
				}
			}
		});

		// Only stores the LoggingBATInfo flag.
		batLogging.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					SharedPreferences settings1 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					Editor editor2 = settings1.edit();
					editor2.putInt("LoggingBATInfo", 1);
					editor2.commit();
				}else {
					SharedPreferences settings1 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					Editor editor2 = settings1.edit();
					editor2.putInt("LoggingBATInfo", 0);
					editor2.commit();
				}
			}
		});


		//////-------------------------------------------CPU TEMP VALUE-------------------------------------

		cpuTempNumber.setText("" + settings.getInt("cpuTempValor", 0));
		batTempNumber.setText("" + settings.getInt("batTempValor", 0));
		cpuTempNumber.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable arg0) {}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Empty text, as left after a rejected value is cleared, is ignored, so the
				// fallback stored just before stays in place.
				if(cpuTempNumber.getText().toString().equals("")){}
				else {
					// Above 99 the field is cleared and 80 is stored. For example, typing 1, 5, 0
					// stores 1, then 15, then sees 150 and stores 80. The setText("") re-enters
					// this method with empty text, which does nothing.
					if(Integer.parseInt(cpuTempNumber.getText().toString()) > 99)
					{
						Toast.makeText(getApplicationContext(), "Enter a number < 99", Toast.LENGTH_LONG).show();
						cpuTempNumber.setText("");

						SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						Editor editor2 = settings.edit();
						editor2.putInt("cpuTempValor", 80);
						editor2.commit();
					}else{
						SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						Editor editor2 = settings.edit();
						editor2.putInt("cpuTempValor", Integer.parseInt(cpuTempNumber.getText().toString()));
						editor2.commit();
					}
				}
			}
		});
		batTempNumber.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable arg0) {}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				if(batTempNumber.getText().toString().equals("")){}
				else {
					// Same as the CPU field, with a limit of 70 and a fallback of 50. For example,
					// typing 7 then 5 stores 7, then sees 75 and stores 50.
					if(Integer.parseInt(batTempNumber.getText().toString()) > 70)
					{
						Toast.makeText(getApplicationContext(), "Enter a number < 70", Toast.LENGTH_LONG).show();
						batTempNumber.setText("");

						SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						Editor editor2 = settings.edit();
						editor2.putInt("batTempValor", 50);
						editor2.commit();
					}else{
						SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						Editor editor2 = settings.edit();
						editor2.putInt("batTempValor", Integer.parseInt(batTempNumber.getText().toString()));
						editor2.commit();
					}
				}
			}
		});

		// Only stores the disableSplash flag as 1 or 0.
		disableSplash.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					Editor editor2 = settings.edit();
					editor2.putInt("disableSplash", 1);
					editor2.commit();
				}else
				{
					SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					Editor editor2 = settings.edit();
					editor2.putInt("disableSplash", 0);
					editor2.commit();
				}
			}
		});


		// These restores run after the listeners above are attached, and CompoundButton calls its
		// listener only on a real change. A stored 1 on an unchecked box therefore fires the on
		// branch; for LoggingInfo that stores 1 again and starts the logging service. A stored 0
		// on an unchecked box fires nothing.
		if (settings.getInt("LoggingInfo", 0) == 1) {LogInfo.setChecked(true);} else {LogInfo.setChecked(false);}
		if (settings.getInt("LoggingCPUInfo", 0) == 1) {cpuLogging.setChecked(true);} else {cpuLogging.setChecked(false);}
		if (settings.getInt("LoggingBATInfo", 0) == 1) {batLogging.setChecked(true);} else {batLogging.setChecked(false);}
		// The listeners of both warning checkboxes are attached further down, so these two
		// restores only set the boxes.
		if (settings.getInt("cpuTempWarning", 0) == 1) {cpuTempWarning.setChecked(true);} else {cpuTempWarning.setChecked(false);}
		if (settings.getInt("batTempWarning", 0) == 1) {batTempWarning.setChecked(true);} else {batTempWarning.setChecked(false);}
		// BATTempNoti gets a click listener, which setChecked never calls, so this restore does
		// not start BatteryService.
		if (settings.getInt("batteryTempWarning", 0) == 1) {BATTempNoti.setChecked(true);} else {BATTempNoti.setChecked(false);}
		if (settings.getInt("disableSplash", 0) == 1) {disableSplash.setChecked(true);} else {disableSplash.setChecked(false);}

		try
		{
			//---------------------------SHOW CPU1 FREQ---------------------------------------------------------
			Process process = Runtime.getRuntime().exec("su");
			DataOutputStream DOS = new DataOutputStream(process.getOutputStream());
			DOS.writeBytes("chmod 444 /sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_cur_freq");
			DOS.flush();
			DOS.close();
			process.waitFor();
		}catch (IOException e1){Log.i(null, "Couldn't IOException for chmod 444 cpuinfo_cur_freq", e1);e1.printStackTrace();
		}catch (InterruptedException e1) {Log.i(null, "Interrputed chmod 444 for cpuinfo_cur_freq", e1);e1.printStackTrace();}

		try
		{
			//---------------------------SHOW CPU2 FREQ---------------------------------------------------------
			Process process = Runtime.getRuntime().exec("su");
			DataOutputStream DOS = new DataOutputStream(process.getOutputStream());
			// Same chmod 444, for cpu1's current frequency file.
			DOS.writeBytes("chmod 444 /sys/devices/system/cpu/cpu1/cpufreq/cpuinfo_cur_freq");
			DOS.flush();
			DOS.close();
			process.waitFor();
		}catch (IOException e1){Log.i(null, "Couldn't IOException for chmod 444 cpuinfo_cur_freq", e1);e1.printStackTrace();
		}catch (InterruptedException e1) {Log.i(null, "Interrputed chmod 444 for cpuinfo_cur_freq", e1);e1.printStackTrace();}

		try
		{
			//---------------------------SHOW CPU3 FREQ---------------------------------------------------------
			Process process = Runtime.getRuntime().exec("su");
			DataOutputStream DOS = new DataOutputStream(process.getOutputStream());
			// Same chmod 444, for cpu2's current frequency file.
			DOS.writeBytes("chmod 444 /sys/devices/system/cpu/cpu2/cpufreq/cpuinfo_cur_freq");
			DOS.flush();
			DOS.close();
			process.waitFor();
		}catch (IOException e1){Log.i(null, "Couldn't IOException for chmod 444 cpuinfo_cur_freq", e1);e1.printStackTrace();
		}catch (InterruptedException e1) {Log.i(null, "Interrputed chmod 444 for cpuinfo_cur_freq", e1);e1.printStackTrace();}

		try
		{
			//---------------------------SHOW CPU4 FREQ---------------------------------------------------------
			Process process = Runtime.getRuntime().exec("su");
			DataOutputStream DOS = new DataOutputStream(process.getOutputStream());
			// Same chmod 444, for cpu3's current frequency file.
			DOS.writeBytes("chmod 444 /sys/devices/system/cpu/cpu3/cpufreq/cpuinfo_cur_freq");
			DOS.flush();
			DOS.close();
			process.waitFor();
		}catch (IOException e1){Log.i(null, "Couldn't IOException for chmod 444 cpuinfo_cur_freq", e1);e1.printStackTrace();
		}catch (InterruptedException e1) {Log.i(null, "Interrputed chmod 444 for cpuinfo_cur_freq", e1);e1.printStackTrace();}

		try
		{
			//--------------------------------------------------CPU0 ONLINE PERMISSIONS--------------------------------------------------------------
			Process process = Runtime.getRuntime().exec("su");
			DataOutputStream DOS = new DataOutputStream(process.getOutputStream());
			// Mode 644 lets the scheduler read these online files without su.
			DOS.writeBytes("chmod 644 /sys/devices/system/cpu/cpu0/online");
			DOS.flush();
			DOS.close();
			process.waitFor();

			Log.d("SU.ROOT.TOOLS", " Succesful chmod 644 /sys/devices/system/cpu/cpu0/online");
		}catch (IOException e1){Log.e("SU.ROOT.TOOLS", " IOException for chmod 644 cpu0/online", e1);e1.printStackTrace();
		}catch (InterruptedException e1) {Log.e("SU.ROOT.TOOLS", " Interrputed chmod chmod 644 cpu0/online", e1);e1.printStackTrace();}

		try
		{
			//--------------------------------------------------CPU1 ONLINE PERMISSIONS--------------------------------------------------------------
			Process process = Runtime.getRuntime().exec("su");
			DataOutputStream DOS = new DataOutputStream(process.getOutputStream());
			// Same chmod 644 as for cpu0, for cpu1's online file.
			DOS.writeBytes("chmod 644 /sys/devices/system/cpu/cpu1/online");
			DOS.flush();
			DOS.close();
			process.waitFor();

			Log.d("SU.ROOT.TOOLS", " Succesful chmod 644 /sys/devices/system/cpu/cpu1/online");
		}catch (IOException e1){Log.e("SU.ROOT.TOOLS", " IOException for chmod 644 cpu1/online", e1);e1.printStackTrace();
		}catch (InterruptedException e1) {Log.e("SU.ROOT.TOOLS", " Interrputed chmod chmod 644 cpu1/online", e1);e1.printStackTrace();}

		try
		{
			//--------------------------------------------------CPU2 ONLINE PERMISSIONS--------------------------------------------------------------
			Process process = Runtime.getRuntime().exec("su");
			DataOutputStream DOS = new DataOutputStream(process.getOutputStream());
			// Same chmod 644, for cpu2's online file.
			DOS.writeBytes("chmod 644 /sys/devices/system/cpu/cpu2/online");
			DOS.flush();
			DOS.close();
			process.waitFor();

			Log.d("SU.ROOT.TOOLS", " Succesful chmod 644 /sys/devices/system/cpu/cpu2/online");
		}catch (IOException e1){Log.e("SU.ROOT.TOOLS", " IOException for chmod 644 cpu2/online", e1);e1.printStackTrace();
		}catch (InterruptedException e1) {Log.e("SU.ROOT.TOOLS", " Interrputed chmod chmod 644 cpu2/online", e1);e1.printStackTrace();}

		try
		{
			//--------------------------------------------------CPU3 ONLINE PERMISSIONS--------------------------------------------------------------
			Process process = Runtime.getRuntime().exec("su");
			DataOutputStream DOS = new DataOutputStream(process.getOutputStream());
			// Same chmod 644, for cpu3's online file.
			DOS.writeBytes("chmod 644 /sys/devices/system/cpu/cpu3/online");
			DOS.flush();
			DOS.close();
			process.waitFor();

			Log.d("SU.ROOT.TOOLS", " Succesful chmod 644 /sys/devices/system/cpu/cpu3/online");
		}catch (IOException e1){Log.e("SU.ROOT.TOOLS", " IOException for chmod 644 cpu3/online", e1);e1.printStackTrace();
		}catch (InterruptedException e1) {Log.e("SU.ROOT.TOOLS", " Interrputed chmod chmod 644 cpu3/online", e1);e1.printStackTrace();}


		//---------------------------------------------------LOG CAT APP BUTTON-------------------------------------------
		logCatSaveApp.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StringBuilder LogCat = new StringBuilder();

				try{
					// logcat -d dumps the buffer and exits, -v threadtime sets the line format, -f
					// writes to the named file, and -s keeps only the SU.ROOT.TOOLS tag.
					String logcatTest = "logcat -d -v threadtime -f /mnt/sdcard/LogCatApp.xml -s SU.ROOT.TOOLS";
					Process process = Runtime.getRuntime().exec("su");
					DataOutputStream DOS = new DataOutputStream(process.getOutputStream());
					DOS.writeBytes(logcatTest);
					DOS.flush();
					DOS.close();
					process.waitFor();
					BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
					ArrayList<String> output = new ArrayList<String>();
					String str;
					while ((str = bufferedReader.readLine()) != null)
					{output.add(str);}
					for(String s : output)
					{
						LogCat.append(s);
						LogCat.append("\n");
					}

					// Shown whenever su ran without throwing; the shell's exit status is not
					// checked.
					Toast.makeText(getApplicationContext(), "Log Cat saved to /mnt/sdcard/LogCatApp.xml", Toast.LENGTH_LONG).show();


				}catch (Exception ex)
				{
					Log.e("SU.ROOT.TOOLS", " Couldn't save app logcat.", ex);
					ex.printStackTrace();
				}
			}
		});

		//---------------------------------------------------LOG CAT COMPLETE SAVE BUTTON-------------------------------------------
		LogCatSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StringBuilder LogCat = new StringBuilder();
				try{

					Process process = Runtime.getRuntime().exec("su");
					DataOutputStream DOS = new DataOutputStream(process.getOutputStream());
					// Same dump, in the long format and without -s, so every tag goes to the file.
					DOS.writeBytes("logcat -d -v long -f /mnt/sdcard/LogCat.txt");
					DOS.flush();
					DOS.close();
					process.waitFor();
					BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
					ArrayList<String> output = new ArrayList<String>();
					String str;
					while ((str = bufferedReader.readLine()) != null)
					{output.add(str);}
					for(String s : output)
					{
						LogCat.append(s);
						LogCat.append("\n");
					}

					Toast.makeText(getApplicationContext(), "Log Cat saved to /mnt/sdcard/LogCat.txt", Toast.LENGTH_LONG).show();



				}catch (Exception ex)
				{
					Log.e("SU.ROOT.TOOLS", " Couldn't save logcat.", ex);
					ex.printStackTrace();
				}
			}
		});

		//----------------------------------------------CPU STATUS--------------------------------------------
		CPUStatusTB.setOnCheckedChangeListener(new OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Maps this toggle to core cpu1. The scheduler also calls setChecked each tick;
				// when the online file differs from the toggle, this listener fires and writes
				// that same value back through su, on the UI thread.
				if( isChecked==true ){Log.d("SU.ROOT.TOOLS", " CPU1 status online."); CPUtogglerON();}else{Log.d("SU.ROOT.TOOLS", " CPU1 status offline."); CPUtogglerOFF();}}});

		CPUStatusTB2.setOnCheckedChangeListener(new OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
				// Maps the second toggle to core cpu2, with the same scheduler interplay.
				if (isChecked==true){Log.d("SU.ROOT.TOOLS", " CPU2 status online."); CPUtogglerON2();}else{Log.d("SU.ROOT.TOOLS", " CPU2 status offline."); CPUtogglerOFF2();}}});

		CPUStatusTB3.setOnCheckedChangeListener(new OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked){
				// Maps the third toggle to core cpu3, with the same scheduler interplay.
				if (isChecked==true){Log.d("SU.ROOT.TOOLS", " CPU3 status online."); CPUtogglerON3();}else{Log.d("SU.ROOT.TOOLS", " CPU3 status offline."); CPUtogglerOFF3();}}});

		//----------------------LOG CAT CLEAR
		LogCatClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{Process process = Runtime.getRuntime().exec("su");
					DataOutputStream DOS = new DataOutputStream(process.getOutputStream());
					// logcat -c clears the log buffer; the flag below is set only if no exception
					// was thrown first.
					DOS.writeBytes("logcat -c");
					DOS.flush();
					DOS.close();
					process.waitFor();
					LogCat_Cleared = 1;

				}catch (Exception ex) {Log.e("SU.ROOT.TOOLS", " Couldn't clear logcat.", ex); ex.printStackTrace();}}});

		//----------------------------------------------------------------------------------------------------------------------------------
		//----------------------------------------------------------------------------------------------------------------------------------
		//SCHEDULER ------------------------------------------------------
		scheduler = Executors.newSingleThreadScheduledExecutor();
		scheduler.scheduleAtFixedRate
		(
				new Runnable()
				{
					public void run()
					{
						// readUsage sleeps while it samples, so it runs here on the scheduler
						// thread. The status updates touch views, so they must run on the UI thread.
						readUsage();
						runOnUiThread(new Runnable() {
							public void run()
							{
								try
								{
									/// --------------------------------------SHOW INFO CPU1 STATUS----------------------------------------------------

									BufferedReader online = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu1/online"));
									// The online file holds "0" or "1". On IOException, apagado1
									// keeps its previous value, which starts at 0.
									apagado1 = Integer.valueOf(online.readLine());
									online.close();
									Log.d("SU.ROOT.TOOLS", " Apagado1 = " + apagado1);
								}catch (IOException e) {Log.e("SU.ROOT.TOOLS", " IOException for apagado inside scheduler.", e); e.printStackTrace();}



								// CPU2 is the cpu1 directory. Status is only reassigned for 0 or
								// 1, so any other value reuses the text from the previous block or
								// tick. Only this line carries the usage figure.
								if(CPU2.exists())
								{
									if (apagado1 == 0 ){CPUStatusTB.setChecked(false); Log.d("SU.ROOT.TOOLS", " apagado1 = 0, CPUStatusTB not checked.");}
									else if (apagado1 == 1){CPUStatusTB.setChecked(true); Log.d("SU.ROOT.TOOLS", " apagado1 = 1, CPUStatusTB checked.");}
									if (apagado1 == 1) { Status = "Online"; }else if (apagado1 == 0){Status = "Offline";}
									CPUStatus.setText("CPU2: " + Status + ". CPU Usage " + CPU + "%");
								}else
								{
									// Runs on every tick while the directory is absent, keeping
									// the toggle hidden.
									CPUStatusTB.setVisibility(View.GONE);
									CPUStatus.setText("CPU2: UNAVAILABLE. CPU Usage " + CPU + "%");
								}

								/// --------------------------------------SHOW INFO CPU2 STATUS----------------------------------------------------

								try{BufferedReader online = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu2/online")); apagado2 = Integer.valueOf(online.readLine()); online.close(); Log.d("SU.ROOT.TOOLS", " Apagado2 = " + apagado2);}catch (IOException e) {Log.e("SU.ROOT.TOOLS", " IOException for apagado inside scheduler.", e); e.printStackTrace();}

								// CPU3 is the cpu2 directory.
								if(CPU3.exists())
								{
									if (apagado2 == 0 ){CPUStatusTB2.setChecked(false); Log.d("SU.ROOT.TOOLS", " apagado1 = 0, CPUStatusTB not checked.");}
									else if (apagado2 == 1){CPUStatusTB2.setChecked(true); Log.d("SU.ROOT.TOOLS", " apagado1 = 1, CPUStatusTB checked.");}
									if (apagado2 == 1) { Status = "Online"; }else if (apagado2 == 0){Status = "Offline";}
									CPUStatus2.setText("CPU3: " + Status + ".");
								}else
								{
									CPUStatusTB2.setVisibility(View.GONE);
									CPUStatus2.setText("CPU3: UNAVAILABLE.");
								}

								/// --------------------------------------SHOW INFO CPU3 STATUS----------------------------------------------------

								try{BufferedReader online = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu3/online")); apagado3 = Integer.valueOf(online.readLine()); online.close(); Log.d("SU.ROOT.TOOLS", " Apagado3 = " + apagado3);}catch (IOException e) {Log.e("SU.ROOT.TOOLS", " IOException for apagado inside scheduler.", e); e.printStackTrace();}

								// CPU4 is the cpu3 directory.
								if(CPU4.exists())
								{
									if (apagado3 == 0 ){CPUStatusTB3.setChecked(false); Log.d("SU.ROOT.TOOLS", " apagado1 = 0, CPUStatusTB not checked.");}
									else if (apagado3 == 1){CPUStatusTB3.setChecked(true); Log.d("SU.ROOT.TOOLS", " apagado1 = 1, CPUStatusTB checked.");}
									if (apagado3 == 1){ Status = "Online"; }else if (apagado3 == 0) {Status = "Offline";}
									CPUStatus3.setText("CPU4: " + Status + ".");
								}else
								{
									CPUStatusTB3.setVisibility(View.GONE);
									CPUStatus3.setText("CPU4: UNAVAILABLE.");
								}
							}});}}, 750, 750,TimeUnit.MILLISECONDS
		);

		//----------------------------------------------------------------------PIN MODE-----------------------------------------------------------------------------------
		if (TGButtonCheked1 == 0)
		{
			pinModo = TRUE;
			pinModo = FALSE;
			PinCode.setVisibility(View.GONE);
			PinInfo.setText("Your Pin Code is currently off");
			Log.d("SU.ROOT.TOOLS", " Pin mod is off.");
		}else
		{
			Pin.setChecked(true);
			pinModo = TRUE;
			PinCode.setVisibility(View.VISIBLE);
			PinInfo.setText("Your Pin Code is currently on");
			Log.d("SU.ROOT.TOOLS", " Pin mod is on.");
		}



		// When off, MyService is stopped. When on, only the toggle is checked; CPUTempNoti uses a
		// click listener, which setChecked does not call, so the service is not started here.
		if (TGButtonCheked2 == 0)
		{
			Log.d("SU.ROOT.TOOLS", " CPU temperature service toggler off.");
			stopService(new Intent(getApplicationContext(), MyService.class));
		}else
		{
			CPUTempNoti.setChecked(true);
			Log.d("SU.ROOT.TOOLS", " CPU temperature service toggler on.");
		}

		// Hidden by default and shown only if this onCreate's probe chain set one of the device
		// flags; the stored flag keys are not read back here.
		CPUTempNoti.setVisibility(View.GONE);
		if(GALAXYNEXUS == TRUE)
		{
			CPUTempNoti.setVisibility(View.VISIBLE);
			Log.d("SU.ROOT.TOOLS", " Current device is Galaxy Nexus.");
		}else if(SGS3 == TRUE)
		{
			CPUTempNoti.setVisibility(View.VISIBLE);
			Log.d("SU.ROOT.TOOLS", " Current device is SGS III.");
		}else if(SGS3SPRINT == TRUE)
		{
			CPUTempNoti.setVisibility(View.VISIBLE);
			Log.d("SU.ROOT.TOOLS", " Current device is SGS III (Sprint).");
		}else if(NEXUS7 == TRUE)
		{
			CPUTempNoti.setVisibility(View.VISIBLE); Log.d("SU.ROOT.TOOLS", " Current device is NEXUS7.");
		}else if(NEXUS4 == TRUE)
		{
			CPUTempNoti.setVisibility(View.VISIBLE);Log.d("SU.ROOT.TOOLS", " Current device is NEXUS4.");
		}else if(SGS4 == TRUE)
		{
			CPUTempNoti.setVisibility(View.VISIBLE);Log.d("SU.ROOT.TOOLS", " Current device is SAMSUNG GALAXY S4.");
		}else
		{
			Log.d("SU.ROOT.TOOLS", " Current device UNKNOWN.");
		}


		//--------------------------------------------------PIN CODE CHANGER-----------------------------------------------------------------------------------------
		Pin.setOnCheckedChangeListener(new OnCheckedChangeListener(){
			// Turning on only shows the field; the state is saved in onPause. Turning off clears
			// the PIN and commits the empty string at once.
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					TGButtonCheked1 = 1;
					pinModo = TRUE;
					PinCode.setVisibility(View.VISIBLE);
					PinInfo.setText("Your Pin Code is currently on");
					Log.d("SU.ROOT.TOOLS", " Pin code toggler is on.");
				}else {
					TGButtonCheked1 = 0;
					pinModo = FALSE;
					PinCode.setText("");
					PIN = "";
					SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					Editor editor = settings.edit();
					editor.putString("PIN", PIN);
					editor.commit();
					PinCode.setVisibility(View.GONE);
					PinInfo.setText("Your Pin Code is currently off");
					Log.d("SU.ROOT.TOOLS", " Pin code toggler is off.");
				}
			}
		});


		//---------------------------------------------PIN CODE CHECK CODE-----------------------------------------------------------------------------
		if(!PIN.equals(""))
		{
			PinCode.setText(PIN + "");
			Log.d("SU.ROOT.TOOLS", " Pin code available and online.");
		}

		PinCode.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keycode, KeyEvent event) {
				// A key-down of Enter saves the field's text as PIN.
				try {if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keycode == KeyEvent.KEYCODE_ENTER)) {PIN = PinCode.getText().toString(); SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()); Editor editor = settings.edit(); editor.putString("PIN", PIN); editor.commit(); Log.d("SU.ROOT.TOOLS", " Pin code is an integer and is accepted.");}} catch (NumberFormatException e) { e.printStackTrace(); Toast.makeText(getApplicationContext(), "Please enter a number.", Toast.LENGTH_SHORT).show(); Log.d("SU.ROOT.TOOLS", " Pin code isn't an integer and is not accepted.");}
				// Returning false leaves the key event unconsumed, so the field still handles
				// Enter itself.
				return false;}});

		// Only stores the batTempWarning flag as 1 or 0.
		batTempWarning.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,boolean checked) {
				Intent intent = new Intent(getApplicationContext(), BatteryService.class);
				if (checked)
				{
					SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					Editor editor = settings.edit();
					editor.putInt("batTempWarning", 1);
					editor.commit();
				}else
				{
					SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					Editor editor = settings.edit();
					editor.putInt("batTempWarning", 0);
					editor.commit();
				}
			}
		});

		BATTempNoti.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// A ToggleButton flips its state before onClick runs, so isChecked here is the
				// state after the click. The flag is stored and BatteryService is started or
				// stopped to match.
				if (BATTempNoti.isChecked())
				{
					SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					Editor editor = settings.edit();
					editor.putInt("batteryTempWarning", 1);
					editor.commit();
					Intent intent = new Intent(getApplicationContext(), BatteryService.class);
					startService(intent);
				}else
				{
					SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					Editor editor = settings.edit();
					editor.putInt("batteryTempWarning", 0);
					editor.commit();
					Intent intent = new Intent(getApplicationContext(), BatteryService.class);
					stopService(intent);
				}
			}
		});


		cpuTempWarning.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,boolean checked) {
				Intent intent = new Intent(getApplicationContext(), MyService.class);
				if (checked)
				{
					SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					Editor editor = settings.edit();

					// When the CPU temperature service toggle is stored as on, MyService is
					// stopped and started again. This happens before the new flag is committed
					// below.
					if(settings.getInt("SomeValue", 0) == 1)
					{
						stopService(intent);
						startService(intent);
					}
					editor.putInt("cpuTempWarning", 1);
					editor.commit();
				}else
				{
					SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					Editor editor = settings.edit();

					// Same restart, on unchecking the box.
					if(settings.getInt("SomeValue", 0) == 1)
					{
						stopService(intent);
						startService(intent);
					}
					editor.putInt("cpuTempWarning", 0);
					editor.commit();
				}
			}
		});

		CPUTempNoti.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (CPUTempNoti.isChecked())
				{
					// Unlike the Pin toggle, this stores SomeValue immediately as well as in
					// onPause.
					TGButtonCheked2 = 1;
					SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					Editor editor = settings.edit();
					editor.putInt("SomeValue", TGButtonCheked2);
					editor.commit();
					Log.d("SU.ROOT.TOOLS", " CPU Temp toggler, start CPU temp service.");
					startService(new Intent(getApplicationContext(), MyService.class));
				}else
				{
					TGButtonCheked2 = 0;
					Log.d("SU.ROOT.TOOLS", " CPU Temp toggler, stop CPU temp service.");
					SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					Editor editor = settings.edit();
					editor.putInt("SomeValue", TGButtonCheked2);
					editor.commit();
					stopService(new Intent(getApplicationContext(), MyService.class));
				}}});}

	@Override
	protected void onPause()
	{
		// Writes both toggle states, the PIN and CPUpowerControl each time the activity is paused,
		// so changes kept only in the fields are persisted.
		super.onPause();
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		Editor editor = settings.edit();
		editor.putInt("someValue1", TGButtonCheked1);
		editor.putInt("SomeValue", TGButtonCheked2);
		editor.putString("PIN", PIN);
		editor.putInt("CPUpowerControl", CPUpowerControl);
		editor.commit();
		Log.d("SU.ROOT.TOOLS", " onPause: someValue1: " + TGButtonCheked1);
		Log.d("SU.ROOT.TOOLS", " onPause: SomeValue: " + TGButtonCheked2);
		Log.d("SU.ROOT.TOOLS", " onPause: PIN: " + ("".equals(PIN) ? "not set" : "set"));
		Log.d("SU.ROOT.TOOLS", " onPause: CPUpowerControl: " + CPUpowerControl);
	}

	/**
	 * Starts LoggingInfoService. doInBackground only spawns a new thread that calls startService
	 * and returns at once; the other overrides just defer to the superclass.
	 */
	class LoggingClass extends AsyncTask<Void, Integer, Void> {

		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected Void doInBackground(Void... params) {
			new Thread(new Runnable(){public void run(){
				Intent i = new Intent(AppSettings.this, LoggingInfoService.class);
				startService(i);
			}}).start();

			return null;
		}

		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
		}

		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}
	}

	@Override
	protected void onStop() {
		// Stops the scheduler from starting new runs. A run already in progress still finishes,
		// and its UI update may be posted afterwards.
		scheduler.shutdown();
		// Finishing here means returning to this screen builds a new instance, which runs the
		// probes and chmods again.
		finish();
		super.onStop();
	}

	/**
	 * Reads the first /proc/stat line twice, 360 ms apart, and returns the busy share of the
	 * elapsed ticks. It also stores that share as a whole percentage in CPU. It returns 0 and
	 * leaves CPU unchanged on IOException.
	 */
	float readUsage() {
		try {
			RandomAccessFile reader = new RandomAccessFile("/proc/stat", "r");
			// That line starts "cpu" followed by two spaces, so toks[1] is empty. toks[2] to
			// toks[8] are user, nice, system, idle, iowait, irq and softirq.
			String[] toks = reader.readLine().split(" ");

			long idle1 = Long.parseLong(toks[5]);
			// Busy time excludes idle (toks[5]) and adds the other six counters.
			long cpu1 = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4])
					+ Long.parseLong(toks[6]) + Long.parseLong(toks[7])
					+ Long.parseLong(toks[8]);

			// The 360 ms pause is the sampling window between the two reads. It blocks whichever
			// thread calls readUsage. From the scheduler that is its own thread, once every 750 ms.
			try {Thread.sleep (360); } catch (Exception e) {Log.e("SU.ROOT.TOOLS", " Couldn't sleep readUsage for 360 milisecs.", e); e.printStackTrace();}

			// Rewinds so the second read gets the same first line, now with newer counters.
			reader.seek(0);
			String load = reader.readLine();
			reader.close();

			toks = load.split(" ");

			long idle2 = Long.parseLong(toks[5]);
			long cpu2 = Long.parseLong(toks[2]) + Long.parseLong(toks[3]) + Long.parseLong(toks[4])
					+ Long.parseLong(toks[6]) + Long.parseLong(toks[7])
					+ Long.parseLong(toks[8]);
			// For example, busy 1000 to 1090 and idle 3000 to 3010 give 90 / 100, so CPU becomes
			// 90. If no ticks pass, the float division gives NaN and the int cast stores 0.
			CPU = (int) (100.0f * (cpu2 - cpu1) / ((cpu2 + idle2) - (cpu1 + idle1)));
			return (float) (cpu2 - cpu1) / ((cpu2 + idle2) - (cpu1 + idle1));
		} catch (IOException ex) {Log.e("SU.ROOT.TOOLS", " Couldn't read CPU usage.", ex); ex.printStackTrace();}
		return 0;
	}

	/**
	 * Takes cpu1 offline in three separate su calls: mode 664 before writing, echo 0 into online,
	 * then mode 644 again so the file stays readable without su. The write must sit between the
	 * two chmods.
	 */
	public void CPUtogglerOFF()
	{
		try
		{
			Process process = Runtime.getRuntime().exec("su");
			DataOutputStream DOS = new DataOutputStream(process.getOutputStream());
			DOS.writeBytes("chmod 664 /sys/devices/system/cpu/cpu1/online");
			DOS.flush();
			DOS.close();
			process.waitFor();
			Log.d("SU.ROOT.TOOLS", " Successful chmod 664 /sys/devices/system/cpu/cpu1/online");
			Process process2 = Runtime.getRuntime().exec("su");
			DataOutputStream DOS2 = new DataOutputStream(process2.getOutputStream());
			DOS2.writeBytes("echo 0 > /sys/devices/system/cpu/cpu1/online");
			DOS2.flush();
			DOS2.close();
			process2.waitFor();
			Log.d("SU.ROOT.TOOLS", " Successful cpu1 offline.");
			Process process1 = Runtime.getRuntime().exec("su");
			DataOutputStream DOS1 = new DataOutputStream(process1.getOutputStream());
			DOS1.writeBytes("chmod 644 /sys/devices/system/cpu/cpu1/online");
			DOS1.flush();
			DOS1.close();
			process1.waitFor();
			Log.d("SU.ROOT.TOOLS", " Successful chmod 644 /sys/devices/system/cpu/cpu1/online");
		}catch(IOException e1) {Log.e("SU.ROOT.TOOLS", " Couldn't write 0 to " + CPU2, e1);e1.printStackTrace();
		}catch (InterruptedException e1) {Log.e("SU.ROOT.TOOLS", "Interrupted chmod cpu1/online", e1); e1.printStackTrace();}
	}

	/**
	 * Same three steps as CPUtogglerOFF, for core cpu3; CPU4 in the error log is that core's
	 * directory.
	 */
	public void CPUtogglerOFF3()
	{
		try
		{
			Process process = Runtime.getRuntime().exec("su");
			DataOutputStream DOS = new DataOutputStream(process.getOutputStream());
			DOS.writeBytes("chmod 664 /sys/devices/system/cpu/cpu3/online");
			DOS.flush();
			DOS.close();
			process.waitFor();
			Log.d("SU.ROOT.TOOLS", " Successful chmod 664 /sys/devices/system/cpu/cpu3/online");
			Process process2 = Runtime.getRuntime().exec("su");
			DataOutputStream DOS2 = new DataOutputStream(process2.getOutputStream());
			DOS2.writeBytes("echo 0 > /sys/devices/system/cpu/cpu3/online");
			DOS2.flush();
			DOS2.close();
			process2.waitFor();
			Log.d("SU.ROOT.TOOLS", " Successful cpu3 offline.");
			Process process1 = Runtime.getRuntime().exec("su");
			DataOutputStream DOS1 = new DataOutputStream(process1.getOutputStream());
			DOS1.writeBytes("chmod 644 /sys/devices/system/cpu/cpu3/online");
			DOS1.flush();
			DOS1.close();
			process1.waitFor();
			Log.d("SU.ROOT.TOOLS", " Successful chmod 644 /sys/devices/system/cpu/cpu3/online");
		}catch(IOException e1) {Log.e("SU.ROOT.TOOLS", " Couldn't write 0 to " + CPU4, e1);e1.printStackTrace();
		}catch (InterruptedException e1) {Log.e("SU.ROOT.TOOLS", "Interrupted chmod cpu3/online", e1); e1.printStackTrace();}
	}

	/**
	 * Same three steps, for core cpu2; CPU3 in the error log is that core's directory.
	 */
	public void CPUtogglerOFF2()
	{
		try
		{
			Process process = Runtime.getRuntime().exec("su");
			DataOutputStream DOS = new DataOutputStream(process.getOutputStream());
			DOS.writeBytes("chmod 664 /sys/devices/system/cpu/cpu2/online");
			DOS.flush();
			DOS.close();
			process.waitFor();
			Log.d("SU.ROOT.TOOLS", " Successful chmod 664 /sys/devices/system/cpu/cpu2/online");
			Process process2 = Runtime.getRuntime().exec("su");
			DataOutputStream DOS2 = new DataOutputStream(process2.getOutputStream());
			DOS2.writeBytes("echo 0 > /sys/devices/system/cpu/cpu2/online");
			DOS2.flush();
			DOS2.close();
			process2.waitFor();
			Log.d("SU.ROOT.TOOLS", " Successful cpu2 offline.");
			Process process1 = Runtime.getRuntime().exec("su");
			DataOutputStream DOS1 = new DataOutputStream(process1.getOutputStream());
			DOS1.writeBytes("chmod 644 /sys/devices/system/cpu/cpu2/online");
			DOS1.flush();
			DOS1.close();
			process1.waitFor();
			Log.d("SU.ROOT.TOOLS", " Successful chmod 644 /sys/devices/system/cpu/cpu2/online");
		}catch(IOException e1) {Log.e("SU.ROOT.TOOLS", " Couldn't write 0 to " + CPU3, e1);e1.printStackTrace();
		}catch (InterruptedException e1) {Log.e("SU.ROOT.TOOLS", "Interrupted chmod cpu2/online", e1); e1.printStackTrace();}
	}

	public void onClick_GSF(View v) {
		// An empty or missing ID leaves the view untouched. Otherwise each click sets the text and
		// flips the view between visible and gone.
		if (gsfID == null || gsfID.equals("")){}
		else
		{
			gsfIDView.setText("Your gsf id is: " + gsfID);
			Log.d("SU.ROOT.TOOLS", " Successful getting gsfID.");
			if (visibility == false) {gsfIDView.setVisibility(View.VISIBLE); visibility = true;} else if(visibility == true){gsfIDView.setVisibility(View.GONE);visibility = false;}
		}
	}

	public void onClick_SYSTEM(View v){
		// Toggles the system ID view the same way as onClick_GSF, but without a null check.
		if(systemID.equals("")){}
		else
		{
			SystemIDView.setText("Your system id is: "  + systemID);Log.d("SU.ROOT.TOOLS", " Successful getting systemID.");
			if (visibility1 == false) {SystemIDView.setVisibility(View.VISIBLE);visibility1 = true;} else if (visibility1 == true) {SystemIDView.setVisibility(View.GONE);visibility1 = false;}
		}
	}

	/**
	 * Brings cpu1 online with the same chmod 664, write, chmod 644 order as the off path, writing
	 * 1 instead of 0.
	 */
	public void CPUtogglerON() {
		try
		{
			Process process = Runtime.getRuntime().exec("su");
			DataOutputStream DOS = new DataOutputStream(process.getOutputStream());
			DOS.writeBytes("chmod 664 /sys/devices/system/cpu/cpu1/online");
			DOS.flush();
			DOS.close();
			process.waitFor();
			Log.d("SU.ROOT.TOOLS", " Successful chmod 664 /sys/devices/system/cpu/cpu1/online");
			Process process2 = Runtime.getRuntime().exec("su");
			DataOutputStream DOS2 = new DataOutputStream(process2.getOutputStream());
			DOS2.writeBytes("echo 1 > /sys/devices/system/cpu/cpu1/online");
			DOS2.flush();
			DOS2.close();
			process2.waitFor();
			Log.d("SU.ROOT.TOOLS", " Successful cpu1 offline.");
			Process process1 = Runtime.getRuntime().exec("su");
			DataOutputStream DOS1 = new DataOutputStream(process1.getOutputStream());
			DOS1.writeBytes("chmod 644 /sys/devices/system/cpu/cpu1/online");
			DOS1.flush();
			DOS1.close();
			process1.waitFor();
			Log.d("SU.ROOT.TOOLS", " Successful chmod 644 /sys/devices/system/cpu/cpu1/online");
		}catch(IOException e1) {Log.e("SU.ROOT.TOOLS", "Couldn't write 1 to " + CPU2, e1);e1.printStackTrace();
		}catch (InterruptedException e1) {Log.e("SU.ROOT.TOOLS", "Interrupted chmod cpu1/online", e1); e1.printStackTrace();}
	}

	/**
	 * Same three steps writing 1, for core cpu2.
	 */
	public void CPUtogglerON2() {
		try
		{
			Process process = Runtime.getRuntime().exec("su");
			DataOutputStream DOS = new DataOutputStream(process.getOutputStream());
			DOS.writeBytes("chmod 664 /sys/devices/system/cpu/cpu2/online");
			DOS.flush();
			DOS.close();
			process.waitFor();
			Log.d("SU.ROOT.TOOLS", " Successful chmod 664 /sys/devices/system/cpu/cpu2/online");
			Process process2 = Runtime.getRuntime().exec("su");
			DataOutputStream DOS2 = new DataOutputStream(process2.getOutputStream());
			DOS2.writeBytes("echo 1 > /sys/devices/system/cpu/cpu2/online");
			DOS2.flush();
			DOS2.close();
			process2.waitFor();
			Log.d("SU.ROOT.TOOLS", " Successful cpu2 offline.");
			Process process1 = Runtime.getRuntime().exec("su");
			DataOutputStream DOS1 = new DataOutputStream(process1.getOutputStream());
			DOS1.writeBytes("chmod 644 /sys/devices/system/cpu/cpu2/online");
			DOS1.flush();
			DOS1.close();
			process1.waitFor();
			Log.d("SU.ROOT.TOOLS", " Successful chmod 644 /sys/devices/system/cpu/cpu2/online");
		}catch(IOException e1) {Log.e("SU.ROOT.TOOLS", "Couldn't write 1 to " + CPU3, e1);e1.printStackTrace();
		}catch (InterruptedException e1) {Log.e("SU.ROOT.TOOLS", "Interrupted chmod cpu2/online", e1); e1.printStackTrace();}
	}

	/**
	 * Same three steps writing 1, for core cpu3.
	 */
	public void CPUtogglerON3() {
		try
		{
			Process process = Runtime.getRuntime().exec("su");
			DataOutputStream DOS = new DataOutputStream(process.getOutputStream());
			DOS.writeBytes("chmod 664 /sys/devices/system/cpu/cpu3/online");
			DOS.flush();
			DOS.close();
			process.waitFor();
			Log.d("SU.ROOT.TOOLS", " Successful chmod 664 /sys/devices/system/cpu/cpu3/online");
			Process process2 = Runtime.getRuntime().exec("su");
			DataOutputStream DOS2 = new DataOutputStream(process2.getOutputStream());
			DOS2.writeBytes("echo 1 > /sys/devices/system/cpu/cpu3/online");
			DOS2.flush();
			DOS2.close();
			process2.waitFor();
			Log.d("SU.ROOT.TOOLS", " Successful cpu4 offline.");
			Process process1 = Runtime.getRuntime().exec("su");
			DataOutputStream DOS1 = new DataOutputStream(process1.getOutputStream());
			DOS1.writeBytes("chmod 644 /sys/devices/system/cpu/cpu3/online");
			DOS1.flush();
			DOS1.close();
			process1.waitFor();
			Log.d("SU.ROOT.TOOLS", " Successful chmod 644 /sys/devices/system/cpu/cpu3/online");
		}catch(IOException e1) {Log.e("SU.ROOT.TOOLS", "Couldn't write 1 to " + CPU4, e1);e1.printStackTrace();
		}catch (InterruptedException e1) {Log.e("SU.ROOT.TOOLS", "Interrupted chmod cpu3/online", e1); e1.printStackTrace();}
	}
}
