/*
 * Value holder for one app-list row whose three fields are set only in the constructor, read by
 * AppCustomListView through the getters and turned into text by toString.
 */
package com.evrorex.su.root.tools;

import android.graphics.drawable.Drawable;

/**
 * One row of the app list: the app's icon, its name and its package.
 */
public class AppListRowItem {
	private Drawable icon;
	private String title;
	private String desc;

	public AppListRowItem(Drawable icon, String title, String desc) {
		this.icon = icon;
		this.title = title;
		this.desc = desc;
	}

	public Drawable getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	/**
	 * The form AppImageTextViewActivity stores as app_clicked: the name, a new line, the package.
	 */
	@Override
	public String toString() {
		// With title "Clock" and desc "com.example.clock" this gives "Clock\ncom.example.clock",
		// whose last line KernelModsProfileMainPage stores as the package.
		return title + "\n" + desc;
	}
}
