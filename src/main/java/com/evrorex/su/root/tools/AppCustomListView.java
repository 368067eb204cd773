package com.evrorex.su.root.tools;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

// PLACEHOLDER so the build compiles; the issue that names this class replaces it.
public class AppCustomListView extends ArrayAdapter<AppListRowItem> {
	public AppCustomListView(Context context, int resourceId, List<AppListRowItem> items) {
		super(context, resourceId, items);
	}
}
