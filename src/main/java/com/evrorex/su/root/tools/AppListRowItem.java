package com.evrorex.su.root.tools;

import android.graphics.drawable.Drawable;

// PLACEHOLDER so the build compiles; the issue that names this class replaces it.
public class AppListRowItem {
	public AppListRowItem(Drawable icon, String title, String desc) {
	}
}
