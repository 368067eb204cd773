/*
 * Builds one per-app profile. onCreate fills the frequency and governor spinners from cpu0's sysfs
 * files with the current values selected; the app comes from AppImageTextViewActivity's static
 * app_clicked and is shown again in onResume when that screen returns. Save_clicked writes every
 * choice into the default SharedPreferences and starts ProfilesService, and Stop_clicked stops it.
 * The preference keys are what ProfilesService reads, so a renamed key needs the same change on
 * that side.
 */
package com.evrorex.su.root.tools;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Per-app profile: the app (picked in AppImageTextViewActivity), cpu0's highest and lowest
 * frequency and governor, Wi-Fi, Bluetooth and mobile data on, off or left as is, and a
 * brightness level. Saving stores them under the names ProfilesService reads and starts it.
 */
public class KernelModsProfileMainPage extends Activity {
	static final String BRIGHTNESS_FILE = "/sys/class/leds/lcd-backlight/brightness";
	/** Setting stored for each entry of profile_radio_options: left as is, on, off. */
	static final int[] RADIO_CHECKED = { -1, 1, 0 };

	TextView AppChosen;
	Spinner MaxFreq, MinFreq, Governor, Wifi, Bluetooth, Data;
	SeekBar Brightness;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kernel_mods_profile_main_page);

		Log.d("SU.ROOT.TOOLS", " ");
		Log.d("SU.ROOT.TOOLS", " ***----------------------------***");
		Log.d("SU.ROOT.TOOLS", " Entering KernelModsProfileMainPage.java");
		Log.d("SU.ROOT.TOOLS", " ***----------------------------***");
		Log.d("SU.ROOT.TOOLS", " ");

		AppChosen = (TextView) findViewById(R.id.AppChosen);
		MaxFreq = (Spinner) findViewById(R.id.MaxFreq);
		MinFreq = (Spinner) findViewById(R.id.MinFreq);
		Governor = (Spinner) findViewById(R.id.Governor);
		Wifi = (Spinner) findViewById(R.id.Wifi);
		Bluetooth = (Spinner) findViewById(R.id.Bluetooth);
		Data = (Spinner) findViewById(R.id.Data);
		Brightness = (SeekBar) findViewById(R.id.Brightness);

		String cpufreq = "/sys/devices/system/cpu/cpu0/cpufreq/";
		// An unreadable file gives "", and "".split(" ") is one empty entry, so the spinner then
		// holds a single blank item.
		String[] frequencies = readLine(cpufreq + "scaling_available_frequencies").trim().split(" ");
		String[] governors = readLine(cpufreq + "scaling_available_governors").trim().split(" ");
		// The current value is matched as read, without trimming, against the split entries; with
		// no match fill falls back to the first item.
		fill(MaxFreq, frequencies, readLine(cpufreq + "scaling_max_freq"));
		fill(MinFreq, frequencies, readLine(cpufreq + "scaling_min_freq"));
		fill(Governor, governors, readLine(cpufreq + "scaling_governor"));
	}

	/**
	 * Shows the app picked in AppImageTextViewActivity.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// app_clicked must not be null here; "" means no app has been picked, and the label then
		// keeps its layout text.
		if (!AppImageTextViewActivity.app_clicked.equals("")) {
			AppChosen.setText(AppImageTextViewActivity.app_clicked);
		}
	}

	public void ChooseApp_clicked(View v) {
		startActivity(new Intent(this, AppImageTextViewActivity.class));
	}

	/**
	 * Stores the profile, with the brightness file and its level and mode as they are now (what
	 * ProfilesService puts back), and starts ProfilesService.
	 */
	public void Save_clicked(View v) {
		// app_clicked holds the picked row as AppListRowItem.toString wrote it: for
		// "Clock\ncom.example.clock" the stored package is com.example.clock; with no newline
		// lastIndexOf gives -1 and the whole string is stored, which is "" when nothing was
		// picked.
		String app = AppImageTextViewActivity.app_clicked;
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
		// The package is the last line of the picked row
		editor.putString("packageClicked", app.substring(app.lastIndexOf("\n") + 1));
		// The spinner items are the value strings as read from sysfs, so these keys hold those
		// strings, not converted figures.
		editor.putString("CPUmaxMHz", MaxFreq.getSelectedItem().toString());
		editor.putString("CPUminMHz", MinFreq.getSelectedItem().toString());
		editor.putString("CPUgovernor", Governor.getSelectedItem().toString());
		editor.putInt("Brillo", Brightness.getProgress());
		// 0 is the value stored when the brightness mode setting can't be found.
		editor.putInt("SCREEN_BRIGHTNESS_MODE", Settings.System.getInt(getContentResolver(),
				Settings.System.SCREEN_BRIGHTNESS_MODE, 0));
		editor.putString("BrightnessFile", BRIGHTNESS_FILE);
		editor.putString("CurrentBrightnessLevel", readLine(BRIGHTNESS_FILE));
		// The spinner position indexes RADIO_CHECKED: position 1 stores 1, position 2 stores 0 and
		// position 0 stores -1, so profile_radio_options must keep three entries in that order.
		editor.putInt("wifiChecked", RADIO_CHECKED[Wifi.getSelectedItemPosition()]);
		editor.putInt("bluetoothChecked", RADIO_CHECKED[Bluetooth.getSelectedItemPosition()]);
		editor.putInt("dataChecked", RADIO_CHECKED[Data.getSelectedItemPosition()]);
		// commit writes synchronously, so the values are stored before startService starts the
		// service that reads them.
		editor.commit();

		startService(new Intent(this, ProfilesService.class));
		Log.d("SU.ROOT.TOOLS", " Profile saved for: " + app);
		Toast.makeText(getApplicationContext(), "Profile saved", Toast.LENGTH_SHORT).show();
	}

	public void Stop_clicked(View v) {
		stopService(new Intent(this, ProfilesService.class));
		Toast.makeText(getApplicationContext(), "Profile stopped", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Fills a spinner with the values and selects the current one.
	 */
	private void fill(Spinner spinner, String[] values, String current) {
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, values);
		spinner.setAdapter(adapter);
		// getPosition gives -1 when current is absent, including "" from a failed read, and max(0,
		// -1) selects the first item.
		spinner.setSelection(Math.max(0, adapter.getPosition(current)));
	}

	/**
	 * First line of a device file, or "" if it can't be read.
	 */
	private String readLine(String path) {
		try {
			BufferedReader reader = new BufferedReader(new FileReader(path));
			String line = reader.readLine();
			// The reader is closed before returning, and a file with no line at all also yields
			// "".
			reader.close();
			return line == null ? "" : line;
		} catch (IOException e) {
			Log.e("SU.ROOT.TOOLS", " IOException for " + path);
			e.printStackTrace();
			return "";
		}
	}
}
