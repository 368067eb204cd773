/*
 * Array adapter that binds each AppListRowItem to a row inflated from the layout passed to the
 * constructor, putting the item's icon, name and package into the views with ids icon, title and
 * desc; recycled rows are only refilled.
 */
package com.evrorex.su.root.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Adapter of the app list: each row shows the app's icon, name and package.
 */
public class AppCustomListView extends ArrayAdapter<AppListRowItem> {
	/**
	 * Layout inflated for each new row; it has to contain the icon, title and desc views, or
	 * findViewById returns null and the cast call throws.
	 */
	int resourceId;

	public AppCustomListView(Context context, int resourceId, List<AppListRowItem> items) {
		super(context, resourceId, items);
		this.resourceId = resourceId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a null convertView costs an inflate; attachToRoot is false because the ListView
		// attaches the returned row itself.
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(resourceId, parent, false);
		}
		AppListRowItem rowItem = getItem(position);
		((ImageView) convertView.findViewById(R.id.icon)).setImageDrawable(rowItem.getIcon());
		((TextView) convertView.findViewById(R.id.title)).setText(rowItem.getTitle());
		((TextView) convertView.findViewById(R.id.desc)).setText(rowItem.getDesc());
		return convertView;
	}
}
