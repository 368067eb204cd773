/*
 * Hosts five root-level ROM tasks: backup, restore, data wipe, permission fix and zip install.
 * Backup and wipe each ask for confirmation, then run a series of su shells on the main thread
 * that write or set modes on command files and write a fixed value to .salted_hash. After 1.5
 * seconds they run a rommanager.sh script from the app's files directory. Restore and install only
 * open other activities. Fix permissions deletes old logs and starts FixPermissions, whose 400 ms
 * poller reads the script's log into fileReader and separated, shows one line per tick and closes
 * its dialog at the end; onDestroy stops that poller through the shared scheduler field.
 */
package com.evrorex.su.root.tools;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class RomManagement extends Activity {

	/**
	 * The dialog the activity's own flows act on. Each button click replaces it, and nested
	 * listeners and timers dismiss whatever it points to when they fire.
	 */
	Dialog dialog;
	TextView tvPer, tvLoading;
	ProgressBar progressBar;
	/**
	 * Raw log text from the latest poll, with its brackets stripped; toArray splits it into
	 * separated.
	 */
	String fileReader;
	/**
	 * Created in doInBackground, and shut down by the poller when it ends or by onDestroy.
	 */
	ScheduledExecutorService scheduler;
	/**
	 * Log lines from the latest poll, rebuilt on every tick; the pollers index it with linesShown.
	 */
	String[] separated;
	int[] zeros;
	Button btCancelBoot, btContinueBoot, btnCancel, btContinue, btReboot, btRecoveryMode;
	Button backupROM, restoreROM, wipeData, fixPermissions, installROM;
	FixPermissions fixPermissionsTask;
	EditText backupNameET;
	String backupName = "", recoveryPath = "";
	/**
	 * Index of the next log line to show. It is shared by both poll branches and set back to 0
	 * when a FixPermissions run starts.
	 */
	int linesShown = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.rom_management);
		Log.d("SU.ROOT.TOOLS", " ");
		Log.d("SU.ROOT.TOOLS", " ***----------------------------***");
		Log.d("SU.ROOT.TOOLS", " Entering RomManagement.java");
		Log.d("SU.ROOT.TOOLS", " ***----------------------------***");
		Log.d("SU.ROOT.TOOLS", " ");

		backupROM = (Button) findViewById(R.id.backupROM);
		restoreROM = (Button) findViewById(R.id.restoreROM);
		wipeData = (Button) findViewById(R.id.wipeData);
		fixPermissions = (Button) findViewById(R.id.fixPermissions);
		installROM = (Button) findViewById(R.id.installROM);

		// Backup asks for confirmation and an optional folder name, then writes the recovery
		// command file and runs the backup script.
		backupROM.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				dialog = new Dialog(RomManagement.this);
				dialog.setCancelable(false);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.bootdialog);

				tvLoading = (TextView) dialog.findViewById(R.id.tv1);
				tvPer = (TextView) dialog.findViewById(R.id.tvper);
				btCancelBoot = (Button) dialog.findViewById(R.id.cancelBoot);
				btContinueBoot = (Button) dialog.findViewById(R.id.continueBoot);
				backupNameET = (EditText) dialog.findViewById(R.id.backupNameEditText);

				tvLoading.setText("Are you sure you want to backup your current rom?");
				tvPer.setText("This will take some time and you CAN'T interrupt it.");
				dialog.show();

				// The name field is shown only for backup. The hint is built from the current
				// clock but is never copied into the name.
				backupNameET.setVisibility(View.VISIBLE);
				Calendar c = Calendar.getInstance();
				int seconds = c.get(Calendar.SECOND);
				int minutes = c.get(Calendar.MINUTE);
				int hour = c.get(Calendar.HOUR_OF_DAY);
				int date = c.get(Calendar.DATE);
				// Calendar.MONTH counts from 0, so adding 1 makes January 1. No field is zero
				// padded: hour 14, minute 7 and second 9 end the hint as 14.7.9.
				int month = c.get(Calendar.MONTH) + 1;
				int year = c.get(Calendar.YEAR);
				String time = year + "-" + month + "-" + date + "-" + hour + "." 
						+ minutes + "." + seconds;
				backupNameET.setHint("Backup name: " + time);

				btCancelBoot.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}

				});

				btContinueBoot.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						// An empty field leaves the name empty, so the hinted timestamp is not
						// used as the folder.
						backupName = backupNameET.getText().toString();

						// Putting null for a key removes it, so the later read falls back to
						// rom_backup. Any other name is stored and shown in a toast.
						if(backupName.equals("") || backupName.equals(null)){
							Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
							editor.putString("backupName", null);
							editor.commit();
						}
						else{
							Editor editor = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
							editor.putString("backupName", backupName);
							editor.commit();
							Toast.makeText(getApplicationContext(), "New name: " + backupName, Toast.LENGTH_SHORT).show();
						}

						// The second dialog only shows progress, so its two buttons are hidden.
						dialog = new Dialog(RomManagement.this);
						dialog.setCancelable(true);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.dalvikcachedialog);

						progressBar = (ProgressBar) dialog.findViewById(R.id.progressBar2);
						tvLoading = (TextView) dialog.findViewById(R.id.tv1);
						tvPer = (TextView) dialog.findViewById(R.id.tvper);
						btReboot = (Button) dialog.findViewById(R.id.reboot);
						btRecoveryMode = (Button) dialog.findViewById(R.id.recoveryMode);

						btReboot.setVisibility(View.GONE);
						btRecoveryMode.setVisibility(View.GONE);

						tvLoading.setText("Preparing to backup rom...");
						tvPer.setText("Rebooting...");
						progressBar.setVisibility(View.VISIBLE);
						dialog.show();
						// Made non-cancelable only after show, so the back key can't close it
						// while the commands and the timer run.
						dialog.setCancelable(false);

						// Each step below opens its own su shell, writes one command to its stdin
						// and waits for it to exit, all on the main thread. A failing step only
						// prints its exception, and the next step still runs.
						try{
							try{
								// The stored name, or with none the asset's rom_backup, is the
								// folder that recovery backs up to; a ' in it is quoted for sh.
								String folder = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getString("backupName", "rom_backup");
								Process process = Runtime.getRuntime().exec("su");
								DataOutputStream DOS = new DataOutputStream(process.getOutputStream());
								// A name such as it's becomes it'\''s, which sh joins back into
								// it's inside the single-quoted echo. The file then holds
								// backup_rom with the folder under the backup path in double
								// quotes.
								DOS.writeBytes("echo 'backup_rom(\"/sdcard/clockworkmod/backup/" + folder.replace("'", "'\\''") + "\");' > /data/data/com.evrorex.su.root.tools/files/backuprom/extendedcommand");
								DOS.flush();
								DOS.close();
								process.waitFor();
							}catch(IOException e){e.printStackTrace();}
							catch(InterruptedException e){e.printStackTrace();}

							try{
								Process process = Runtime.getRuntime().exec("su");
								DataOutputStream DOS = new DataOutputStream(process.getOutputStream());
								// Mode 770 goes on the command file here and on its folder in the
								// next step.
								DOS.writeBytes("chmod 770 /data/data/com.evrorex.su.root.tools/files/backuprom/extendedcommand");
								DOS.flush();
								DOS.close();
								process.waitFor();
							}catch(IOException e){e.printStackTrace();}
							catch(InterruptedException e){e.printStackTrace();}

							try{
								Process process = Runtime.getRuntime().exec("su");
								DataOutputStream DOS = new DataOutputStream(process.getOutputStream());
								DOS.writeBytes("chmod 770 /data/data/com.evrorex.su.root.tools/files/backuprom/");
								DOS.flush();
								DOS.close();
								process.waitFor();
							}catch(IOException e){e.printStackTrace();}
							catch(InterruptedException e){e.printStackTrace();}

							try{
								Process process = Runtime.getRuntime().exec("su");
								DataOutputStream DOS = new DataOutputStream(process.getOutputStream());
								// Writes a fixed value to .salted_hash under /sdcard; the next
								// step writes the same value under /mnt/shell/emulated.
								DOS.writeBytes("echo d934f420e30f884cfc23b96b8ffa166f > /sdcard/clockworkmod/.salted_hash");
								DOS.flush();
								DOS.close();
								process.waitFor();
							}catch(IOException e){e.printStackTrace();}
							catch(InterruptedException e){e.printStackTrace();}

							try{
								Process process = Runtime.getRuntime().exec("su");
								DataOutputStream DOS = new DataOutputStream(process.getOutputStream());
								DOS.writeBytes("echo d934f420e30f884cfc23b96b8ffa166f > /mnt/shell/emulated/clockworkmod/.salted_hash");
								DOS.flush();
								DOS.close();
								process.waitFor();
							}catch(IOException e){e.printStackTrace();}
							catch(InterruptedException e){e.printStackTrace();}

							try{
								Process process = Runtime.getRuntime().exec("su");
								DataOutputStream DOS = new DataOutputStream(process.getOutputStream());
								// The script and the reboot file get mode 770 before the timer
								// runs the script.
								DOS.writeBytes("chmod 770 /data/data/com.evrorex.su.root.tools/files/backuprom/rommanager.sh");
								DOS.flush();
								DOS.close();
								process.waitFor();
							}catch(IOException e){e.printStackTrace();}
							catch(InterruptedException e){e.printStackTrace();}

							try{
								Process process = Runtime.getRuntime().exec("su");
								DataOutputStream DOS = new DataOutputStream(process.getOutputStream());
								DOS.writeBytes("chmod 770 /data/data/com.evrorex.su.root.tools/files/backuprom/reboot");
								DOS.flush();
								DOS.close();
								process.waitFor();
							}catch(IOException e){e.printStackTrace();}
							catch(InterruptedException e){e.printStackTrace();}

							// One 1.5 s countdown with a single tick. onFinish runs on the main
							// thread, runs the script through su -c and waits for it to exit.
							new CountDownTimer(1500, 1500){

								@Override
								public void onTick(long arg0) {}

								@Override
								public void onFinish() {
									try{
										Process proc1 = Runtime.getRuntime().exec(new String[] {"su", "-c", "./data/data/com.evrorex.su.root.tools/files/backuprom/rommanager.sh"});
										proc1.waitFor();
									}catch(IOException e){e.printStackTrace();}
									catch(InterruptedException e){e.printStackTrace();}
									// Closes whatever dialog the field holds when the timer fires.
									dialog.dismiss();
								}

							}.start();
						}catch(Exception ex){Log.e("SU.ROOT.TOOLS", " Couldn't backup room."); ex.printStackTrace();}
					}

				});
			}

		});

		restoreROM.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Restore hands off to RecoveryChooser. Starting an activity from the application
				// context needs FLAG_ACTIVITY_NEW_TASK.
				Intent intent = new Intent(getApplicationContext(), RecoveryChooser.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getApplicationContext().startActivity(intent);
			}

		});

		// Wipe follows the backup pattern with the wipedata folder, but has no name prompt and
		// writes no command file.
		wipeData.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				dialog = new Dialog(RomManagement.this);
				dialog.setCancelable(false);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dalvikcachedialog);

				progressBar = (ProgressBar) dialog.findViewById(R.id.progressBar2);
				tvLoading = (TextView) dialog.findViewById(R.id.tv1);
				tvPer = (TextView) dialog.findViewById(R.id.tvper);
				// The reboot and recoveryMode buttons of this layout are relabeled Cancel and
				// Continue for the confirm step.
				btnCancel = (Button) dialog.findViewById(R.id.reboot);
				btContinue = (Button) dialog.findViewById(R.id.recoveryMode);

				// Hidden because this dialog only asks; the progress dialog built on Continue
				// shows it.
				progressBar.setVisibility(View.GONE);

				tvLoading.setText("Wipe data...");
				tvPer.setText("Are you sure you want to wipe data?");
				btnCancel.setText("Cancel");
				btContinue.setText("Continue");
				dialog.show();

				btnCancel.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}

				});

				btContinue.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						dialog = new Dialog(RomManagement.this);
						dialog.setCancelable(true);
						dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						dialog.setContentView(R.layout.dalvikcachedialog);

						progressBar = (ProgressBar) dialog.findViewById(R.id.progressBar2);
						tvLoading = (TextView) dialog.findViewById(R.id.tv1);
						tvPer = (TextView) dialog.findViewById(R.id.tvper);
						btReboot = (Button) dialog.findViewById(R.id.reboot);
						btRecoveryMode = (Button) dialog.findViewById(R.id.recoveryMode);

						btReboot.setVisibility(View.GONE);
						btRecoveryMode.setVisibility(View.GONE);
						
						tvLoading.setText("Preparing to wipe data...");
						tvPer.setText("Rebooting...");
						progressBar.setVisibility(View.VISIBLE);
						dialog.show();
						dialog.setCancelable(false);

						// Gives the wipe script and then its command file mode 770, each in its
						// own su shell that is waited on in turn.
						try{
							Process proc2 = Runtime.getRuntime().exec("su");
							DataOutputStream DOS2 = new DataOutputStream(proc2.getOutputStream());
							DOS2.writeBytes("chmod 770 /data/data/com.evrorex.su.root.tools/files/wipedata/rommanager.sh");
							DOS2.flush();
							DOS2.close();
							proc2.waitFor();	
						}catch (IOException e) {Log.e("SU.ROOT.TOOLS", " Couldn't chmod 770 /data/data/com.evrorex.su.root.tools/files/wipedata/rommanager.sh, IOException");
						e.printStackTrace();}catch (InterruptedException e) {Log.e("SU.ROOT.TOOLS", " Interrputed chmod 770 /data/data/com.evrorex.su.root.tools/files/wipedata/rommanager.sh");
						e.printStackTrace();}finally{Log.d("SU.ROOT.TOOLS", " Success with chmod 770 /data/data/com.evrorex.su.root.tools/files/wipedata/rommanager.sh");}

						try{
							Process proc2 = Runtime.getRuntime().exec("su");
							DataOutputStream DOS2 = new DataOutputStream(proc2.getOutputStream());
							DOS2.writeBytes("chmod 770 /data/data/com.evrorex.su.root.tools/files/wipedata/extendedcommand");
							DOS2.flush();
							DOS2.close();
							proc2.waitFor();	
						}catch (IOException e) {Log.e("SU.ROOT.TOOLS", " Couldn't chmod 770 /data/data/com.evrorex.su.root.tools/files/wipedata/extendedcommand, IOException");
						e.printStackTrace();}catch (InterruptedException e) {Log.e("SU.ROOT.TOOLS", " Interrputed chmod 770 /data/data/com.evrorex.su.root.tools/files/wipedata/extendedcommand");
						e.printStackTrace();}
						finally{Log.d("SU.ROOT.TOOLS", " Success with chmod 770 /data/data/com.evrorex.su.root.tools/files/wipedata/extendedcommand");}

						try{
							Process process = Runtime.getRuntime().exec("su");
							DataOutputStream DOS = new DataOutputStream(process.getOutputStream());
							// Writes the same pair of .salted_hash files as backup, but with a
							// different fixed value.
							DOS.writeBytes("echo 4e3b60b4efb957177ed8028e00367a95 > /sdcard/clockworkmod/.salted_hash");
							DOS.flush();
							DOS.close();
							process.waitFor();
						}catch(IOException e){e.printStackTrace();}
						catch(InterruptedException e){e.printStackTrace();}

						try{
							Process process = Runtime.getRuntime().exec("su");
							DataOutputStream DOS = new DataOutputStream(process.getOutputStream());
							DOS.writeBytes("echo 4e3b60b4efb957177ed8028e00367a95 > /mnt/shell/emulated/clockworkmod/.salted_hash");
							DOS.flush();
							DOS.close();
							process.waitFor();
						}catch(IOException e){e.printStackTrace();}
						catch(InterruptedException e){e.printStackTrace();}

						// Same 1.5 s delay as backup, then runs the wipe script and closes the
						// dialog.
						new CountDownTimer(1500, 1500){

							@Override
							public void onTick(long arg0) {}

							@Override
							public void onFinish() {
								try{
									Process proc1 = Runtime.getRuntime().exec(new String[] {"su", "-c", "./data/data/com.evrorex.su.root.tools/files/wipedata/rommanager.sh"});
									proc1.waitFor();
								}catch(IOException e){e.printStackTrace();}
								catch(InterruptedException e){e.printStackTrace();}
								dialog.dismiss();
							}

						}.start();
					}

				});
			}

		});

		// Fix permissions asks for confirmation, clears both old logs and then starts
		// FixPermissions, whose own dialog takes over.
		fixPermissions.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				dialog = new Dialog(RomManagement.this);
				dialog.setCancelable(false);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.dalvikcachedialog);

				progressBar = (ProgressBar) dialog.findViewById(R.id.progressBar2);
				tvLoading = (TextView) dialog.findViewById(R.id.tv1);
				tvPer = (TextView) dialog.findViewById(R.id.tvper);
				btnCancel = (Button) dialog.findViewById(R.id.reboot);
				btContinue = (Button) dialog.findViewById(R.id.recoveryMode);

				progressBar.setVisibility(View.GONE);

				tvLoading.setText("Fix permission...");
				tvPer.setText("You want to fix permissions? It will take a while and you can't interrupt it.");
				btnCancel.setText("Cancel");
				btContinue.setText("Continue");
				dialog.show();

				btnCancel.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}

				});

				btContinue.setOnClickListener(new OnClickListener(){

					@Override
					public void onClick(View v) {
						// No progress dialog is built here; FixPermissions.onPreExecute shows its
						// own.
						dialog.dismiss();

						try{
							Process proc2 = Runtime.getRuntime().exec("su");
							DataOutputStream DOS2 = new DataOutputStream(proc2.getOutputStream());
							DOS2.writeBytes("chmod 770 /data/data/com.evrorex.su.root.tools/files/fix_permissions");
							DOS2.flush();
							DOS2.close();
							proc2.waitFor();	
						}catch (IOException e) {Log.e("SU.ROOT.TOOLS", " Couldn't chmod 770 /data/data/com.evrorex.su.root.tools/files/fix_permissions, IOException");
						e.printStackTrace();}catch (InterruptedException e) {Log.e("SU.ROOT.TOOLS", " Interrputed chmod 770 /data/data/com.evrorex.su.root.tools/files/fix_permissions");
						e.printStackTrace();}finally{Log.d("SU.ROOT.TOOLS", " Success with chmod 770 /data/data/com.evrorex.su.root.tools/files/fix_permissions");}

						// Both old logs are removed so the poller can't show lines left over from
						// an earlier run.
						try{
							Process proc2 = Runtime.getRuntime().exec("su");
							DataOutputStream DOS2 = new DataOutputStream(proc2.getOutputStream());
							DOS2.writeBytes("rm /sdcard/fix_permissions.log");
							DOS2.flush();
							DOS2.close();
							proc2.waitFor();	
						}catch (IOException e) {Log.e("SU.ROOT.TOOLS", " Couldn't rm /sdcard/fix_permissions.log, IOException");
						e.printStackTrace();}catch (InterruptedException e) {Log.e("SU.ROOT.TOOLS", " Interrputed rm /sdcard/fix_permissions.log");
						e.printStackTrace();}finally{Log.d("SU.ROOT.TOOLS", " Success with rm /sdcard/fix_permissions.log");}

						try{
							Process proc2 = Runtime.getRuntime().exec("su");
							DataOutputStream DOS2 = new DataOutputStream(proc2.getOutputStream());
							DOS2.writeBytes("rm /data/data/com.evrorex.su.root.tools/files/fix_permissions.log");
							DOS2.flush();
							DOS2.close();
							proc2.waitFor();	
						}catch (IOException e) {Log.e("SU.ROOT.TOOLS", " Couldn't rm /data/data/com.evrorex.su.root.tools/files/fix_permissions.log");
						e.printStackTrace();}catch (InterruptedException e) {Log.e("SU.ROOT.TOOLS", " Interrputed rm /data/data/com.evrorex.su.root.tools/files/fix_permissions.log");
						e.printStackTrace();}finally{Log.d("SU.ROOT.TOOLS", " Success with rm /data/data/com.evrorex.su.root.tools/files/fix_permissions.log");}

						// A new task is made on each click, since an AsyncTask instance can
						// execute only once.
						fixPermissionsTask = new FixPermissions();
						fixPermissionsTask.execute();
					}

				});
			}

		});
		
		installROM.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Install hands off to ZIPChooser with the same new-task flag as restore.
				Intent intent = new Intent(getApplicationContext(), ZIPChooser.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getApplicationContext().startActivity(intent);
			}
			
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a fix permissions poller, which would otherwise outlive the screen.
		if(scheduler != null) scheduler.shutdown();
	}

	/**
	 * Splits on comma plus space, the separator ArrayList.toString puts between items; separated
	 * gets the pieces, and the returned array only holds one zero per piece. Lines a and b give
	 * [a, b], then a, b without brackets, then {a, b}. An empty log gives one empty piece, and a
	 * line holding ', ' itself becomes two.
	 */
	public int[] toArray(String fileReader) {
		separated = fileReader.split("\\, ");
		zeros = new int[separated.length];
		return zeros;
	}

	/**
	 * Runs the fix_permissions script and shows its log line by line in a non-cancelable dialog.
	 * The dialog closes when the log reports completion, or when the script ends without it.
	 */
	class FixPermissions extends AsyncTask<Void, Integer, Void> {

		/**
		 * These fields shadow the activity's fields of the same names, so the pollers below update
		 * and close the task's dialog, not the activity's.
		 */
		Dialog dialog;
		ProgressBar progressBar;
		TextView tvLoading, tvPer;
		/**
		 * Checked only once, to pick which log the poller reads.
		 */
		File fixFile = new File("/sdcard/fix_permissions.log");
		/**
		 * The su process running the script; doInBackground waits on it at the end.
		 */
		Process script;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the main thread before doInBackground, so the dialog is up before polling
			// starts.
			dialog = new Dialog(RomManagement.this);
			dialog.setCancelable(false);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.rebootdialog);
			tvPer = (TextView) dialog.findViewById(R.id.tvper);
			tvLoading = (TextView) dialog.findViewById(R.id.tv1);
			progressBar = (ProgressBar) dialog.findViewById(R.id.progressBar2);
			progressBar.setVisibility(View.VISIBLE);
			tvLoading.setText("Fixing device permissions...");
			tvPer.setText("Please wait...");
			dialog.show();
			// Reset so that a new run shows its log from the first line.
			linesShown = 0;
		}

		/**
		 * Returns once the script has ended, so onPostExecute may run while polling is still
		 * going. Only the poller closes the dialog.
		 */
		@Override
		protected Void doInBackground(Void... params) {
			//Execute fix_permissions file
			try{
				// The script path goes to su's stdin. Closing the stream ends that input; the
				// process is waited on once the poller is scheduled.
				Process process = Runtime.getRuntime().exec("su");
				// Kept in a field so it can be waited on later. If exec throws, it stays null, the
				// final wait throws and is caught, and the task finishes at once.
				script = process;
				DataOutputStream DOS = new DataOutputStream(process.getOutputStream());
				DOS.writeBytes("/data/data/com.evrorex.su.root.tools/files/fix_permissions");
				DOS.flush();
				DOS.close();
			}catch(IOException e1){e1.printStackTrace();}

			// The log location is chosen once, right after the script starts. The /sdcard log was
			// removed before the task, so this branch runs only if it exists again by now;
			// otherwise the app files log is polled.
			if(fixFile.exists()){
				scheduler = Executors.newSingleThreadScheduledExecutor();
				// A tick every 400 ms, the first after 400 ms, is posted to the main thread, which
				// reads the whole log again with cat.
				scheduler.scheduleAtFixedRate(new Runnable() {
					public void run() {    
						RomManagement.this.runOnUiThread(new Runnable() {
							public void run() {
								try {
									Process process = Runtime.getRuntime().exec("cat /sdcard/fix_permissions.log");
									BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
									ArrayList<String> output = new ArrayList<String>();String line;
									while ((line = bufferedReader.readLine()) != null){
										output.add(line);
									}fileReader = output.toString();
									process.waitFor();
									process.destroy();
									// Every bracket is removed, including any that appear inside a
									// log line.
									fileReader = fileReader.replace("[","");
									fileReader = fileReader.replace("]","");
									toArray(fileReader);
									// One new line per tick: a ten-line log takes ten ticks, about
									// 4 s, to show fully, however fast it was written.
									if(linesShown < separated.length){
										tvPer.setText(separated[linesShown]);
										linesShown++;
									}
									else{
										try{
											// The run counts as finished only once every line has
											// been shown and the last one contains "ended", or the
											// script has ended without it. Until then the task
											// keeps polling and the dialog stays open.
											if(separated[linesShown-1].contains("ended")){
												try{
													// Removing the log means the next run's first read
													// starts empty.
													Process proc2 = Runtime.getRuntime().exec("su");
													DataOutputStream DOS2 = new DataOutputStream(proc2.getOutputStream());
													DOS2.writeBytes("rm /sdcard/fix_permissions.log");
													DOS2.flush();
													DOS2.close();
													proc2.waitFor();	
												}catch (IOException e) {Log.e("SU.ROOT.TOOLS", " Couldn't rm /sdcard/fix_permissions.log, IOException");
												e.printStackTrace();}catch (InterruptedException e) {Log.e("SU.ROOT.TOOLS", " Interrputed rm /sdcard/fix_permissions.log");
												e.printStackTrace();}finally{Log.d("SU.ROOT.TOOLS", " Success with rm /sdcard/fix_permissions.log");}

												Vibrator vibrator = (Vibrator) RomManagement.this.getSystemService(Context.VIBRATOR_SERVICE);
												// Vibrates for 2000 ms, then shows the finished
												// toast.
												vibrator.vibrate(2000);
												Toast.makeText(getApplicationContext(), "Finished fixing device permissions", Toast.LENGTH_LONG).show();
												
												// Stops further ticks before the task's dialog is
												// closed.
												scheduler.shutdown();
												dialog.dismiss();
											}
											else if(getStatus() == AsyncTask.Status.FINISHED){
												// Reached only when getStatus is FINISHED, which
												// AsyncTask reports after onPostExecute, itself
												// after the script's exit; so the script ended
												// without a last line containing ended. While the
												// task still runs, a tick that has no new line does
												// nothing.
												Toast.makeText(getApplicationContext(), "Couldn't fix device permissions", Toast.LENGTH_LONG).show();
												scheduler.shutdown();
												dialog.dismiss();
											}
										}catch(Exception e){e.printStackTrace();}
									}

								} catch (IOException e) {
									e.printStackTrace();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						});
					}
				}, 400, 400, TimeUnit.MILLISECONDS);	
			}
			else{
				// Same poller as the /sdcard branch, reading the log in the app's files directory
				// instead.
				scheduler = Executors.newSingleThreadScheduledExecutor();
				scheduler.scheduleAtFixedRate(new Runnable() {
					public void run() {    
						RomManagement.this.runOnUiThread(new Runnable() {
							public void run() {
								try {
									Process process = Runtime.getRuntime().exec("cat /data/data/com.evrorex.su.root.tools/files/fix_permissions.log");
									BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
									ArrayList<String> output = new ArrayList<String>();String line;
									while ((line = bufferedReader.readLine()) != null){
										output.add(line);
									}fileReader = output.toString();
									process.waitFor();
									process.destroy();
									fileReader = fileReader.replace("[","");
									fileReader = fileReader.replace("]","");
									toArray(fileReader);
									// Same one-line-per-tick display as the /sdcard branch, with
									// linesShown counting lines already shown.
									if(linesShown < separated.length){
										tvPer.setText(separated[linesShown]);
										linesShown++;
									}
									else{
										try{
											// Finished only when all lines are shown and the last
											// one contains "ended", or the script has ended
											// without it. Only here is the dialog closed.
											if(separated[linesShown-1].contains("ended")){
												try{
													Process proc2 = Runtime.getRuntime().exec("su");
													DataOutputStream DOS2 = new DataOutputStream(proc2.getOutputStream());
													// Removes the app files log, the one this branch
													// reads.
													DOS2.writeBytes("rm /data/data/com.evrorex.su.root.tools/files/fix_permissions.log");
													DOS2.flush();
													DOS2.close();
													proc2.waitFor();	
												}catch (IOException e) {Log.e("SU.ROOT.TOOLS", " Couldn't rm /data/data/com.evrorex.su.root.tools/files/fix_permissions.log, IOException");
													e.printStackTrace();}catch (InterruptedException e) {Log.e("SU.ROOT.TOOLS", " Interrputed rm /sdcard/fix_permissions.log");
													e.printStackTrace();}finally{Log.d("SU.ROOT.TOOLS", " Success with rm /data/data/com.evrorex.su.root.tools/files/fix_permissions.log");}

												Vibrator vibrator = (Vibrator) RomManagement.this.getSystemService(Context.VIBRATOR_SERVICE);
												vibrator.vibrate(2000);
												Toast.makeText(getApplicationContext(), "Finished fixing device permissions", Toast.LENGTH_LONG).show();
												
												scheduler.shutdown();
												dialog.dismiss();
											}
											else if(getStatus() == AsyncTask.Status.FINISHED){
												// Same failure case as in the /sdcard branch.
												Toast.makeText(getApplicationContext(), "Couldn't fix device permissions", Toast.LENGTH_LONG).show();
												scheduler.shutdown();
												dialog.dismiss();
											}
										}catch(Exception e){e.printStackTrace();}
									}

								} catch (IOException e) {
									e.printStackTrace();
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						});
					}
				}, 400, 400, TimeUnit.MILLISECONDS);	
			}
			// The task finishes when the script does, so a poll after that reads all of its log.
			try{script.waitFor();}catch(Exception e){e.printStackTrace();}
			// Returning lets onPostExecute run; the poller keeps going until it sees the end.
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Adds nothing; the poller reacts to the task's end through getStatus instead.
			super.onPostExecute(result);
		}

	}

}
