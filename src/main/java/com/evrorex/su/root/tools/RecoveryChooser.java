/*
 * Restores a ClockworkMod backup. onCreate lists the entries of clockworkmod/backup on external
 * storage by sorted name, and the tap handler uses that same sorted array, so the position maps
 * straight to a name. A tap first writes a restore_rom line for that backup into the app's
 * restorerom/extendedcommand file and makes rommanager.sh and reboot executable in one su shell,
 * waits for it, then runs rommanager.sh through su -c. With no entries the screen shows a toast
 * and finishes.
 */
package com.evrorex.su.root.tools;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

/**
 * Lists the ClockworkMod backups on the sdcard. A tap puts that backup's restore into
 * restorerom/extendedcommand and runs restorerom/rommanager.sh, which reboots into recovery.
 */
public class RecoveryChooser extends Activity {

	ListView chooserList;
	String[] backups;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.chooser);
		Log.d("SU.ROOT.TOOLS", " Entering RecoveryChooser.java");

		chooserList = (ListView) findViewById(R.id.chooserList);
		// list returns null when the folder is missing or unreadable; the check below treats that
		// like an empty folder.
		backups = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/clockworkmod/backup/").list();

		if(backups == null || backups.length == 0){
			Toast.makeText(getApplicationContext(), "No backups found in /sdcard/clockworkmod/backup/", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		// Sorting in place keeps backups[position] on the name shown at that position.
		Arrays.sort(backups);
		chooserList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, backups));

		chooserList.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String recoveryPath = "/sdcard/clockworkmod/backup/" + backups[position];
				Toast.makeText(getApplicationContext(), "Restoring " + backups[position] + ", rebooting into recovery...", Toast.LENGTH_LONG).show();
				try{
					Process process = Runtime.getRuntime().exec("su");
					DataOutputStream DOS = new DataOutputStream(process.getOutputStream());
					// The whole restore_rom line sits in single quotes for the shell; replace
					// turns each ' in the path into '\'' (close, escaped quote, reopen), so "it's"
					// becomes "it'\''s" and stays one argument. The newline ends the echo so chmod
					// runs as its own command.
					DOS.writeBytes("echo 'restore_rom(\"" + recoveryPath.replace("'", "'\\''") + "\");' > /data/data/com.evrorex.su.root.tools/files/restorerom/extendedcommand\n");
					DOS.writeBytes("chmod 770 /data/data/com.evrorex.su.root.tools/files/restorerom/rommanager.sh /data/data/com.evrorex.su.root.tools/files/restorerom/reboot");
					DOS.flush();
					DOS.close();
					// Waiting means the command file and the modes are in place before the script
					// starts.
					process.waitFor();

					// Run as the backup flow runs its script, from su's starting folder /.
					Process proc1 = Runtime.getRuntime().exec(new String[] {"su", "-c", "./data/data/com.evrorex.su.root.tools/files/restorerom/rommanager.sh"});
					proc1.waitFor();
				}catch(IOException e){Log.e("SU.ROOT.TOOLS", " Couldn't restore " + recoveryPath); e.printStackTrace();}
				catch(InterruptedException e){e.printStackTrace();}
				// The screen closes whether or not the su commands succeeded.
				finish();
			}

		});
	}
}
