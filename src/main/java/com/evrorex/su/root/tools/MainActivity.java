/*
 * Main screen of a root utility that runs shell commands through su for reboots, wipes, shutdown
 * and a boot animation backup. On each of the first two launches, onCreate copies the bundled
 * assets into the cache dir and uses su to create folders under the app's files directory and copy
 * those assets into them. It then wires two spinners and four buttons. The reboot, wipe and
 * shutdown actions share one pattern: a confirm dialog, a progress dialog, a 1.5 second
 * CountDownTimer, a restartPackage call for every installed application, and then the su command.
 * Dialog and widget fields are shared and reassigned by each flow, so listeners act on whichever
 * dialog was built last. The options menu starts one of three AsyncTasks that open another
 * activity and animate a short progress dialog.
 */
package com.evrorex.su.root.tools;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Most widgets and dialogs are fields rather than locals because the anonymous listeners created
 * in onCreate read and reassign them long after onCreate has returned. Pinfo and the three
 * AsyncTask classes are non-static inner classes, so each instance holds a reference to this
 * activity and can call its methods such as getApplicationContext and getPackageManager.
 */
public class MainActivity extends Activity {
	String MANUFACTURER;  
	String MODEL;
	String DEVICE;
	int MODELO;

	Button backupBoot;
	Button restoreBoot;
	Button shutdown;
	Button wipeCache;
	Spinner rebootSpinner;
	Spinner wipeSpinner;
	TextView logCat;
	
	/**
	 * Parts produced by the most recent toArray call; every call replaces them.
	 */
	String[] separated;

	/**
	 * Last int delivered under the extra key "nuevoValor" by onActivityResult; it is held only in
	 * memory and is not written to preferences here.
	 */
	int secretcode;
	String separatedString;

	/**
	 * Dialog currently driven by the spinner, shutdown and ROM menu flows. Each flow assigns a new
	 * Dialog here before showing it, and the Cancel and Continue listeners dismiss whatever this
	 * field points to when they run, so only the most recently built dialog can be dismissed
	 * through it.
	 */
	Dialog dialog;
	/**
	 * A new task instance is created for each menu selection because an AsyncTask can be executed
	 * only once; these fields keep only the latest one.
	 */
	KernelModsLoading kernelModsTask;
	SettingsLoading settingsTask;
	RomManagementLoading romManagementTask;
	public static int llamada = -1;
	public static int loading_class = -1;

	/**
	 * Milliseconds slept between progress steps in the loading tasks. With steps 1 through 99, a
	 * task's progress dialog stays up for about 99 × 10 = 990 ms plus scheduling time.
	 */
	static private final int SLEEP_TIME = 10;
	
	/**
	 * Two-click state of the backup button. At 0 the next click only warns and arms; at 1 the next
	 * click performs the backup. A background thread sets it back to 0 two seconds after arming,
	 * and a finished backup also resets it.
	 */
	int toastInfo =0;
	int toastInfo1 =0;
	int toastInfo2 =0;
	
	
	/**
	 * Int values used as flags for the existe fields below; the wipe and backup code compares
	 * against these fields rather than against literals.
	 */
	int TRUE = 1;
	int FALSE = 0;
	/**
	 * -1 means not checked yet. The dalvik-cache wipes and the battery stats wipes both write
	 * existeDalvik just before testing it, so each wipe acts on its own listing and never on a
	 * value left by an earlier wipe.
	 */
	int existeBoot = -1;
	int existeDalvik = -1;
	int existeBoot1 = -1;
	int existeBoot2 = -1;
	/**
	 * Buttons of the confirm or wipe dialog that was built last; they are looked up again every
	 * time a dialog is built.
	 */
	Button btCancelBoot;
	Button btContinueBoot;
	Button btReboot;
	Button btRecoveryMode;
	Process p;
	
	int Nexus = 1;
	int SGS3 = 1;
	StringBuilder log;
	/**
	 * Progress widgets of the dialog built last by this activity's handlers; the loading tasks use
	 * their own fields with the same names.
	 */
	ProgressBar progressBar;
	TextView tvLoading;
	TextView tvPer;
	String bootString;
	
	EditText bootPath;
	Button installBoot;
	
	/**
	 * Loaded from the preference "someValue" in onCreate and replaced in memory by
	 * onActivityResult.
	 */
	int TempNotiINT = 0;
	
	int LogCat_Cleared = -1;
	
	/**
	 * Launch counter read from the preference "firstrun" (default 1). Staging runs while it is
	 * below 3 and stores the incremented value. A fresh install reads 1, stages and stores 2; the
	 * next launch stages and stores 3; from then on staging is skipped.
	 */
	int firstrun = 1;

	ArrayList<String> part0 = null;
	
	/**
	 * Only a RESULT_OK reply is read, and it must carry extras; getInt yields 0 if the key is
	 * absent. requestCode is never checked, so any activity started for a result can set the
	 * value.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  

		super.onActivityResult(requestCode, resultCode, data); 

		if (resultCode == Activity.RESULT_OK) {

			secretcode = data.getExtras().getInt("nuevoValor");
			TempNotiINT = secretcode;

		}

	}
	/**
	 * Splits on the literal "----/" and returns a new int array with one zero per part;
	 * "a----/b----/c" gives {0, 0, 0}. split drops trailing empty parts, so "a----/" gives a
	 * length of 1. The parts and the array are also stored in the fields separated and zeros.
	 */
	public int[] toArray(String text)
	{

		separated = text.split("----/");			
		zeros = new int[separated.length];
		return zeros;
	}
	
	/**
	 * Builds the list through getInstalledApps(false) and prints one tab-separated line per entry
	 * to standard output before returning the same list.
	 */
	private ArrayList<Pinfo> getPackages() 
	{
		ArrayList<Pinfo> apps = getInstalledApps(false); 
		final int max = apps.size();
		for (int i=0; i<max; i++) {
			apps.get(i).prettyPrint();
		}
		return apps;
	}
	
	/**
	 * Asks the PackageManager for every installed package and turns each one that is kept into a
	 * Pinfo. It loads the label and the icon for each package, so the cost grows with the number
	 * of installed packages.
	 */
	private ArrayList<Pinfo> getInstalledApps(boolean getSysPackages) {
		ArrayList<Pinfo> res = new ArrayList<Pinfo>();        
		List<PackageInfo> packs = getPackageManager().getInstalledPackages(0);
		for(int i=0;i<packs.size();i++) {
			PackageInfo p = packs.get(i);
			// With getSysPackages false, packages that declare no versionName are skipped, whether
			// or not they are system packages. With true, every package is kept.
			if ((!getSysPackages) && (p.versionName == null)) {
				continue ;
			}
			Pinfo newInfo = new Pinfo();
			newInfo.appname = p.applicationInfo.loadLabel(getPackageManager()).toString();
			newInfo.pname = p.packageName;
			newInfo.versionName = p.versionName;
			newInfo.versionCode = p.versionCode;
			newInfo.icon = p.applicationInfo.loadIcon(getPackageManager());
			res.add(newInfo);
		}
		return res; 
	}
	/**
	 * Holder for one package's display label, package name, version name, version code and icon,
	 * filled field by field in getInstalledApps.
	 */
	class Pinfo {
		private String appname = "";
		private String pname = "";
		private String versionName = "";
		private int versionCode = 0;
		private Drawable icon;
		/**
		 * Prints appname, pname, versionName and versionCode separated by tabs, for example
		 * "Clock\tcom.example.clock\t1.2\t12".
		 */
		private void prettyPrint() {
			System.out.println(appname + "\t" + 
							   pname + "\t" +
							   versionName + "\t"+
							   versionCode );
		}
	}
	
	/**
	 * Copies every top-level asset into getCacheDir() under the same name. This is where the
	 * first-run cp commands in onCreate read from, so it must run before them. An IOException on
	 * one file is logged, and the loop continues with the next file.
	 */
	public void copyAssets() {
	    AssetManager assetManager = getAssets();
	    String[] files = null;
	    try {
	        // An empty path lists only the top level of the assets folder; nested folders are not
	        // walked.
	        files = assetManager.list("");
	    } catch (IOException e) {
	        Log.e("SU.ROOT.TOOLS", " Failed to get asset file list.", e);
	    }
	    for(String filename : files) {
	        InputStream in = null;
	        OutputStream out = null;
	        try {
	          in = assetManager.open(filename);   
	          // The target keeps the asset's name, so running the copy again overwrites the files
	          // left by the previous run.
	          out = new FileOutputStream(
	        		  new File(getCacheDir(), filename));
	          copyFile(in, out);
	          in.close();
	          out.flush();
	          out.close();
	        } catch(IOException e) {
	            Log.e("SU.ROOT.TOOLS", " Failed to copy asset file: " + filename, e);
	        }       
	    }
	}
	/**
	 * Streams in 1 KB chunks until read returns -1. A 2500-byte asset is written as 1024, 1024 and
	 * 452 bytes. The caller owns both streams and closes them.
	 */
	private void copyFile(InputStream in, OutputStream out) throws IOException {
	    byte[] buffer = new byte[1024];
	    int read;
	    while((read = in.read(buffer)) != -1) {
	      out.write(buffer, 0, read);
	    }
	}

	String bootPathString = "null";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.programa);
		
		Log.d("SU.ROOT.TOOLS", " ");
		Log.d("SU.ROOT.TOOLS", " ***----------------------------***");
        Log.d("SU.ROOT.TOOLS", " Entering MainActivity.java");
        Log.d("SU.ROOT.TOOLS", " ***----------------------------***");
        Log.d("SU.ROOT.TOOLS", " ");
				
		// One preferences instance supplies "someValue", "firstrun" and the temperature defaults
		// checked next.
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
		TempNotiINT = settings.getInt("someValue", 0);
		firstrun = settings.getInt("firstrun", 1);

		// A stored 0 cannot be told apart from a missing key, because 0 is the default passed to
		// getInt, so either case writes the default of 80. commit writes synchronously before
		// onCreate continues.
		int cpuTempNotiINTsaved = settings.getInt("cpuTempValor", 0);

		if(cpuTempNotiINTsaved == 0) {
			SharedPreferences settings1 =  PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
			SharedPreferences.Editor editor1 = settings1.edit();
			editor1.putInt("cpuTempValor", 80);
			editor1.commit();
		}
		// Same rule for the battery value: a missing or zero "batTempValor" becomes 50.
		int batTempNotiINTsaved = settings.getInt("batTempValor", 0);
		if(batTempNotiINTsaved == 0) {
			SharedPreferences settings1 =  PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
			SharedPreferences.Editor editor1 = settings1.edit();
			editor1.putInt("batTempValor", 50);
			editor1.commit();
		}
		
		if(firstrun < 3) {
			copyAssets();
			// Absolute path of the cache dir that copyAssets just filled; every cp below reads its
			// source file from here.
			String assetDir = getCacheDir().getAbsolutePath();
			try{    
				
				// Each step starts its own su shell, writes one command to its stdin and closes
				// the stream. The shell reaches end of input, runs the command and exits, which
				// lets waitFor return. Without close, waitFor would block on a shell still waiting
				// for input.
				Process proc2 = Runtime.getRuntime().exec("su");
				DataOutputStream DOS2 = new DataOutputStream(proc2.getOutputStream());
				
				// files/ has to be created first because the later mkdir calls have no -p and
				// would fail if this parent were missing.
				DOS2.writeBytes("mkdir /data/data/com.evrorex.su.root.tools/files/");
				DOS2.flush();
				DOS2.close();
				proc2.waitFor();
				
			}
			catch(IOException e1){
				Log.e("SU.ROOT.TOOLS", " Couldn't mkdir /data/data/com.evrorex.su.root.tools/files/, IOException");
				e1.printStackTrace();
			}
			catch(InterruptedException e1){
				Log.e("SU.ROOT.TOOLS", " Interrputed mkdir /data/data/com.evrorex.su.root.tools/files/, InterruptedException");
				e1.printStackTrace();
			}finally{		
				Log.d("SU.ROOT.TOOLS", " Success with mkdir /data/data/com.evrorex.su.root.tools/files/");
			}
			
			try{    
				
				Process process = Runtime.getRuntime().exec("su");
				DataOutputStream DOS = new DataOutputStream(process.getOutputStream());
				
				// Target folder for the three backuprom copies further down.
				DOS.writeBytes("mkdir /data/data/com.evrorex.su.root.tools/files/backuprom/");
				DOS.flush();
				DOS.close();
				process.waitFor();
				
			}
			catch(IOException e2){
				Log.e("SU.ROOT.TOOLS", " Couldn't mkdir /data/data/com.evrorex.su.root.tools/files/backuprom/ IOException");
				e2.printStackTrace();
			}
			catch(InterruptedException e2){
				Log.e("SU.ROOT.TOOLS", " Couldn't mkdir /data/data/com.evrorex.su.root.tools/files/backup InterruptedException");
				e2.printStackTrace();
			}finally{		
				Log.d("SU.ROOT.TOOLS", " Success with mkdir /data/data/com.evrorex.su.root.tools/files/backuprom/");
			}
			
			try{    
				
				Process process = Runtime.getRuntime().exec("su");
				DataOutputStream DOS = new DataOutputStream(process.getOutputStream());
				
				// Target folder for the two restorerom copies at the end of the staging block.
				DOS.writeBytes("mkdir /data/data/com.evrorex.su.root.tools/files/restorerom/");
				DOS.flush();
				DOS.close();
				process.waitFor();
				
			}
			catch(IOException e2){
				Log.e("SU.ROOT.TOOLS", " Couldn't mkdir /data/data/com.evrorex.su.root.tools/files/restorerom/ IOException");
				e2.printStackTrace();
			}
			catch(InterruptedException e2){
				Log.e("SU.ROOT.TOOLS", " Couldn't mkdir /data/data/com.evrorex.su.root.tools/files/restorerom/ InterruptedException");
				e2.printStackTrace();
			}finally{		
				Log.d("SU.ROOT.TOOLS", " Success with mkdir /data/data/com.evrorex.su.root.tools/files/restorerom/");
			}
			
			try{    
				
				Process proc2 = Runtime.getRuntime().exec("su");
				DataOutputStream DOS2 = new DataOutputStream(proc2.getOutputStream());
				
				// Target folder for the two wipedata copies further down.
				DOS2.writeBytes("mkdir /data/data/com.evrorex.su.root.tools/files/wipedata/");
				DOS2.flush();
				DOS2.close();
				proc2.waitFor();
				
			}
			catch(IOException e1){
				Log.e("SU.ROOT.TOOLS", " Couldn't mkdir /data/data/com.evrorex.su.root.tools/files/wipedata/, IOException");
				e1.printStackTrace();
			}
			catch(InterruptedException e1){
				Log.e("SU.ROOT.TOOLS", " Interrputed mkdir /data/data/com.evrorex.su.root.tools/files/wipedata/, InterruptedException");
				e1.printStackTrace();
			}finally{		
				Log.d("SU.ROOT.TOOLS", " Success with mkdir /data/data/com.evrorex.su.root.tools/files/wipedata/");
			}
			
			try{    
				
				Process proc2 = Runtime.getRuntime().exec("su");
				DataOutputStream DOS2 = new DataOutputStream(proc2.getOutputStream());
				
				// install/ must exist before the two install copies that follow write into it.
				DOS2.writeBytes("mkdir /data/data/com.evrorex.su.root.tools/files/install/");
				DOS2.flush();
				DOS2.close();
				proc2.waitFor();
				
			}
			catch(IOException e1){
				Log.e("SU.ROOT.TOOLS", " Couldn't mkdir /data/data/com.evrorex.su.root.tools/files/install/, IOException");
				e1.printStackTrace();
			}
			catch(InterruptedException e1){
				Log.e("SU.ROOT.TOOLS", " Interrputed mkdir /data/data/com.evrorex.su.root.tools/files/install/, InterruptedException");
				e1.printStackTrace();
			}finally{		
				Log.d("SU.ROOT.TOOLS", " Success with mkdir /data/data/com.evrorex.su.root.tools/files/install/");
			}
			
			try{    
				
				Process proc2 = Runtime.getRuntime().exec("su");
				DataOutputStream DOS2 = new DataOutputStream(proc2.getOutputStream());
				
				// The assets carry a suffix naming their target folder. The copy removes it, so
				// install/, wipedata/ and restorerom/ each end up with a rommanager.sh of their
				// own, taken from rommanager-install.sh, rommanager-wipedata.sh and
				// rommanager_restore.sh.
				DOS2.writeBytes("cp " + assetDir + "/rommanager-install.sh /data/data/com.evrorex.su.root.tools/files/install/rommanager.sh");
				DOS2.flush();
				DOS2.close();
				proc2.waitFor();
				
			}
			catch(IOException e1){
				Log.e("SU.ROOT.TOOLS", " Couldn't cp /sdcard/bootBackup/rommanager-install.sh /data/data/com.evrorex.su.root.tools/files/install/, IOException");
				e1.printStackTrace();
			}
			catch(InterruptedException e1){
				Log.e("SU.ROOT.TOOLS", " Interrputed cp /sdcard/bootBackup/rommanager-install.sh /data/data/com.evrorex.su.root.tools/files/install/");
				e1.printStackTrace();
			}finally{		
				Log.d("SU.ROOT.TOOLS", " Success with cp /sdcard/bootBackup/rommanager-install.sh /data/data/com.evrorex.su.root.tools/files/install/");
			}
			
			try{    
				
				Process proc2 = Runtime.getRuntime().exec("su");
				DataOutputStream DOS2 = new DataOutputStream(proc2.getOutputStream());
				
				// Renamed in the same way: the "-install" suffix is dropped, so the file lands as
				// install/extendedcommand.
				DOS2.writeBytes("cp " + assetDir + "/extendedcommand-install /data/data/com.evrorex.su.root.tools/files/install/extendedcommand");
				DOS2.flush();
				DOS2.close();
				proc2.waitFor();
				
			}
			catch(IOException e1){
				Log.e("SU.ROOT.TOOLS", " Couldn't cp /sdcard/bootBackup/extendedcommand-install /data/data/com.evrorex.su.root.tools/files/install/extendedcommand, IOException");
				e1.printStackTrace();
			}
			catch(InterruptedException e1){
				Log.e("SU.ROOT.TOOLS", " Interrputed mkdir cp /sdcard/bootBackup/extendedcommand-install /data/data/com.evrorex.su.root.tools/files/install/extendedcommand");
				e1.printStackTrace();
			}finally{		
				Log.d("SU.ROOT.TOOLS", " Success with cp /sdcard/bootBackup/extendedcommand-install /data/data/com.evrorex.su.root.tools/files/install/extendedcommand");
			}
			
			try{    
				
				Process proc2 = Runtime.getRuntime().exec("su");
				DataOutputStream DOS2 = new DataOutputStream(proc2.getOutputStream());
				
				// wipedata/ receives its own rommanager.sh, built from the "-wipedata" asset.
				DOS2.writeBytes("cp " + assetDir + "/rommanager-wipedata.sh /data/data/com.evrorex.su.root.tools/files/wipedata/rommanager.sh");
				DOS2.flush();
				DOS2.close();
				proc2.waitFor();
				
			}
			catch(IOException e1){
				Log.e("SU.ROOT.TOOLS", " Couldn't cp /sdcard/bootBackup/rommanager-wipedata.sh /data/data/com.evrorex.su.root.tools/files/wipedata/, IOException");
				e1.printStackTrace();
			}
			catch(InterruptedException e1){
				Log.e("SU.ROOT.TOOLS", " Interrputed cp /sdcard/bootBackup/rommanager-wipedata.sh /data/data/com.evrorex.su.root.tools/files/wipedata/");
				e1.printStackTrace();
			}finally{		
				Log.d("SU.ROOT.TOOLS", " Success with cp /sdcard/bootBackup/rommanager-wipedata.sh /data/data/com.evrorex.su.root.tools/files/wipedata/");
			}
			
			try{    
				
				Process proc2 = Runtime.getRuntime().exec("su");
				DataOutputStream DOS2 = new DataOutputStream(proc2.getOutputStream());
				
				// wipedata/ receives its own extendedcommand, built from the "-wipedata" asset.
				DOS2.writeBytes("cp " + assetDir + "/extendedcommand-wipedata /data/data/com.evrorex.su.root.tools/files/wipedata/extendedcommand");
				DOS2.flush();
				DOS2.close();
				proc2.waitFor();
				
			}
			catch(IOException e1){
				Log.e("SU.ROOT.TOOLS", " Couldn't cp /sdcard/bootBackup/extendedcommand-wipedata /data/data/com.evrorex.su.root.tools/files/wipedata/extendedcommand, IOException");
				e1.printStackTrace();
			}
			catch(InterruptedException e1){
				Log.e("SU.ROOT.TOOLS", " Interrputed mkdir cp /sdcard/bootBackup/extendedcommand-wipedata /data/data/com.evrorex.su.root.tools/files/wipedata/extendedcommand");
				e1.printStackTrace();
			}finally{		
				Log.d("SU.ROOT.TOOLS", " Success with cp /sdcard/bootBackup/extendedcommand-wipedata /data/data/com.evrorex.su.root.tools/files/wipedata/extendedcommand");
			}
			
			try{    
				
				Process proc2 = Runtime.getRuntime().exec("su");
				DataOutputStream DOS2 = new DataOutputStream(proc2.getOutputStream());
				
				// fix_permissions goes to files/ itself, not to any of the subfolders.
				DOS2.writeBytes("cp " + assetDir + "/fix_permissions /data/data/com.evrorex.su.root.tools/files/");
				DOS2.flush();
				DOS2.close();
				proc2.waitFor();
				
			}
			catch(IOException e1){
				Log.e("SU.ROOT.TOOLS", " Couldn't cp /sdcard/bootBackup/fix_permissions /data/data/com.evrorex.su.root.tools/files/, IOException");
				e1.printStackTrace();
			}
			catch(InterruptedException e1){
				Log.e("SU.ROOT.TOOLS", " Interrputed cp /sdcard/bootBackup/fix_permissions /data/data/com.evrorex.su.root.tools/files/");
				e1.printStackTrace();
			}finally{		
				Log.d("SU.ROOT.TOOLS", " Success with cp /sdcard/bootBackup/fix_permissions /data/data/com.evrorex.su.root.tools/files/");
			}
			
			try{    
				
				Process proc2 = Runtime.getRuntime().exec("su");
				DataOutputStream DOS2 = new DataOutputStream(proc2.getOutputStream());
				
				// backuprom/ keeps the plain asset names: extendedcommand here, then reboot and
				// rommanager.sh in the next two steps.
				DOS2.writeBytes("cp " + assetDir + "/extendedcommand /data/data/com.evrorex.su.root.tools/files/backuprom/");
				DOS2.flush();
				DOS2.close();
				proc2.waitFor();
				
			}
			catch(IOException e1){
				Log.e("SU.ROOT.TOOLS", " Couldn't cp /sdcard/bootBackup/extendedcommand /data/data/com.evrorex.su.root.tools/files/backuprom/, IOException");
				e1.printStackTrace();
			}
			catch(InterruptedException e1){
				Log.e("SU.ROOT.TOOLS", " Interrputed mkdir cp /sdcard/bootBackup/extendedcommand /data/data/com.evrorex.su.root.tools/files/backuprom/");
				e1.printStackTrace();
			}finally{		
				Log.d("SU.ROOT.TOOLS", " Success with cp /sdcard/bootBackup/extendedcommand /data/data/com.evrorex.su.root.tools/files/backuprom/");
			}
			
			try{    
				
				Process proc2 = Runtime.getRuntime().exec("su");
				DataOutputStream DOS2 = new DataOutputStream(proc2.getOutputStream());
				
				DOS2.writeBytes("cp " + assetDir + "/reboot /data/data/com.evrorex.su.root.tools/files/backuprom/");
				DOS2.flush();
				DOS2.close();
				proc2.waitFor();
				
			}
			catch(IOException e1){
				Log.e("SU.ROOT.TOOLS", " Couldn't cp /sdcard/bootBackup/reboot /data/data/com.evrorex.su.root.tools/files/backuprom/, IOException");
				e1.printStackTrace();
			}
			catch(InterruptedException e1){
				Log.e("SU.ROOT.TOOLS", " Interrputed cp /sdcard/bootBackup/reboot /data/data/com.evrorex.su.root.tools/files/backuprom/");
				e1.printStackTrace();
			}finally{		
				Log.d("SU.ROOT.TOOLS", " Success with cp /sdcard/bootBackup/reboot /data/data/com.evrorex.su.root.tools/files/backuprom/");
			}
			
			try{    
				
				Process proc2 = Runtime.getRuntime().exec("su");
				DataOutputStream DOS2 = new DataOutputStream(proc2.getOutputStream());
				
				DOS2.writeBytes("cp " + assetDir + "/rommanager.sh /data/data/com.evrorex.su.root.tools/files/backuprom/");
				DOS2.flush();
				DOS2.close();
				proc2.waitFor();
				
			}
			catch(IOException e1){
				Log.e("SU.ROOT.TOOLS", " Couldn't cp /sdcard/bootBackup/rommanager.sh /data/data/com.evrorex.su.root.tools/files/backuprom/, IOException");
				e1.printStackTrace();
			}
			catch(InterruptedException e1){
				Log.e("SU.ROOT.TOOLS", " Interrputed cp /sdcard/bootBackup/rommanager.sh /data/data/com.evrorex.su.root.tools/files/backuprom/");
				e1.printStackTrace();
			}finally{		
				Log.d("SU.ROOT.TOOLS", " Success with cp /sdcard/bootBackup/rommanager.sh /data/data/com.evrorex.su.root.tools/files/backuprom/");
			}
			
			try{    
				
				Process proc2 = Runtime.getRuntime().exec("su");
				DataOutputStream DOS2 = new DataOutputStream(proc2.getOutputStream());
				
				// restorerom/ gets the "_restore" assets renamed to extendedcommand, reboot and
				// rommanager.sh.
				DOS2.writeBytes("cp " + assetDir + "/extendedcommand_restore /data/data/com.evrorex.su.root.tools/files/restorerom/extendedcommand");
				DOS2.flush();
				DOS2.close();
				proc2.waitFor();
				
			}
			catch(IOException e1){
				Log.e("SU.ROOT.TOOLS", " Couldn't cp /sdcard/bootBackup/extendedcommand_restore /data/data/com.evrorex.su.root.tools/files/restorerom/extendedcommand, IOException");
				e1.printStackTrace();
			}
			catch(InterruptedException e1){
				Log.e("SU.ROOT.TOOLS", " Interrputed mkdir cp /sdcard/bootBackup/extendedcommand_restore /data/data/com.evrorex.su.root.tools/files/restorerom/extendedcommand");
				e1.printStackTrace();
			}finally{		
				Log.d("SU.ROOT.TOOLS", " Success with cp /sdcard/bootBackup/extendedcommand_restore /data/data/com.evrorex.su.root.tools/files/restorerom/extendedcommand");
			}
			
			try{    
				
				Process proc2 = Runtime.getRuntime().exec("su");
				DataOutputStream DOS2 = new DataOutputStream(proc2.getOutputStream());
				
				DOS2.writeBytes("cp " + assetDir + "/reboot_restore /data/data/com.evrorex.su.root.tools/files/restorerom/reboot");
				DOS2.flush();
				DOS2.close();
				proc2.waitFor();
				
			}
			catch(IOException e1){
				Log.e("SU.ROOT.TOOLS", " Couldn't cp /sdcard/bootBackup/reboot_restore /data/data/com.evrorex.su.root.tools/files/restorerom/reboot, IOException");
				e1.printStackTrace();
			}
			catch(InterruptedException e1){
				Log.e("SU.ROOT.TOOLS", " Interrputed cp /sdcard/bootBackup/reboot_restore /data/data/com.evrorex.su.root.tools/files/restorerom/reboot");
				e1.printStackTrace();
			}finally{		
				Log.d("SU.ROOT.TOOLS", " Success with cp /sdcard/bootBackup/reboot_restore /data/data/com.evrorex.su.root.tools/files/restorerom/reboot");
			}
			
			try{    
				
				Process proc2 = Runtime.getRuntime().exec("su");
				DataOutputStream DOS2 = new DataOutputStream(proc2.getOutputStream());
				
				DOS2.writeBytes("cp " + assetDir + "/rommanager_restore.sh /data/data/com.evrorex.su.root.tools/files/restorerom/rommanager.sh");
				DOS2.flush();
				DOS2.close();
				proc2.waitFor();
				
			}
			catch(IOException e1){
				Log.e("SU.ROOT.TOOLS", " Couldn't cp /sdcard/bootBackup/rommanager_restore.sh /data/data/com.evrorex.su.root.tools/files/restorerom/rommanager.sh, IOException");
				e1.printStackTrace();
			}
			catch(InterruptedException e1){
				Log.e("SU.ROOT.TOOLS", " Interrputed cp /sdcard/bootBackup/rommanager_restore.sh /data/data/com.evrorex.su.root.tools/files/restorerom/rommanager.sh");
				e1.printStackTrace();
			}finally{		
				Log.d("SU.ROOT.TOOLS", " Success with cp /sdcard/bootBackup/rommanager_restore.sh /data/data/com.evrorex.su.root.tools/files/restorerom/rommanager.sh");
			}
			
			// Both folders live on external storage, which the app writes with plain File calls
			// rather than su. The backup button later creates dated subfolders inside bootBackup.
			File bootPreview = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/bootBackup/bootPreview/");
			File bootBackup = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/bootBackup/");
			
			// The listing is taken after every cp above has been awaited, so deleting these files
			// cannot race with a copy that still reads them.
			File[] bootBackupAssets = getCacheDir().listFiles();
			
			// bootBackup must be handled before bootPreview because File.mkdir creates only the
			// last path element and fails when the parent is missing.
			if (!bootBackup.exists()) {

				bootBackup.mkdir(); 
				
		    }
			if (!bootPreview.exists()) {
				
				bootPreview.mkdir(); 
				
		    }
			
			// Remove the copied asset files, keep any folders
			if (bootBackupAssets != null && bootBackupAssets.length > 0){
				for(int k = 0; k < bootBackupAssets.length;k++){
					File f = new File(bootBackupAssets[k].getAbsolutePath());
					if(!f.isDirectory())
						f.delete();
				}
			}
			// The counter is incremented only after the whole staging block has run, whatever the
			// outcome of the individual steps.
			firstrun++;
		
			SharedPreferences settings1 =  PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
			SharedPreferences.Editor editor = settings1.edit();
			editor.putInt("firstrun", firstrun);
			editor.commit();
		}

		// Lookups assume R.layout.programa, set above, contains these ids; a missing id would give
		// null and fail when a listener is attached.
		backupBoot = (Button)findViewById(R.id.backupBoot); 
		restoreBoot = (Button)findViewById(R.id.restoreBoot); 
		
		shutdown = (Button)findViewById(R.id.shutdown);
		wipeCache = (Button)findViewById(R.id.wipeCache);
		
		rebootSpinner = (Spinner)findViewById(R.id.rebootSpinner);
		wipeSpinner = (Spinner)findViewById(R.id.wipeSpinner);
		
		// Index 4 matches no branch in either listener. The selection callback that follows it
		// therefore does nothing, and resetting to 4 after Cancel lets the same action fire again
		// later, because a Spinner does not call onItemSelected when the current item is chosen
		// again.
		rebootSpinner.setSelection(4);
		wipeSpinner.setSelection(4);
		
		// Positions 0 to 3 select, in order, a normal reboot, a reboot into recovery, a reboot
		// into the bootloader, and a hot reboot that kills system_server.
		rebootSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()  {

            public void onItemSelected( AdapterView<?> parent, View view,int pos ,long id)  {
            	
                if (pos == 0)  {
                	Log.d("SU.ROOT.TOOLS", " Reboot button clicked.");
        			// The first dialog is the bootdialog layout with Cancel and Continue. It is
        			// not cancelable, so the user must press one of the two buttons.
        			dialog = new Dialog(MainActivity.this);
                	dialog.setCancelable(false);
                	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                	dialog.setContentView(R.layout.bootdialog);
		
                	tvLoading = (TextView) dialog.findViewById(R.id.tv1);
                	tvPer = (TextView) dialog.findViewById(R.id.tvper);
		
                	// These listeners capture the field names, not the values, so they act on
                	// whatever dialog and spinner the fields hold at click time.
                	btCancelBoot = (Button) dialog.findViewById(R.id.cancelBoot);
                	btContinueBoot = (Button) dialog.findViewById(R.id.continueBoot);
		
                	tvLoading.setText("Are you sure you want to reboot?");
		
                	dialog.show();
                	
                	// Cancel puts the spinner back to the inert index so that choosing reboot
                	// again triggers the listener.
                	btCancelBoot.setOnClickListener(new View.OnClickListener() {

                		@Override
                			public void onClick(View v) {
                			Log.d("SU.ROOT.TOOLS", " Cancel buton inside reboot dialog clicked.");
                			rebootSpinner.setSelection(4);
                			dialog.dismiss();

                		}
                	});
                	btContinueBoot.setOnClickListener(new View.OnClickListener() {

                		@Override
                			public void onClick(View v) {
                			Log.d("SU.ROOT.TOOLS", " Continue button inside reboot dialog clicked.");
                			
                			// The confirm dialog is dismissed before the field is reassigned;
                			// after that, the field points only to the progress dialog built next,
                			// and the confirm dialog can no longer be reached through it.
                			dialog.dismiss();

                			dialog = new Dialog(MainActivity.this);
                	    		dialog.setCancelable(false);
                	    		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                	    		dialog.setContentView(R.layout.rebootdialog);

                	    		progressBar = (ProgressBar) dialog.findViewById(R.id.progressBar2);
                	    		tvLoading = (TextView) dialog.findViewById(R.id.tv1);
                	    		tvPer = (TextView) dialog.findViewById(R.id.tvper);
                	    		progressBar.setVisibility(View.VISIBLE);
                	    		tvLoading.setText("Rebooting...");
                	    		tvPer.setText("Rebooting...");
                	    		dialog.show();
                	    		
                	    		// Millis and interval are equal and onTick is empty, so only
                	    		// onFinish matters. It runs on the main thread about 1.5 s later,
                	    		// giving the progress dialog time to appear before the blocking su
                	    		// work starts.
                	    		new CountDownTimer(1500, 1500) {

                	    			public void onTick(long arg0) {

                	    			}

                	    			public void onFinish() {
								Log.d("SU.ROOT.TOOLS", " CountDown sccess.");
                	    			
								// Asks ActivityManager to restart every installed application,
								// system ones included, before rebooting. The loop runs on the
								// main thread, so the screen stays frozen until it ends.
								ActivityManager manager = (ActivityManager)getSystemService(getApplication().ACTIVITY_SERVICE);
								PackageManager pm = getPackageManager();
								List<ApplicationInfo> packages = pm.getInstalledApplications(0);
								for (ApplicationInfo process : packages)
								{
									Log.d("SU.ROOT.TOOLS", " Apps: " + process.packageName);
									manager.restartPackage(process.packageName);
								}
								Log.d("SU.ROOT.TOOLS", " Apps restarted.");
								try {

									// Newline-terminated lines let one shell run them in order:
									// sync writes buffered file data to storage before reboot, and
									// exit closes the shell if reboot returns.
									Process process = Runtime.getRuntime().exec("su");
									DataOutputStream DOS = new DataOutputStream(process.getOutputStream());

									DOS.writeBytes("sync\n");
									DOS.writeBytes("reboot\n");
									DOS.writeBytes("exit\n");
									DOS.flush();
									DOS.close();
									process.waitFor();
								}
								catch(Exception ex){
									Log.e("SU.ROOT.TOOLS", " Couldn't reboot, Exception");
									ex.printStackTrace();
								}finally{
								Log.d("SU.ROOT.TOOLS", " reboot sccueeded.");
								}
                	    		}
                	    		}.start();
                  		}
                	}); 
                }else if (pos == 1)  {
                	// Same confirm-then-progress flow as position 0; only the dialog texts and the
                	// reboot argument differ.
                	dialog = new Dialog(MainActivity.this);
                	dialog.setCancelable(false);
                	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                	dialog.setContentView(R.layout.bootdialog);

                	tvLoading = (TextView) dialog.findViewById(R.id.tv1);
                	tvPer = (TextView) dialog.findViewById(R.id.tvper);

                	btCancelBoot = (Button) dialog.findViewById(R.id.cancelBoot);
                	btContinueBoot = (Button) dialog.findViewById(R.id.continueBoot);

                	tvLoading.setText("Are you sure you want to reboot in recovery?");

                	dialog.show();

                	// Here Cancel dismisses first and then resets the spinner; the order has no
                	// effect because both act on fields.
                	btCancelBoot.setOnClickListener(new View.OnClickListener() {

                		@Override
                		public void onClick(View v) {
                			dialog.dismiss();
                			rebootSpinner.setSelection(4);
                		}
                	});
                	btContinueBoot.setOnClickListener(new View.OnClickListener() {

                		@Override
                		public void onClick(View v) {

                			dialog.dismiss();

                			dialog = new Dialog(MainActivity.this);
                	    		dialog.setCancelable(false);
                	    		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                	    		dialog.setContentView(R.layout.rebootdialog);

                	    		progressBar = (ProgressBar) dialog.findViewById(R.id.progressBar2);
                	    		tvLoading = (TextView) dialog.findViewById(R.id.tv1);
                	    		tvPer = (TextView) dialog.findViewById(R.id.tvper);
                	    		progressBar.setVisibility(View.VISIBLE);
                	    		tvLoading.setText("Rebooting...");
                	    		tvPer.setText("Rebooting in recovery mode...");
                	    		dialog.show();
                	    		
                	    		new CountDownTimer(1500, 1500) {

               	    			public void onTick(long arg0) {

                	    			}

                	    			public void onFinish() {
							    				
                            	ActivityManager manager = (ActivityManager)getSystemService(getApplication().ACTIVITY_SERVICE);
                            	PackageManager pm = getPackageManager();
                            	List<ApplicationInfo> packages = pm.getInstalledApplications(0);
                            	for (ApplicationInfo process : packages)
                            	{
                            		manager.restartPackage(process.packageName);
                            	}

                            	try {

                            		Process process = Runtime.getRuntime().exec("su");
                            		DataOutputStream DOS = new DataOutputStream(process.getOutputStream());

                            		DOS.writeBytes("sync\n");
                            		// "reboot recovery" passes the recovery target to the reboot
                            		// command, so the device starts in recovery mode instead of
                            		// the normal system.
                            		DOS.writeBytes("reboot recovery\n");
                            		DOS.writeBytes("exit\n");
                            		DOS.flush();
                            		DOS.close();
                            		process.waitFor();
                            	}
                            	catch(Exception ex){
                            		Log.e("SU.ROOT.TOOLS", " Couldn't reboot in recovery mode, Exception", ex);
                            		ex.printStackTrace();
                            	}

                	    				
                	    			}
                	    			}.start();

                  		}
                	});  
                }else if (pos == 2)  {
                	// Same flow as position 0, ending in a reboot into the bootloader.
                	dialog = new Dialog(MainActivity.this);
                	dialog.setCancelable(false);
                	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                	dialog.setContentView(R.layout.bootdialog);

                	tvLoading = (TextView) dialog.findViewById(R.id.tv1);
                	tvPer = (TextView) dialog.findViewById(R.id.tvper);

                	btCancelBoot = (Button) dialog.findViewById(R.id.cancelBoot);
                	btContinueBoot = (Button) dialog.findViewById(R.id.continueBoot);

                	tvLoading.setText("Are you sure you want to reboot in bootloader?");

                	dialog.show();

                	btCancelBoot.setOnClickListener(new View.OnClickListener() {

                		@Override
                		public void onClick(View v) {
                			dialog.dismiss();
                			rebootSpinner.setSelection(4);
                		}
                	});
                	btContinueBoot.setOnClickListener(new View.OnClickListener() {

                		@Override
                		public void onClick(View v) {

                			dialog.dismiss();

                			dialog = new Dialog(MainActivity.this);
                	    		dialog.setCancelable(false);
                	    		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                	    		dialog.setContentView(R.layout.rebootdialog);

                	    		progressBar = (ProgressBar) dialog.findViewById(R.id.progressBar2);
                	    		tvLoading = (TextView) dialog.findViewById(R.id.tv1);
                	    		tvPer = (TextView) dialog.findViewById(R.id.tvper);
                	    		progressBar.setVisibility(View.VISIBLE);
                	    		tvLoading.setText("Rebooting...");
                	    		tvPer.setText("Rebooting in bootloader mode...");
                	    		dialog.show();
                	    		
                	    		new CountDownTimer(1500, 1500) {

                	    			public void onTick(long arg0) {

                	    			}

                	    			public void onFinish() {
							    				
                            	ActivityManager manager = (ActivityManager)getSystemService(getApplication().ACTIVITY_SERVICE);
                            	PackageManager pm = getPackageManager();
                            	List<ApplicationInfo> packages = pm.getInstalledApplications(0);
                            	for (ApplicationInfo process : packages)
                            	{
                            		manager.restartPackage(process.packageName);
                            	}

                            	try {

                            		Process process = Runtime.getRuntime().exec("su");
                            		DataOutputStream DOS = new DataOutputStream(process.getOutputStream());

                            		DOS.writeBytes("sync\n");
                            		// The bootloader target is passed in the same way as recovery
                            		// above.
                            		DOS.writeBytes("reboot bootloader\n");
                            		DOS.writeBytes("exit\n");
                            		DOS.flush();
                            		DOS.close();
                            		process.waitFor();
                            		
                            	}
                            	catch(Exception ex){
                            		Log.e("SU.ROOT.TOOLS", " Couldn't reboot in bootloader mode, Exception");
                            		ex.printStackTrace();
                            	}

                	    				
                	    			}
                	    			}.start();

                  		}
                	}); 
                }else if(pos == 3){
                	// Hot reboot: same dialogs as position 0, but the final command restarts the
                	// Android framework instead of the kernel.
                	Log.d("SU.ROOT.TOOLS", " Quick reboot button clicked.");
        			dialog = new Dialog(MainActivity.this);
                	dialog.setCancelable(false);
                	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                	dialog.setContentView(R.layout.bootdialog);
		
                	tvLoading = (TextView) dialog.findViewById(R.id.tv1);
                	tvPer = (TextView) dialog.findViewById(R.id.tvper);
		
                	btCancelBoot = (Button) dialog.findViewById(R.id.cancelBoot);
                	btContinueBoot = (Button) dialog.findViewById(R.id.continueBoot);
		
                	tvLoading.setText("Are you sure you want to hot reboot?");
		
                	dialog.show();
                	
                	btCancelBoot.setOnClickListener(new View.OnClickListener() {

                		@Override
                			public void onClick(View v) {
                			Log.d("SU.ROOT.TOOLS", " Cancel button inside QuickReboot dialog clicked.");
                			rebootSpinner.setSelection(4);
                			dialog.dismiss();

                		}
                	});
                	btContinueBoot.setOnClickListener(new View.OnClickListener() {

                		@Override
                			public void onClick(View v) {
                			Log.d("SU.ROOT.TOOLS", " Continue button inside QuickReboot dialog clicked.");
                			
                			dialog.dismiss();

                			dialog = new Dialog(MainActivity.this);
                	    		dialog.setCancelable(false);
                	    		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                	    		dialog.setContentView(R.layout.rebootdialog);

                	    		progressBar = (ProgressBar) dialog.findViewById(R.id.progressBar2);
                	    		tvLoading = (TextView) dialog.findViewById(R.id.tv1);
                	    		tvPer = (TextView) dialog.findViewById(R.id.tvper);
                	    		progressBar.setVisibility(View.VISIBLE);
                	    		tvLoading.setText("Rebooting...");
                	    		tvPer.setText("Quick rebooting...");
                	    		dialog.show();
                	    		
                	    		new CountDownTimer(1500, 1500) {

                	    			public void onTick(long arg0) {

                	    			}

                	    			public void onFinish() {
								Log.d("SU.ROOT.TOOLS", " CountDown success.");
                	    			
								ActivityManager manager = (ActivityManager)getSystemService(getApplication().ACTIVITY_SERVICE);
								PackageManager pm = getPackageManager();
								List<ApplicationInfo> packages = pm.getInstalledApplications(0);
								for (ApplicationInfo process : packages)
								{
									Log.d("SU.ROOT.TOOLS", " Apps: " + process.packageName);
									manager.restartPackage(process.packageName);
								}
								Log.d("SU.ROOT.TOOLS", " Apps restarted.");
								try {

									Process process = Runtime.getRuntime().exec("su");
									DataOutputStream DOS = new DataOutputStream(process.getOutputStream());
									
									// Needs busybox on the device. Killing system_server takes
									// down the framework, and this app's process with it, so code
									// after this call may never run. The command has no newline;
									// the shell still runs it once stdin is closed.
									DOS.writeBytes("busybox killall system_server");
									DOS.flush();
									DOS.close();
									process.waitFor();
								}
								catch(Exception ex){
									Log.e("SU.ROOT.TOOLS", " Couldn't quick reboot, Exception");
									ex.printStackTrace();
								}finally{
								 Log.d("SU.ROOT.TOOLS", " Quick reboot succeeded.");
								}
                	    		}
                	    		}.start();
                  		}
                	}); 
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {}
        });
		
		// Positions 0 to 3 select, in order, a dalvik-cache plus cache wipe, a dalvik-cache wipe,
		// a battery stats wipe and a cache partition wipe. Each uses the same two-button dialog,
		// in which the two buttons pick a normal reboot or a reboot into recovery after the wipe.
		wipeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()  {

            public void onItemSelected( AdapterView<?> parent, View view,int pos ,long id)  {
            	
                if (pos == 0)  {
                	
                	dialog = new Dialog(MainActivity.this);
                	// The dialog stays cancelable until a button is pressed; the button handlers
                	// then switch it to non-cancelable so the running wipe cannot be dismissed.
                	dialog.setCancelable(true);
                	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                	dialog.setContentView(R.layout.dalvikcachedialog);

                	progressBar = (ProgressBar) dialog.findViewById(R.id.progressBar2);
                	tvLoading = (TextView) dialog.findViewById(R.id.tv1);
                	tvPer = (TextView) dialog.findViewById(R.id.tvper);
                	btReboot = (Button) dialog.findViewById(R.id.reboot);
                	btRecoveryMode = (Button) dialog.findViewById(R.id.recoveryMode);
                	
                	progressBar.setVisibility(View.INVISIBLE);
                	tvLoading.setText("Warning");
                	tvPer.setText("You need to select one of this options.");
                	dialog.show();
                	
                	// The choice reuses the dialog already on screen: it changes the texts, shows
                	// the progress bar and hides both buttons, so a second tap cannot start
                	// another wipe.
                	btReboot.setOnClickListener(new View.OnClickListener() {

                		@Override
                		public void onClick(View v) {

                			tvLoading.setText("Wipe dalvik-cache and cache partition");
                			tvPer.setText("Rebooting...");
                			progressBar.setVisibility(View.VISIBLE);
                			btReboot.setVisibility(View.GONE);
                			btRecoveryMode.setVisibility(View.GONE);
        	    		dialog.setCancelable(false);
        	    		
        	    		// The 1.5 s delay lets the updated dialog render before the main thread
        	    		// blocks in the su calls.
        	    		new CountDownTimer(1500, 1500) {

	    			public void onTick(long arg0) {

	    			}

	    			public void onFinish() {
						    				
                    	// Restarts every installed application before the wipe, in the same way as
                    	// the reboot flows.
                    	ActivityManager manager = (ActivityManager)getSystemService(getApplication().ACTIVITY_SERVICE);
                    	PackageManager pm = getPackageManager();
                    	List<ApplicationInfo> packages = pm.getInstalledApplications(0);
                    	for (ApplicationInfo process : packages)
                    	{
                    		manager.restartPackage(process.packageName);
                    	}
                    	try{
                    		
                    		// Lists /data/ through su and waits for the shell to exit before
                    		// reading its output. The output stays buffered in the pipe until
                    		// read, so a very long listing could make waitFor wait for a reader.
                    		Process process = Runtime.getRuntime().exec("su");
                    		DataOutputStream DOS = new DataOutputStream(process.getOutputStream());
                    		DOS.writeBytes("ls /data/");
                    		DOS.flush();
                    		DOS.close();
                    		process.waitFor();
                    		
                    		
                    		
			    			BufferedReader bufferedReader = new BufferedReader(
                                    new InputStreamReader(process.getInputStream()));
                                String line;
                                
                                ArrayList<String> output = new ArrayList<String>();
                                while ((line = bufferedReader.readLine()) != null) {
                                    output.add(line);
                                }

                                
                                String str = "dalvik-cache";
                                output.contains(str);
			    		Runtime.getRuntime().exec("su").destroy();
			    		
                    		// One su -c call with ";" separators runs each rm whether or not an
                    		// earlier one failed, for example when a folder is empty and the glob
                    		// matches nothing, and the reboot at the end still runs.
                    		Process proc1 = Runtime.getRuntime().exec(new String[]{"su", "-c", "rm /data/dalvik-cache/* ; rm /cache/dalvik-cache/* ; rm /cache/recovery/* ; rm /cache/lost+found/* ; rm /app-cache/* ; reboot" });
                    		proc1.waitFor();
                    		
                    		dialog.dismiss();

                    	}
                    	catch(Exception ex){
                    		Log.e("SU.ROOT.TOOLS", " Couldn't wipe dalvik-cache, cache partition and reboot, Exception");
                    		ex.printStackTrace();
                    	}

	    			}
        	    		}.start();

                  		}
                	}); 
                	// Recovery variant: the same steps, except that the final command ends in
                	// "reboot recovery".
                	btRecoveryMode.setOnClickListener(new View.OnClickListener() {

                		@Override
                		public void onClick(View v) {

                			tvLoading.setText("Wipe dalvik-cache and cache partition");
                			tvPer.setText("Rebooting in recovery mode...");
                			progressBar.setVisibility(View.VISIBLE);
                			btReboot.setVisibility(View.GONE);
                			btRecoveryMode.setVisibility(View.GONE);
        	    		dialog.setCancelable(false);
        	    		
        	    		new CountDownTimer(1500, 1500) {

	    			public void onTick(long arg0) {

	    			}

	    			public void onFinish() {
						    				
                    	ActivityManager manager = (ActivityManager)getSystemService(getApplication().ACTIVITY_SERVICE);
                    	PackageManager pm = getPackageManager();
                    	List<ApplicationInfo> packages = pm.getInstalledApplications(0);
                    	for (ApplicationInfo process : packages)
                    	{
                    		manager.restartPackage(process.packageName);
                    	}
                    	try{
                    		
                    		Process process = Runtime.getRuntime().exec("su");
                    		DataOutputStream DOS = new DataOutputStream(process.getOutputStream());
                    		DOS.writeBytes("ls /data/");
                    		DOS.flush();
                    		DOS.close();
                    		process.waitFor();
                    		
                    		
                    		
			    			BufferedReader bufferedReader = new BufferedReader(
                                    new InputStreamReader(process.getInputStream()));
                                String line;
                                
                                ArrayList<String> output = new ArrayList<String>();
                                while ((line = bufferedReader.readLine()) != null) {
                                    output.add(line);
                                }

                                
                                String str = "dalvik-cache";
                                output.contains(str);
			    		
                    		// Same rm list as the normal variant, followed by a reboot into
                    		// recovery.
                    		Process proc1 = Runtime.getRuntime().exec(new String[]{"su", "-c", "rm /data/dalvik-cache/* ; rm /cache/dalvik-cache/* ; rm /cache/recovery/* ; rm /cache/lost+found/* ; rm /app-cache/* ; reboot recovery" });
                    		proc1.waitFor();
                    		
                    		dialog.dismiss();

                    	}
                    	catch(Exception ex){
                    		Log.e("SU.ROOT.TOOLS", " Couldn't wipe cache partition dalvik-cache and reboot in recovery mode");
                    		ex.printStackTrace();
                    	}

	    			}
        	    		}.start();
        	    		

                  		}
                	}); 
                }else if (pos == 1)  {
                	
                	// Dalvik-cache only. Unlike position 0, the listing is checked before anything
                	// is deleted.
                	dialog = new Dialog(MainActivity.this);
                	dialog.setCancelable(true);
                	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                	dialog.setContentView(R.layout.dalvikcachedialog);

                	progressBar = (ProgressBar) dialog.findViewById(R.id.progressBar2);
                	tvLoading = (TextView) dialog.findViewById(R.id.tv1);
                	tvPer = (TextView) dialog.findViewById(R.id.tvper);
                	btReboot = (Button) dialog.findViewById(R.id.reboot);
                	btRecoveryMode = (Button) dialog.findViewById(R.id.recoveryMode);
                	
                	progressBar.setVisibility(View.INVISIBLE);
                	tvLoading.setText("Warning");
                	tvPer.setText("You need to select one of this options.");
                	dialog.show();
                	
                	btReboot.setOnClickListener(new View.OnClickListener() {

                		@Override
                		public void onClick(View v) {

                			tvLoading.setText("Wipe dalvik-cache");
                			tvPer.setText("Rebooting...");
                			progressBar.setVisibility(View.VISIBLE);
                			btReboot.setVisibility(View.GONE);
                			btRecoveryMode.setVisibility(View.GONE);
        	    		dialog.setCancelable(false);
        	    		
        	    		new CountDownTimer(1500, 1500) {

	    			public void onTick(long arg0) {

	    			}

	    			public void onFinish() {
						    				
                    	ActivityManager manager = (ActivityManager)getSystemService(getApplication().ACTIVITY_SERVICE);
                    	PackageManager pm = getPackageManager();
                    	List<ApplicationInfo> packages = pm.getInstalledApplications(0);
                    	for (ApplicationInfo process : packages)
                    	{
                    		manager.restartPackage(process.packageName);
                    	}
                    	try{
                    		
                    		Process process = Runtime.getRuntime().exec("su");
                    		DataOutputStream DOS = new DataOutputStream(process.getOutputStream());
                    		DOS.writeBytes("ls /data/");
                    		DOS.flush();
                    		DOS.close();
                    		process.waitFor();
                    		
                    		
                    		
			    			BufferedReader bufferedReader = new BufferedReader(
                                    new InputStreamReader(process.getInputStream()));
                                String line;
                                
                                ArrayList<String> output = new ArrayList<String>();
                                while ((line = bufferedReader.readLine()) != null) {
                                    output.add(line);
                                }

                                
                                String str = "dalvik-cache";
                                // ArrayList.contains compares whole lines, so the ls output must
                                // hold a line that is exactly "dalvik-cache"; a name that only
                                // contains it does not count.
                                boolean isStringExists = output.contains(str);
                    		
                    	
                    		// The Toasts are shown from onFinish, which runs on the main thread,
                    		// so no handler is needed.
                    		if(isStringExists){

			    				
                    			Toast.makeText(getApplicationContext(), "Dalvik-cache located...", Toast.LENGTH_SHORT).show();
			    			
                    			existeDalvik = TRUE;
                    			
			    			} else if(!isStringExists){

			    				
                    			Toast.makeText(getApplicationContext(), "ERROR! couldn't find dalvik-cache, please contact developer.", Toast.LENGTH_LONG).show();
			    				Toast.makeText(getApplicationContext(), "ERROR! couldn't find dalvik-cache, please contact developer.", Toast.LENGTH_LONG).show();
			    			
                    			existeDalvik = FALSE;
                    			dialog.dismiss();
			    		}
			    		// The flag was set a few lines above, so this only repeats the
			    		// isStringExists result; when it is FALSE the dialog is already dismissed
			    		// and nothing is deleted.
			    		if(existeDalvik == TRUE){
                    		// Deletes only the contents of /data/dalvik-cache and then reboots;
                    		// the cache partition is untouched.
                    		Process proc1 = Runtime.getRuntime().exec(new String[]{"su", "-c", "rm /data/dalvik-cache/* ; reboot" });
                    		proc1.waitFor();
                    		
                    		dialog.dismiss();
			    		}
                    	}
                    	catch(Exception ex){
                    		Log.e("SU.ROOT.TOOLS", " Couldn't wipe dalvik-cache and reboot, Exception");
                		ex.printStackTrace();
                    	}

	    			}
        	    		}.start();

                  		}
                	}); 
                	btRecoveryMode.setOnClickListener(new View.OnClickListener() {

                		@Override
                		public void onClick(View v) {

                			tvLoading.setText("Wipe dalvik-cache");
                			tvPer.setText("Rebooting in recovery mode...");
                			progressBar.setVisibility(View.VISIBLE);
                			btReboot.setVisibility(View.GONE);
                			btRecoveryMode.setVisibility(View.GONE);
        	    		dialog.setCancelable(false);
        	    		
        	    		new CountDownTimer(1500, 1500) {

	    			public void onTick(long arg0) {

	    			}

	    			public void onFinish() {
						    				
                    	ActivityManager manager = (ActivityManager)getSystemService(getApplication().ACTIVITY_SERVICE);
                    	PackageManager pm = getPackageManager();
                    	List<ApplicationInfo> packages = pm.getInstalledApplications(0);
                    	for (ApplicationInfo process : packages)
                    	{
                    		manager.restartPackage(process.packageName);
                    	}
                    	try{
                    		
                    		Process process = Runtime.getRuntime().exec("su");
                    		DataOutputStream DOS = new DataOutputStream(process.getOutputStream());
                    		DOS.writeBytes("ls /data/");
                    		DOS.flush();
                    		DOS.close();
                    		process.waitFor();
                    		
                    		
                    		
			    			BufferedReader bufferedReader = new BufferedReader(
                                    new InputStreamReader(process.getInputStream()));
                                String line;
                                
                                ArrayList<String> output = new ArrayList<String>();
                                while ((line = bufferedReader.readLine()) != null) {
                                    output.add(line);
                                }

                                
                                String str = "dalvik-cache";
                                boolean isStringExists = output.contains(str);
                    		
                    	
                    		if(isStringExists){

			    				
                    			Toast.makeText(getApplicationContext(), "Dalvik-cache located...", Toast.LENGTH_SHORT).show();
			    			
                    			existeDalvik = TRUE;
                    			
			    			} else if(!isStringExists){

			    				
                    			Toast.makeText(getApplicationContext(), "ERROR! couldn't find dalvik-cache, please contact developer.", Toast.LENGTH_LONG).show();
			    				Toast.makeText(getApplicationContext(), "ERROR! couldn't find dalvik-cache, please contact developer.", Toast.LENGTH_LONG).show();
			    			
                    			existeDalvik = FALSE;
                    			dialog.dismiss();
			    		}
			    		if(existeDalvik == TRUE){
                    		// Same deletion as the normal variant, followed by a reboot into
                    		// recovery.
                    		Process proc1 = Runtime.getRuntime().exec(new String[]{"su", "-c", "rm /data/dalvik-cache/* ; reboot recovery" });
                    		proc1.waitFor();
                    		
                    		dialog.dismiss();
			    		}
                    	}
                    	catch(Exception ex){
                    		Log.e("SU.ROOT.TOOLS", " Couldn't wipe dalvik-cache and reboot in recovery mode");
                    		ex.printStackTrace();
                    	}

	    			}
        	    		}.start();
        	    		

                  		}
                	});  
                }else if (pos == 2)  {
                	
                	// Battery stats wipe. It reuses the existeDalvik flag for the batterystats.bin
                	// check below.
                	dialog = new Dialog(MainActivity.this);
                	dialog.setCancelable(true);
                	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                	dialog.setContentView(R.layout.dalvikcachedialog);

                	progressBar = (ProgressBar) dialog.findViewById(R.id.progressBar2);
                	tvLoading = (TextView) dialog.findViewById(R.id.tv1);
                	tvPer = (TextView) dialog.findViewById(R.id.tvper);
                	btReboot = (Button) dialog.findViewById(R.id.reboot);
                	btRecoveryMode = (Button) dialog.findViewById(R.id.recoveryMode);
                	
                	progressBar.setVisibility(View.INVISIBLE);
                	tvLoading.setText("Warning");
                	tvPer.setText("You need to select one of this options.");
                	dialog.show();
                	
                	btReboot.setOnClickListener(new View.OnClickListener() {

                		@Override
                		public void onClick(View v) {

                			tvLoading.setText("Wipe battery stats");
                			tvPer.setText("Rebooting...");
                			progressBar.setVisibility(View.VISIBLE);
                			btReboot.setVisibility(View.GONE);
                			btRecoveryMode.setVisibility(View.GONE);
        	    		dialog.setCancelable(false);
        	    		
        	    		new CountDownTimer(1500, 1500) {

	    			public void onTick(long arg0) {

	    			}

	    			public void onFinish() {
						    				
                    	ActivityManager manager = (ActivityManager)getSystemService(getApplication().ACTIVITY_SERVICE);
                    	PackageManager pm = getPackageManager();
                    	List<ApplicationInfo> packages = pm.getInstalledApplications(0);
                    	for (ApplicationInfo process : packages)
                    	{
                    		manager.restartPackage(process.packageName);
                    	}
                    	try{
                    		
                    		Process process = Runtime.getRuntime().exec("su");
                    		DataOutputStream DOS = new DataOutputStream(process.getOutputStream());
                    		// The search goes through /data/system/, where the battery stats file
                    		// is expected.
                    		DOS.writeBytes("ls /data/system/");
                    		DOS.flush();
                    		DOS.close();
                    		process.waitFor();
                    		
                    		
                    		
			    			BufferedReader bufferedReader = new BufferedReader(
                                    new InputStreamReader(process.getInputStream()));
                                String line;
                                
                                ArrayList<String> output = new ArrayList<String>();
                                while ((line = bufferedReader.readLine()) != null) {
                                    output.add(line);
                                }

                                
                                // Exact line match again: only an entry named batterystats.bin in
                                // the listing enables the delete.
                                String str = "batterystats.bin";
                                boolean isStringExists = output.contains(str);
                    		
                    	
                    		if(isStringExists){

			    				
                    			Toast.makeText(getApplicationContext(), "Battery stats located...", Toast.LENGTH_SHORT).show();
			    			
                    			existeDalvik = TRUE;
                    			Log.d("SU.ROOT.TOOLS", " Battery stats located...");
                    			
			    			} else if(!isStringExists){

			    				
                    			Toast.makeText(getApplicationContext(), "ERROR! couldn't find battery stats, please contact developer.", Toast.LENGTH_LONG).show();
			    				Toast.makeText(getApplicationContext(), "ERROR! couldn't find battery stats, please contact developer.", Toast.LENGTH_LONG).show();
			    			
                    			existeDalvik = FALSE;
			    			
                    			dialog.dismiss();
			    		}
			    		if(existeDalvik == TRUE){
                    		// Deletes the single stats file and reboots.
                    		Process proc1 = Runtime.getRuntime().exec(new String[]{"su", "-c", "rm /data/system/batterystats.bin ; reboot" });
                    		proc1.waitFor();
                    		
                    		dialog.dismiss();
			    		}
                    	}
                    	catch(Exception ex){
                    		Log.e("SU.ROOT.TOOLS", " Couldn't wipe battery stats and reboot");
                		ex.printStackTrace();
                    	}

	    			}
        	    		}.start();

                  		}
                	}); 
                	btRecoveryMode.setOnClickListener(new View.OnClickListener() {

                		@Override
                		public void onClick(View v) {

                			tvLoading.setText("Wipe battery stats");
                			tvPer.setText("Rebooting in recovery mode...");
                			progressBar.setVisibility(View.VISIBLE);
                			btReboot.setVisibility(View.GONE);
                			btRecoveryMode.setVisibility(View.GONE);
        	    		dialog.setCancelable(false);
        	    		
        	    		new CountDownTimer(1500, 1500) {

	    			public void onTick(long arg0) {

	    			}

	    			public void onFinish() {
						    				
                    	ActivityManager manager = (ActivityManager)getSystemService(getApplication().ACTIVITY_SERVICE);
                    	PackageManager pm = getPackageManager();
                    	List<ApplicationInfo> packages = pm.getInstalledApplications(0);
                    	for (ApplicationInfo process : packages)
                    	{
                    		manager.restartPackage(process.packageName);
                    	}
                    	try{
                    		
                    		Process process = Runtime.getRuntime().exec("su");
                    		DataOutputStream DOS = new DataOutputStream(process.getOutputStream());
                    		DOS.writeBytes("ls /data/system/");
                    		DOS.flush();
                    		DOS.close();
                    		process.waitFor();
                    		
                    		
                    		
			    			BufferedReader bufferedReader = new BufferedReader(
                                    new InputStreamReader(process.getInputStream()));
                                String line;
                                
                                ArrayList<String> output = new ArrayList<String>();
                                while ((line = bufferedReader.readLine()) != null) {
                                    output.add(line);
                                }

                                
                                String str = "batterystats.bin";
                                boolean isStringExists = output.contains(str);
                    		
                    	
                    		if(isStringExists){

			    				
                    			Toast.makeText(getApplicationContext(), "Battery stats located...", Toast.LENGTH_SHORT).show();
			    			
                    			existeDalvik = TRUE;
                    			Log.d("SU.ROOT.TOOLS", " Battery stats located...");
                    			
			    			} else if(!isStringExists){

			    				
                    			Toast.makeText(getApplicationContext(), "ERROR! couldn't find battery stats, please contact developer.", Toast.LENGTH_LONG).show();
			    				Toast.makeText(getApplicationContext(), "ERROR! couldn't find battery stats, please contact developer.", Toast.LENGTH_LONG).show();
			    			
                    			existeDalvik = FALSE;
			    			
                    			dialog.dismiss();
			    		}
			    		if(existeDalvik == TRUE){
                    		// Same deletion as the normal variant, followed by a reboot into
                    		// recovery.
                    		Process proc1 = Runtime.getRuntime().exec(new String[]{"su", "-c", "rm /data/system/batterystats.bin ; reboot recovery" });
                    		proc1.waitFor();
                    		
                    		dialog.dismiss();
			    		}
                    	}
                    	catch(Exception ex){
                    		Log.e("SU.ROOT.TOOLS", " Couldn't find battery stats and reboot in recovery mode");
                    		ex.printStackTrace();
                    	}

	    			}
        	    		}.start();
        	    		

                  		}
                	}); 
                }else if (pos == 3)  {
                	
                	// Cache partition wipe. The /cache listing is taken, but no check is made, so
                	// the deletion always runs.
                	dialog = new Dialog(MainActivity.this);
                	dialog.setCancelable(true);
                	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                	dialog.setContentView(R.layout.dalvikcachedialog);

                	progressBar = (ProgressBar) dialog.findViewById(R.id.progressBar2);
                	tvLoading = (TextView) dialog.findViewById(R.id.tv1);
                	tvPer = (TextView) dialog.findViewById(R.id.tvper);
                	btReboot = (Button) dialog.findViewById(R.id.reboot);
                	btRecoveryMode = (Button) dialog.findViewById(R.id.recoveryMode);
                	
                	progressBar.setVisibility(View.INVISIBLE);
                	tvLoading.setText("Warning");
                	tvPer.setText("You need to select one of this options.");
                	dialog.show();
                	
                	btReboot.setOnClickListener(new View.OnClickListener() {

                		@Override
                		public void onClick(View v) {

                			tvLoading.setText("Wipe cache partition");
                			tvPer.setText("Rebooting...");
                			progressBar.setVisibility(View.VISIBLE);
                			btReboot.setVisibility(View.GONE);
                			btRecoveryMode.setVisibility(View.GONE);
        	    		dialog.setCancelable(false);
        	    		
        	    		new CountDownTimer(1500, 1500) {

	    			public void onTick(long arg0) {

	    			}

	    			public void onFinish() {
						    				
                    	ActivityManager manager = (ActivityManager)getSystemService(getApplication().ACTIVITY_SERVICE);
                    	PackageManager pm = getPackageManager();
                    	List<ApplicationInfo> packages = pm.getInstalledApplications(0);
                    	for (ApplicationInfo process : packages)
                    	{
                    		manager.restartPackage(process.packageName);
                    	}
                    	try{
                    		
                    		Process process = Runtime.getRuntime().exec("su");
                    		DataOutputStream DOS = new DataOutputStream(process.getOutputStream());
                    		DOS.writeBytes("ls /cache/");
                    		DOS.flush();
                    		DOS.close();
                    		process.waitFor();
                    		
			    			new BufferedReader(new InputStreamReader(process.getInputStream()));
                    		
			    			// The same ";"-separated pattern as position 0, leaving out
			    			// /data/dalvik-cache.
			    			Process proc1 = Runtime.getRuntime().exec(new String[]{"su", "-c", "rm /cache/dalvik-cache/* ; rm /cache/recovery/* ; rm /cache/lost+found/* ; rm /app-cache/* ; reboot" });
			    			proc1.waitFor();

			    			dialog.dismiss();
			    	
                    	}
                    	catch(Exception ex){
                    		Log.e("SU.ROOT.TOOLS", " Couldn't wipe cache partition and reboot, Exception");
                    		ex.printStackTrace();
                    	}

	    			}
        	    		}.start();

                  		}
                	}); 
                	btRecoveryMode.setOnClickListener(new View.OnClickListener() {

                		@Override
                		public void onClick(View v) {

                			tvLoading.setText("Wipe cache partition");
                			tvPer.setText("Rebooting in recovery mode...");
                			progressBar.setVisibility(View.VISIBLE);
                			btReboot.setVisibility(View.GONE);
                			btRecoveryMode.setVisibility(View.GONE);
        	    		dialog.setCancelable(false);
        	    		
        	    		new CountDownTimer(1500, 1500) {

	    			public void onTick(long arg0) {

	    			}

	    			public void onFinish() {
						    				
                    	ActivityManager manager = (ActivityManager)getSystemService(getApplication().ACTIVITY_SERVICE);
                    	PackageManager pm = getPackageManager();
                    	List<ApplicationInfo> packages = pm.getInstalledApplications(0);
                    	for (ApplicationInfo process : packages)
                    	{
                    		manager.restartPackage(process.packageName);
                    	}
                    	try{
                    		
                    		Process process = Runtime.getRuntime().exec("su");
                    		DataOutputStream DOS = new DataOutputStream(process.getOutputStream());
                    		DOS.writeBytes("ls /cache/");
                    		DOS.flush();
                    		DOS.close();
                    		process.waitFor();
                    		
			    			new BufferedReader(new InputStreamReader(process.getInputStream()));
                    		
			    			// The same deletion, followed by a reboot into recovery.
			    			Process proc1 = Runtime.getRuntime().exec(new String[]{"su", "-c", "rm /cache/dalvik-cache/* ; rm /cache/recovery/* ; rm /cache/lost+found/* ; rm /app-cache/* ; reboot recovery" });
			    			proc1.waitFor();

			    			dialog.dismiss();
			    	
                    	}
                    	catch(Exception ex){
                    		Log.e("SU.ROOT.TOOLS", " Couldn't wipe cache partition and reboot, Exception");
                    		ex.printStackTrace();
                    	}

	    			}
        	    		}.start();
        	    		

                  		}
                	}); 
                }
            }

            public void onNothingSelected(AdapterView<?> arg0) {}
        });

		logCat = (TextView)findViewById(R.id.logCat);
		// Frees memory by restarting packages. It reports the change in available memory as
		// megabytes, measured before and after the restarts.
		wipeCache.setOnClickListener(new View.OnClickListener() {



			public void onClick(View arg0)
			{
				// availMem is in bytes; integer division by 1048576 turns it into whole megabytes,
				// dropping the fraction.
				ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
				ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
				activityManager.getMemoryInfo(mi);
				long availableMegs= mi.availMem / 1048576L;

				ActivityManager manager = (ActivityManager)getSystemService(getApplication().ACTIVITY_SERVICE);
				PackageManager pm = getPackageManager();
				List<ApplicationInfo> packages = pm.getInstalledApplications(0);
				Intent intent = new Intent(Intent.ACTION_MAIN);

				intent.addCategory(Intent.CATEGORY_HOME);
				// Resolves the current home activity so the launcher is kept running. When no
				// default is set, the resolver's "android" package is the one skipped.
				ResolveInfo res = getPackageManager().resolveActivity(intent, 0);
				String currentHomeLauncher;
				if (res.activityInfo.packageName.equals("android")) {
					// No default selected
					currentHomeLauncher = res.activityInfo.packageName;
				} else {
					currentHomeLauncher = res.activityInfo.packageName;
				}

				// Restart every package except this app, system packages and the home launcher
				for (ApplicationInfo process : packages) 
				{
					// Matching is by package name prefix, so every package under com.evrorex
					// or com.android. is skipped, not only this app and the framework.
					if(!process.packageName.startsWith("com.evrorex") && !process.packageName.startsWith("com.android.") && !process.packageName.equals(currentHomeLauncher))
						manager.restartPackage(process.packageName);
				}
			
				// Second reading, taken right after the restarts.
				ActivityManager.MemoryInfo mi1 = new ActivityManager.MemoryInfo();
				ActivityManager activityManager1 = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
				activityManager1.getMemoryInfo(mi1);
				long availableMegs1 = mi1.availMem / 1048576L;
				
				// Example: 312 MB available before and 340 MB after gives "28MB freed". The value
				// can be 0 or negative if memory has not been released yet when the second reading
				// is taken.
				long freeUpMemory = availableMegs1 - availableMegs;
				
				Toast.makeText(getApplicationContext(), "===Done freeing up memory.=== \n" + freeUpMemory + "MB freed.", Toast.LENGTH_LONG).show();

			}
		});  

		// Backs up /data/local/bootanimation.zip to a dated folder on external storage, only after
		// a second click within two seconds.
		backupBoot.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The folder name is month_day_year_hour_minute. Calendar.MONTH counts from 0 and
				// HOUR_OF_DAY uses the 24-hour clock, so 2:05 pm on day 3 of the third month gives
				// "2_3_Y_14_5", where Y is the year, and 2:05 am gives "2_3_Y_2_5".
				Calendar c = Calendar.getInstance();
				int minutes = c.get(Calendar.MINUTE);
				int hour = c.get(Calendar.HOUR_OF_DAY);
				int date = c.get(Calendar.DATE);
				int month = c.get(Calendar.MONTH);
				int year = c.get(Calendar.YEAR);

				// The folder name is built on every click, so the name used is the time of the
				// confirming click.
				String fecha = String.valueOf(month) + "_" + String.valueOf(date) + "_" + String.valueOf(year) + "_" + String.valueOf(hour) + "_" + String.valueOf(minutes); 
				
				// The first click only warns and arms; the thread below disarms after 2 s, so a
				// slow second click starts over.
				if(toastInfo == 0) {
					Toast.makeText(getApplicationContext(), "Backup /data/local/ bootanimation, click again to continue.", Toast.LENGTH_LONG).show();
					toastInfo = 1;
					// A second click within 2 seconds confirms the backup
					Thread thread1 = new Thread() {
						@Override
						public void run() {
							try {
								// The sleep runs on its own thread so the main thread stays free
								// during the two-second window.
								sleep(2000);
							} catch (InterruptedException e) {
								Log.e("SU.ROOT.TOOLS", " Couldn't sleep for 2 sec backupBoot, InterruptedException");
								e.printStackTrace();
							}
							finally {

								toastInfo = 0;

							}
						}
					};
					thread1.start(); 


				}else if(toastInfo == 1) {
					
					// The second click runs su and waitFor on the main thread, so the screen is
					// blocked until the listing and the copy finish.
					try{ 
						Process process = Runtime.getRuntime().exec("su");
						DataOutputStream DOS = new DataOutputStream(process.getOutputStream());
						DOS.writeBytes("ls /data/local/");
						DOS.flush();
						DOS.close();
						process.waitFor();
					
					
			    			BufferedReader bufferedReader2 = new BufferedReader(
                                    new InputStreamReader(process.getInputStream()));
                                String line2;
                                
                                ArrayList<String> output2 = new ArrayList<String>();
                                while ((line2 = bufferedReader2.readLine()) != null) {
                                    output2.add(line2);
                                }

    
                               Toast.makeText(getApplicationContext(), "Searching for bootanimation.zip in /data/local/...", Toast.LENGTH_SHORT).show();
                               String str2 = "bootanimation.zip";
                               // Exact line match against the ls output of /data/local/, in the
                               // same way as in the wipe checks.
                               boolean isStringExists2 = output2.contains(str2);

                               if(isStringExists2){


                                   Toast.makeText(getApplicationContext(), "File located. Backing up to /mnt/sdcard/bootBackup/...", Toast.LENGTH_LONG).show();

                                   existeBoot2 = TRUE;

                               } else if(!isStringExists2){


                                   Toast.makeText(getApplicationContext(), "ERROR! no file found with the name bootanimation.zip in /data/local/", Toast.LENGTH_LONG).show();
                                   Toast.makeText(getApplicationContext(), "ERROR! no file found with the name bootanimation.zip in /data/local/", Toast.LENGTH_LONG).show();

                                   existeBoot2 = FALSE;
                               }
                               
                               if (existeBoot2 == TRUE)
                               {
                            	   // The dated folder is created with a plain File call inside
                            	   // bootBackup, which the first-run staging created; File.mkdir
                            	   // would fail if bootBackup were missing.
                            	   File bootBackupDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/bootBackup/" + fecha + "/");	
                            	   bootBackupDir.mkdir();
                                   Process proc1 = Runtime.getRuntime().exec("su");
				    			   DataOutputStream DOS1 = new DataOutputStream(proc1.getOutputStream());
				    			   // The copy goes through su because /data/local/ is normally not
				    			   // readable by the app itself.
				    			   DOS1.writeBytes("cp /data/local/bootanimation.zip /mnt/sdcard/bootBackup/" + fecha + "/");
				    			   DOS1.flush();
				    			   DOS1.close();
				    			   proc1.waitFor();


                                   // The state resets only after a successful copy; when the file
                                   // is missing, the thread started by the first click resets it
                                   // instead.
                                   toastInfo = 0;

                                   Toast.makeText(getApplicationContext(), "Backup completed.", Toast.LENGTH_LONG).show();


                               }
					
					}
					catch(Exception ex){
						Log.e("SU.ROOT.TOOLS", " Couldn't backup boot, Exception");
						ex.printStackTrace();
					}
				}


			}}); 
		// Opens FileChooser through the application context. That context is not an activity, so
		// FLAG_ACTIVITY_NEW_TASK is required, and no result from this launch reaches
		// onActivityResult.
		restoreBoot.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {
				
				Intent objetoIntent = new Intent(getApplicationContext(), FileChooser.class); 
				objetoIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getApplicationContext().startActivity(objetoIntent);
				
			}
		});  
		// Shutdown follows the reboot flow: confirm dialog, progress dialog, 1.5 s timer, package
		// restarts, then su.
		shutdown.setOnClickListener(new View.OnClickListener() {



			public void onClick(View arg0)
			{

				dialog = new Dialog(MainActivity.this);
        		dialog.setCancelable(false);
        		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        		dialog.setContentView(R.layout.bootdialog);
		    
    			tvLoading = (TextView) dialog.findViewById(R.id.tv1);
    			tvPer = (TextView) dialog.findViewById(R.id.tvper);
		    
    			btCancelBoot = (Button) dialog.findViewById(R.id.cancelBoot);
    			btContinueBoot = (Button) dialog.findViewById(R.id.continueBoot);
		    
    			tvLoading.setText("Are you sure you want to shut down?");
		    
    			dialog.show();
    			// Cancel here dismisses only; no spinner is involved, so nothing has to be reset.
    			btCancelBoot.setOnClickListener(new View.OnClickListener() {

    				@Override
    					public void onClick(View v) {
    					dialog.dismiss();

    				}
    			});
    			btContinueBoot.setOnClickListener(new View.OnClickListener() {
    				@Override
    					public void onClick(View v) {
    					
    					dialog.dismiss();
    					
    					dialog = new Dialog(MainActivity.this);
    		    		dialog.setCancelable(false);
    		    		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    		    		dialog.setContentView(R.layout.rebootdialog);

    		    		progressBar = (ProgressBar) dialog.findViewById(R.id.progressBar2);
    		    		tvLoading = (TextView) dialog.findViewById(R.id.tv1);
    		    		tvPer = (TextView) dialog.findViewById(R.id.tvper);
    		    		progressBar.setVisibility(View.VISIBLE);
    		    		tvLoading.setText("Shuting down...");
    		    		tvPer.setText("Shuting down...");
    		    		dialog.show();
    		    		
    		    		new CountDownTimer(1500, 1500) {

    		    			public void onTick(long arg0) {

    		    			}

    		    			public void onFinish() {
			    				
    		    				ActivityManager manager = (ActivityManager)getSystemService(getApplication().ACTIVITY_SERVICE);
    		    				PackageManager pm = getPackageManager();
    		    				List<ApplicationInfo> packages = pm.getInstalledApplications(0);
    		    				for (ApplicationInfo process : packages)
    		    				{
    		    					
    		    					manager.restartPackage(process.packageName);
    		    				}
    		    				try {

    		    					Process process = Runtime.getRuntime().exec("su");
									DataOutputStream DOS = new DataOutputStream(process.getOutputStream());

									DOS.writeBytes("sync\n");
									// "reboot -p" powers the device off instead of restarting it.
									DOS.writeBytes("reboot -p\n");
									DOS.writeBytes("exit\n");
									DOS.flush();
									DOS.close();
									process.waitFor();
    		    				}
    		    				catch(Exception ex){
    		    					Log.e("SU.ROOT.TOOLS", " Couldn't shutdown, Exception");
    		    					ex.printStackTrace();
    		    				}


    		    			}
    		    			}.start();
      					
    				}
    			}); 
			} });

		}

	/**
	 * Array filled with zeros by toArray, one entry per part of the text it split.
	 */
	int[] zeros;		

	/**
	 * Inflates R.menu.mymenu; returning true makes the menu show.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.mymenu, menu); 
		return true;
	}

	/**
	 * kernelMods and settings start a loading task at once and return true. romManagement first
	 * shows a warning dialog and breaks out of the switch, so it returns false. Any other id is
	 * passed to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{      
		switch(item.getItemId()){
		case R.id.kernelMods:
			
			kernelModsTask = new KernelModsLoading();
			kernelModsTask.execute();
			
			return true;
		case R.id.romManagement:
			
			// Reuses the dalvikcachedialog layout as a warning; its two buttons are relabeled
			// below rather than using a separate layout.
			dialog = new Dialog(MainActivity.this);
	    		dialog.setCancelable(false);
	    		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    		dialog.setContentView(R.layout.dalvikcachedialog);

	    		progressBar = (ProgressBar) dialog.findViewById(R.id.progressBar2);
	    		tvLoading = (TextView) dialog.findViewById(R.id.tv1);
	    		tvPer = (TextView) dialog.findViewById(R.id.tvper);
	    		// The reboot button becomes Cancel and the recoveryMode button becomes Continue;
	    		// only the labels change, not the ids.
	    		Button btnCancel = (Button) dialog.findViewById(R.id.reboot);
	    		Button btContinue = (Button) dialog.findViewById(R.id.recoveryMode);
	    		
	    		progressBar.setVisibility(View.GONE);
	    		tvLoading.setText("WARNING!!!");
	    		tvPer.setText("This options ONLY works for Clockworkmod (CWM) recovery. If you have it installed click continue.");
	    		btnCancel.setText("Cancel");
	    		btContinue.setText("Continue");
	    		
	    		dialog.show(); 
	    		
	    		btnCancel.setOnClickListener(new View.OnClickListener() {

			    		@Override
			    		public void onClick(View v) {
			
			    			dialog.dismiss();
			    			
			    		}
	    		}); 
	    		
	    		btContinue.setOnClickListener(new View.OnClickListener() {

		    		@Override
		    		public void onClick(View v) {
		
		    			dialog.dismiss();
		    			
		    			// A fresh task is created on each Continue because an AsyncTask cannot be
		    			// executed twice.
		    			romManagementTask = new RomManagementLoading();
	    				romManagementTask.execute();
		    		}
	    		}); 
			break;
		case R.id.settings:
			
			settingsTask = new SettingsLoading();
			settingsTask.execute();
			
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
		// Only romManagement reaches this line, through its break.
		return false;
	}
	/**
	 * Shows a progress dialog, starts KernelModsMainPage, then counts 1 to 99 over about a second
	 * before dismissing. Its fields shadow the activity's fields of the same names, so this dialog
	 * cannot be dismissed through the activity's dialog field.
	 */
	class KernelModsLoading extends AsyncTask<Void, Integer, Void> {

		Dialog dialog;
		Button btnCancel;
		ProgressBar progressBar;
		TextView tvLoading;
		TextView tvPer;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			dialog = new Dialog(MainActivity.this);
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

			Intent intent = new Intent(getApplicationContext(),KernelModsMainPage.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getApplicationContext().startActivity(intent);
			
			// The loop stops early if the task is cancelled. The last value published is 99, so
			// the bar never shows 100 before the dialog closes.
			for (int i = 1; i < 100 && !isCancelled(); i++) {

                publishProgress(i);
                try {
                    Thread.sleep(SLEEP_TIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
			return null;
		} 

		@Override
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

		}

		}
	
	/**
	 * Same progress pattern as KernelModsLoading, but it opens RomManagement. It is reached only
	 * through Continue in the warning dialog.
	 */
	class RomManagementLoading extends AsyncTask<Void, Integer, Void> {

		Dialog dialog;
		Button btnCancel;
		ProgressBar progressBar;
		TextView tvLoading;
		TextView tvPer;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			dialog = new Dialog(MainActivity.this);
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

			// Started with the application context and FLAG_ACTIVITY_NEW_TASK, as in
			// KernelModsLoading.
			Intent intent = new Intent(getApplicationContext(),RomManagement.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getApplicationContext().startActivity(intent);
			
			for (int i = 1; i < 100 && !isCancelled(); i++) {

                publishProgress(i);
                try {
                    Thread.sleep(SLEEP_TIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
			return null;
		} 

		@Override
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

		}

		}
	
	/**
	 * Same progress pattern as KernelModsLoading, opening AppSettings from the settings menu item.
	 */
	class SettingsLoading extends AsyncTask<Void, Integer, Void> {

		Dialog dialog;
		Button btnCancel;
		ProgressBar progressBar;
		TextView tvLoading;
		TextView tvPer;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			dialog = new Dialog(MainActivity.this);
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

			// Started with the application context and FLAG_ACTIVITY_NEW_TASK, as in the other
			// loading tasks.
			Intent intent = new Intent(getApplicationContext(),AppSettings.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getApplicationContext().startActivity(intent);
			
			for (int i = 1; i < 100 && !isCancelled(); i++) {

                publishProgress(i);
                try {
                    Thread.sleep(SLEEP_TIME);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
			return null;
		} 

		@Override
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

		}

		}
}
