/*
 * Voltage editor for cpu0. onCreate reads UV_mV_table line by line and, for each line with a
 * colon, adds a row to voltageList with the frequency label and an EditText holding the number,
 * keeping every EditText in voltages in file order. Apply_clicked joins the EditText contents in
 * that same order and echoes them into the table through su. The order of voltages is the only
 * link between a typed value and its frequency, so rows can't be added or reordered apart from it.
 */
package com.evrorex.su.root.tools;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Each frequency of the kernel's UV_mV_table ("1512mhz: 1250 mV" per line) with its voltage in an
 * EditText. Apply writes the voltages back, space separated, in the table's order.
 */
public class VoltageSetup extends Activity {
	LinearLayout voltageList;
	/**
	 * One EditText per table line that has a colon, in file order; index i belongs to the table's
	 * i-th frequency.
	 */
	List<EditText> voltages = new ArrayList<EditText>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voltage_setup);

		Log.d("SU.ROOT.TOOLS", " ");
		Log.d("SU.ROOT.TOOLS", " ***----------------------------***");
		Log.d("SU.ROOT.TOOLS", " Entering VoltageSetup.java");
		Log.d("SU.ROOT.TOOLS", " ***----------------------------***");
		Log.d("SU.ROOT.TOOLS", " ");

		voltageList = (LinearLayout) findViewById(R.id.voltageList);
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/UV_mV_table"));
			String line;
			while ((line = reader.readLine()) != null) {
				// A line without a colon gets no row and no EditText, so it takes no place in what
				// Apply writes.
				if (!line.contains(":")) continue;
				LinearLayout row = new LinearLayout(this);
				TextView mhz = new TextView(this);
				// For "1512mhz: 1250 mV" the label becomes "1512 MHz" and the field below gets
				// "1250".
				mhz.setText(line.substring(0, line.indexOf(":")).replace("mhz", " MHz"));
				EditText mv = new EditText(this);
				mv.setInputType(InputType.TYPE_CLASS_NUMBER);
				mv.setText(line.substring(line.indexOf(":") + 1).replace("mV", "").trim());
				// Zero width with weight 1 gives the label and the field half of the row each.
				row.addView(mhz, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
				row.addView(mv, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
				voltageList.addView(row);
				voltages.add(mv);
			}
		} catch (IOException e) {
			Log.e("SU.ROOT.TOOLS", " IOException for UV_mV_table");
			e.printStackTrace();
		}
	}

	public void Apply_clicked(View v) {
		StringBuilder table = new StringBuilder();
		// Each value is trimmed and followed by a space, and the final trim drops the last one:
		// 1250 and 1200 give "1250 1200"; an emptied field adds only a space.
		for (EditText mv : voltages) table.append(mv.getText().toString().trim()).append(" ");
		try {
			Process process = Runtime.getRuntime().exec("su");
			DataOutputStream DOS = new DataOutputStream(process.getOutputStream());
			// The quotes pass the spaced list to echo as one argument; with no trailing newline,
			// closing the stream is what makes the shell run it.
			DOS.writeBytes("echo \"" + table.toString().trim() + "\" > /sys/devices/system/cpu/cpu0/cpufreq/UV_mV_table");
			DOS.flush();
			DOS.close();
			process.waitFor();
			Log.d("SU.ROOT.TOOLS", " echo " + table + "> UV_mV_table");
		} catch (IOException e) {
			Log.e("SU.ROOT.TOOLS", " IOException for UV_mV_table");
			e.printStackTrace();
		} catch (InterruptedException e) {
			Log.e("SU.ROOT.TOOLS", " InterruptedException for UV_mV_table");
			e.printStackTrace();
		}
		Toast.makeText(getApplicationContext(), "Voltages set.", Toast.LENGTH_SHORT).show();
	}
}
