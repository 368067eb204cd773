/*
 * Overclocking screen for cpu0. onCreate reads the available, current maximum and current minimum
 * frequencies from sysfs, shows the available ones in two spinners that share one adapter, and
 * selects the current values. Apply_clicked maps each spinner's position back to the kHz string at
 * that index of frequencies and writes both limits in one su shell. frequencies is what links the
 * two methods: the spinner positions mean something only as indexes into it, so it must not change
 * between onCreate and Apply.
 */
package com.evrorex.su.root.tools;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Overclocking: the cpu's available frequencies, shown in MHz, as the choices for its highest and
 * lowest frequency. Apply writes scaling_max_freq and scaling_min_freq (in kHz) through su.
 */
public class KernelMods extends Activity {
	Spinner maxSpinner, minSpinner;
	/**
	 * Starts empty so the loops in onCreate run zero times when the sysfs read fails.
	 */
	String[] frequencies = new String[0];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kernel_mods);

		Log.d("SU.ROOT.TOOLS", " ");
		Log.d("SU.ROOT.TOOLS", " ***----------------------------***");
		Log.d("SU.ROOT.TOOLS", " Entering KernelMods.java");
		Log.d("SU.ROOT.TOOLS", " ***----------------------------***");
		Log.d("SU.ROOT.TOOLS", " ");

		maxSpinner = (Spinner) findViewById(R.id.maxSpinner);
		minSpinner = (Spinner) findViewById(R.id.minSpinner);

		String max = "", min = "";
		try {
			// Splitting the trimmed line on " +" lets a run of spaces count as one separator, so
			// "300000  600000 918000" gives three entries and no empty ones.
			frequencies = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/scaling_available_frequencies")).readLine().trim().split(" +");
			max = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/scaling_max_freq")).readLine().trim();
			min = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/scaling_min_freq")).readLine().trim();
		} catch (IOException e) {
			Log.e("SU.ROOT.TOOLS", " IOException for scaling_available_frequencies");
			e.printStackTrace();
		}

		// sysfs gives kHz, the choices show MHz; the position picks the kHz value back.
		List<String> mhz = new ArrayList<String>();
		// Integer division by 1000: "918000" shows as "918 MHz" and "1188000" as "1188 MHz".
		for (String freq : frequencies) mhz.add(Integer.parseInt(freq) / 1000 + " MHz");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, mhz);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		maxSpinner.setAdapter(adapter);
		minSpinner.setAdapter(adapter);
		// The match is by exact string, so a current value missing from the available list leaves
		// that spinner on its first item.
		for (int k = 0; k < frequencies.length; k++) {
			if (frequencies[k].equals(max)) maxSpinner.setSelection(k);
			if (frequencies[k].equals(min)) minSpinner.setSelection(k);
		}
	}

	public void Apply_clicked(View v) {
		String max = frequencies[maxSpinner.getSelectedItemPosition()];
		String min = frequencies[minSpinner.getSelectedItemPosition()];
		try {
			Process process = Runtime.getRuntime().exec("su");
			DataOutputStream DOS = new DataOutputStream(process.getOutputStream());
			// Both echoes go to the same shell, each ended by a newline so they run as separate
			// commands; the maximum is written before the minimum.
			DOS.writeBytes("echo " + max + " > /sys/devices/system/cpu/cpu0/cpufreq/scaling_max_freq\n");
			DOS.writeBytes("echo " + min + " > /sys/devices/system/cpu/cpu0/cpufreq/scaling_min_freq\n");
			DOS.flush();
			DOS.close();
			process.waitFor();
			Log.d("SU.ROOT.TOOLS", " CPU max " + max + " min " + min);
		} catch (IOException e) {
			Log.e("SU.ROOT.TOOLS", " IOException for setting CPU MHz.");
			e.printStackTrace();
		} catch (InterruptedException e) {
			Log.e("SU.ROOT.TOOLS", " InterruptedException for setting CPU MHz.");
			e.printStackTrace();
		}
		// The MHz figures come from the kHz strings by integer division, and the toast is shown
		// even when the su writes threw.
		Toast.makeText(getApplicationContext(), "CPU set to " + Integer.parseInt(min) / 1000 + " - " + Integer.parseInt(max) / 1000 + " MHz.", Toast.LENGTH_SHORT).show();
	}
}
