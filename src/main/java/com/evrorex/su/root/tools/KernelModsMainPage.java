/*
 * Builds a kernel tweaks page that shows the running kernel version, the cpu0 time-in-state table
 * with a choice of units, and an optional force fast charge toggle that writes to a sysfs file
 * through a root shell. The path of that file is found with a root find command in FFCloading and
 * cached in the default SharedPreferences, where "nada" means never searched and "" means searched
 * and not found. onCreate restores that cache, compares the stored kernel version with the running
 * one to decide whether to search again, and starts a thread that reads time_in_state through su.
 * The raw table is kept as the text of the TimeInStates TextView, and the unit radio buttons
 * re-parse that text each time they are checked. Each option handler starts an AsyncTask that
 * opens another activity, runs a short progress dialog and then finishes this page.
 */
package com.evrorex.su.root.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Shows the main options and the time in state of cpu0. If the kernel supports force fast charge, a TextView and a CheckBox are shown.
 */
public class KernelModsMainPage extends Activity {
	/**
	 * TimeInStates holds the raw "frequency time" lines read from time_in_state, and the list
	 * builders below read them back from its text.
	 */
	TextView TimeInStates,kernel,forceFastChargeText;
	ListView timeStates;
	KernelModsLoading kernelModsTask;
	KernelModsGovernorAllLoading governorAllTask;
	KernelModsProfilesLoading profilesTask;
	/**
	 * force_fast_charge is the sysfs path of the fast charge switch, with "nada" for never
	 * searched and "" for not found; kernelName is the os.version stored at the last run.
	 */
	String force_fast_charge = "nada",kernelName = "";
	/**
	 * force_fast_chargeChcked is the last toggle state saved, 1 or 0, or -1 when none is stored;
	 * force_fast_charge_int is the value read from the file in onCreate; corrida stays 0 until the
	 * first run has stored the kernel name, then 1.
	 */
	int force_fast_chargeChcked = -1,force_fast_charge_int,corrida = 0;
	CheckBox force_fast_chargeTB;
	/**
	 * Set again on every click of the toggle from the current battery broadcast, so it is never
	 * stale when it is read.
	 */
	boolean charging = false;
	RadioButton sec,mins,hrs;
	/**
	 * Whether this file exists decides the row format: if it exists each row's frequency is parsed
	 * as an integer in kHz and divided by 1000, and if not the placeholder rows are shown
	 * verbatim.
	 */
	File timeInStateFile = new File("/sys/devices/system/cpu/cpu0/cpufreq/stats/time_in_state");
	FFCloading fastChargeTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before the findViewById calls below, or they return null.
		setContentView(R.layout.kernel_mods_main_page);
		
		Log.d("SU.ROOT.TOOLS"," ");
		Log.d("SU.ROOT.TOOLS"," ***----------------------------***");
		Log.d("SU.ROOT.TOOLS"," Entering KernelModsMainPage.java");
		Log.d("SU.ROOT.TOOLS"," ***----------------------------***");
		Log.d("SU.ROOT.TOOLS"," ");

		kernel = (TextView) findViewById(R.id.KernelInstalled);
		TimeInStates = (TextView) findViewById(R.id.TimeinStates);
		forceFastChargeText = (TextView) findViewById(R.id.forceFastChargeText);
		force_fast_chargeTB = (CheckBox) findViewById(R.id.forceFastChargeCB);
		timeStates = (ListView) findViewById(R.id.listView1);
		sec = (RadioButton) findViewById(R.id.rbSeconds);
		mins = (RadioButton) findViewById(R.id.rbMinutes);
		hrs = (RadioButton) findViewById(R.id.rbHours);
		// df1 is static, so it is shared by every instance and replaced on each onCreate; the
		// minute and hour views format with it to two decimals.
		df1 = new DecimalFormat("0.00");

		// Rebuilds the list in seconds from the TextView text. Each line is split at its last
		// space, so "1512000 3456" gives "1512 MHz    3456 seconds." when the stats file exists.
		sec.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton arg0, boolean checked) {
				if (checked)
				{
					String timeInStateText = TimeInStates.getText().toString();
					String[] lista = timeInStateText.split("\n");
					List<String> mhz = new ArrayList<String>();
					for (int k = 0; k < lista.length; k++) {
						// Lines with no space, such as an empty string from empty output, are
						// skipped rather than failing in substring.
						if (lista[k].lastIndexOf(" ") < 0) continue;
						String MHz = lista[k].substring(0, lista[k].lastIndexOf(" "));
						String tiempo = lista[k].substring(lista[k].lastIndexOf(" ") + 1,lista[k].length());
						// The time column is shown exactly as read; only the frequency is
						// converted, from kHz to MHz by integer division.
						if (timeInStateFile.exists()) mhz.add(String.valueOf(Integer.parseInt(MHz) / 1000)+ " MHz    "+ tiempo + " seconds.");
						else mhz.add(String.valueOf(MHz)+ "    "+ tiempo + " seconds.");

					}
					timeStates.setAdapter(new ArrayAdapter<String>(KernelModsMainPage.this,android.R.layout.simple_list_item_1, mhz));
				}
			}
		});
		
		// Same parsing as the seconds view, but the time column is divided by 60, so "3456"
		// becomes "57.60 minutes.".
		mins.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton arg0, boolean checked) {
				if (checked) {
					String timeInStateText = TimeInStates.getText().toString();
					String[] lista = timeInStateText.split("\n");
					List<String> mhz = new ArrayList<String>();
					for (int k = 0; k < lista.length; k++) {
						if (lista[k].lastIndexOf(" ") < 0) continue;
						String MHz = lista[k].substring(0, lista[k].lastIndexOf(" "));
						String tiempo = lista[k].substring(lista[k].lastIndexOf(" ") + 1,lista[k].length());
						// Double.parseDouble is used so the division keeps its fraction before df1
						// rounds it to two places.
						if (timeInStateFile.exists()) mhz.add(String.valueOf(Integer.parseInt(MHz) / 1000)+ " MHz    "+ df1.format(Double.parseDouble(tiempo) / 60) + " minutes.");
						else mhz.add(String.valueOf(MHz)+ "    "+ df1.format(Double.parseDouble(tiempo) / 60) + " minutes.");
					}
					timeStates.setAdapter(new ArrayAdapter<String>(KernelModsMainPage.this,android.R.layout.simple_list_item_1, mhz));
				}
			}
		});
		
		// Same parsing again, dividing by 3600, so "3456" becomes 0.96 and is shown as "0.96
		// hours.".
		hrs.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton arg0, boolean checked) {
				if (checked) {
					String timeInStateText = TimeInStates.getText().toString();
					String[] lista = timeInStateText.split("\n");
					List<String> mhz = new ArrayList<String>();
					for (int k = 0; k < lista.length; k++) {
						if (lista[k].lastIndexOf(" ") < 0) continue;
						String MHz = lista[k].substring(0, lista[k].lastIndexOf(" "));
						String tiempo = lista[k].substring(lista[k].lastIndexOf(" ") + 1,lista[k].length());
						if (timeInStateFile.exists()) mhz.add(String.valueOf(Integer.parseInt(MHz) / 1000)+ " MHz    "+ df1.format(Double.parseDouble(tiempo)/60/60) + " hours.");
						else mhz.add(String.valueOf(MHz)+ "    "+ df1.format(Double.parseDouble(tiempo)/60/60) + " hours.");
					}
					timeStates.setAdapter(new ArrayAdapter<String>(KernelModsMainPage.this,android.R.layout.simple_list_item_1, mhz));
				}
			}
		});

		// Both fast charge views start hidden; they are shown further down only once a non-empty
		// path is known.
		force_fast_chargeTB.setVisibility(View.GONE);
		forceFastChargeText.setVisibility(View.GONE);

		kernel.setText(System.getProperty("os.version"));
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
		// The defaults "nada", -1, 0 and "" mark a first launch, where nothing has been searched
		// or stored yet.
		force_fast_charge = settings.getString("force_fast_charge", "nada");
		force_fast_chargeChcked = settings.getInt("force_fast_chargeChcked", -1);
		corrida = settings.getInt("corrida", 0);
		kernelName = settings.getString("kernelName", "");
		Log.d("SU.ROOT.TOOLS"," corrida: "+ corrida);
		Log.d("SU.ROOT.TOOLS"," force_fast_charge: "+ force_fast_charge);
		Log.d("SU.ROOT.TOOLS"," kernelName: "+ kernelName);
		Log.d("SU.ROOT.TOOLS"," force_fast_chargeChcked: "+ force_fast_chargeChcked);
		// Reads the switch's current value from the cached path. With "nada" or "" as the path the
		// open fails, the IOException is caught, and force_fast_charge_int keeps its default 0.
		try { BufferedReader ffc = new BufferedReader(new FileReader(force_fast_charge));
		force_fast_charge_int = Integer.valueOf(ffc.readLine());
		ffc.close();
		Log.d("SU.ROOT.TOOLS"," force_fast_charge_int = " + force_fast_charge_int);
		} catch (IOException e) {
			Log.e("SU.ROOT.TOOLS"," IOException for apagado inside scheduler.");
			e.printStackTrace();
		}
		// On the first run the current kernel is stored, so the version check below does not also
		// start a search.
		if (corrida == 0) {
			kernelName = System.getProperty("os.version");
			corrida = 1;
			SharedPreferences settings1 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			Editor editor = settings1.edit();
			editor.putString("kernelName", kernelName);
			editor.putInt("corrida", corrida);
			editor.commit();
		}

		// A kernel version differing from the stored one may mean a different sysfs layout, so the
		// new name is saved and the file is searched for again.
		if(!kernelName.equals(System.getProperty("os.version"))) {
			Toast.makeText(getApplicationContext(), "New kernel, searching for files.", Toast.LENGTH_LONG).show();
			kernelName = System.getProperty("os.version");
			SharedPreferences settings1 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
			Editor editor = settings1.edit();
			editor.putString("kernelName", kernelName);
			editor.commit();
			fastChargeTask = new FFCloading();
			fastChargeTask.execute();
		}

		// Only 1 and 0 change the box; any other value leaves it as the layout created it.
		try { if (force_fast_charge_int == 1) force_fast_chargeTB.setChecked(true);
		else if (force_fast_charge_int == 0) force_fast_chargeTB.setChecked(false);
		} catch (Exception e1) { e1.printStackTrace(); }
		
		force_fast_chargeTB.setOnClickListener (new View.OnClickListener() {
			
			// The click has already toggled the CheckBox, so isChecked() is the state the user
			// asked for. While charging, the toggle is undone and nothing is written to the kernel
			// file. Otherwise 1 or 0 is echoed into it through a root shell. Either way the
			// resulting state is saved, unless the root shell cannot start: then the toggle is
			// undone and nothing is saved.
			public void onClick(View v) {
				
				// Registering a null receiver for the sticky ACTION_BATTERY_CHANGED broadcast just
				// returns its last Intent without keeping a registration.
				Intent batteryIntent = getApplicationContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
				int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
				boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING;

				// How are we charging?
				int chargePlug = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
				boolean usbCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_USB;
				boolean acCharge = chargePlug == BatteryManager.BATTERY_PLUGGED_AC;

				// Either a charging status or a USB or AC plug counts as charging.
				if (isCharging || usbCharge || acCharge) { charging = true; } else charging = false; 

				if (force_fast_chargeTB.isChecked()) {
					if (charging) { 
						// Undoes the user's tick, so the box and the saved value 0 agree while the
						// switch file is left untouched.
						force_fast_chargeTB.setChecked(false);
						force_fast_chargeChcked = 0;
						SharedPreferences settings1 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						Editor editor = settings1.edit();
						editor.putInt("force_fast_chargeChcked", force_fast_chargeChcked);
						editor.commit();
						Toast.makeText(getApplicationContext(), "Unplug your device first.", Toast.LENGTH_SHORT).show(); 
					}
					else {
						force_fast_chargeChcked = 1;
						try {
							// Starts a root shell and sends one echo command; closing its input
							// ends the shell's input, so waitFor can return once the command has
							// run.
							Process process = Runtime.getRuntime().exec("su");
							DataOutputStream DOS = new DataOutputStream( process.getOutputStream());
							DOS.writeBytes("echo " + force_fast_chargeChcked + " > " + force_fast_charge);
							DOS.flush();
							DOS.close();
							process.waitFor();
							Log.d("SU.ROOT.TOOLS"," Successful for echo echo " + force_fast_chargeChcked+ " > " + force_fast_charge);
						} catch (IOException e) {
							e.printStackTrace();
							Log.e("SU.ROOT.TOOLS"," IOException for setting CPU MHz at boot.");
							force_fast_chargeTB.setChecked(false);
							// Returning here skips the preference write below, so the stored state
							// keeps its old value.
							return; } 
						catch (InterruptedException e) {
							e.printStackTrace();
							// An interrupt is only logged, and control falls through to save the
							// new state.
							Log.e("SU.ROOT.TOOLS"," InterruptedException for setting CPU MHz at boot.");}
						SharedPreferences settings1 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						Editor editor = settings1.edit();
						editor.putInt("force_fast_chargeChcked", force_fast_chargeChcked);
						editor.commit();
					}
					Log.e("SU.ROOT.TOOLS"," force_fast_chargeChcked: "+ force_fast_chargeChcked); }
				
				else { 
					if (charging) { 
						// Mirrors the branch above: the untick is undone, and 1 is saved to match
						// the box.
						force_fast_chargeTB.setChecked(true); 
						force_fast_chargeChcked = 1;
						SharedPreferences settings1 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						Editor editor = settings1.edit();
						editor.putInt("force_fast_chargeChcked", force_fast_chargeChcked);
						editor.commit();
						Toast.makeText(getApplicationContext(), "Unplug your device first.", Toast.LENGTH_SHORT).show();
					} 
					else {
						force_fast_chargeChcked = 0;
						try {
							// Same root echo as above, now writing 0 to the cached path.
							Process process = Runtime.getRuntime().exec("su");
							DataOutputStream DOS = new DataOutputStream( process.getOutputStream());
							DOS.writeBytes("echo " + force_fast_chargeChcked + " > " + force_fast_charge);
							DOS.flush();
							DOS.close();
							process.waitFor();
							Log.d("SU.ROOT.TOOLS"," Successful for echo echo " + force_fast_chargeChcked+ " > " + force_fast_charge);
						} catch (IOException e) {
							e.printStackTrace();
							Log.e("SU.ROOT.TOOLS"," IOException for setting CPU MHz at boot.");
							force_fast_chargeTB.setChecked(true);
							return; }
						catch (InterruptedException e) {
							e.printStackTrace();
							Log.e("SU.ROOT.TOOLS"," InterruptedException for setting CPU MHz at boot."); }
						SharedPreferences settings1  = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
						Editor editor = settings1.edit();
						editor.putInt("force_fast_chargeChcked", force_fast_chargeChcked);
						editor.commit();
					} Log.d("SU.ROOT.TOOLS"," force_fast_chargeChcked: "+ force_fast_chargeChcked); }
			}
		});

		// Chooses by the cached path: "nada" starts the search, "" keeps the views hidden, and any
		// real path shows them.
		if (force_fast_charge.equals("nada")) {
			fastChargeTask = new FFCloading();
			fastChargeTask.execute(); }
		else if (force_fast_charge.equals("")) { 
			force_fast_chargeTB.setVisibility(View.GONE);
			forceFastChargeText.setVisibility(View.GONE); }
		else { 
			force_fast_chargeTB.setVisibility(View.VISIBLE); 
			forceFastChargeText.setVisibility(View.VISIBLE); 
			}
		
		// The root shells run on their own thread, so the page opens while the root prompt waits,
		// and the list is filled on the UI thread once the output is read.
		new Thread(new Runnable() { public void run() {
		try {
			Process process = Runtime.getRuntime().exec("su");
			DataOutputStream DOS = new DataOutputStream(process.getOutputStream());
			// Makes that sysfs file writable by everyone through the root shell; a failure is only
			// logged.
			DOS.writeBytes("chmod 666 /sys/devices/system/cpu/cpufreq/lazy/min_timeinstate");
			DOS.flush();
			DOS.close();
			process.waitFor();
		} catch (IOException e1) {
			Log.e("SU.ROOT.TOOLS"," IOException for chmod 666 min_timeinstate", e1);
			e1.printStackTrace();
		} catch (InterruptedException e1) {
			Log.e("SU.ROOT.TOOLS"," Interrupted chmod 666 min_timeinstate",e1);
			e1.printStackTrace();
		}
		try {
			Process process = Runtime.getRuntime().exec("su");
			DataOutputStream DOS = new DataOutputStream(process.getOutputStream());
			// cat runs as root, and its output is read only after waitFor has returned.
			DOS.writeBytes( "cat /sys/devices/system/cpu/cpu0/cpufreq/stats/time_in_state");
			DOS.flush();
			DOS.close();
			process.waitFor();
			BufferedReader bufferedReader = new BufferedReader( new InputStreamReader(process.getInputStream()));
			String line = null;
			StringBuilder log = new StringBuilder();
			while ((line = bufferedReader.readLine()) != null) {
				log.append(line);
				log.append("\n");
			}
			// When the stats file is missing, three placeholder rows are appended; each has a
			// space before its last column, so it passes the parsing below.
			if (!timeInStateFile.exists()) { 
				line = "File not found 00000000\nFile not found 00000000\nFile not found 00000000";
				log.append(line);
				log.append("\n"); }
			runOnUiThread(new Runnable() { public void run() {
			// The raw text is stored in the TextView first, because the unit listeners read their
			// data back from it.
			TimeInStates.setText("");
			TimeInStates.setText(log.toString());
			String timeInStateText = TimeInStates.getText().toString();
			// split drops trailing empty strings, so the final "\n" does not produce an empty row.
			// Empty output still gives one empty row, which has no space and is skipped.
			String[] lista = timeInStateText.split("\n");
			List<String> mhz = new ArrayList<String>();
			for (int k = 0; k < lista.length; k++) {
				if (lista[k].lastIndexOf(" ") < 0) continue;
				String MHz = lista[k].substring(0, lista[k].lastIndexOf(" "));
				String tiempo = lista[k].substring(lista[k].lastIndexOf(" ") + 1,lista[k].length());
				// Fills the initial list in seconds, the same format the seconds radio button
				// produces.
				if (timeInStateFile.exists()) mhz.add(String.valueOf(Integer.parseInt(MHz) / 1000)+ " MHz    "+ tiempo + " seconds.");
				else mhz.add(String.valueOf(MHz)+ "     "+ tiempo + " seconds.");
			}
			// Replaces the adapter each time; the list owns no other copy of the data.
			timeStates.setAdapter(new ArrayAdapter<String>(KernelModsMainPage.this,android.R.layout.simple_list_item_1, mhz));
			} });
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		} }).start();
	}

	public void Overclocking_option_clicked(View v) {
		// A new task object is created on every click, since an AsyncTask can be executed only
		// once.
		kernelModsTask = new KernelModsLoading();
		kernelModsTask.execute();
	}

	public void Governor_option_clicked(View v) {
		// Opens the governor page the same way, through a progress dialog, then finishes this
		// activity.
		governorAllTask = new KernelModsGovernorAllLoading();
		governorAllTask.execute();
	}

	public void Profiles_option_clicked(View v) {
		// Opens the profiles page in the same way.
		profilesTask = new KernelModsProfilesLoading();
		profilesTask.execute();
	}
	
	public void Voltage_option_clicked(View v) {
		// Opens the voltage page in the same way.
		VoltageLoading voltageTask = new VoltageLoading();
		voltageTask.execute();
	}

	/**
	 * Shared by every instance of this class; it is set in onCreate before any listener can use
	 * it.
	 */
	static DecimalFormat df1;
	
	/**
	 * Shows a dialog with a progress bar, starts the VoltageSetup activity in the background, and closes the current activity when done.
	 */
	class VoltageLoading extends AsyncTask<Void, Integer, Void> {
		/**
		 * The views belong to the dialog built in onPreExecute and are touched only on the UI
		 * thread.
		 */
		ProgressBar progressBar;
		TextView tvLoading;
		TextView tvPer;
		Button btnCancel;
		Dialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be cancelled, so it stays up until onPostExecute dismisses it.
			dialog = new Dialog(KernelModsMainPage.this);
			dialog.setCancelable(false);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.progressdialog);

			progressBar = (ProgressBar) dialog.findViewById(R.id.progressBar1);
			tvLoading = (TextView) dialog.findViewById(R.id.tv1);
			tvPer = (TextView) dialog.findViewById(R.id.tvper);
			dialog.show();

		}

		@Override
		protected Void doInBackground(Void... params) {
			// Starting from the application context rather than an Activity requires
			// FLAG_ACTIVITY_NEW_TASK.
			Intent intent = new Intent(getApplicationContext(),
					VoltageSetup.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			KernelModsMainPage.this.getApplicationContext().startActivity(intent);

			overridePendingTransition(R.anim.right_slide_in,	R.anim.right_slide_out);
			// Publishes 1 to 99 with 10 ms sleeps, about one second in all; the bar never reaches
			// 100, and the loop stops early if the task is cancelled.
			for (int i = 1; i < 100 && !isCancelled(); i++) {
				publishProgress(i);
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		/**
		 * Runs on the UI thread for each published value, showing it as the bar position and as a
		 * percentage.
		 */
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			progressBar.setProgress(values[0]);
			tvLoading.setText("Fixing permissions...");
			tvPer.setText(" " + values[0] + " %");
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// The dialog is dismissed before finish so its window does not outlive the activity.
			dialog.dismiss();
			KernelModsMainPage.this.finish();
		}
	}

	/**
	 * Shows a dialog with a progress bar, starts the KernelMods activity in the background, and closes the current activity when done.
	 */
	class KernelModsLoading extends AsyncTask<Void, Integer, Void> {
		ProgressBar progressBar;
		TextView tvLoading;
		TextView tvPer;
		Button btnCancel;
		Dialog dialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new Dialog(KernelModsMainPage.this);
			dialog.setCancelable(false);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.progressdialog);

			progressBar = (ProgressBar) dialog.findViewById(R.id.progressBar1);
			tvLoading = (TextView) dialog.findViewById(R.id.tv1);
			tvPer = (TextView) dialog.findViewById(R.id.tvper);
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Same flow as VoltageLoading, with KernelMods as the target activity.
			Intent intent = new Intent(getApplicationContext(),KernelMods.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			KernelModsMainPage.this.getApplicationContext().startActivity(intent);

			overridePendingTransition(R.anim.right_slide_in,R.anim.right_slide_out);

			// Same 99-step, roughly one-second progress loop as in VoltageLoading.
			for (int i = 1; i < 100 && !isCancelled(); i++) {
				publishProgress(i);
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			progressBar.setProgress(values[0]);
			tvLoading.setText("Fixing permissions...");
			tvPer.setText(" " + values[0] + " %");
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Dismisses the dialog, then closes this page.
			dialog.dismiss();
			KernelModsMainPage.this.finish();
		}
	}

	/**
	 * Shows a dialog with a progress bar, starts the KernelModsGovernorAll activity in the background, and closes the current activity when done.
	 */
	class KernelModsGovernorAllLoading extends AsyncTask<Void, Integer, Void> {
		ProgressBar progressBar;
		TextView tvLoading;
		TextView tvPer;
		Button btnCancel;
		Dialog dialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new Dialog(KernelModsMainPage.this);
			dialog.setCancelable(false);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.progressdialog);

			progressBar = (ProgressBar) dialog.findViewById(R.id.progressBar1);
			tvLoading = (TextView) dialog.findViewById(R.id.tv1);
			tvPer = (TextView) dialog.findViewById(R.id.tvper);
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Same flow again, with KernelModsGovernorAll as the target.
			Intent intent = new Intent(	getApplicationContext(),KernelModsGovernorAll.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			KernelModsMainPage.this.getApplicationContext().startActivity(intent);

			overridePendingTransition(R.anim.right_slide_in,
					R.anim.right_slide_out);

			// Same progress loop; cancelling the task ends it early.
			for (int i = 1; i < 100 && !isCancelled(); i++) {
				publishProgress(i);
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			progressBar.setProgress(values[0]);
			tvLoading.setText("Fixing permissions...");
			tvPer.setText(" " + values[0] + " %");
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Dismisses the dialog before finishing, as in the other loading tasks.
			dialog.dismiss();
			KernelModsMainPage.this.finish();
		}
	}

	/**
	 * Shows a dialog with a progress bar, starts the KernelModsProfileMainPage activity in the background, and closes the current activity when done.
	 */
	class KernelModsProfilesLoading extends AsyncTask<Void, Integer, Void> {
		ProgressBar progressBar;
		TextView tvLoading;
		TextView tvPer;
		Button btnCancel;
		Dialog dialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new Dialog(KernelModsMainPage.this);
			dialog.setCancelable(false);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.progressdialog);

			progressBar = (ProgressBar) dialog.findViewById(R.id.progressBar1);
			tvLoading = (TextView) dialog.findViewById(R.id.tv1);
			tvPer = (TextView) dialog.findViewById(R.id.tvper);
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Same flow again, with KernelModsProfileMainPage as the target.
			Intent intent = new Intent(	getApplicationContext(),KernelModsProfileMainPage.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			KernelModsMainPage.this.getApplicationContext().startActivity(intent);

			overridePendingTransition(R.anim.right_slide_in,
					R.anim.right_slide_out);
			// Same progress loop as in the other loading tasks.
			for (int i = 1; i < 100 && !isCancelled(); i++) {
				publishProgress(i);
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			progressBar.setProgress(values[0]);
			tvLoading.setText("Fixing permissions...");
			tvPer.setText(" " + values[0] + " %");
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			dialog.dismiss();
			// Closes this page once the dialog is gone.
			KernelModsMainPage.this.finish();
		}
	}

	/**
	 * Finds the force_fast_charge file wherever it is by searching with the find command.
	 */
	class FFCloading extends AsyncTask<Void, Integer, Void> {
		ProgressBar progressBar;
		TextView tvLoading;
		TextView tvPer;
		Button btnCancel;
		Dialog dialog;
		/**
		 * The process is kept as a field so onPostExecute, on the UI thread, can read the output
		 * of the find run in the background.
		 */
		Process process,process1;
		DataOutputStream DOS,DOS1;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new Dialog(KernelModsMainPage.this);
			dialog.setCancelable(false);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// This dialog uses a different layout and fixed texts; no progress is published while
			// the search runs.
			dialog.setContentView(R.layout.rebootdialog);

			progressBar = (ProgressBar) dialog.findViewById(R.id.progressBar2);
			tvLoading = (TextView) dialog.findViewById(R.id.tv1);
			tvPer = (TextView) dialog.findViewById(R.id.tvper);
			tvLoading.setText("Locating force_fast_charge file...");
			tvPer.setText("Please wait..");
			dialog.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				process = Runtime.getRuntime().exec("su");
				DOS = new DataOutputStream(process.getOutputStream());
				// find is given no start directory, so it searches from the shell's working
				// directory, matches the name case-insensitively, and prints paths that begin with
				// "./".
				DOS.writeBytes("find -iname force_fast_charge");
				DOS.flush();
				DOS.close();
				// Blocks the background thread until the search finishes; the output is read after
				// that.
				process.waitFor();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Without a root shell find never ran: there is nothing to read, and nothing is saved.
			if (process == null) { dialog.dismiss(); return; }
			try {
				// Reads every line find printed, one path per match.
				BufferedReader bufferedReader1 = new BufferedReader(new InputStreamReader(process.getInputStream()));
				String line = null;
				ArrayList<String> output1 = new ArrayList<String>();
				while ((line = bufferedReader1.readLine()) != null) {
					output1.add(line);
				}
				// Only the first match is kept. ArrayList.toString wraps it as "[a]", so removing
				// the brackets leaves the bare path, and "./" becomes "/" to make the relative path
				// from find absolute. For example "[./sys/kernel/fast_charge/force_fast_charge]" becomes
				// "/sys/kernel/fast_charge/force_fast_charge". No match gives "[]" and so "",
				// which hides the option and is saved so later launches skip the search.
				force_fast_charge = output1.subList(0, Math.min(1, output1.size())).toString();
				force_fast_charge = force_fast_charge.replace("[", "");
				force_fast_charge = force_fast_charge.replace("]", "");
				force_fast_charge = force_fast_charge.replace("./", "/");
				Log.d("SU.ROOT.TOOLS"," force_fast_charge: "+ force_fast_charge);
				// The views follow the search result: hidden for no match, shown for a path.
				if (force_fast_charge.equals("")) {
					force_fast_chargeTB.setVisibility(View.GONE);
					forceFastChargeText.setVisibility(View.GONE);
				} else {
					force_fast_chargeTB.setVisibility(View.VISIBLE);
					forceFastChargeText.setVisibility(View.VISIBLE);
				}
				SharedPreferences settings1 = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				Editor editor = settings1.edit();
				// Once saved, later launches take the "" or path branches in onCreate instead of
				// searching again.
				editor.putString("force_fast_charge", force_fast_charge);
				editor.commit();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Reached after a successful read and after an IOException alike, so the dialog always
			// closes.
			dialog.dismiss();
		}
	}
}
