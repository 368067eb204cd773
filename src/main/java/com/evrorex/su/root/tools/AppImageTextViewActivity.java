/*
 * Lists every installed package as a row with its icon, label and package name, and closes once
 * one is picked. onCreate turns each PackageInfo into an AppListRowItem in the same order as the
 * installed-package list, then hands the rows to AppCustomListView. A click stores the row's
 * position and the row item's text form in static fields, so the choice outlives this activity
 * instance. Pinfo and getInstalledApps hold the same per-package fields, but leave out packages
 * with no version name, unlike onCreate.
 */
package com.evrorex.su.root.tools;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity for list view
 */
public class AppImageTextViewActivity extends Activity implements
		AdapterView.OnItemClickListener {

	ListView listView;
	List<AppListRowItem> rowItems;
	String PackageNames = "";
	String AppNames = "";
	Drawable AppIcon;
	/**
	 * Static, so the value outlives this activity instance; empty until a row is clicked.
	 */
	public static String app_clicked = "";
	/**
	 * Stays -1 until a row is clicked; after that it is an index into rowItems, which follows the
	 * order of the installed-package list.
	 */
	public static int position_clicked = -1;
	public static  String[] Packages;
	public static String[] appname;
	int[] zeros;

	/**
	 * Holds one package's label, package name, version and icon, as filled in by getInstalledApps
	 * and onCreate.
	 */
	class Pinfo {
		private String appname = "";
		private String pname = "";
		private String versionName = "";
		private int versionCode = 0;
		private Drawable icon;

		private void prettyPrint() {
			System.out.println(appname + "\t" + pname + "\t" + versionName
					+ "\t" + versionCode);
		}
	}

	/**
	 * Collects the packages that have a version name, prints one tab-separated line for each to
	 * standard output, and returns the same list.
	 */
	private ArrayList<Pinfo> getPackages() {
		ArrayList<Pinfo> apps = getInstalledApps(false); /*
														 * false = no system
														 * packages
														 */
		final int max = apps.size();
		for (int i = 0; i < max; i++) {
			apps.get(i).prettyPrint();
		}
		return apps;
	}

	/**
	 * With getSysPackages false, any package whose versionName is null is skipped; with true,
	 * every package from the manager is kept.
	 */
	private ArrayList<Pinfo> getInstalledApps(boolean getSysPackages) {
		ArrayList<Pinfo> res = new ArrayList<Pinfo>();
		List<PackageInfo> packs = getPackageManager().getInstalledPackages(0);
		for (int i = 0; i < packs.size(); i++) {
			PackageInfo p = packs.get(i);
			if ((!getSysPackages) && (p.versionName == null)) {
				continue;
			}
			Pinfo newInfo = new Pinfo();
			newInfo.appname = p.applicationInfo.loadLabel(getPackageManager())
					.toString();
			newInfo.pname = p.packageName;
			newInfo.versionName = p.versionName;
			newInfo.versionCode = p.versionCode;
			newInfo.icon = p.applicationInfo.loadIcon(getPackageManager());
			res.add(newInfo);
		}
		return res;
	}
	
	
	/**
	 * Splits on exactly comma-space, so "a, b,c" gives the two entries "a" and "b,c". The result
	 * replaces the static Packages array, and the method returns a new zero-filled int array of
	 * that length, here 2.
	 */
	public int[] toArray(String PackageNames){
		  Packages = PackageNames.split(", ");
		  zeros = new int[Packages.length];
		  return zeros;
		  }
	
	/**
	 * Same as toArray, but it fills the static appname array instead.
	 */
	public int[] toArray1(String AppNames){
		  appname = AppNames.split(", ");
		  zeros = new int[appname.length];
		  return zeros;
		  }
	
	
	/**
	 * On create
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.apps_list_view);

		Log.d("SU.ROOT.TOOLS", " ");
		Log.d("SU.ROOT.TOOLS", " ***----------------------------***");
		Log.d("SU.ROOT.TOOLS", " Entering AppImageTextViewActivity.java");
		Log.d("SU.ROOT.TOOLS", " ***----------------------------***");
		Log.d("SU.ROOT.TOOLS", " ");

		// Rows are added in the order of packs, so a clicked position lines up with that list.
		rowItems = new ArrayList<AppListRowItem>();

		// No filter is applied here, so every installed package gets a row, including those
		// without a version name.
		List<PackageInfo> packs = getPackageManager().getInstalledPackages(
				PackageManager.GET_META_DATA);

		Log.d("SU.ROOT.TOOLS", " Apps: " + (packs.size()));

		for (int i = 0; i < packs.size(); i++) {
			PackageInfo p = packs.get(i);
			Pinfo newInfo = new Pinfo();
			newInfo.appname = p.applicationInfo.loadLabel(getPackageManager())
					.toString();
			newInfo.pname = p.packageName;
			newInfo.versionName = p.versionName;
			newInfo.versionCode = p.versionCode;
			newInfo.icon = p.applicationInfo.loadIcon(getPackageManager());

			// These fields are overwritten on each pass, so after the loop they hold the last
			// package's values.
			PackageNames = p.packageName;
			AppNames = p.applicationInfo.loadLabel(getPackageManager())
					.toString();
			AppIcon = p.applicationInfo.loadIcon(getPackageManager());
			AppListRowItem item = new AppListRowItem(AppIcon, AppNames,
					PackageNames);
			rowItems.add(item);
			Log.d("SU.ROOT.TOOLS", " App number " + i + " name is: " + AppNames);
			Log.d("SU.ROOT.TOOLS", " App number " + i + " package is: "
					+ PackageNames);

		}

		listView = ((ListView) findViewById(R.id.list));
		AppCustomListView adapter = new AppCustomListView(this,
				R.layout.apps_list_view_row, rowItems);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		 
	}

	/**
	 * On item clicked
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		position_clicked = position;
		// Takes the row item's string conversion, whatever AppListRowItem produces for it.
		app_clicked = "" + (rowItems.get(position));

		Log.d("SU.ROOT.TOOLS", " position_clicked: " + position_clicked);
		Log.d("SU.ROOT.TOOLS", " app_clicked: " + app_clicked);

		// Closes the list right after the choice is stored in the static fields.
		finish();

	}

	@Override
	protected void onDestroy() {
		Log.d("SU.ROOT.TOOLS", " ");
		Log.d("SU.ROOT.TOOLS", " ***----------------------------***");
		Log.d("SU.ROOT.TOOLS", " OnDestroy AppImageTextViewActivity.java");
		Log.d("SU.ROOT.TOOLS", " ***----------------------------***");
		Log.d("SU.ROOT.TOOLS", " ");

		super.onDestroy();
	}

	/**
	 * On resume
	 */
	@Override
	protected void onResume() {
		Log.d("SU.ROOT.TOOLS", " ");
		Log.d("SU.ROOT.TOOLS", " ***----------------------------***");
		Log.d("SU.ROOT.TOOLS", " Resuming AppImageTextViewActivity.java");
		Log.d("SU.ROOT.TOOLS", " ***----------------------------***");
		Log.d("SU.ROOT.TOOLS", " ");
		super.onResume();
	}
}
