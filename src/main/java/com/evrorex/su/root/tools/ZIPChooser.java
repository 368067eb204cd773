/*
 * Installs a zip from the sdcard. onCreate lists the names ending in .zip directly in the external
 * storage folder, sorts them and shows them; the tap handler reads the same sorted list, so the
 * position names the file. A tap writes an install_zip line for that file into the app's
 * install/extendedcommand and makes install/rommanager.sh executable in one su shell, waits for
 * it, then runs the script through su -c. With no zips the screen shows a toast and finishes.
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
import java.util.ArrayList;
import java.util.Collections;

/**
 * Lists the .zip files on the sdcard. A tap puts that zip's install into install/extendedcommand
 * and runs install/rommanager.sh, which reboots into recovery.
 */
public class ZIPChooser extends Activity {

	ListView chooserList;
	ArrayList<String> zips = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.chooser);
		Log.d("SU.ROOT.TOOLS", " Entering ZIPChooser.java");

		chooserList = (ListView) findViewById(R.id.chooserList);
		// Only the top folder is listed, not its subfolders, and the suffix check is
		// case-sensitive, so "ROM.ZIP" is left out; a null listing leaves zips empty.
		String[] files = new File(Environment.getExternalStorageDirectory().getAbsolutePath()).list();
		if(files != null){
			for(String file : files){
				if(file.endsWith(".zip"))
					zips.add(file);
			}
		}

		if(zips.isEmpty()){
			Toast.makeText(getApplicationContext(), "No .zip files found on the sdcard", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		// Sorting before the adapter is built keeps zips.get(position) on the name shown at that
		// position.
		Collections.sort(zips);
		chooserList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, zips));

		chooserList.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String zipPath = "/sdcard/" + zips.get(position);
				Toast.makeText(getApplicationContext(), "Installing " + zips.get(position) + ", rebooting into recovery...", Toast.LENGTH_LONG).show();
				try{
					Process process = Runtime.getRuntime().exec("su");
					DataOutputStream DOS = new DataOutputStream(process.getOutputStream());
					// The line is in single quotes for the shell; each ' in the path becomes '\'',
					// so "/sdcard/it's.zip" goes in as "/sdcard/it'\''s.zip" and stays one
					// argument. The newline lets chmod run as a separate command.
					DOS.writeBytes("echo 'install_zip(\"" + zipPath.replace("'", "'\\''") + "\");' > /data/data/com.evrorex.su.root.tools/files/install/extendedcommand\n");
					DOS.writeBytes("chmod 770 /data/data/com.evrorex.su.root.tools/files/install/rommanager.sh");
					DOS.flush();
					DOS.close();
					// Waiting means the command file and the mode are set before the script is
					// started.
					process.waitFor();

					// Run as the backup flow runs its script, from su's starting folder /.
					Process proc1 = Runtime.getRuntime().exec(new String[] {"su", "-c", "./data/data/com.evrorex.su.root.tools/files/install/rommanager.sh"});
					proc1.waitFor();
				}catch(IOException e){Log.e("SU.ROOT.TOOLS", " Couldn't install " + zipPath); e.printStackTrace();}
				catch(InterruptedException e){e.printStackTrace();}
				// The screen closes whether or not the su commands succeeded.
				finish();
			}

		});
	}
}
