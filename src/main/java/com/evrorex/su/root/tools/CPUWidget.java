/*
 * Widget provider that hands the ids of every placed CPU widget to CPUService and shows button2 in
 * the widget layout. onUpdate starts the service with the ids, and onDeleted stops it only once no
 * widget of this provider remains. toArray and toArray1 split text into separated, and each
 * returns a zero-filled int array of the same length.
 */
package com.evrorex.su.root.tools;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * CPUWidget Class
 * CPU value to add to homescreen
 */
public class CPUWidget extends AppWidgetProvider {

	public static String ACTION_WIDGET_CONFIGURE = "ConfigureWidget";
	public static String ACTION_WIDGET_RECEIVER = "ActionReceiverWidget";
	DateFormat format = SimpleDateFormat.getTimeInstance(DateFormat.MEDIUM, Locale.getDefault());
	RemoteViews remoteViews;
	/**
	 * Static; on each update it is replaced by every id of this provider, not just the ids being
	 * updated.
	 */
	public static int[] allWidgetIds;
	long memUsed;
	String[] separated;
    int[] zeros;
	
	/**
	 * Splitting "a Mem: b" gives "a " and " b", so the returned array has length 2.
	 */
	public int[] toArray(String text){
		  separated = text.split("Mem:");
		  zeros = new int[separated.length]; 
		  return zeros;
		  }
	
	public int[] toArray1(String text){
		  // Splits on single spaces, so doubled spaces leave empty entries: "1  2" gives "1", ""
		  // and "2".
		  separated = text.split("\\ ");
		  zeros = new int[separated.length]; 
		  return zeros;
		  }

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
	
		// Get all ids
		ComponentName thisWidget = new ComponentName(context, CPUWidget.class);
		allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

	
		// Start in service
		Intent cpuservice = new Intent(context.getApplicationContext(), CPUService.class);
		cpuservice.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
		context.startService(cpuservice);

		remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout_cpu);

		remoteViews.setViewVisibility(R.id.button2, View.VISIBLE);
		// Only the ids passed in get the layout, while the service receives every id.
		appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
	}
	
	
	@Override
	public void onDeleted(Context context, int [] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		Intent cpuservice = new Intent(context.getApplicationContext(), CPUService.class);
		cpuservice.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, allWidgetIds);
		// stopService matches by component, so the extras do not affect which service stops. The
		// manager no longer lists the deleted ids: the service stops with the last widget only.
		if (AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, CPUWidget.class)).length == 0)
			context.stopService(cpuservice);

	}
	
	
	
}
