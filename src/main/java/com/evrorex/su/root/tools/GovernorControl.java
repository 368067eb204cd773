/*
 * Edits one tunable file of a CPU governor through a root shell. onCreate builds the file path
 * from a directory and a file name held in static fields of KernelModsGovernorAll, and shows the
 * file's first line as a hint. Continue parses the field as an int, writes it with echo under su
 * on a background thread, and closes at once. onStop also finishes, so the screen never stays in
 * the back stack.
 */
package com.evrorex.su.root.tools;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class GovernorControl extends Activity {
	Button cancel, continuebt;
	EditText ValueEntered;

	/**
	 * Copied from KernelModsGovernorAll's static fields in onCreate, so those fields must be set
	 * before this screen starts.
	 */
	String governor_clicked, governor_settings_string;
	int ValueFromEDT;
	File governor_to_modify;
	TextView Setting_selected;
	String setting_value;

	/**
	 * OnCreate
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.governor_control);

		Log.d("SU.ROOT.TOOLS", " ");
		Log.d("SU.ROOT.TOOLS", " ***----------------------------***");
		Log.d("SU.ROOT.TOOLS", " Entering GovernorControl.java");
		Log.d("SU.ROOT.TOOLS", " ***----------------------------***");
		Log.d("SU.ROOT.TOOLS", " ");
	
		governor_clicked = KernelModsGovernorAll.governor_control_clicked;
		governor_settings_string = KernelModsGovernorAll.governor_settings_string;

		ValueEntered = (EditText) findViewById(R.id.ValueEntered);
		Setting_selected = (TextView) findViewById(R.id.textView1);
		cancel = (Button) findViewById(R.id.Cancel);
		continuebt = (Button) findViewById(R.id.Continue);

		// The directory and file name are joined with "/"; the same path is read below and written
		// on Continue.
		governor_to_modify = new File(governor_settings_string + "/" + governor_clicked);

		Setting_selected.setText(governor_clicked + "");

		try {

			BufferedReader setting_content = new BufferedReader(
					new FileReader(governor_settings_string + "/"
							+ governor_clicked));

			// Only the first line is read; an empty file gives null, shown as "Current value:
			// null". On an IOException the hint is not set.
			setting_value = setting_content.readLine();
			setting_content.close();

			ValueEntered.setHint("Current value: " + setting_value);

		} catch (IOException e1) {
			Log.e("SU.ROOT.TOOLS", " IOException for setting_value");
			e1.printStackTrace();

		}

		/**
		 * cancel button
		 * .setOnClickListener
		 */
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		/**
		 * Continue button
		 * .setOnClickListener
		 */
		continuebt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				try {
					// On a parse failure nothing is written, and the screen stays open for a
					// number.
					ValueFromEDT = Integer.parseInt(ValueEntered.getText().toString());

				} catch (NumberFormatException e2) {
					e2.printStackTrace();
					Toast.makeText(getApplicationContext(), "Please enter a number.", Toast.LENGTH_SHORT).show();
					return;
				}

				// Writes only when the target file exists, on its own thread, so the screen does
				// not wait on the root shell.
				new Thread(new Runnable() { public void run() {
				// Checked on the background thread at the time of writing, not when the screen
				// opened.
				if (governor_to_modify.exists()) {
					try {

						Process process = Runtime.getRuntime().exec("su");
						DataOutputStream DOS = new DataOutputStream(process.getOutputStream());
						// For 80 this sends "echo 80 > path" with no newline. Closing the stream
						// ends the shell's input so it runs the line and exits, and waitFor blocks
						// until then.
						DOS.writeBytes("echo " + ValueFromEDT
								+ " > " + governor_to_modify);
						DOS.flush();
						DOS.close();

						process.waitFor();

						Log.d("SU.ROOT.TOOLS", " echo "	+ ValueFromEDT
								+ " > " + governor_to_modify);

					} catch (IOException e) {
						e.printStackTrace();
						Log.e("SU.ROOT.TOOLS", " IOException for echo "+ ValueFromEDT
								+ " > " + governor_to_modify);

					} catch (InterruptedException e) {
						e.printStackTrace();
						Log.e("SU.ROOT.TOOLS", " InterruptedException for echo "
								+ ValueFromEDT + " > " + governor_to_modify);

					}

				}
				} }).start();
				
				// Shown at once, whether or not the write runs.
				Toast.makeText(getApplicationContext(),"Hid and un hide Governor Settings to refresh the list."
						, Toast.LENGTH_LONG).show();
				// Closes without waiting for the background write.
				finish();

			}
			

		});

		/**
		 * ValueEntered
		 * .setOnKeyListener
		 */
		ValueEntered.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keycode, KeyEvent event) {
				try {
					if (event.getAction() == KeyEvent.ACTION_DOWN
							&& keycode == KeyEvent.KEYCODE_ENTER) {
						// Enter only stores the parsed value; Continue parses the field again
						// anyway. Returning false lets the key go on to normal handling.
						ValueFromEDT = Integer.parseInt(ValueEntered.getText() .toString());
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
					Toast.makeText(getApplicationContext(), "Please enter a number.", Toast.LENGTH_SHORT).show();
				}

				return false;
			}
		});

	}
	
	@Override
	protected void onStop() {
		// Leaving the screen ends it, so coming back returns to the previous screen rather than to
		// this one.
		finish();
		super.onStop();
	}

}
