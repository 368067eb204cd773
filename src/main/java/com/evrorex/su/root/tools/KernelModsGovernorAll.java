/*
 * Governor screen for the CPU. onCreate fills a spinner from cpu0's available governors and
 * selects the one currentGovernor reads. Choosing a different governor writes it through su into
 * scaling_governor of cpu0, cpu1 and so on until a numbered folder is missing, then refreshes the
 * tunables when the checkbox is ticked. listTunables rebuilds folder, tunables and the ListView
 * rows together, and a tap copies folder and the tapped tunable into the two statics before
 * GovernorControl starts. currentGovernor reads cpu0 on every call, so the screen compares against
 * the kernel's value rather than a stored one.
 */
package com.evrorex.su.root.tools;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The available governors with the current one chosen; choosing one writes scaling_governor of
 * every core that has one. Governor Settings lists the current governor's tunables with their
 * values, and a tap opens GovernorControl on that tunable through the two static fields.
 */
public class KernelModsGovernorAll extends Activity {
	/** File name of the tunable GovernorControl edits. */
	public static String governor_control_clicked;
	/** Folder of the current governor's tunables. */
	public static String governor_settings_string;

	Spinner governorSpinner;
	CheckBox governorSettingsCB;
	ListView governorSettings;
	/**
	 * Empty until read, so the adapter gets no entries when scaling_available_governors can't be
	 * read.
	 */
	String[] governors = new String[0];
	List<String> tunables = new ArrayList<String>();
	String folder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kernel_mods_governor_all);

		Log.d("SU.ROOT.TOOLS", " ");
		Log.d("SU.ROOT.TOOLS", " ***----------------------------***");
		Log.d("SU.ROOT.TOOLS", " Entering KernelModsGovernorAll.java");
		Log.d("SU.ROOT.TOOLS", " ***----------------------------***");
		Log.d("SU.ROOT.TOOLS", " ");

		governorSpinner = (Spinner) findViewById(R.id.governorSpinner);
		governorSettingsCB = (CheckBox) findViewById(R.id.governorSettingsCB);
		governorSettings = (ListView) findViewById(R.id.governorSettings);

		try {
			governors = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/scaling_available_governors")).readLine().trim().split(" +");
		} catch (IOException e) {
			Log.e("SU.ROOT.TOOLS", " IOException for scaling_available_governors");
			e.printStackTrace();
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, governors);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		governorSpinner.setAdapter(adapter);
		governorSpinner.setSelection(Arrays.asList(governors).indexOf(currentGovernor()));

		// The first selection is the current governor, so nothing is written until the user
		// chooses another one.
		governorSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				String governor = governors[position];
				// Compares with the governor read fresh from cpu0, so picking the governor already
				// active also writes nothing.
				if (governor.equals(currentGovernor())) return;
				// The loop ends at the first cpu number without a folder; a core that has no
				// scaling_governor file is skipped, and the loop goes on to the next number.
				for (int k = 0; new File("/sys/devices/system/cpu/cpu" + k).exists(); k++) {
					File file = new File("/sys/devices/system/cpu/cpu" + k + "/cpufreq/scaling_governor");
					if (!file.exists()) continue;
					try {
						// One su process per core; with no trailing newline, closing the stream is
						// what lets the shell run the echo and exit.
						Process process = Runtime.getRuntime().exec("su");
						DataOutputStream DOS = new DataOutputStream(process.getOutputStream());
						DOS.writeBytes("echo " + governor + " > " + file);
						DOS.flush();
						DOS.close();
						process.waitFor();
						Log.d("SU.ROOT.TOOLS", " echo " + governor + " > " + file);
					} catch (IOException e) {
						Log.e("SU.ROOT.TOOLS", " IOException for echo " + governor + " > " + file);
						e.printStackTrace();
					} catch (InterruptedException e) {
						Log.e("SU.ROOT.TOOLS", " InterruptedException for echo " + governor + " > " + file);
						e.printStackTrace();
					}
				}
				Toast.makeText(getApplicationContext(), "Governor set to " + governor + ".", Toast.LENGTH_SHORT).show();
				// Refreshed only when the list is shown, since the tunables folder is named after
				// the governor just written.
				if (governorSettingsCB.isChecked()) listTunables();
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		// Hiding and showing Governor Settings reads the tunables again.
		governorSettingsCB.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (governorSettingsCB.isChecked()) {
					listTunables();
					governorSettings.setVisibility(View.VISIBLE);
				} else governorSettings.setVisibility(View.GONE);
			}
		});

		governorSettings.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// folder comes from the last listTunables, so it names the governor whose files
				// the rows were read from, and the tapped name is taken from tunables at the same
				// position.
				governor_settings_string = folder;
				governor_control_clicked = tunables.get(position);
				startActivity(new Intent(KernelModsGovernorAll.this, GovernorControl.class));
			}
		});

		// Fills folder, tunables and the rows at start whatever the checkbox state.
		listTunables();
	}

	/**
	 * Returns "" on failure; "" matches no governor, and listTunables then lists the cpufreq
	 * folder itself.
	 */
	String currentGovernor() {
		try {
			return new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/scaling_governor")).readLine().trim();
		} catch (IOException e) {
			Log.e("SU.ROOT.TOOLS", " IOException for scaling_governor");
			e.printStackTrace();
			return "";
		}
	}

	/** Each file of /sys/devices/system/cpu/cpufreq/GOVERNOR as "name: value". */
	void listTunables() {
		tunables.clear();
		List<String> rows = new ArrayList<String>();
		folder = "/sys/devices/system/cpu/cpufreq/" + currentGovernor();
		// list returns null when the folder is missing, and both lists then stay empty.
		String[] names = new File(folder).list();
		if (names != null) {
			// Sorted so the rows are alphabetical; the name and its row are appended in the same
			// pass, which keeps row i and tunables.get(i) on the same file.
			Arrays.sort(names);
			for (String name : names) {
				String value = "";
				try {
					// Only the first line is read; a file that can't be read still gets a row,
					// with an empty value.
					value = new BufferedReader(new FileReader(folder + "/" + name)).readLine();
				} catch (IOException e) {
					Log.e("SU.ROOT.TOOLS", " IOException for " + name);
				}
				tunables.add(name);
				rows.add(name + ": " + value);
			}
		}
		governorSettings.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}
}
