/*
 * Restores a boot animation backup. onCreate lists the directories under bootBackup on external
 * storage except bootPreview, sorts them and shows them; a tap copies that folder's
 * bootanimation.zip through one su shell and closes the screen. The tap handler indexes the same
 * backups list the adapter shows, so the position names the folder. With no backups the screen
 * shows a toast and finishes before any list is set.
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
 * Lists the boot animation backups (the date folders in bootBackup, bootPreview aside). A tap
 * copies that folder's bootanimation.zip back to /data/local/.
 */
public class FileChooser extends Activity {

	ListView chooserList;
	ArrayList<String> backups = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.chooser);
		Log.d("SU.ROOT.TOOLS", " Entering FileChooser.java");

		chooserList = (ListView) findViewById(R.id.chooserList);
		// listFiles returns null when the folder is missing or can't be read, and the null check
		// then leaves backups empty.
		File[] folders = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/bootBackup/").listFiles();
		if(folders != null){
			for(File folder : folders){
				if(folder.isDirectory() && !folder.getName().equals("bootPreview"))
					backups.add(folder.getName());
			}
		}

		if(backups.isEmpty()){
			Toast.makeText(getApplicationContext(), "No boot animation backups found in /mnt/sdcard/bootBackup/", Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		// Sorting before the adapter is built keeps backups.get(position) on the name shown at
		// that position; the order is by name.
		Collections.sort(backups);
		chooserList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, backups));

		chooserList.setOnItemClickListener(new OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try{
					Process process = Runtime.getRuntime().exec("su");
					DataOutputStream DOS = new DataOutputStream(process.getOutputStream());
					// The command has no trailing newline; closing the stream ends su's input,
					// which lets the shell run the line and exit, and waitFor waits for that.
					DOS.writeBytes("cp /mnt/sdcard/bootBackup/" + backups.get(position) + "/bootanimation.zip /data/local/");
					DOS.flush();
					DOS.close();
					process.waitFor();
					Toast.makeText(getApplicationContext(), "Boot animation restored.", Toast.LENGTH_LONG).show();
				}catch(IOException e){Log.e("SU.ROOT.TOOLS", " Couldn't restore boot animation, IOException"); e.printStackTrace();}
				catch(InterruptedException e){e.printStackTrace();}
				// Runs whether the copy succeeded or threw, so each visit to the list allows one
				// pick.
				finish();
			}

		});
	}
}
